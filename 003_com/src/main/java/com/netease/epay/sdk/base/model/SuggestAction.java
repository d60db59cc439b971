package com.netease.epay.sdk.base.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/**
 * An action the server suggests with an error: a button title and its content, a page address
 * (http/https) or a controller key to route to; no content just closes.
 */
public class SuggestAction implements Parcelable {
    @SerializedName("title")
    public String title;
    @SerializedName("content")
    public String content;

    public SuggestAction() {
    }

    protected SuggestAction(Parcel in) {
        title = in.readString();
        content = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(title);
        dest.writeString(content);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<SuggestAction> CREATOR = new Creator<SuggestAction>() {
        @Override
        public SuggestAction createFromParcel(Parcel in) {
            return new SuggestAction(in);
        }

        @Override
        public SuggestAction[] newArray(int size) {
            return new SuggestAction[size];
        }
    };
}
