/*
 * A dictionary entry for a poem type, used as PoemBean.type. All data and parcelling live in
 * DictionaryBean; this subclass supplies the typed CREATOR that PoemBean's Parcel constructor
 * needs.
 */
package com.ralvazo.poem.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class PoetryType extends DictionaryBean {


    public PoetryType(int id, String cnText, String enText, int parentId) {
        super(id, cnText, enText, parentId);
    }

    /**
     * Uses cnText for both texts and the fixed parent id 3.
     */
    public PoetryType(int id, String cnText) {
        this(id, cnText, cnText, 3);
    }


    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
    }

    public PoetryType() {
    }

    protected PoetryType(Parcel in) {
        super(in);
    }

    public static final Parcelable.Creator<PoetryType> CREATOR = new Parcelable.Creator<PoetryType>() {
        @Override
        public PoetryType createFromParcel(Parcel source) {
            return new PoetryType(source);
        }

        @Override
        public PoetryType[] newArray(int size) {
            return new PoetryType[size];
        }
    };
}
