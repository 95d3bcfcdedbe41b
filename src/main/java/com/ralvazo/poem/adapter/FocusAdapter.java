/*
 * Fills each row of a list of users with avatar, nickname and memo, plus a follow button whose
 * look and click depend on whether the logged-in user already follows that user. Pressing the
 * button on an unfollowed row sends a follow request. Its success callback records the user in the
 * application's followed set and calls notifyDataSetChanged, so getItemView runs again and the
 * same row takes the followed branch. New pages of users are appended through addAll.
 */
package com.ralvazo.poem.adapter;

import android.content.Context;
import android.text.Html;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralvazo.poem.Applicationc;
import com.ralvazo.poem.Const;
import com.ralvazo.poem.R;
import com.ralvazo.poem.base.BaseActivity;
import com.ralvazo.poem.bean.FocusBean;
import com.ralvazo.poem.bean.IHttpResult;
import com.ralvazo.poem.bean.UserBean;
import com.ralvazo.poem.utils.ImageUtil;
import com.ralvazo.poem.utils.PrefUtil;
import com.ralvazo.poem.utils.ToastUtil;

import java.util.List;

public class FocusAdapter extends SimpleBaseAdapter<FocusBean> {

    private Context context;

    public FocusAdapter(Context context, List<FocusBean> data) {
        super(context, data);
        this.context = context;
    }

    @Override
    public void addAll(List<FocusBean> data) {
        // Appends to the end of the held list rather than replacing it, then redraws.
        this.data.addAll(data);
        notifyDataSetChanged();
    }

    @Override
    public int getItemResource() {
        return R.layout.layout_zmsr_item;
    }

    @Override
    public View getItemView(final int position, View convertView, ViewHolder holder) {
        final FocusBean bean = data.get(position);
        ImageView avater = holder.getView(R.id.avater);
        TextView name = holder.getView(R.id.name);
        TextView content = holder.getView(R.id.content);
        TextView guanzhu = holder.getView(R.id.btnGuanZhu);
        ImageUtil.getInstance().showAvater(avater, bean.getUser().getIcon());
        name.setText(bean.getUser().getNickName());
        try {
            // The memo is shown as HTML; if parsing throws, the view keeps whatever text it had
            // before.
            content.setText(Html.fromHtml(bean.getUser().getMemo()));
        } catch (Exception e) {
        }
        // Both branches set the colour, the text and the listener, since a reused row may have
        // been drawn for the other state.
        if (Applicationc.getInstance().getLoginUser().isFocus(bean.getUser().getId())) {
            guanzhu.setBackgroundColor(context.getResources().getColor(R.color.focus_color));
            guanzhu.setText("已关注");
            guanzhu.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ToastUtil.show(context,"已关注");
                }
            });
        } else {
            guanzhu.setBackgroundColor(context.getResources().getColor(R.color.unfocus_color));
            guanzhu.setText(" +关注 ");
            guanzhu.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The context must be a BaseActivity or the click fails with a
                    // ClassCastException. The follower id comes from preferences and becomes "-1"
                    // when no user id is stored; both ids are sent as strings.
                    UserBean.addFans((BaseActivity) context, "" + PrefUtil.getInstance().getInt(context, Const.USER_ID, -1),
                            "" + bean.getUser().getId(), new IHttpResult() {
                                @Override
                                public void success() {
                                    Applicationc.getInstance().addFoucsUser(bean.getUser());
                                    notifyDataSetChanged();
                                }

                                @Override
                                public void error() {
                                }
                            });
                }
            });
        }

        return convertView;
    }
}
