/*
 * Lists conversations, one message per row, showing the other party's avatar and nickname along
 * with the message text and time. Items are appended through add or addAll, each of which
 * refreshes the list, and getItemView fills every row from the shared data list.
 */
package com.ralvazo.poem.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralvazo.poem.Const;
import com.ralvazo.poem.R;
import com.ralvazo.poem.bean.MessageBean;
import com.ralvazo.poem.utils.ImageUtil;
import com.ralvazo.poem.utils.PrefUtil;

import java.util.List;

public class MessageListAdapter extends SimpleBaseAdapter<MessageBean> {
    private Context context;

    public MessageListAdapter(Context context, List<MessageBean> data) {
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
        return R.layout.layout_message_list_item;
    }

    @Override
    public View getItemView(int position, View convertView,
                            ViewHolder holder) {
        MessageBean bean = data.get(position);

        ImageView sender = holder.getView(R.id.avater);
        TextView name = holder.getView(R.id.name);
        TextView time = holder.getView(R.id.time);
        TextView content = holder.getView(R.id.content);
        // If the logged-in user (stored id, -1 fallback) is the receiver, the row shows the
        // sender. Otherwise the user sent the message and the row shows the receiver, so the name
        // is the other party's in both cases.
        if (PrefUtil.getInstance().getInt(context, Const.USER_ID, -1) == bean.getReceiveUserId().getId()) {
            ImageUtil.getInstance().showAvater(sender, bean.getUserId().getIcon());
            name.setText(bean.getUserId().getNickName());
        } else {
            ImageUtil.getInstance().showAvater(sender, bean.getReceiveUserId().getIcon());
            name.setText(bean.getReceiveUserId().getNickName());
        }
        // Content and time do not depend on the branch and are set for every row.
        content.setText(bean.getContent());
        time.setText(bean.getTime());
        return convertView;
    }

}
