/*
 * Shows one poem, picked by the integer id in the launching Intent, together with its paged
 * comment list. initView records a read, loads the poem, and only after that loads the first page
 * of comments, because the comment callback writes the comment count into bean. Praise, sharing
 * and sending flowers change bean's counters locally and then repaint them through updateInfo. The
 * flower flow goes from fetching the gift, to an input dialog, to sendGift, and it passes its
 * state through the numForm, content, sendNum and spendScore fields. When the screen closes, the
 * possibly updated bean is posted on the default EventBus.
 */
package com.ralvazo.poem.activity;

import android.content.Intent;
import android.support.v4.app.FragmentPagerAdapter;
import android.text.Editable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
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
import com.ralvazo.poem.adapter.CommentAdapter;
import com.ralvazo.poem.adapter.PoemDetailPagerAdapter;
import com.ralvazo.poem.base.BaseActivity;
import com.ralvazo.poem.bean.CommentBean;
import com.ralvazo.poem.bean.CommentListResultBean;
import com.ralvazo.poem.bean.GiftBean;
import com.ralvazo.poem.bean.IHttpResult;
import com.ralvazo.poem.bean.IObjectHttpResult;
import com.ralvazo.poem.bean.PoemBean;
import com.ralvazo.poem.bean.PraiseBean;
import com.ralvazo.poem.bean.UserBean;
import com.ralvazo.poem.utils.IOSCommonDialogUtil;
import com.ralvazo.poem.utils.ImageUtil;
import com.ralvazo.poem.utils.LogUtil;
import com.ralvazo.poem.utils.MathUtil;
import com.ralvazo.poem.utils.PrefUtil;
import com.ralvazo.poem.utils.ScreenTools;
import com.ralvazo.poem.utils.ShareUtil;
import com.ralvazo.poem.utils.ToastUtil;
import com.ralvazo.poem.widget.MyViewPager;
import com.ralvazo.poem.widget.PtrHTFrameLayout;
import com.viewpagerindicator.TabPageIndicator;

import in.srain.cube.views.ptr.PtrDefaultHandler2;
import in.srain.cube.views.ptr.PtrFrameLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_poem_detail)
public class PoemDetailActivity extends BaseActivity {
    @ViewInject(R.id.actionbar)
    View actionbar;
    @ViewInject(R.id.btnLeft)
    ImageButton btnLeft;
    @ViewInject(R.id.txTitle)
    TextView txTitle;
    @ViewInject(R.id.ScrollView)
    ScrollView scrollView;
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
    @ViewInject(R.id.pls)
    TextView pls;
    @ViewInject(R.id.huas)
    TextView huas;
    @ViewInject(R.id.zans)
    TextView zans;
    @ViewInject(R.id.list_view)
    ListView mList;
    CommentAdapter mAdapter;
    @ViewInject(R.id.empty)
    TextView empty;
    @ViewInject(R.id.ptr_frame)
    PtrHTFrameLayout mPtrFrame;

    @ViewInject(R.id.intro)
    TextView intro;

    @ViewInject(R.id.pager)
    MyViewPager pager;
    @ViewInject(R.id.indicator)
    TabPageIndicator indicator;
    /**
     * Tab titles for PoemDetailPagerAdapter: a single tab, so the pager and indicator show one
     * page.
     */
    private final static String[] CONTENT = new String[]{"内容"};

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Posting bean lets any subscriber pick up counts changed here, such as praise, flowers,
        // shares and comment total; nothing is posted if the poem never loaded.
        if (bean != null)
            EventBus.getDefault().post(bean);
    }

    @Override
    protected void initView() {
        super.initView();
        txTitle.setText(R.string.app_name);
        actionbar.setBackgroundColor(getResources().getColor(R.color.colorTheme));
        btnLeft.setImageResource(R.drawable.back);
        // Without a valid id there is nothing to show, so the screen closes; -1 is both the
        // default for a missing int and the "not loaded" value of pid.
        if (!getIntent().hasExtra(Const.KEY)) {
            finish();
        } else {
            pid = getIntent().getExtras().getInt(Const.KEY, -1);
            if (pid == -1) {
                finish();
            } else {
                // The read is logged under the stored user id (-1 when none is stored), and both
                // of its callbacks ignore the result. Module code "3" is the same one used for
                // praise, comments and gifts in this screen.
                UserBean.addReadRecord(getActivity(), PrefUtil.getInstance().getInt(
                        getActivity(), Const.USER_ID, -1) + "", System.currentTimeMillis() + ""
                        , pid + "", "3", new IHttpResult() {
                            @Override
                            public void success() {
                            }

                            @Override
                            public void error() {
                            }
                        });
                // comments is passed to the adapter here, and the adapter's clear and addAll then
                // change what the list shows.
                comments = new ArrayList<>();
                mAdapter = new CommentAdapter(getActivity(), comments);
                mList.setAdapter(mAdapter);
                mPtrFrame.setViewPager(pager);
                // BOTH allows pull-down refresh and pull-up load-more; loadComment drops to
                // REFRESH once the last page is reached, and onRefreshBegin turns BOTH back on.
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
                        // Clearing the list and resetting page before loading makes a refresh
                        // replace the comments instead of appending page 1 again.
                        mAdapter.clear();
                        page = 1;
                        loadComment();
                    }

                    @Override
                    public boolean checkCanDoLoadMore(PtrFrameLayout frame, View content, View footer) {
                        // The scrollable content is the ScrollView holding both the poem and the
                        // comments, so the pull checks test it instead of the frame's own content
                        // view.
                        return super.checkCanDoLoadMore(frame, scrollView, footer);
                    }

                    @Override
                    public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                        return super.checkCanDoRefresh(frame, scrollView, header);
                    }
                });
                // The pull moves at 1/1.7 of the finger distance, a refresh starts once the header
                // is pulled to 1.2 times its height, and the header then closes over 1000 ms.
                mPtrFrame.setResistance(1.7f);
                mPtrFrame.setRatioOfHeaderHeightToRefresh(1.2f);
                mPtrFrame.setDurationToClose(1000);
                // With pull-to-refresh off, the refresh starts on release instead of as soon as
                // the threshold is passed, and the header stays visible while it runs.
                mPtrFrame.setPullToRefresh(false);
                mPtrFrame.setKeepHeaderWhenRefresh(true);

                // The poem's error callback does nothing, so on failure bean stays null, no
                // comments load, and every button except back is ignored.
                PoemBean.getPoem(getActivity(), "", pid, new IObjectHttpResult<PoemBean>() {
                    @Override
                    public void success(PoemBean object) {
                        bean = object;
                        showDetail(bean);
                        loadComment();
                    }

                    @Override
                    public void error() {
                    }
                });
            }
        }
    }

    PoemBean bean;
    List<CommentBean> comments;
    /**
     * page is the 1-based number of the next comment page to request; loadComment advances it
     * after each page that is not the last.
     */
    int page = 1;
    int pid = -1;

    /**
     * Repaints only the counters from bean; it is called after each local change to a count. For
     * example, a comment count of 5 gives "5" on icon5 and "评论(5)" on pls.
     */
    private void updateInfo() {
        icon1.setText(bean.getPraiseCount() + "");
        icon2.setText(bean.getCollectCount() + "");
        icon3.setText(bean.getReadCount() + "");
        icon4.setText(bean.getFlowersCount() + "");
        icon5.setText(bean.getCommentCount() + "");
        icon6.setText(bean.getShareCount() + "");
        pls.setText(String.format("评论(%d)", bean.getCommentCount()));
        huas.setText(String.format("花(%d)", bean.getFlowersCount()));
        zans.setText(String.format("赞(%d)", bean.getPraiseCount()));
    }

    /**
     * Fills the header from the fetched poem and attaches the pager adapter that renders the poem
     * itself. The avatar load sits in its own try block, so if it fails the rest of the screen
     * still fills in.
     */
    private void showDetail(PoemBean bean) {
        txTitle.setText(bean.getTitle());

        try {
            ImageUtil.getInstance().showAvater(avater, bean.getUserId().getIcon());
        } catch (Exception e) {
        }
        name.setText(bean.getUserId().getNickName());

        date.setText(bean.getTime());
        icon1.setText(bean.getPraiseCount() + "");
        icon2.setText(bean.getCollectCount() + "");
        icon3.setText(bean.getReadCount() + "");
        icon4.setText(bean.getFlowersCount() + "");
        icon5.setText(bean.getCommentCount() + "");
        icon6.setText(bean.getShareCount() + "");
        pls.setText(String.format("评论(%d)", bean.getCommentCount()));
        huas.setText(String.format("花(%d)", bean.getFlowersCount()));
        zans.setText(String.format("赞(%d)", bean.getPraiseCount()));
        indicator.setVisibility(View.VISIBLE);
        pager.setVisibility(View.VISIBLE);
        FragmentPagerAdapter adapter = new PoemDetailPagerAdapter(getSupportFragmentManager(),
                CONTENT, bean);
        // A limit of 2 keeps up to two pages on each side alive while others are shown.
        pager.setOffscreenPageLimit(2);
        pager.setAdapter(adapter);
        indicator.setViewPager(pager);
        indicator.setCurrentItem(0);
    }

    /**
     * Every branch except btnLeft reads bean, which is set only once getPoem succeeds; until then
     * they do nothing.
     */
    @Event(value = {R.id.btnLeft, R.id.btnEnter, R.id.btnShare, R.id.btnComment,
            R.id.btnFlower, R.id.btnZan, R.id.avater, R.id.name})
    private void ClickEvent(View view) {
        if (bean == null && view.getId() != R.id.btnLeft) return;
        switch (view.getId()) {
            case R.id.btnLeft:
                finish();
                break;
            case R.id.avater:
            case R.id.name:
            // The avatar, the name and the enter button all open the author's page: SrxqActivity
            // when getHasPersonalPavilion() is 1, otherwise ZmsrJjActivity, each given the
            // author's user bean.
            case R.id.btnEnter:
                if (bean.getUserId().getHasPersonalPavilion() == 1) {
                    startActivity(new Intent(getActivity(), SrxqActivity.class)
                            .putExtra(Const.KEY, bean.getUserId()));
                } else {
                    startActivity(new Intent(getActivity(), ZmsrJjActivity.class)
                            .putExtra(Const.KEY, bean.getUserId()));
                }
                break;
            case R.id.btnShare:
                ShareUtil.showShare(getActivity(), "原创诗歌", bean.getTitle(), new PlatformActionListener() {
                    @Override
                    public void onComplete(Platform platform, int i, HashMap<String, Object> hashMap) {
                        // Only the local share count changes; nothing is sent to the server
                        // here.
                        bean.addShareCount();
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
                // Commenting happens on a separate screen that gets module "3", the poem id as the
                // theme and the title.
                startActivity(new Intent(getActivity(), CommentActivity.class)
                        .putExtra(Const.KEY_MODULE, "3")
                        .putExtra(Const.KEY_THEME, bean.getId())
                        .putExtra(Const.KEY, bean.getTitle()));
                break;
            case R.id.btnFlower:
                sendFlower();
                break;
            case R.id.btnZan:
                praise();
                break;
        }
    }

    /**
     * These two are rebuilt each time the flower dialog opens, and getTextContent and the dialog's
     * Confirm read them.
     */
    FormEditText numForm;
    TextView content;

    /**
     * Sends a praise for pid from the stored user; only on success is the local praise count
     * increased and repainted. Errors are ignored.
     */
    private void praise() {
        PraiseBean.praise(getActivity(), "" + PrefUtil.getInstance().getInt(
                        getActivity(), Const.USER_ID, -1),
                pid + "", "3",
                String.valueOf(System.currentTimeMillis()), new IHttpResult() {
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

    /**
     * sendNum is the flower count and spendScore its total point cost. getTextContent recomputes
     * both on every edit, Confirm uses spendScore to check the balance, and sendGift's success
     * deducts it.
     */
    int sendNum = 0;
    double spendScore = 0;

    private void sendFlower() {
        lsb = bean;
        // The gift's point price comes from the server each time, so the dialog's limits follow
        // the current price.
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
     * Computes the count and cost from the input and shows "need X, remaining Y" with both numbers
     * in red. Empty input counts as 0. Input that does not parse throws, and the catch then leaves
     * sendNum, spendScore and the text unchanged.
     */
    private void getTextContent(GiftBean gift) {
        try {
            String num = numForm.getText().toString();
            if (TextUtils.isEmpty(num)) {
                num = "0";
            }
            sendNum = Integer.valueOf(num);
            // For example, 3 flowers at 10 points each give spendScore 30.
            spendScore = sendNum * gift.getIntegral();
            String text = String.format("需要%s积分，剩余%s积分",
                    MathUtil.getDecimalFormat(spendScore),
                    MathUtil.getDecimalFormat(Applicationc.getInstance().getLoginUser().getIntegral()));
            SpannableStringBuilder spannableBuilder = new SpannableStringBuilder(text);
            ForegroundColorSpan redSpan = new ForegroundColorSpan(getActivity().getResources().
                    getColor(R.color.leitai_red));
            ForegroundColorSpan redSpan2 = new ForegroundColorSpan(getActivity().getResources().
                    getColor(R.color.leitai_red));
            // The first span runs from just after "要" up to the first "积", which is the cost. The
            // second runs from just after "余" up to the last "积", which is the balance.
            spannableBuilder.setSpan(redSpan, text.indexOf("要") + 1, text.indexOf("积"), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            spannableBuilder.setSpan(redSpan2, text.indexOf("余") + 1, text.lastIndexOf("积"), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            content.setText(spannableBuilder);
        } catch (Exception e) {
        }
    }

    IOSCommonDialogUtil iosCommonDialogUtil;

    /**
     * Builds the flower-count dialog: the input is limited to what the user's points can pay for,
     * and the cost text updates as the user types.
     */
    private void sendFlower(BaseActivity activity, GiftBean gift) {
        View v = View.inflate(activity, R.layout.layout_send_flower_input, null);
        numForm = (FormEditText) v.findViewById(R.id.number);
        content = (TextView) v.findViewById(R.id.content);
        // For example, 25 points and a gift price of 10 give floor(2.5) = 2. With less than one
        // gift's worth of points the maximum is 0, so the range 1–0 rejects every input.
        int maxSendCount = (int) Math.floor(Applicationc.getInstance().getLoginUser().getIntegral()
                / gift.getIntegral());
        numForm.addValidator(new NumericRangeValidator(String.format("输入范围%d-%d", 1, maxSendCount), 1, maxSendCount));
        // Runs once before any typing, so the dialog opens with the cost for an empty input (0).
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
        iosCommonDialogUtil = new IOSCommonDialogUtil(activity, "", v,
                new IOSCommonDialogUtil.IDialog() {
                    @Override
                    public void Confirm() {
                        // A valid count is parsed again, the dialog closes and the gift is sent.
                        // An invalid count that costs more than the balance sends the user to
                        // MyScoreActivity with KEY 1 to top up. Any other invalid input leaves the
                        // dialog open.
                        if (numForm.testValidity()) {
                            String num = numForm.getText().toString();
                            try {
                                sendNum = Integer.valueOf(num);
                                iosCommonDialogUtil.dismiss();
                                sendGift();
                            } catch (Exception e) {
                            }
                        } else if (Applicationc.getInstance().getLoginUser().getIntegral() < spendScore) {
                            ToastUtil.show(getActivity(), "积分不够，请先充值");
                            iosCommonDialogUtil.dismiss();
                            startActivity(new Intent(getActivity(), MyScoreActivity.class)
                                    .putExtra(Const.KEY, 1));
                        }
                    }

                    @Override
                    public void Cancel() {

                    }
                });
        iosCommonDialogUtil.show();
    }

    PoemBean lsb;

    /**
     * Sends sendNum flowers from the stored user to the poem's author. On success it adds them to
     * the local flower count, takes spendScore off the cached login user's points, and repaints.
     * Errors change nothing.
     */
    private void sendGift() {
        GiftBean.sendGift(getActivity(), PrefUtil.getInstance().getInt(
                        getActivity(), Const.USER_ID, -1) + "",
                bean.getUserId().getId() + "",
                pid + "",
                sendNum, "3", GiftBean.flower, System.currentTimeMillis() + "", new IHttpResult() {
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


    private void loadComment() {
        // Requests page page of the comments for pid in module "3", 10 per page.
        CommentListResultBean.loadComment(getActivity(), pid + "", "3",
                "1", page, 10,
                new IObjectHttpResult<CommentListResultBean>() {
                    @Override
                    public void success(CommentListResultBean object) {
                        // The empty view is attached only after the first reply, so "empty" does
                        // not flash while the first page is loading.
                        mList.setEmptyView(empty);
                        mPtrFrame.refreshComplete();
                        if (object == null) {
                            LogUtil.d(TAG, "PoemListResultBean is null");
                        } else {
                            // The server's total replaces the local comment count, so counts
                            // changed elsewhere show up here too.
                            bean.setCommentCount(object.getTotalElements());
                            updateInfo();
                            mAdapter.addAll(object.getComments());
                            mAdapter.notifyDataSetChanged();
                            if (page == 1) {
                                // This only runs after the first page, to bring the view back near
                                // the top after a load or refresh.
                                scrollView.smoothScrollTo(2, 0);
                            }
                            // The list sits inside the ScrollView, so after new rows are added its
                            // height is recomputed from its children.
                            ScreenTools.instance(getActivity()).setListViewHeightBasedOnChildren2(mList);
                            // For example, with 3 total pages: after page 3 load-more is switched
                            // off, while after page 1 page becomes 2 for the next pull.
                            if (object.getTotalPages() <= page) {
                                mPtrFrame.setMode(PtrFrameLayout.Mode.REFRESH);
                            } else {
                                page++;
                            }
                        }
                    }

                    @Override
                    public void error() {
                        // page is not advanced on failure, so the next pull asks for the same page
                        // again.
                        mPtrFrame.refreshComplete();
                    }
                });
    }
}
