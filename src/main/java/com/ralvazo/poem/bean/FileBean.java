package com.ralvazo.poem.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A stored file of a readable work (its track or sample): uuid names it, url is its path relative
 * to URL.ImageHost and path (its stored name) tells mp3 from mp4; id picks it for download.
 */
public class FileBean implements Parcelable {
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
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.id);
        dest.writeString(this.uuid);
        dest.writeString(this.url);
        dest.writeString(this.path);
    }

    public FileBean() {
    }

    protected FileBean(Parcel in) {
        this.id = in.readInt();
        this.uuid = in.readString();
        this.url = in.readString();
        this.path = in.readString();
    }

    public static final Creator<FileBean> CREATOR = new Creator<FileBean>() {
        @Override
        public FileBean createFromParcel(Parcel source) {
            return new FileBean(source);
        }

        @Override
        public FileBean[] newArray(int size) {
            return new FileBean[size];
        }
    };
}
