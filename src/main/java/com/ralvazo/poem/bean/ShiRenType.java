/*
 * A dictionary entry whose storage and parcelling are inherited from DictionaryBean. This subclass
 * only adds constructors and its own CREATOR, so a Parcel can rebuild it as a ShiRenType rather
 * than the base type.
 */
package com.ralvazo.poem.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 诗人
 */

public class ShiRenType extends DictionaryBean {

    public ShiRenType(int id, String cnText, String enText, int parentId) {
        super(id, cnText, enText, parentId);
    }

    /**
     * Uses cnText for both texts and the fixed parent id 5.
     */
    public ShiRenType(int id, String cnText) {
        this(id, cnText, cnText, 5);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
    }

    public ShiRenType() {
    }

    protected ShiRenType(Parcel in) {
        super(in);
    }

    public static final Parcelable.Creator<ShiRenType> CREATOR = new Parcelable.Creator<ShiRenType>() {
        @Override
        public ShiRenType createFromParcel(Parcel source) {
            return new ShiRenType(source);
        }

        @Override
        public ShiRenType[] newArray(int size) {
            return new ShiRenType[size];
        }
    };
}
