/*
 * Renders a chat conversation as a list, one row per message, and puts each message on one of two
 * sides depending on whether the logged-in user wrote it. Rows come from the layout named by
 * getItemResource and are filled in getItemView through the holder the base adapter supplies. add
 * and addAll append to the shared data list and refresh the list at once.
 */
package com.ralvazo.poem.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralvazo.poem.Applicationc;
import com.ralvazo.poem.Const;
import com.ralvazo.poem.R;
import com.ralvazo.poem.bean.MessageBean;
import com.ralvazo.poem.utils.ImageUtil;
import com.ralvazo.poem.utils.PrefUtil;

import java.util.List;

public class MessageAdapter extends SimpleBaseAdapter<MessageBean> {
    /**
     * Kept so that binding can read the stored user id from preferences.
     */
    private Context context;

    public MessageAdapter(Context context, List<MessageBean> data) {
        super(context, data);
        this.context = context;
    }

    @Override
    public void addAll(List<MessageBean> elem) {
        data.addAll(elem);
        notifyDataSetChanged();
    }

    public void add(MessageBean item) {
        data.add(item);
        notifyDataSetChanged();
    }

    @Override
    public int getItemResource() {
        return R.layout.layout_message_item;
    }

    @Override
    public View getItemView(int position, View convertView,
                            ViewHolder holder) {
        MessageBean bean = data.get(position);

        ImageView sender = holder.getView(R.id.sender);
        ImageView receiver = holder.getView(R.id.receiver);
        TextView txLeft = holder.getView(R.id.txLeft);
        TextView txRight = holder.getView(R.id.txRight);
        View left = holder.getView(R.id.left);
        View right = holder.getView(R.id.right);

        // The stored user id, with -1 passed as the fallback, is compared with the sender's id. On
        // a match the left block shows the login user's avatar. Otherwise the right block shows
        // the sender's own avatar.
        if (PrefUtil.getInstance().getInt(context, Const.USER_ID, -1) == bean.getUserId().getId()) {
            // Both branches set the visibility of both blocks, so a recycled row never keeps the
            // side it showed for an earlier message.
            left.setVisibility(View.VISIBLE);
            right.setVisibility(View.GONE);
            ImageUtil.getInstance().showAvater(sender, Applicationc.getInstance().getLoginUser().getIcon());
            txLeft.setText(bean.getContent());
        } else {
            left.setVisibility(View.GONE);
            right.setVisibility(View.VISIBLE);
            ImageUtil.getInstance().showAvater(receiver, bean.getUserId().getIcon());
            txRight.setText(bean.getContent());
        }
        return convertView;
    }

}
