/*
 * Builds comment rows showing the author's avatar, the nickname, the time and the text from each
 * CommentBean. More comments can be appended through addAll.
 */
package com.ralvazo.poem.adapter;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.ralvazo.poem.R;
import com.ralvazo.poem.bean.CommentBean;
import com.ralvazo.poem.utils.ImageUtil;
import com.ralvazo.poem.widget.RoundImageView;

import java.util.List;

public class CommentAdapter extends SimpleBaseAdapter<CommentBean> {

    private Context context;

    public CommentAdapter(Context context, List<CommentBean> datas) {
        super(context, datas);
        this.context = context;
    }

    /**
     * Appends to the existing comments and refreshes the list.
     */
    public void addAll(List<CommentBean> datas) {
        data.addAll(datas);
        notifyDataSetChanged();
    }

    @Override
    public int getItemResource() {
        return R.layout.layout_comment_item;
    }

    @Override
    public View getItemView(int position, View convertView, ViewHolder holder) {

        final CommentBean bean = data.get(position);

        // Any failure skips the rest of this row's setup; a missing user only leaves the name empty.
        try {

            RoundImageView avater = (RoundImageView) holder.getView(R.id.avater);
            TextView name = (TextView) holder.getView(R.id.name);
            TextView time = (TextView) holder.getView(R.id.time);
            TextView content = (TextView) holder.getView(R.id.content);


            // A separate try keeps an avatar failure, such as a missing user, from skipping the
            // name, time and content.
            try {
                ImageUtil.getInstance().showAvater(avater, bean.getUserId().getIcon());
            } catch (Exception e) {
            }
            // A null user gives an empty name instead of reaching the outer catch.
            name.setText(bean.getUserId() == null ? "" : bean.getUserId().getNickName());
            time.setText(bean.getTime());
            content.setText(bean.getContent());


        } catch (Exception e) {
        }

        return convertView;
    }


}
