/*
 * Lists users with an avatar, a nickname, a memo rendered as HTML and a follow button whose look
 * and action depend on whether the logged-in user already follows that user. A tap sends a follow
 * or unfollow request through UserBean. On success the login state held by Applicationc is updated
 * and the list refreshes, which redraws the button in its new state.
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
import com.ralvazo.poem.bean.IHttpResult;
import com.ralvazo.poem.bean.UserBean;
import com.ralvazo.poem.utils.ImageUtil;
import com.ralvazo.poem.utils.PrefUtil;

import java.util.List;

public class ShiRenAdapter extends SimpleBaseAdapter<UserBean> {
    /**
     * Cast to BaseActivity for the follow requests, so clicks require the adapter to be created
     * with a BaseActivity as its context.
     */
    private Context context;

    public ShiRenAdapter(Context context, List<UserBean> data) {
        super(context, data);
        this.context = context;
    }

    @Override
    public void addAll(List<UserBean> elem) {
        data.addAll(elem);
        notifyDataSetChanged();
    }

    @Override
    public int getItemResource() {
        return R.layout.layout_zmsr_item;
    }

    @Override
    public View getItemView(int position, View convertView,
                            ViewHolder holder) {
        final UserBean bean = data.get(position);

        ImageView avater = holder.getView(R.id.avater);
        TextView name = holder.getView(R.id.name);
        TextView content = holder.getView(R.id.content);
        final TextView guanzhu = holder.getView(R.id.btnGuanZhu);
        // Failures while loading the avatar or parsing the memo are swallowed, and those views
        // keep whatever they held.
        try {
            ImageUtil.getInstance().showAvater(avater, bean.getIcon());
        } catch (Exception e) {
        }
        name.setText(bean.getNickName());
        try {
            content.setText(Html.fromHtml(bean.getMemo()));
        } catch (Exception e) {
        }
        // The check reads the login user kept by Applicationc, so the button reflects that local
        // state.
        if (Applicationc.getInstance().getLoginUser().isFocus(bean.getId())) {
            guanzhu.setBackgroundColor(context.getResources().getColor(R.color.focus_color));
            guanzhu.setText("已关注");
            // Each branch sets its own listener, so a recycled row never keeps the action for the
            // other state.
            guanzhu.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The current user id comes from preferences with -1 as the fallback and is
                    // sent as a string together with the target's id.
                    UserBean.cancelFans((BaseActivity) context, PrefUtil.getInstance().getInt(context, Const.USER_ID, -1) + ""
                            , bean.getId() + "", new IHttpResult() {


                                // Nothing changes on error, so the button stays in the followed
                                // state.
                                @Override
                                public void error() {

                                }

                                @Override
                                public void success() {
                                    // Local state changes only after the request succeeds.
                                    // notifyDataSetChanged then rebinds the row in the unfollowed
                                    // state.
                                    Applicationc.getInstance().removeFocus(bean);
                                    notifyDataSetChanged();
                                }
                            });
                }
            });
        } else {
            guanzhu.setBackgroundColor(context.getResources().getColor(R.color.unfocus_color));
            guanzhu.setText(" +关注 ");
            guanzhu.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    UserBean.addFans((BaseActivity) context, PrefUtil.getInstance().getInt(context, Const.USER_ID, -1) + ""
                            , bean.getId() + "", new IHttpResult() {


                                // Nothing changes on error, so the button stays unfollowed.
                                @Override
                                public void error() {

                                }

                                @Override
                                public void success() {
                                    // The user joins the local followed set, and the refresh
                                    // redraws the row as followed.
                                    Applicationc.getInstance().addFoucsUser(bean);
                                    notifyDataSetChanged();
                                }
                            });
                }
            });
        }

        return convertView;
    }

}
