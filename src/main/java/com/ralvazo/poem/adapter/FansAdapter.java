/*
 * Lists FocusBean entries showing the followed user's avatar, nickname, HTML memo and a follow
 * button. For each row the button state is read from the logged-in user's local follow list. A row
 * already followed only shows a toast on tap. Any other row calls addFans, and on success adds the
 * user to the local list and refreshes the adapter, so the rebound row switches to the followed
 * look. The context given to the constructor is cast to BaseActivity in that click handler.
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

public class FansAdapter extends SimpleBaseAdapter<FocusBean> {

    private Context context;

    public FansAdapter(Context context, List<FocusBean> datas) {
        super(context, datas);
        this.context = context;
    }

    /**
     * Appends to the existing entries and refreshes the list.
     */
    public void addAll(List<FocusBean> datas) {
        data.addAll(datas);
        notifyDataSetChanged();
    }

    @Override
    public int getItemResource() {
        return R.layout.layout_zmsr_item;
    }

    @Override
    public View getItemView(int position, View convertView, ViewHolder holder) {

        final FocusBean bean = data.get(position);

        ImageView avater = (ImageView) holder.getView(R.id.avater);
        TextView name = (TextView) holder.getView(R.id.name);
        TextView content = (TextView) holder.getView(R.id.content);
        final TextView guanzhu = (TextView) holder.getView(R.id.btnGuanZhu);

        ImageUtil.getInstance().showAvater(avater, bean.getFocusUser().getIcon());
        name.setText(bean.getFocusUser().getNickName());
        // A memo that fails to render becomes empty text, so a recycled row does not keep the last
        // memo.
        try {
            content.setText(Html.fromHtml(bean.getFocusUser().getMemo()));
        } catch (Exception e) {
            content.setText("");
        }

        // Checked on every bind, so after addFoucsUser and notifyDataSetChanged each row re-reads
        // its follow state.
        if (Applicationc.getInstance().getLoginUser().isFocus(bean.getFocusUser().getId())) {
            guanzhu.setBackgroundColor(context.getResources().getColor(R.color.focus_color));
            guanzhu.setText("已关注");
            // A listener is set on every bind in both branches, replacing whatever a recycled row
            // had.
            guanzhu.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    ToastUtil.show(context, "已关注");
                }
            });

        } else {
            guanzhu.setBackgroundColor(context.getResources().getColor(R.color.unfocus_color));
            guanzhu.setText(" +关注 ");
            guanzhu.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // The context must be a BaseActivity, or this cast throws on tap; the user id
                    // comes from preferences and is -1 when none is stored.
                    UserBean.addFans((BaseActivity) context, PrefUtil.getInstance().getInt(context, Const.USER_ID, -1) + "", bean.getFocusUser().getId() + "", new IHttpResult() {
                        @Override
                        public void success() {
                            // The local list changes only on success; on error the button keeps
                            // its unfollowed look.
                            Applicationc.getInstance().addFoucsUser(bean.getFocusUser());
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
