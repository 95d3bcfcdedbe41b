package com.ralvazo.poem.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A dictionary entry (activity, poetry and poet types): its id, Chinese and English texts and the
 * id of the dictionary it belongs to. Subclasses add their own CREATOR.
 */
public class DictionaryBean implements Parcelable {
    private int id;
    private String cnText;
    private String enText;
    private int parentId;

    public DictionaryBean(int id, String cnText, String enText, int parentId) {
        this.id = id;
        this.cnText = cnText;
        this.enText = enText;
        this.parentId = parentId;
    }

    public DictionaryBean() {
    }

    protected DictionaryBean(Parcel in) {
        this.id = in.readInt();
        this.cnText = in.readString();
        this.enText = in.readString();
        this.parentId = in.readInt();
    }

    public int getId() {
        return id;
    }

    public String getCnText() {
        return cnText;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.id);
        dest.writeString(this.cnText);
        dest.writeString(this.enText);
        dest.writeInt(this.parentId);
    }
}
