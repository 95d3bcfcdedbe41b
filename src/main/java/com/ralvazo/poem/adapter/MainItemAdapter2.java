/*
 * Feeds the Gallery carousel. It reports Integer.MAX_VALUE items and maps each position onto the
 * list by modulo, so scrolling never reaches an end. Each view is an ImageView three fifths of the
 * screen wide, showing a drawable resource id from the list.
 */
package com.ralvazo.poem.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;

import com.ralvazo.poem.utils.ScreenTools;

import java.util.List;

/**
 * The home carousel's pictures, repeated without end: position p shows picture p % size.
 */
public class MainItemAdapter2 extends BaseAdapter {
    private Context context;
    private List<Integer> list;

    public MainItemAdapter2(Context context, List<Integer> list) {
        this.context = context;
        this.list = list;
    }

    @Override
    public int getCount() {
        // Effectively endless: with 4 pictures, position 10 shows picture 10 % 4 = 2. The list
        // must not be empty, since % size would then divide by zero.
        return Integer.MAX_VALUE;
    }

    @Override
    public Integer getItem(int position) {
        return list.get(position % list.size());
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled view is reused, and its size and picture are set again every time, so it
        // never shows a stale image.
        ImageView image = convertView == null ? new ImageView(context) : (ImageView) convertView;
        // For example, a 1080 px wide screen gives items 648 px wide, filling the parent's height.
        image.setLayoutParams(new Gallery.LayoutParams(ScreenTools.instance(context).getScreenWidth() * 3 / 5,
                ViewGroup.LayoutParams.MATCH_PARENT));
        image.setScaleType(ImageView.ScaleType.FIT_XY);
        image.setImageResource(getItem(position));
        return image;
    }
}
