/*
 * Extends ArrayAdapter with helpers to add items at the front or end, replace all items, peek at
 * the first or last item, and a readonly flag that disables every row.
 */
package com.ralvazo.poem.adapter;

import android.content.Context;
import android.widget.ArrayAdapter;

import java.util.List;

public abstract class BaseListAdapter<T> extends ArrayAdapter<T> {

    private boolean isReadonly = false;

    public BaseListAdapter(Context context) {
        super(context, 0);
    }

    public void pushFront(T object) {
        insert(object, 0);
    }

    public void pushFront(List<T> objects) {
        // Walks backwards so a list keeps its order at the front: pushing [a, b] inserts b and
        // then a at index 0, giving a, b ahead of the old items.
        for (int i = objects.size() - 1; i >= 0; i--) {
            pushFront(objects.get(i));
        }
    }

    public void pushEnd(T object) {
        add(object);
    }

    public void pushEnd(List<T> objects) {
        for (T object : objects) {
            pushEnd(object);
        }
    }

    public void replaceAll(List<T> objects) {
        clear();
        // A null or empty list just clears the adapter.
        if (null != objects && objects.size() > 0) {
            for (T object : objects) {
                add(object);
            }
        }
    }

    public T getFirstItem() {
        // Returns null when the adapter is empty instead of throwing.
        return getCount() > 0 ? getItem(0) : null;
    }

    public T getLastItem() {
        return getCount() > 0 ? getItem(getCount() - 1) : null;
    }

    @Override
    public boolean isEnabled(int position) {
        // The same value applies to every position, so readonly disables all rows at once.
        return !isReadonly;
    }

    public void setReadonly(boolean value) {
        this.isReadonly = value;
    }

    @Override
    public long getItemId(int position) {
        // The id is the position, so ids of existing items shift after pushFront.
        return position;
    }
}
