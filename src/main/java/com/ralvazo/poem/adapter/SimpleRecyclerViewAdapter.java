/*
 * Base RecyclerView adapter that inflates every item from a single layout resource and leaves
 * binding to the subclass. It keeps the caller's own list reference. Each ViewHolder caches the
 * views it looks up by id, so binding a recycled item calls findViewById only on the first lookup
 * of each id.
 */
package com.ralvazo.poem.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * RecyclerView adapter over the caller's own list object (data): each item is inflated from
 * getItemResource() and bound by bindViewHoler.
 */
public abstract class SimpleRecyclerViewAdapter<T> extends RecyclerView.Adapter<SimpleRecyclerViewAdapter.ViewHolder> {
    protected Context context;
    protected List<T> data;

    public SimpleRecyclerViewAdapter(Context context, List<T> data) {
        this.context = context;
        this.data = data;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflating with the parent but with attachToRoot false gives the item the parent's layout
        // params, while RecyclerView itself adds the view.
        return new ViewHolder(LayoutInflater.from(context).inflate(getItemResource(), parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        bindViewHoler(holder, position);
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, so the adapter can be attached before any data exists.
        return data == null ? 0 : data.size();
    }

    public abstract int getItemResource();

    public abstract void bindViewHoler(ViewHolder holder, int position);

    /** Finds the item's views by id once and keeps them. */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        private final SparseArray<View> views = new SparseArray<>();

        public ViewHolder(View itemView) {
            super(itemView);
        }

        @SuppressWarnings("unchecked")
        public <V extends View> V getView(int id) {
            View view = views.get(id);
            // A stored null reads back as a miss, so an id absent from the layout is searched for
            // again on every call.
            if (view == null) {
                view = itemView.findViewById(id);
                views.put(id, view);
            }
            return (V) view;
        }
    }
}
