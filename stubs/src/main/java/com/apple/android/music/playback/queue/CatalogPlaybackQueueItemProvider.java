// Stand-in for the music player engine's queue: catalog items by id, handed to the player through
// a media session command (hence Parcelable).
package com.apple.android.music.playback.queue;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class CatalogPlaybackQueueItemProvider implements PlaybackQueueItemProvider {
    private final int itemType;
    private final String[] itemIds;

    private CatalogPlaybackQueueItemProvider(int itemType, String[] itemIds) {
        this.itemType = itemType;
        this.itemIds = itemIds;
    }

    @Override
    public String[] getItemIds() {
        return itemIds.clone();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(itemType);
        dest.writeStringArray(itemIds);
    }

    public static final Parcelable.Creator<CatalogPlaybackQueueItemProvider> CREATOR =
            new Parcelable.Creator<CatalogPlaybackQueueItemProvider>() {
                @Override
                public CatalogPlaybackQueueItemProvider createFromParcel(Parcel in) {
                    return new CatalogPlaybackQueueItemProvider(in.readInt(), in.createStringArray());
                }

                @Override
                public CatalogPlaybackQueueItemProvider[] newArray(int size) {
                    return new CatalogPlaybackQueueItemProvider[size];
                }
            };

    public static class Builder {
        private int itemType;
        private final List<String> itemIds = new ArrayList<>();

        public Builder items(int itemType, String... ids) {
            this.itemType = itemType;
            itemIds.addAll(Arrays.asList(ids));
            return this;
        }

        public CatalogPlaybackQueueItemProvider build() {
            return new CatalogPlaybackQueueItemProvider(itemType, itemIds.toArray(new String[0]));
        }
    }
}
