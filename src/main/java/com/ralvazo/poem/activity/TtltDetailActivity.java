/*
 * Shows one activity's details, loaded by the id passed under Const.KEY, and finishes when there
 * is no usable id. initView starts the detail request and an immediate results refresh side by
 * side. When the detail arrives, showDetail fills the text fields and the bean is posted on
 * EventBus. There onEventAsync builds the banner from the bean's own pictures or from the shared
 * scroll-picture feed. Each pull-down refresh reloads all results into mList, and a REFRESH string
 * posted on EventBus does the same. btnWrite and result rows open feedback screens.
 */
package com.ralvazo.poem.activity;

import android.content.Intent;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.bigkoo.convenientbanner.CBViewHolderCreator;
import com.bigkoo.convenientbanner.ConvenientBanner;
import com.ralvazo.poem.Const;
import com.ralvazo.poem.R;
import com.ralvazo.poem.URL;
import com.ralvazo.poem.adapter.TtltResultAdapter;
import com.ralvazo.poem.base.BaseActivity;
import com.ralvazo.poem.bean.ActivityParticipant;
import com.ralvazo.poem.bean.IListHttpResult;
import com.ralvazo.poem.bean.IObjectHttpResult;
import com.ralvazo.poem.bean.LeiTaiBean;
import com.ralvazo.poem.bean.LeiTaiDetailBean;
import com.ralvazo.poem.bean.LeiTaiResultBean;
import com.ralvazo.poem.bean.PictureBean;
import com.ralvazo.poem.bean.ScrollPictureBean;
import com.ralvazo.poem.bean.ScrollPictureListResultBean;
import com.ralvazo.poem.libs.NetworkImageHolderView;
import com.ralvazo.poem.utils.LogUtil;
import com.ralvazo.poem.utils.PrefUtil;
import com.ralvazo.poem.utils.ScreenTools;
import com.ralvazo.poem.widget.PtrHT2FrameLayout;

import in.srain.cube.views.ptr.PtrDefaultHandler2;
import in.srain.cube.views.ptr.PtrFrameLayout;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_ttlt_detail)
public class TtltDetailActivity extends BaseActivity {

    /**
     * Event string another screen can post on EventBus to make this screen reload its result list.
     */
    public static final String REFRESH = "ttlt_feedback_refresh";

    @ViewInject(R.id.actionbar)
    View actionbar;
    @ViewInject(R.id.btnLeft)
    ImageButton btnLeft;
    @ViewInject(R.id.txTitle)
    TextView txTitle;
    @ViewInject(R.id.btnWrite)
    TextView btnWrite;
    @ViewInject(R.id.banner)
    ConvenientBanner banner;//顶部广告栏控件
    //网络图片
    private List<String> networkImages;
    @ViewInject(R.id.ptr_frame)
    PtrHT2FrameLayout mPtrFrame;
    @ViewInject(R.id.list_view)
    ListView mList;
    @ViewInject(R.id.empty)
    TextView empty;
    TtltResultAdapter mAdapter;
    List<LeiTaiResultBean.ResultEntity> results;
    @ViewInject(R.id.result_layout)
    View resultLayout;
    /**
     * Activity id from the intent extra; -1 marks it as missing, which makes initView finish.
     */
    int id = -1;
    /**
     * Set when the detail request succeeds; itemClick reads its name as the title for the next
     * screen.
     */
    LeiTaiBean ltb;

    @ViewInject(R.id.title)
    TextView title;
    @ViewInject(R.id.scrollView)
    ScrollView scrollView;
    @ViewInject(R.id.neiyong)
    TextView neiyong;
    @ViewInject(R.id.tx_hdsj)
    TextView hdsj;
    @ViewInject(R.id.tx_cyr)
    TextView cyr;
    @ViewInject(R.id.tx_ybmrs)
    TextView ybmrs;
    @ViewInject(R.id.tx_hddz)
    TextView hddz;
    @ViewInject(R.id.tx_cytj)
    TextView cytj;
    @ViewInject(R.id.tx_jl)
    TextView jl;
    @ViewInject(R.id.tx_zt)
    TextView zt;
    @ViewInject(R.id.tx_hdlx)
    TextView hdlx;

    /**
     * Fallback banner source, used when the detail has no picture URL. It appends to the list
     * created in initView instead of replacing it.
     */
    private void initBanner() {
        ScrollPictureListResultBean.getScrollPictures(getActivity(), "1", "", "0", "5", new IListHttpResult<ScrollPictureBean>() {
            @Override
            public void success(List<ScrollPictureBean> object) {
                // With no pictures, one empty URL is added so that the banner still gets one page.
                if (object == null || object.size() <= 0) {
                    networkImages.add("");
                    showBanner();
                } else {
                    bindBanner(object);
                }
            }

            @Override
            public void error() {
            }
        });
    }

    /**
     * Prefixes URL.ImageHost to every picture of every bean. If reading one bean's pictures
     * throws, the rest of that bean is skipped.
     */
    private void bindBanner(List<ScrollPictureBean> object) {
        for (ScrollPictureBean b : object) {
            try {
                for (PictureBean p : b.getPicList()) {
                    networkImages.add(URL.ImageHost + p.getUrl());
                }
            } catch (Exception e) {
            }
        }
        showBanner();
    }

    private void showBanner() {
        banner.setPages(
                new CBViewHolderCreator<NetworkImageHolderView>() {
                    @Override
                    public NetworkImageHolderView createHolder() {
                        return new NetworkImageHolderView();
                    }
                }, networkImages)
                .setPageIndicator(new int[]{R.drawable.ban_circle, R.drawable.ban_circleh})
                .setPageTransformer(ConvenientBanner.Transformer.DefaultTransformer);
        banner.startTurning(5000);
        turning = true;
    }

    /** Whether the banner turns on its own: onPause stops it and onResume starts it again. */
    private boolean turning;

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    protected void initView() {
        super.initView();
        EventBus.getDefault().register(this);
        txTitle.setText(R.string.app_name);
        actionbar.setBackgroundColor(getResources().getColor(R.color.colorTheme));
        btnLeft.setImageResource(R.drawable.back);
        // Created before any request, so both banner paths, onEventAsync and initBanner, append to
        // this same list.
        networkImages = new ArrayList<String>();
        if (getIntent().hasExtra(Const.KEY)) {
            // getInt with default -1 also returns -1 when the extra is not an int, so that case
            // finishes as well.
            id = getIntent().getExtras().getInt(Const.KEY, -1);
            if (id == -1) {
                finish();
            } else {
                // The id is sent as text, so 42 becomes "42". This detail request runs alongside
                // the results refresh started below.
                LeiTaiDetailBean.getLeiTaiDetail(getActivity(), id + "", new IObjectHttpResult<LeiTaiBean>() {
                    @Override
                    public void success(LeiTaiBean object) {
                        ltb = object;
                        showDetail(object);
                        // Posts the bean on EventBus; this activity's own onEventAsync receives it
                        // and builds the banner.
                        EventBus.getDefault().post(object);
                    }

                    @Override
                    public void error() {
                    }
                });
                results = new ArrayList<>();
                mAdapter = new TtltResultAdapter(getActivity(), results);
                // Pull-down refresh only; onLoadMoreBegin does nothing.
                mPtrFrame.setMode(PtrFrameLayout.Mode.REFRESH);
                mPtrFrame.setBanner(banner);
                mPtrFrame.setLastUpdateTimeRelateObject(this);
                mPtrFrame.setPtrHandler(new PtrDefaultHandler2() {
                    @Override
                    public void onLoadMoreBegin(PtrFrameLayout frame) {
                    }

                    @Override
                    public void onRefreshBegin(PtrFrameLayout frame) {
                        // Each refresh replaces the results: the adapter is cleared here, then
                        // loadData adds the whole list again.
                        mAdapter.clear();
                        loadData();
                    }

                    @Override
                    public boolean checkCanDoLoadMore(PtrFrameLayout frame, View content, View footer) {
                        return super.checkCanDoLoadMore(frame, scrollView, footer);
                    }

                    @Override
                    public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                        // The check uses scrollView instead of the frame's content, so a pull-down
                        // starts a refresh only when scrollView is at its top.
                        return super.checkCanDoRefresh(frame, scrollView, header);
                    }
                });
                mList.setAdapter(mAdapter);
                mPtrFrame.setResistance(1.7f);
                mPtrFrame.setRatioOfHeaderHeightToRefresh(1.2f);
                mPtrFrame.setDurationToClose(1000);
                mPtrFrame.setPullToRefresh(false);
                mPtrFrame.setKeepHeaderWhenRefresh(true);
                // Triggers onRefreshBegin at once, so results load without the user pulling.
                mPtrFrame.autoRefresh();
            }
        } else {
            // Without the extra, the screen closes and makes no request.
            finish();
        }
    }

    private void showDetail(LeiTaiBean lb) {
        // The user id comes from preferences, with -1 when unset. Only a participant whose
        // activity type is not 2 gets the button shown; otherwise its visibility is not changed
        // here.
        if (lb.isJoin(PrefUtil.getInstance().getInt(getActivity(), Const.USER_ID, -1))) {
            if (lb.getActivityType().getId() != 2)
                btnWrite.setVisibility(View.VISIBLE);
        }
        // The button text chosen here is passed on to ActivityFeedback as its title. Other types
        // keep the text from the layout. The result section lists those posts, so it is shown
        // for the types whose posts the button offers.
        if (lb.getActivityType().getId() == 11 || lb.getActivityType().getId() == 25) {
            btnWrite.setText("发布作品");
            resultLayout.setVisibility(View.VISIBLE);
        } else if (lb.getActivityType().getId() == 26 || lb.getActivityType().getId() == 27) {
            btnWrite.setText("发布动态");
            resultLayout.setVisibility(View.VISIBLE);
        }

        txTitle.setText(lb.getName());
        title.setText(lb.getName());
        // If rendering the HTML description throws, neiyong keeps its previous text and the other
        // fields are still filled.
        try {
            neiyong.setText(Html.fromHtml(lb.getDescription()));
        } catch (Exception e) {
        }
        hdsj.setText(lb.getStartTime());
        String s = "";
        // Joins participant nicknames, each followed by a space; two participants give "A B ", and
        // an empty list gives "".
        for (ActivityParticipant ap : lb.getActivityParticipantList()) {
            s += ap.getUserId().getNickName() + " ";
        }
        cyr.setText(s);
        // Appending "" turns the count into text, so setText takes a string instead of treating an
        // int as a resource id.
        ybmrs.setText(lb.getNowUserCount() + "");
        hddz.setText(lb.getActiveAddress());
        cytj.setText(lb.getRequirement());
        jl.setText(lb.getAward());
        zt.setText(lb.getStatus());
        hdlx.setText(lb.getActivityType().getCnText());
    }

    @Event({R.id.btnLeft, R.id.btnWrite})
    private void ClickEvent(View v) {
        switch (v.getId()) {
            case R.id.btnLeft:
                finish();
                break;
            case R.id.btnWrite:
                // Sends the activity id, plus the button's current text as the feedback screen's
                // title; showDetail may have set that text by activity type.
                startActivity(new Intent(getActivity(), ActivityFeedback.class)
                        .putExtra(Const.KEY, id)
                        .putExtra(Const.KEY_TITLE, btnWrite.getText()));
                break;
        }
    }

    private void loadData() {
        // Fetches every result for the activity in one request; there is no paging here.
        LeiTaiResultBean.getLeiTaiResult(getActivity(), id + "", new IListHttpResult<LeiTaiResultBean.ResultEntity>() {
            @Override
            public void success(List<LeiTaiResultBean.ResultEntity> object) {
                mList.setEmptyView(empty);
                mPtrFrame.refreshComplete();
                if (object == null) {
                    LogUtil.d(TAG, "PoemListResultBean is null");
                } else {
                    mAdapter.addAll(object);
                    // Resizes mList through ScreenTools to fit all its rows, then scrolls the
                    // scroll view back to its top.
                    if (object.size() > 0) {
                        ScreenTools.instance(getActivity()).setListViewHeightBasedOnChildren2(mList);
                    }
                    scrollView.smoothScrollTo(0, 0);
                }
            }

            @Override
            public void error() {
                // Only ends the refresh; the list cleared by onRefreshBegin stays empty.
                mPtrFrame.refreshComplete();
            }
        });
    }

    @Event(type = AdapterView.OnItemClickListener.class, value = R.id.list_view)
    private void itemClick(AdapterView<?> parent, View view, int position, long id) {
        // Passes the whole result entity under Const.KEY, so ResultEntity must be Serializable or
        // Parcelable for this putExtra call; the title is the activity name.
        LeiTaiResultBean.ResultEntity re = results.get(position);
        startActivity(new Intent(getActivity(), FeedbackDetailActivity.class).putExtra(Const.KEY, re).putExtra(Const.KEY_TITLE, ltb.getName()));
    }

    @Subscribe
    public void onEventMainThread(String action) {
        // Every String posted on the default EventBus arrives here while this screen is
        // registered; only REFRESH reloads the results.
        switch (action) {
            case REFRESH:
                mPtrFrame.autoRefresh();
                break;
        }
    }

    @Subscribe
    public void onEventAsync(LeiTaiBean lb) {
        if (TextUtils.isEmpty(lb.getPicUrl())) {
            initBanner();
        } else {
            for (PictureBean pb : lb.getPicList()) {
                networkImages.add(URL.ImageHost + pb.getUrl());
            }
            // These pages are set without startTurning and without setting turning, so the banner
            // does not turn on its own, here or after onResume.
            banner.setPages(
                    new CBViewHolderCreator<NetworkImageHolderView>() {
                        @Override
                        public NetworkImageHolderView createHolder() {
                            return new NetworkImageHolderView();
                        }
                    }, networkImages)
                    .setPageIndicator(new int[]{R.drawable.ban_circle, R.drawable.ban_circleh})
                    .setPageTransformer(ConvenientBanner.Transformer.DefaultTransformer);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (turning) banner.startTurning(5000);
    }

    @Override
    protected void onPause() {
        super.onPause();
        banner.stopTurning();
    }
}
