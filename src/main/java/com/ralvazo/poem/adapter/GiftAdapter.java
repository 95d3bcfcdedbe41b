/*
 * Shows a list of gift records, each with the gift picture, time, the other party's nickname, a
 * sentence of who sent what and how many, and the total cost. Whether the logged-in user is the
 * sender or the receiver decides whose name is shown and how the sentence reads.
 */
package com.ralvazo.poem.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralvazo.poem.Applicationc;
import com.ralvazo.poem.R;
import com.ralvazo.poem.bean.GiftRecord;
import com.ralvazo.poem.utils.ImageUtil;

import java.util.List;

public class GiftAdapter extends SimpleBaseAdapter<GiftRecord> {

    private Context context;

    public GiftAdapter(Context context, List<GiftRecord> data) {
        super(context, data);
        this.context = context;
    }

    @Override
    public void addAll(List<GiftRecord> data) {
        this.data.addAll(data);
        notifyDataSetChanged();
    }

    @Override
    public int getItemResource() {
        return R.layout.layout_gift_item;
    }

    @Override
    public View getItemView(int position, View convertView, ViewHolder holder) {
        final GiftRecord bean = data.get(position);
        ImageView image = holder.getView(R.id.image);
        TextView name = holder.getView(R.id.name);
        TextView time = holder.getView(R.id.time);
        TextView content = holder.getView(R.id.content);
        TextView num = holder.getView(R.id.num);
        // A record without its gift shows the flower.
        ImageUtil.getInstance().show(image, R.drawable.flower, bean.getGiftId() == null ? null : bean.getGiftId().getPicUrl());
        time.setText(bean.getTime());
        // A null nested bean throws here and the rest is skipped. Image and time are already set;
        // name, content and total are emptied.
        try {
            if (bean.getSendUserId().getId() == Applicationc.getInstance().getLoginUser().getId()) {
                name.setText(bean.getReceiveUserId().getNickName());
                content.setText(String.format("我送了%sx%d", bean.getGiftId().getName(), bean.getGiftCount()));
            } else {
                name.setText(bean.getSendUserId().getNickName());
                content.setText(String.format("%s送了我%sx%d", bean.getSendUserId().getNickName(), bean.getGiftId().getName(), bean.getGiftCount()));
            }
            // The total is the gift's unit price times the count, so three gifts priced 5 show 15
            // after the currency sign.
            num.setText("￥" + bean.getGiftId().getPrice() * bean.getGiftCount());
        } catch (Exception e) {
            name.setText("");
            content.setText("");
            num.setText("");
        }
        return convertView;
    }
}
