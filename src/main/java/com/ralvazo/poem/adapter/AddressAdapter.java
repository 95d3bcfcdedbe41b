/*
 * Lists AddressBean names in Android's built-in one-line list row, one row per entry of the data
 * list held by SimpleBaseAdapter.
 */
package com.ralvazo.poem.adapter;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.ralvazo.poem.bean.AddressBean;

import java.util.List;

public class AddressAdapter extends SimpleBaseAdapter<AddressBean> {

    private Context context;

    public AddressAdapter(Context context, List<AddressBean> datas) {
        super(context, datas);
        this.context = context;
    }

    /**
     * Appends to the end of the current data instead of replacing it, then refreshes the list.
     */
    public void addAll(List<AddressBean> datas) {
        data.addAll(datas);
        notifyDataSetChanged();
    }

    @Override
    public int getItemResource() {
        return android.R.layout.simple_list_item_1;
    }

    @Override
    public View getItemView(int position, View convertView, ViewHolder holder) {

        AddressBean bean = data.get(position);

        // text1 is the single text view inside the built-in simple_list_item_1 layout.
        TextView name = (TextView) holder.getView(android.R.id.text1);
        name.setText(bean.getName());


        return convertView;
    }


}
