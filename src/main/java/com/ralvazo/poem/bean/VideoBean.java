/*
 * Holds one uploaded media file's id, uuid, url and path, and lets Android write an instance into
 * a Parcel and rebuild it from one through writeToParcel, the Parcel constructor and CREATOR.
 */
package com.ralvazo.poem.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * An uploaded audio or video file: uuid names it, url is its path relative to URL.ImageHost and
 * path (its stored name) tells mp3 from mp4.
 */
public class VideoBean implements Parcelable {
    private int id;
    private String uuid;
    private String url;
    private String path;

    public int getId() {
        return id;
    }

    public String getUuid() {
        return uuid;
    }

    public String getUrl() {
        return url;
    }

    public String getPath() {
        return path;
    }

    @Override
    public int describeContents() {
        // Returns 0 because no file descriptors are written.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The fields are written as id, uuid, url, path, and the Parcel constructor reads them
        // back in that same order, so a new field must sit at the same position in both.
        dest.writeInt(this.id);
        dest.writeString(this.uuid);
        dest.writeString(this.url);
        dest.writeString(this.path);
    }

    public VideoBean() {
    }

    protected VideoBean(Parcel in) {
        this.id = in.readInt();
        this.uuid = in.readString();
        this.url = in.readString();
        this.path = in.readString();
    }

    /**
     * Android finds this static field by its name to unparcel the type; newArray only allocates an
     * array of nulls.
     */
    public static final Creator<VideoBean> CREATOR = new Creator<VideoBean>() {
        @Override
        public VideoBean createFromParcel(Parcel source) {
            return new VideoBean(source);
        }

        @Override
        public VideoBean[] newArray(int size) {
            return new VideoBean[size];
        }
    };
}
