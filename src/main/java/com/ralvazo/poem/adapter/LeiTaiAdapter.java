/*
 * Binds activity listings into rows showing the cover, organizer, time, capacity, status, address,
 * participant count and a count label that depends on the activity type, plus a join button. The
 * button is disabled for users already in the activity. For a full activity it shows a toast, and
 * for a free activity it joins at once with a charge of "0". A paid activity is stored in
 * leiTaiBean, its pricing tiers are fetched, and showJoinDialog picks the tier that covers the
 * next participant number and lays out every tier in a two-column grid. Confirm in that dialog
 * either sends the user to recharge or joins and deducts the charge. The fields leiTaiBean, sb and
 * commonDialogUtil carry state from the click through to Confirm.
 */
package com.ralvazo.poem.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralvazo.poem.Applicationc;
import com.ralvazo.poem.Const;
import com.ralvazo.poem.R;
import com.ralvazo.poem.activity.MyScoreActivity;
import com.ralvazo.poem.base.BaseActivity;
import com.ralvazo.poem.bean.ActivityParticipant;
import com.ralvazo.poem.bean.IHttpResult;
import com.ralvazo.poem.bean.IListHttpResult;
import com.ralvazo.poem.bean.LeiTaiBean;
import com.ralvazo.poem.bean.Strategy;
import com.ralvazo.poem.utils.IOSCommonDialogUtil;
import com.ralvazo.poem.utils.ImageUtil;
import com.ralvazo.poem.utils.MathUtil;
import com.ralvazo.poem.utils.PrefUtil;
import com.ralvazo.poem.utils.ToastUtil;

import java.util.List;

public class LeiTaiAdapter extends SimpleBaseAdapter<LeiTaiBean> {

    private Context context;

    public LeiTaiAdapter(Context context, List<LeiTaiBean> data) {
        super(context, data);
        this.context = context;
    }

    /**
     * Appends a page of activities without removing duplicates, then redraws.
     */
    @Override
    public void addAll(List<LeiTaiBean> elem) {

        data.addAll(elem);
        notifyDataSetChanged();
    }

    @Override
    public int getItemResource() {
        return R.layout.layout_ttlt_item;
    }

    @Override
    public View getItemView(int position, View convertView, ViewHolder holder) {
        final LeiTaiBean bean = data.get(position);
        ImageView image = (ImageView) holder.getView(R.id.image);
        TextView title = (TextView) holder.getView(R.id.txTitle);
        TextView zhuban = (TextView) holder.getView(R.id.zhuban);
        TextView shijian = (TextView) holder.getView(R.id.shijian);
        TextView xianzhirenshu = (TextView) holder.getView(R.id.xianzhirenshu);
        TextView status = (TextView) holder.getView(R.id.status);
        TextView huodongdizhi = (TextView) holder.getView(R.id.huodongdizhi);

        TextView txJoinNum = (TextView) holder.getView(R.id.txJoinNum);
        TextView txCommentNum = (TextView) holder.getView(R.id.txCommentNum);
        TextView btnJoin = (TextView) holder.getView(R.id.btnJoin);

        ImageUtil.getInstance().show(image, bean.getCover());
        title.setText(bean.getName());
        zhuban.setText(String.format("主办：%s", bean.getOrganizer()));
        shijian.setText(String.format("时间：%s", bean.getStartTime()));
        // The counts are turned into strings by concatenation so they fit the %s placeholders.
        xianzhirenshu.setText(String.format("限制人数：%s", bean.getMaxUserCount() + ""));
        status.setText(String.format("状态：%s", bean.getStatus()));
        huodongdizhi.setText(String.format("活动地址：%s", bean.getActiveAddress()));
        txJoinNum.setText(String.format("参与人数：%s", bean.getNowUserCount() + ""));
        // Types 11 and 25 label the count as works; 26 and 27 label it as posts. Other type ids
        // show no count.
        if (bean.getActivityType().getId() == 11 || bean.getActivityType().getId() == 25) {
            txCommentNum.setText(String.format("作品数：%s", bean.getCommentCount() + ""));
        } else if (bean.getActivityType().getId() == 26 || bean.getActivityType().getId() == 27) {
            txCommentNum.setText(String.format("动态数：%s", bean.getCommentCount() + ""));
        } else {
            txCommentNum.setText("");
        }
        // Looks up membership with the stored user id, or -1 when none is stored. Rows the user
        // has joined get a disabled button and no new listener.
        if (bean.isJoin(PrefUtil.getInstance().getInt(context, Const.USER_ID, -1))) {
            btnJoin.setText("我已参与");
            btnJoin.setEnabled(false);
        } else {
            btnJoin.setText("我要参与");
            btnJoin.setEnabled(true);
            btnJoin.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Counts as full only when the counts are equal; for example, 20 of 20 is
                    // refused.
                    if (bean.getNowUserCount() == bean.getMaxUserCount()) {
                        ToastUtil.show(context, "报名人数限制");
                    } else {
                        // An isCharge of 1 takes the paid path. leiTaiBean is stored because the
                        // dialog's Confirm joins through it rather than through this row's bean.
                        if (bean.getIsCharge() == 1) {
                            leiTaiBean = bean;
                            loadJoinStrategy(bean);
                        } else {
                            // A free join sends a charge of "0". On success it appends the
                            // logged-in user as a participant and counts them, as a paid join does.
                            LeiTaiBean.join((BaseActivity) context, "" + bean.getId(), "" + PrefUtil.getInstance().getInt(context, Const.USER_ID, -1), "0", new IHttpResult() {
                                @Override
                                public void success() {
                                    ActivityParticipant ap = new ActivityParticipant();
                                    ap.setUserId(Applicationc.getInstance().getLoginUser());
                                    bean.getActivityParticipantList().add(ap);
                                    bean.setNowUserCount(bean.getNowUserCount() + 1);
                                    notifyDataSetChanged();
                                }

                                @Override
                                public void error() {

                                }
                            });
                        }
                    }
                }
            });
        }
        return convertView;
    }

    private void loadJoinStrategy(LeiTaiBean bean) {
        // Captures the participant count when the click happens, for example 4, so the tier is
        // chosen for the count at that moment.
        final int joinNum = bean.getNowUserCount();
        Strategy.getStrategy((BaseActivity) context, "" + bean.getId(), new IListHttpResult<Strategy>() {
            @Override
            public void success(List<Strategy> list) {
                // A null or empty tier list gives the same contact-service toast as finding no
                // matching tier.
                if (list == null || list.size() == 0) {
                    ToastUtil.show(context, "暂无报名信息，请联系客服");
                } else {
                    showJoinDialog(list, joinNum);
                }
            }

            @Override
            public void error() {

            }
        });
    }

    private void showJoinDialog(List<Strategy> list, int joinNum) {
        // The user would be the next participant, so 4 already joined means number 5. The first
        // tier in list order whose min-max range contains 5, such as 1-10, becomes sb.
        joinNum += 1;
        // pick the pricing tier for this activity only
        sb = null;
        for (Strategy s : list) {
            if (joinNum >= s.getMinCount() && joinNum <= s.getMaxCount()) {
                sb = s;
                break;
            }
        }
        if (sb == null) {
            ToastUtil.show(context, "暂无报名信息，请联系客服");
            return;
        }
        View v = View.inflate(context, R.layout.layout_join_activity_dialog, null);
        TextView t1 = (TextView) v.findViewById(R.id.t1);
        LinearLayout container = (LinearLayout) v.findViewById(R.id.content_container);
        // Shows the chosen tier's range, its charge and the user's current integral balance.
        String val = String.format("您目前是%d-%d号人，收费%s元，积分为%s分", sb.getMinCount(), sb.getMaxCount(), MathUtil.getDecimalFormat(sb.getCharge()), MathUtil.getDecimalFormat(Applicationc.getInstance().getLoginUser().getIntegral()));
        t1.setText(val);
        SpannableStringBuilder builder = new SpannableStringBuilder(t1.getText().toString());
        ForegroundColorSpan redSpan1 = new ForegroundColorSpan(context.getResources().getColor(R.color.leitai_red));
        ForegroundColorSpan redSpan2 = new ForegroundColorSpan(context.getResources().getColor(R.color.leitai_red));
        // Turns the charge red between "费" and "元", and the balance red from after "为" up to, but
        // not including, the final "分".
        builder.setSpan(redSpan1, val.indexOf("费") + 1, val.indexOf("元"), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        builder.setSpan(redSpan2, val.indexOf("为") + 1, val.length() - 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        t1.setText(builder);
        View view = null;
        TextView strategy_right = null;
        // Pairs tiers into rows. An even index inflates a new row and fills its left cell, and an
        // odd index fills and shows the right cell, then adds the row. A row whose last tier has
        // an even index is added at once, because it has no partner. For example, 3 tiers give the
        // rows [0,1] and [2].
        for (int i = 0; i < list.size(); i++) {
            Strategy strategy = list.get(i);
            if (i % 2 == 0) {
                view = View.inflate(context, R.layout.layout_strategy_item, null);
                TextView strategy_left = (TextView) view.findViewById(R.id.t1);
                strategy_right = (TextView) view.findViewById(R.id.t2);
                strategy_left.setText(String.format("%s元\n%d-%d人", MathUtil.getDecimalFormat(strategy.getCharge()), strategy.getMinCount(), strategy.getMaxCount()));
                // Only cells whose minCount equals the chosen tier's minCount stay enabled; every
                // other tier is shown disabled.
                if (sb.getMinCount() == strategy.getMinCount()) {
                    strategy_left.setEnabled(true);
                } else {
                    strategy_left.setEnabled(false);
                }
                if (i == list.size() - 1) {
                    container.addView(view);
                }
            } else {
                strategy_right.setVisibility(View.VISIBLE);
                strategy_right.setText(String.format("%s元\n%d-%d人", MathUtil.getDecimalFormat(strategy.getCharge()), strategy.getMinCount(), strategy.getMaxCount()));
                if (sb.getMinCount() == strategy.getMinCount()) {
                    strategy_right.setEnabled(true);
                } else {
                    strategy_right.setEnabled(false);
                }
                container.addView(view);
            }
        }
        // Compares the tier charge with the cached integral balance. A shortfall shows a toast and
        // opens the score screen. Otherwise it joins with the charge as text. The dialog is
        // dismissed in both cases, before the join response arrives.
        commonDialogUtil = new IOSCommonDialogUtil(context, "", v, new IOSCommonDialogUtil.IDialog() {
            @Override
            public void Confirm() {
                if (Applicationc.getInstance().getLoginUser().getIntegral() < sb.getCharge()) {
                    ToastUtil.show(context, "积分不够，请先充值");
                    context.startActivity(new Intent(context, MyScoreActivity.class).putExtra(Const.KEY, 1));
                } else {
                    LeiTaiBean.join((BaseActivity) context, "" + leiTaiBean.getId(), "" + PrefUtil.getInstance().getInt(context, Const.USER_ID, -1), "" + sb.getCharge(), new IHttpResult() {
                        @Override
                        public void success() {
                            // On success, subtracts the charge from the cached user's integral and
                            // saves it with updateLoginUserInfo. It then adds the user as a
                            // participant and increments the count, as the free path does.
                            double score = Applicationc.getInstance().getLoginUser().getIntegral();
                            Applicationc.getInstance().getLoginUser().setIntegral(score - sb.getCharge());
                            Applicationc.getInstance().updateLoginUserInfo();
                            ActivityParticipant ap = new ActivityParticipant();
                            ap.setUserId(Applicationc.getInstance().getLoginUser());
                            leiTaiBean.getActivityParticipantList().add(ap);
                            leiTaiBean.setNowUserCount(leiTaiBean.getNowUserCount() + 1);
                            notifyDataSetChanged();
                        }

                        @Override
                        public void error() {

                        }
                    });

                }
                commonDialogUtil.dismiss();
            }

            @Override
            public void Cancel() {

            }
        });
        commonDialogUtil.show();
    }

    /**
     * Dialog, row and chosen tier for the current paid join. Each paid click or dialog replaces
     * them.
     */
    IOSCommonDialogUtil commonDialogUtil;
    LeiTaiBean leiTaiBean = null;
    Strategy sb = null;


}
