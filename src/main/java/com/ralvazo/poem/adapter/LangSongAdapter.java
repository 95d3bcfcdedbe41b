/*
 * Binds recitation posts into list rows that show the author's avatar, gender, name, level and
 * badge, the post's counters, and four action buttons: share, comment, flower and praise. Share,
 * praise and flower success change the counters in the row's bean and then refresh the list. The
 * flower flow runs in order: the click stores the row in lsb and fetches the flower gift, then
 * sendFlower opens an input dialog whose cost label getTextContent redraws on every edit, and a
 * valid Confirm calls sendGift. The fields below the methods (lsb, numForm, content, sendNum,
 * spendScore and the dialog) hold that flow's state, so only the most recently opened flower
 * dialog is tracked.
 */
package com.ralvazo.poem.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;

import com.andreabaccega.formedittextvalidator.NumericRangeValidator;
import com.andreabaccega.widget.FormEditText;
import com.ralvazo.poem.Applicationc;
import com.ralvazo.poem.Const;
import com.ralvazo.poem.R;
import com.ralvazo.poem.activity.CommentActivity;
import com.ralvazo.poem.activity.MyScoreActivity;
import com.ralvazo.poem.base.BaseActivity;
import com.ralvazo.poem.bean.GiftBean;
import com.ralvazo.poem.bean.IHttpResult;
import com.ralvazo.poem.bean.IObjectHttpResult;
import com.ralvazo.poem.bean.LangSongBean;
import com.ralvazo.poem.bean.PraiseBean;
import com.ralvazo.poem.bean.StaticModule;
import com.ralvazo.poem.utils.IOSCommonDialogUtil;
import com.ralvazo.poem.utils.ImageUtil;
import com.ralvazo.poem.utils.MathUtil;
import com.ralvazo.poem.utils.PrefUtil;
import com.ralvazo.poem.utils.ShareUtil;
import com.ralvazo.poem.utils.ToastUtil;
import com.ralvazo.poem.widget.DrawableCenterTextView;

import java.util.HashMap;
import java.util.List;

public class LangSongAdapter extends SimpleBaseAdapter<LangSongBean> {
    private Context context;
    /**
     * Cost label inside the flower dialog. sendFlower sets it and getTextContent writes to it;
     * getItemView uses its own local variable of the same name, not this field.
     */
    TextView content;

    public LangSongAdapter(Context context, List<LangSongBean> data) {
        super(context, data);
        this.context = context;

    }

    /**
     * Gives each bean the StaticModule whose themeId equals the bean's id. The inner loop doesn't
     * stop at a match, so with duplicate themeIds the last match wins. Beans with no match keep
     * whatever module they already had.
     */
    public void setStatic(List<StaticModule> sms, ListView mList) {
        for (int i = 0; i < data.size(); i++) {
            LangSongBean pb = data.get(i);
            for (StaticModule sm : sms) {
                if (pb.getId() == sm.getThemeId()) {
                    pb.setStaticModule(sm);
                }
            }
        }
        notifyDataSetChanged();
    }

    /**
     * Copies the comment, praise, collect, read and share counts onto the first bean with the same
     * id; the flower count is not copied. If no id matches, nothing changes and the list is not
     * refreshed.
     */
    public void update(LangSongBean bean) {
        for (LangSongBean pb : data) {
            if (pb.getId() != bean.getId()) {
                continue;
            }
            pb.setCommentCount(bean.getCommentCount());
            pb.setPraiseCount(bean.getPraiseCount());
            pb.setCollectCount(bean.getCollectCount());
            pb.setReadCount(bean.getReadCount());
            pb.setShareCount(bean.getShareCount());
            notifyDataSetChanged();
            break;
        }
    }

    /**
     * Sets only the comment count of the first bean whose id is objId, for example after returning
     * from the comment screen.
     */
    public void update(int objId, int count) {
        for (LangSongBean pb : data) {
            if (pb.getId() == objId) {
                pb.setCommentCount(count);
                notifyDataSetChanged();
                break;
            }
        }
    }


    /**
     * Appends without checking for ids already in the list, so a page loaded twice shows its rows
     * twice.
     */
    @Override
    public void addAll(List<LangSongBean> elem) {
        data.addAll(elem);
        notifyDataSetChanged();
    }

    @Override
    public int getItemResource() {
        return R.layout.layout_sgls_item;
    }

    @Override
    public View getItemView(int position, View convertView, ViewHolder holder) {
        final LangSongBean bean = data.get(position);
        ImageView avater = (ImageView) holder.getView(R.id.avater);
        ImageView sex = (ImageView) holder.getView(R.id.sex);
        TextView name = (TextView) holder.getView(R.id.name);
        TextView vip = (TextView) holder.getView(R.id.txVip);
        TextView level = (TextView) holder.getView(R.id.txLevel);
        TextView time = (TextView) holder.getView(R.id.time);
        TextView content = (TextView) holder.getView(R.id.content);
        TextView ding = (TextView) holder.getView(R.id.icon1);
        TextView collect = (TextView) holder.getView(R.id.icon2);
        TextView read = (TextView) holder.getView(R.id.icon3);
        TextView flower = (TextView) holder.getView(R.id.icon4);
        TextView comment = (TextView) holder.getView(R.id.icon5);
        TextView share = (TextView) holder.getView(R.id.icon6);
        DrawableCenterTextView btnShare = (DrawableCenterTextView) holder.getView(R.id.btnShare);
        DrawableCenterTextView btnComment = (DrawableCenterTextView) holder.getView(R.id.btnComment);
        DrawableCenterTextView btnFlower = (DrawableCenterTextView) holder.getView(R.id.btnFlower);
        DrawableCenterTextView btnZan = (DrawableCenterTextView) holder.getView(R.id.btnZan);
        ImageUtil.getInstance().showAvater(avater, bean.getUserId().getIcon());
        // Gender 0 gets ls_btn4; any other value, including unset ones, gets ls_btn3.
        if (bean.getUserId().getGender() == 0) {
            sex.setImageResource(R.drawable.ls_btn4);
        } else {
            sex.setImageResource(R.drawable.ls_btn3);
        }
        name.setText(bean.getUserId().getNickName());
        level.setText(String.format("Lv.%d", bean.getUserId().getLevel()));
        time.setText(bean.getTime());
        content.setText(bean.getTitle());
        // Concatenating with "" turns each counter into text, so 0 shows as "0" rather than being
        // read as a string resource id.
        ding.setText("" + bean.getPraiseCount());
        collect.setText("" + bean.getCollectCount());
        read.setText("" + bean.getReadCount());
        flower.setText("" + bean.getFlowersCount());
        comment.setText("" + bean.getCommentCount());
        share.setText("" + bean.getShareCount());
        // The badge shows only when hasPersonalPavilion is exactly 1.
        if (bean.getUserId().getHasPersonalPavilion() == 1) {
            vip.setVisibility(View.VISIBLE);
        } else {
            vip.setVisibility(View.GONE);
        }
        btnShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The share count rises only in onComplete; an error or a cancel leaves it
                // unchanged.
                ShareUtil.showShare(context, "诗歌朗诵", bean.getTitle(), new PlatformActionListener() {
                    @Override
                    public void onComplete(Platform platform, int i, HashMap<String, Object> hashMap) {
                        bean.addShareCount();
                        notifyDataSetChanged();
                    }

                    @Override
                    public void onError(Platform platform, int i, Throwable throwable) {

                    }

                    @Override
                    public void onCancel(Platform platform, int i) {

                    }
                });
            }
        });

        btnComment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes the same module value "5" that praise and sendGift send, together with
                // the row's id and title.
                context.startActivity(new Intent(context, CommentActivity.class)
                        .putExtra(Const.KEY_MODULE, "5")
                        .putExtra(Const.KEY_THEME, bean.getId())
                        .putExtra(Const.KEY, bean.getTitle())
                );
            }
        });

        btnFlower.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This must be set before the gift request, because sendGift reads lsb later. A
                // click on another row overwrites it.
                lsb = bean;
                GiftBean.getGiftById((BaseActivity) context, GiftBean.flower, new IObjectHttpResult<GiftBean>() {
                    @Override
                    public void success(GiftBean object) {
                        sendFlower(context, object);
                    }

                    @Override
                    public void error() {

                    }

                });
            }
        });
        btnZan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                praise(context, bean);
            }
        });
        return convertView;
    }

    /**
     * Sends the stored user id (as "-1" when none is stored), the post id, module "5" and the
     * current time in milliseconds. Only on success is the local praise count increased and the
     * list redrawn.
     */
    private void praise(final Context context, final LangSongBean bean) {
        PraiseBean.praise((BaseActivity) context, "" + PrefUtil.getInstance().getInt(context, Const.USER_ID, -1), "" + bean.getId(), "5", String.valueOf(System.currentTimeMillis()), new IHttpResult() {
            @Override
            public void success() {
                ToastUtil.show(context, "点赞成功");
                bean.addPraiseCount();
                notifyDataSetChanged();
            }

            @Override
            public void error() {

            }
        });

    }


    /**
     * Row chosen for the latest flower click; sendGift reads it.
     */
    LangSongBean lsb;
    IOSCommonDialogUtil iosCommonDialogUtil;
    /**
     * Count input of the current flower dialog; getTextContent and Confirm read it.
     */
    FormEditText numForm;
    /**
     * Last parsed flower count and its cost. getTextContent writes both, and Confirm re-parses the
     * count.
     */
    int sendNum = 0;
    double spendScore = 0.00d;

    /**
     * Parses the typed count, with empty input read as 0. It sets spendScore to count times the
     * gift's integral; for example, 3 flowers at 10 each gives 30. It then shows the cost and
     * balance with red spans between "要" and the first "积", and between "余" and the last "积".
     * Non-numeric text makes Integer.valueOf throw before any assignment, so sendNum, spendScore
     * and the label keep their previous values.
     */
    private void getTextContent(GiftBean gift) {
        try {
            String num = numForm.getText().toString();
            if (TextUtils.isEmpty(num)) {
                num = "0";
            }
            sendNum = Integer.valueOf(num);
            spendScore = sendNum * gift.getIntegral();
            String str = String.format("需要%s积分，剩余%s积分", MathUtil.getDecimalFormat(spendScore), MathUtil.getDecimalFormat(Applicationc.getInstance().getLoginUser().getIntegral()));
            SpannableStringBuilder builder = new SpannableStringBuilder(str);
            ForegroundColorSpan redSpan1 = new ForegroundColorSpan(context.getResources().getColor(R.color.leitai_red));
            ForegroundColorSpan redSpan2 = new ForegroundColorSpan(context.getResources().getColor(R.color.leitai_red));
            builder.setSpan(redSpan1, str.indexOf("要") + 1, str.indexOf("积"), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            builder.setSpan(redSpan2, str.indexOf("余") + 1, str.lastIndexOf("积"), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            content.setText(builder);
        } catch (Exception e) {

        }
    }

    private void sendFlower(final Context context, final GiftBean gift) {
        View v = View.inflate(context, R.layout.layout_send_flower_input, null);
        numForm = (FormEditText) v.findViewById(R.id.number);
        content = (TextView) v.findViewById(R.id.content);
        // Largest affordable count. For example, a balance of 95 and a gift worth 10 give 9, so
        // the validator accepts 1 through 9.
        int maxSendCount = (int) Math.floor(Applicationc.getInstance().getLoginUser().getIntegral() / gift.getIntegral());
        numForm.addValidator(new NumericRangeValidator(String.format("输入范围%d-%d", 1, maxSendCount), 1, maxSendCount));
        // Fills the label once before any typing, so it opens showing a cost of 0.
        getTextContent(gift);
        numForm.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                getTextContent(gift);
            }
        });
        // Confirm sends only when the validator passes. Otherwise it redirects to the score screen
        // only when the last computed spendScore exceeds the balance. For example, typing 20 with
        // a balance of 95 gives 200, which is too much. An entry that is merely out of range, such
        // as 0, leaves the dialog open.
        iosCommonDialogUtil = new IOSCommonDialogUtil(context, "", v, new IOSCommonDialogUtil.IDialog() {
            @Override
            public void Confirm() {
                if (numForm.testValidity()) {
                    String num = numForm.getText().toString();
                    try {
                        sendNum = Integer.valueOf(num);
                        // The dialog is dismissed before sendGift, and only once the count parses,
                        // so a parse failure keeps the dialog open.
                        iosCommonDialogUtil.dismiss();
                        sendGift();
                    } catch (Exception e) {

                    }
                } else {
                    if (Applicationc.getInstance().getLoginUser().getIntegral() < spendScore) {
                        ToastUtil.show(context, "积分不够，请先充值");
                        iosCommonDialogUtil.dismiss();
                        context.startActivity(new Intent(context, MyScoreActivity.class).putExtra(Const.KEY, 1));
                    }
                }
            }

            @Override
            public void Cancel() {

            }
        });
        iosCommonDialogUtil.show();

    }

    /**
     * Sends the flowers to the author of lsb. On success the flower count goes up by sendNum and
     * spendScore is taken off the cached login user. All three are taken as they are when the
     * flowers are sent, since another row or amount may be chosen before the response arrives.
     */
    private void sendGift() {

        final LangSongBean sent = lsb;
        final int num = sendNum;
        final double score = spendScore;
        // Without a chosen row nothing is sent. The request carries the sender id, the author's
        // id, the post id, the count, module "5" and the flower gift id.
        if (lsb != null)
            GiftBean.sendGift((BaseActivity) context, "" + PrefUtil.getInstance().getInt(context, Const.USER_ID, -1), "" + lsb.getUserId().getId(), "" + lsb.getId(), sendNum, "5", GiftBean.flower, String.valueOf(System.currentTimeMillis()), new IHttpResult() {
                @Override
                public void success() {
                    ToastUtil.show(context, "成功送花");
                    sent.addFlowersCount(num);
                    // A negative delta deducts the spent score from the cached login user.
                    Applicationc.getInstance().updateLoginUserIntegral(-score);
                    notifyDataSetChanged();
                }

                @Override
                public void error() {

                }
            });
    }


}
