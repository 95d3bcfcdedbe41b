/*
 * Shows one work passed in through the launch intent: its author, date, HTML body, picture grid, a
 * row of six counters, and a paged comment list inside a pull-to-refresh frame that handles both
 * pull-down refresh and pull-up load-more. The entity held in bean is the shared state. Comment
 * loads, the statistics request, praising, flower-sending and EventBus refresh events all write
 * counts into it, then call updateInfo to copy them into the counter views. Sending flowers first
 * fetches the gift's price, then opens a dialog where a typed quantity is checked against the
 * user's points before the gift request is made.
 */
package com.ralvazo.poem.activity;

import android.content.Intent;
import android.text.Editable;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;

import com.andreabaccega.formedittextvalidator.NumericRangeValidator;
import com.andreabaccega.widget.FormEditText;
import com.ralvazo.poem.Applicationc;
import com.ralvazo.poem.Const;
import com.ralvazo.poem.R;
import com.ralvazo.poem.URL;
import com.ralvazo.poem.adapter.CommentAdapter;
import com.ralvazo.poem.base.BaseActivity;
import com.ralvazo.poem.bean.CommentBean;
import com.ralvazo.poem.bean.CommentListResultBean;
import com.ralvazo.poem.bean.EventAction;
import com.ralvazo.poem.bean.GiftBean;
import com.ralvazo.poem.bean.IHttpResult;
import com.ralvazo.poem.bean.IListHttpResult;
import com.ralvazo.poem.bean.IObjectHttpResult;
import com.ralvazo.poem.bean.Image;
import com.ralvazo.poem.bean.LeiTaiResultBean;
import com.ralvazo.poem.bean.PictureBean;
import com.ralvazo.poem.bean.PraiseBean;
import com.ralvazo.poem.bean.StaticModule;
import com.ralvazo.poem.bean.UserBean;
import com.ralvazo.poem.utils.IOSCommonDialogUtil;
import com.ralvazo.poem.utils.ImageUtil;
import com.ralvazo.poem.utils.LogUtil;
import com.ralvazo.poem.utils.MathUtil;
import com.ralvazo.poem.utils.PrefUtil;
import com.ralvazo.poem.utils.ScreenTools;
import com.ralvazo.poem.utils.ShareUtil;
import com.ralvazo.poem.utils.ToastUtil;
import com.ralvazo.poem.widget.NineGridlayout;
import com.ralvazo.poem.widget.PtrHTFrameLayout;

import in.srain.cube.views.ptr.PtrDefaultHandler2;
import in.srain.cube.views.ptr.PtrFrameLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_feedback_detail)
public class FeedbackDetailActivity extends BaseActivity {


    @ViewInject(R.id.actionbar)
    View actionbar;
    @ViewInject(R.id.btnLeft)
    ImageButton btnLeft;
    @ViewInject(R.id.txTitle)
    TextView txTitle;
    @ViewInject(R.id.iv_ngrid_layout)
    NineGridlayout nineGridlayout;
    @ViewInject(R.id.list_view)
    ListView mList;
    @ViewInject(R.id.empty)
    TextView empty;
    @ViewInject(R.id.ptr_frame)
    PtrHTFrameLayout mPtrFrame;
    @ViewInject(R.id.ScrollView)
    ScrollView scrollView;

    @ViewInject(R.id.content)
    TextView content;
    @ViewInject(R.id.avater)
    ImageView avater;
    @ViewInject(R.id.name)
    TextView name;
    @ViewInject(R.id.date)
    TextView date;

    @ViewInject(R.id.icon1)
    TextView icon1;
    @ViewInject(R.id.icon2)
    TextView icon2;
    @ViewInject(R.id.icon3)
    TextView icon3;
    @ViewInject(R.id.icon4)
    TextView icon4;
    @ViewInject(R.id.icon5)
    TextView icon5;
    @ViewInject(R.id.icon6)
    TextView icon6;

    CommentAdapter mAdapter;
    IOSCommonDialogUtil iosCommonDialogUtil;
    /**
     * bean is the entity being displayed and is mutated in place by every counter update;
     * sendFlower also assigns the same reference to lsb.
     */
    LeiTaiResultBean.ResultEntity bean, lsb;
    List<CommentBean> comments;
    String activity_name;
    /**
     * One-based number of the next comment page to request. It is reset to 1 on refresh and
     * advanced only after a page loads while more pages remain.
     */
    int page = 1;
    /**
     * EventAction key handled in onEventMainThread, which updates the comment count and reloads
     * the comment list.
     */
    public static final String REFRESH = "dongtai_refresh";

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the register call in initView, so the destroyed activity stops receiving
        // EventAction posts.
        EventBus.getDefault().unregister(this);
    }

    @Override
    protected void initView() {
        super.initView();
        EventBus.getDefault().register(this);
        txTitle.setText("详情");
        actionbar.setBackgroundColor(getResources().getColor(R.color.colorTheme));
        btnLeft.setImageResource(R.drawable.back);
        // Without a parcelable entity under Const.KEY there is nothing to show, so the activity
        // finishes and skips the rest of setup, including the adapter and the frame.
        if (!getIntent().hasExtra(Const.KEY))
            finish();
        else {
            bean = getIntent().getExtras().getParcelable(Const.KEY);
            if (bean == null)
                finish();
            else {
                // Defaults to an empty string; it is only used as the share text.
                activity_name = getIntent().getExtras().getString(Const.KEY_TITLE, "");
                showDetail();
                comments = new ArrayList<>();
                mAdapter = new CommentAdapter(getActivity(), comments);
                mList.setAdapter(mAdapter);

                // BOTH enables pull-down refresh and pull-up load-more. loadComment narrows this
                // to REFRESH once the last page arrives, and onRefreshBegin restores BOTH.
                mPtrFrame.setMode(PtrFrameLayout.Mode.BOTH);
                mPtrFrame.setLastUpdateTimeRelateObject(this);
                mPtrFrame.setPtrHandler(new PtrDefaultHandler2() {
                    @Override
                    public void onLoadMoreBegin(PtrFrameLayout frame) {
                        loadComment();
                    }

                    @Override
                    public void onRefreshBegin(PtrFrameLayout frame) {
                        mPtrFrame.setMode(PtrFrameLayout.Mode.BOTH);
                        // Clearing the adapter and resetting page makes a refresh replace the list
                        // rather than append to it.
                        mAdapter.clear();
                        page = 1;
                        loadComment();
                    }

                    @Override
                    public boolean checkCanDoLoadMore(PtrFrameLayout frame, View content, View footer) {
                        // Both pull checks pass scrollView instead of the frame's content view, so
                        // load-more and refresh depend on whether the scroll view is at its bottom
                        // or top.
                        return super.checkCanDoLoadMore(frame, scrollView, footer);
                    }

                    @Override
                    public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                        return super.checkCanDoRefresh(frame, scrollView, header);
                    }

                });
                mPtrFrame.setResistance(1.7f);
                mPtrFrame.setRatioOfHeaderHeightToRefresh(1.2f);
                mPtrFrame.setDurationToClose(1000);
                // With pull-to-refresh off, the refresh starts on release rather than as soon as
                // the pull passes the threshold.
                mPtrFrame.setPullToRefresh(false);
                mPtrFrame.setKeepHeaderWhenRefresh(true);
                // The first comment load comes from this delayed autoRefresh, which runs
                // onRefreshBegin and so loads page 1 about 100 ms after setup.
                mPtrFrame.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mPtrFrame.autoRefresh();
                    }
                }, 100);

                // Records a read of this work for the stored user id, or -1 if none is stored;
                // both callbacks ignore the outcome.
                UserBean.addReadRecord(getActivity(), "" + PrefUtil.getInstance().getInt(getActivity(), Const.USER_ID, -1), "" + System.currentTimeMillis(), "" + bean.getId(), "2", new IHttpResult() {
                    @Override
                    public void success() {

                    }

                    @Override
                    public void error() {

                    }
                });
            }
        }
    }

    private void loadComment() {
        // Requests page number page of this work's comments, 10 per page.
        CommentListResultBean.loadComment(getActivity(), "" + bean.getId(), "2", "1", page, 10, new IObjectHttpResult<CommentListResultBean>() {
            @Override
            public void success(CommentListResultBean object) {
                // The empty view is attached only once a response arrives.
                mList.setEmptyView(empty);
                mPtrFrame.refreshComplete();
                if (object == null) {
                    LogUtil.d(TAG, "PoemListResultBean is null");
                } else {
                    // The server's total comment count overwrites the local one, so the comment
                    // counter stays correct after paging or refreshing.
                    bean.setCommentCount(object.getTotalElements());
                    updateInfo();
                    mAdapter.addAll(object.getComments());
                    mAdapter.notifyDataSetChanged();
                    if (page == 1)
                        scrollView.smoothScrollTo(0, 0);
                    // Row heights are recalculated after each batch so the list, which sits inside
                    // the scroll view, grows to fit all loaded comments.
                    ScreenTools.instance(getActivity()).setListViewHeightBasedOnChildren2(mList);
                    // Example: with totalPages 3, loading pages 1 and 2 advances page to 3; when
                    // page 3 loads, 3 <= 3 switches the mode to REFRESH, which disables load-more.
                    // With no comments, totalPages 0 <= 1 switches the mode immediately.
                    if (object.getTotalPages() <= page)
                        mPtrFrame.setMode(PtrFrameLayout.Mode.REFRESH);
                    else
                        page++;
                }
            }

            @Override
            public void error() {
                mPtrFrame.refreshComplete();
            }
        });
    }

    private void showDetail() {
        // Assumes the entity carries a non-null author object; the same author object is read
        // again for profile navigation and the gift receiver.
        name.setText(bean.getUserId().getNickName());
        date.setText(bean.getTime());
        ImageUtil.getInstance().showAvater(avater, bean.getUserId().getIcon());
        try {
            // If HTML parsing throws, the exception is swallowed and the content view keeps its
            // layout text.
            content.setText(Html.fromHtml(bean.getContent()));
        } catch (Exception e) {

        }
        // The grid is made visible only when pictures exist; otherwise it keeps the visibility set
        // in the layout.
        if (bean.getPicList() != null && bean.getPicList().size() > 0)//图片
        {
            nineGridlayout.setVisibility(View.VISIBLE);
            List<Image> images = new ArrayList<>();
            for (PictureBean pb : bean.getPicList()) {
                // Each picture path is prefixed with URL.ImageHost, and width and height are
                // passed as 0.
                images.add(new com.ralvazo.poem.bean.Image(URL.ImageHost + pb.getUrl(), 0, 0));
            }
            nineGridlayout.setImagesData(images);
            nineGridlayout.setiNineGridOnClick(new NineGridlayout.onImageClick() {
                @Override
                public void onClick(View v, Image image, int position) {

                }
            });
        }
        // Statistics are fetched asynchronously after the static fields are drawn, and they redraw
        // the counters when they arrive.
        LoadStatic();
    }

    private void LoadStatic() {
        // Only the first returned module is applied; a null or empty list leaves the counts
        // unchanged.
        StaticModule.getStatic(getActivity(), "2", "" + bean.getId(), new IListHttpResult<StaticModule>() {
            @Override
            public void success(List<StaticModule> list) {
                if (list != null && list.size() > 0) {
                    bean.setStaticModule(list.get(0));
                    updateInfo();
                }
            }

            @Override
            public void error() {

            }
        });
    }

    /**
     * Copies the six counts from bean into their views. Every code path that changes a count calls
     * this afterwards.
     */
    private void updateInfo() {
        icon1.setText(bean.getPraiseCount() + "");
        icon2.setText(bean.getCollectCount() + "");
        icon3.setText(bean.getReadCount() + "");
        icon4.setText(bean.getFlowersCount() + "");
        icon5.setText(bean.getCommentCount() + "");
        icon6.setText(bean.getShareCount() + "");
    }


    /**
     * xUtils routes clicks on all listed view ids to this single method.
     */
    @Event(value = {R.id.btnLeft, R.id.avater, R.id.btnShare, R.id.btnComment, R.id.btnFlower, R.id.btnZan, R.id.name}, type = View.OnClickListener.class)
    private void ClickEvent(View v) {
        switch (v.getId()) {
            case R.id.btnLeft:
                finish();
                break;
            case R.id.avater:
            case R.id.name:
                // An author whose personal-pavilion flag is 1 opens SrxqActivity; any other value
                // opens ZmsrJjActivity. Both receive the author object under Const.KEY.
                if (bean.getUserId().getHasPersonalPavilion() == 1)
                    startActivity(new Intent(getActivity(), SrxqActivity.class).putExtra(Const.KEY, bean.getUserId()));
                else
                    startActivity(new Intent(getActivity(), ZmsrJjActivity.class).putExtra(Const.KEY, bean.getUserId()));
                break;
            case R.id.btnShare:
                ShareUtil.showShare(getActivity(), "超级活动", activity_name, new PlatformActionListener() {
                    @Override
                    public void onComplete(Platform platform, int i, HashMap<String, Object> hashMap) {
                        updateInfo();
                    }

                    @Override
                    public void onError(Platform platform, int i, Throwable throwable) {

                    }

                    @Override
                    public void onCancel(Platform platform, int i) {

                    }
                });
                break;
            case R.id.btnComment:
                // Opens the comment editor for this work with module code "2" and the work's id as
                // the theme.
                startActivity(new Intent(getActivity(), CommentActivity.class)
                        .putExtra(Const.KEY_MODULE, "2")
                        .putExtra(Const.KEY_THEME, bean.getId())
                        .putExtra(Const.KEY, "活动作品"));
                break;
            case R.id.btnFlower:
                sendFlower();
                break;
            case R.id.btnZan:
                praise();
                break;
        }
    }

    private void praise() {
        // Sends the stored user id (-1 if absent). On success the praise count is incremented
        // locally rather than refetched.
        PraiseBean.praise(getActivity(), "" + PrefUtil.getInstance().getInt(getActivity(), Const.USER_ID, -1),
                "" + bean.getId(), "2", String.valueOf(System.currentTimeMillis()), new IHttpResult() {
                    @Override
                    public void success() {
                        ToastUtil.show(getActivity(), "点赞成功");
                        bean.addPraiseCount();
                        updateInfo();
                    }

                    @Override
                    public void error() {

                    }
                });
    }

    private void sendFlower() {
        lsb = bean;
        // The flower's price is needed to size the dialog's limits, so the dialog opens only after
        // this lookup succeeds; on error nothing happens.
        GiftBean.getGiftById(getActivity(), GiftBean.flower, new IObjectHttpResult<GiftBean>() {
            @Override
            public void success(GiftBean object) {
                sendFlower(getActivity(), object);
            }

            @Override
            public void error() {

            }
        });
    }

    /**
     * Dialog state shared by getTextContent, Confirm and sendGift. sendNum and spendScore hold the
     * quantity and cost from the latest edit and are read when the gift is sent.
     */
    FormEditText numForm;
    TextView contentInfo;
    int sendNum = 0;
    double spendScore = 0;

    private void getTextContent(GiftBean gift) {
        try {
            String num = numForm.getText().toString();
            // An empty field counts as 0, so the summary shows a cost of 0.
            if (TextUtils.isEmpty(num))
                num = "0";
            // Integer.valueOf throws on non-numeric text or a value too large for an int. The
            // catch below then leaves sendNum, spendScore and the summary from the previous edit.
            sendNum = Integer.valueOf(num);
            // Example: a gift price of 5 with 3 typed gives spendScore 15.
            spendScore = sendNum * gift.getIntegral();
            String str = String.format("需要%s积分，剩余%s积分", MathUtil.getDecimalFormat(spendScore), MathUtil.getDecimalFormat(Applicationc.getInstance().getLoginUser().getIntegral()));
            SpannableStringBuilder spannableString = new SpannableStringBuilder(str);
            ForegroundColorSpan foregroundColorSpan = new ForegroundColorSpan(getActivity().getResources().getColor(R.color.leitai_red));
            ForegroundColorSpan foregroundColorSpan2 = new ForegroundColorSpan(getActivity().getResources().getColor(R.color.leitai_red));
            // The two spans color just the numbers, starting one character after each marker
            // character and ending before the first, and then the last, occurrence of the other
            // marker.
            spannableString.setSpan(foregroundColorSpan, str.indexOf("要") + 1, str.indexOf("积"), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            spannableString.setSpan(foregroundColorSpan2, str.indexOf("余") + 1, str.lastIndexOf("积"), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            contentInfo.setText(spannableString);
        } catch (Exception e) {
        }
    }

    private void sendFlower(final BaseActivity activity, final GiftBean gift) {
        View v = View.inflate(activity, R.layout.layout_send_flower_input, null);
        numForm = (FormEditText) v.findViewById(R.id.number);
        contentInfo = (TextView) v.findViewById(R.id.content);
        // Example: 47 points with a price of 10 gives floor(4.7) = 4, so the valid range is 1–4.
        // With fewer points than one flower costs, the maximum is 0 and no entry passes
        // validation.
        int maxSendCount = (int) Math.floor(Applicationc.getInstance().getLoginUser().getIntegral() / gift.getIntegral());
        numForm.addValidator(new NumericRangeValidator(String.format("输入范围%d-%d", 1, maxSendCount), 1, maxSendCount));
        // Fills the summary once before any typing, using the empty-field rule.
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
                // Recomputes the quantity, cost and summary on every edit.
                getTextContent(gift);
            }
        });

        iosCommonDialogUtil = new IOSCommonDialogUtil(activity, "", v, new IOSCommonDialogUtil.IDialog() {
            @Override
            public void Confirm() {
                // A valid count is parsed again, the dialog closes, and the gift is sent. An
                // invalid count sends the user to MyScoreActivity only when their points are below
                // the last computed cost; otherwise the dialog stays open with the validator's
                // error.
                if (numForm.testValidity()) {
                    String num = numForm.getText().toString();
                    try {
                        sendNum = Integer.valueOf(num);
                        iosCommonDialogUtil.dismiss();
                        sendGift();
                    } catch (Exception e) {
                    }
                } else {
                    if (Applicationc.getInstance().getLoginUser().getIntegral() < spendScore) {
                        ToastUtil.show(getActivity(), "积分不够，请先充值");
                        iosCommonDialogUtil.dismiss();
                        startActivity(new Intent(getActivity(), MyScoreActivity.class).putExtra(Const.KEY, 1));
                    }
                }
            }

            @Override
            public void Cancel() {

            }
        });
        iosCommonDialogUtil.show();
    }

    private void sendGift() {
        // The receiver is the work's author. On success, sendNum flowers are added locally and
        // spendScore is subtracted from the cached login user's points.
        GiftBean.sendGift(getActivity(), "" + PrefUtil.getInstance().getInt(getActivity(), Const.USER_ID, -1)
                , "" + bean.getUserId().getId(), "" + bean.getId(), sendNum, "2", GiftBean.flower, String.valueOf(System.currentTimeMillis()), new IHttpResult() {
                    @Override
                    public void success() {
                        ToastUtil.show(getActivity(), "成功送花");
                        bean.addFlowersCount(sendNum);

                        Applicationc.getInstance().updateLoginUserIntegral(-spendScore);
                        updateInfo();
                    }

                    @Override
                    public void error() {

                    }
                });
    }

    @Subscribe
    public void onEventMainThread(EventAction action) {
        // Only the REFRESH key is handled. Its count is shown immediately, then autoRefresh
        // reloads the comments from page 1 through onRefreshBegin.
        switch (action.getKey()) {
            case REFRESH:
                bean.setCommentCount(action.getCount());
                updateInfo();
                mPtrFrame.autoRefresh();
                break;
        }
    }
}
