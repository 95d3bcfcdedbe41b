package com.ralvazo.poem.bean;

/**
 * An EventBus message: key names what changed, count is its new number and objId the item, when
 * one is meant.
 */
public class EventAction {
    private String key;
    private int count;
    private int objId;

    public EventAction(String key, int count) {
        this.key = key;
        this.count = count;
    }

    public EventAction(String key, int count, int objId) {
        this(key, count);
        this.objId = objId;
    }

    public String getKey() {
        return key;
    }

    public int getCount() {
        return count;
    }

    public int getObjId() {
        return objId;
    }
}
