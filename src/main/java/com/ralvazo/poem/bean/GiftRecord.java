/*
 * Records one gift transfer: sending and receiving users, the gift and its count, a time text, and
 * module and theme numbers. It can travel between components as a Parcelable. The user and gift
 * fields hold whole nested objects, and each is parcelled through its own type's creator.
 */
package com.ralvazo.poem.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.ralvazo.poem.base.BaseBean;

/**
 * 礼物流水
 */
public class GiftRecord extends BaseBean implements Parcelable {
    private int id ;
    /**
     * Holds a full user object, not an id string; the same goes for the receiver and the gift.
     */
    private UserBean sendUserId ;
    private UserBean receiveUserId ;
    /**
     * Kept as plain text; nothing here parses or checks it.
     */
    private String time ;
    private int module ;
    private int themeId ;
    private GiftBean giftId ;
    private int giftCount ;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public UserBean getSendUserId() {
        return sendUserId;
    }

    public void setSendUserId(UserBean sendUserId) {
        this.sendUserId = sendUserId;
    }

    public UserBean getReceiveUserId() {
        return receiveUserId;
    }

    public void setReceiveUserId(UserBean receiveUserId) {
        this.receiveUserId = receiveUserId;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public int getModule() {
        return module;
    }

    public void setModule(int module) {
        this.module = module;
    }

    public int getThemeId() {
        return themeId;
    }

    public void setThemeId(int themeId) {
        this.themeId = themeId;
    }

    public GiftBean getGiftId() {
        return giftId;
    }

    public void setGiftId(GiftBean giftId) {
        this.giftId = giftId;
    }

    public int getGiftCount() {
        return giftCount;
    }

    public void setGiftCount(int giftCount) {
        this.giftCount = giftCount;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes in the order the Parcel constructor reads: id, sender, receiver, time, module, theme,
     * gift, count. Changing one side alone shifts every later field.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.id);
        // writeParcelable stores the object's class name before its fields, so a null user is
        // written as null and read back as null.
        dest.writeParcelable(this.sendUserId, flags);
        dest.writeParcelable(this.receiveUserId, flags);
        dest.writeString(this.time);
        dest.writeInt(this.module);
        dest.writeInt(this.themeId);
        dest.writeParcelable(this.giftId, flags);
        dest.writeInt(this.giftCount);
    }

    public GiftRecord() {
    }

    protected GiftRecord(Parcel in) {
        this.id = in.readInt();
        // Each nested read needs a class loader that can find the nested type; UserBean's and
        // GiftBean's own loaders supply that.
        this.sendUserId = in.readParcelable(UserBean.class.getClassLoader());
        this.receiveUserId = in.readParcelable(UserBean.class.getClassLoader());
        this.time = in.readString();
        this.module = in.readInt();
        this.themeId = in.readInt();
        this.giftId = in.readParcelable(GiftBean.class.getClassLoader());
        this.giftCount = in.readInt();
    }

    public static final Creator<GiftRecord> CREATOR = new Creator<GiftRecord>() {
        @Override
        public GiftRecord createFromParcel(Parcel source) {
            return new GiftRecord(source);
        }

        @Override
        public GiftRecord[] newArray(int size) {
            return new GiftRecord[size];
        }
    };
}
