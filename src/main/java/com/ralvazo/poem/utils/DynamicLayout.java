/*
 * Fills a LinearLayout with one inflated view per list element, like an adapter without recycling:
 * subclasses give the item layout and a bind step.
 */
package com.ralvazo.poem.utils;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

public abstract class DynamicLayout <T>{


    protected Context context;

    protected List<T> data;

    public DynamicLayout(Context context, List<T> data){
        this.context = context;
        // A null list becomes an empty one, so make() then adds nothing.
        this.data = data == null ? new ArrayList<T>() : data;
    }
    
    public int getCount() {
        return data.size();
    }

    public Object getItem(int i) {
        // Past the end this returns null rather than throwing.
        return i >= data.size() ? null : data.get(i);
    }

    public void make(LinearLayout view){
        int i = 0;
        for (T d : data) {
            View layout = LayoutInflater.from(context).inflate(getItemResource(), null, false);
            bind(d,layout,i++);
            view.addView(layout);
        }
    }

    public abstract int getItemResource();

    public abstract void bind(T d,View layout,int position);
}
