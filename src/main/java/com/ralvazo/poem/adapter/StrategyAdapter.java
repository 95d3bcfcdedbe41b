/*
 * Binds a list of StrategyBean entries into rows of a data-binding layout. It numbers the entries
 * and forwards taps on each row's clear button to the IClick given at construction.
 */
package com.ralvazo.poem.adapter;

import android.content.Context;
import android.databinding.DataBindingUtil;
import android.view.View;

import com.ralvazo.poem.R;
import com.ralvazo.poem.bean.StrategyBean;
import com.ralvazo.poem.databinding.LayoutAddStrategyItemBinding;
import com.ralvazo.poem.utils.DynamicLayout;

import java.util.List;

public class StrategyAdapter extends DynamicLayout<StrategyBean> {
    private IClick iClick;

    public StrategyAdapter(Context context, List<StrategyBean> data, IClick iClick) {
        super(context, data);
        this.iClick = iClick;
    }

    @Override
    public int getItemResource() {
        return R.layout.layout_add_strategy_item;
    }

    @Override
    public void bind(StrategyBean item, View view, final int position) {
        // Stores a 1-based label on the item itself, so position 0 gets "1" and position 4 gets
        // "5".
        item.setIndex(position + 1 + "");
        LayoutAddStrategyItemBinding binding = DataBindingUtil.bind(view);

        binding.setInfo(item);
        // The tag carries the row position to the listener, which reads it back and passes it to
        // remove.
        binding.clear.setTag(position);
        binding.clear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                iClick.remove((int)v.getTag());
            }
        });
    }

    /**
     * Implemented by the owner to delete the entry at the given position.
     */
    public interface IClick {
        void remove(int position);
    }

}
