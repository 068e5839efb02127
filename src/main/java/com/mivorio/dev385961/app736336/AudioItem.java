package com.mivorio.dev385961.app736336;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The audio item a player service broadcasts with its state; it travels in an Intent.
 */
public class AudioItem implements Parcelable {

    public final String title;
    public final String url;

    public AudioItem(String title, String url) {
        this.title = title;
        this.url = url;
    }

    protected AudioItem(Parcel in) {
        title = in.readString();
        url = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(title);
        dest.writeString(url);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<AudioItem> CREATOR = new Creator<AudioItem>() {
        @Override
        public AudioItem createFromParcel(Parcel in) {
            return new AudioItem(in);
        }

        @Override
        public AudioItem[] newArray(int size) {
            return new AudioItem[size];
        }
    };
}
