/*
 * Dictionary entry used for activities. All fields and their parcel layout come from the parent.
 * This class adds a creator so the parcel system rebuilds instances as this type. The two-argument
 * constructor reuses the Chinese text as the English text and fixes the type at 4.
 */
package com.ralvazo.poem.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class ActivityType extends DictionaryBean {
    public ActivityType(int id, String cnText, String enText, int type) {
        super(id, cnText, enText, type);
    }

    public ActivityType(int id, String cnText) {
        // For example, new ActivityType(7, text) gives the same values as new ActivityType(7,
        // text, text, 4).
        this(id,cnText,cnText,4);
    }

    public static final Parcelable.Creator<ActivityType> CREATOR = new Parcelable.Creator<ActivityType>() {
        @Override
        public ActivityType createFromParcel(Parcel source) {
            return new ActivityType(source);
        }

        @Override
        public ActivityType[] newArray(int size) {
            return new ActivityType[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes only the parent's fields, matching the Parcel constructor, which also reads
        // through the parent.
        super.writeToParcel(dest, flags);
    }

    public ActivityType() {
    }

    protected ActivityType(Parcel in) {
        super(in);
    }
}
