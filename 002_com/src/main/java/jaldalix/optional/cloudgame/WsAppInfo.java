/*
 * Carries one ChannelConfig across a Parcel by delegating both ways. The parcel holds only what
 * config.writeToParcel writes, read back by the ChannelConfig(Parcel) constructor, so those two
 * must keep the same field order.
 */
package jaldalix.optional.cloudgame;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The app's channel to open (or to open anew with changed config), as a Parcelable.
 */
public class WsAppInfo implements Parcelable {
    private final ChannelConfig config;

    public WsAppInfo(ChannelConfig config) {
        this.config = config;
    }

    protected WsAppInfo(Parcel in) {
        this.config = new ChannelConfig(in);
    }

    public ChannelConfig getConfig() {
        return config;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        config.writeToParcel(dest, flags);
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so no content flags are reported.
        return 0;
    }

    public static final Creator<WsAppInfo> CREATOR = new Creator<WsAppInfo>() {
        @Override
        public WsAppInfo createFromParcel(Parcel in) {
            return new WsAppInfo(in);
        }

        @Override
        public WsAppInfo[] newArray(int size) {
            return new WsAppInfo[size];
        }
    };
}
