/*
 * Builds the cells of a function grid, each an icon button with a title, sized so that four rows
 * fill the grid's height. Every call inflates a fresh view instead of reusing convertView, and the
 * data given to either constructor is added through pushFront.
 */
package com.ralvazo.poem.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.TextView;

import com.ralvazo.poem.R;
import com.ralvazo.poem.bean.FuncBean;
import com.ralvazo.poem.utils.ScreenTools;

import java.util.List;

public class FuncGridAdapter extends BaseListAdapter<FuncBean> {

    public FuncGridAdapter(Context context, List<FuncBean> data) {
        super(context);
        pushFront(data);
        screenTools = ScreenTools.instance(context);
    }

    private GridView mGrid;
    /**
     * Holds the item of the most recent getView call only.
     */
    private FuncBean currentItem;
    private ScreenTools screenTools;

    /**
     * Only this constructor sets mGrid; without it getView measures the grid it is drawn in.
     */
    public FuncGridAdapter(Context context, List<FuncBean> data, GridView mGrid) {
        super(context);
        pushFront(data);
        this.mGrid = mGrid;

        screenTools = ScreenTools.instance(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        currentItem = getItem(position);
        View view = View.inflate(getContext(),
                R.layout.func_item, null);
        // Subtracts five 2dp gaps from the grid height and splits the rest into four rows; an
        // 800px grid where 2dp is 4px gives (800 - 20) / 4 = 195px per cell.
        int gridHeight = (mGrid != null ? mGrid : parent).getHeight() - screenTools.dip2px(2) * 5;
        AbsListView.LayoutParams param = new AbsListView.LayoutParams(
                AbsListView.LayoutParams.MATCH_PARENT, gridHeight / 4);
        view.setLayoutParams(param);
        ImageButton img = view.findViewById(R.id.imgFunc);
        TextView txTitle = view.findViewById(R.id.txTitle);
        img.setImageResource(currentItem.getFunIcon());
        txTitle.setText(currentItem.getFunText());
        return view;
    }
}
