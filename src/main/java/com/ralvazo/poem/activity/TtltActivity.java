/*
 * Lists "超级活动" entries in a pull-to-refresh list, fetched 10 per page, under an image banner that
 * turns automatically. initView registers with EventBus, requests the banner pictures, builds the
 * list adapter and ends with mList.showHeader(). Pull-down clears the adapter and goes back to
 * page 1, and pull-up loads the current page. loadData moves to the next page only while more
 * pages remain, and otherwise disables pull-up. The publish button appears only for a login user
 * whose getCanPublishActive() is 1, and a REFRESH string event calls showHeader again.
 */
package com.ralvazo.poem.activity;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.bigkoo.convenientbanner.CBViewHolderCreator;
import com.bigkoo.convenientbanner.ConvenientBanner;
import com.ralvazo.poem.Applicationc;
import com.ralvazo.poem.Const;
import com.ralvazo.poem.R;
import com.ralvazo.poem.URL;
import com.ralvazo.poem.adapter.LeiTaiAdapter;
import com.ralvazo.poem.base.BaseActivity;
import com.ralvazo.poem.bean.IListHttpResult;
import com.ralvazo.poem.bean.IObjectHttpResult;
import com.ralvazo.poem.bean.LeiTaiBean;
import com.ralvazo.poem.bean.LeiTaiListResultBean;
import com.ralvazo.poem.bean.PictureBean;
import com.ralvazo.poem.bean.ScrollPictureBean;
import com.ralvazo.poem.bean.ScrollPictureListResultBean;
import com.ralvazo.poem.libs.NetworkImageHolderView;
import com.ralvazo.poem.utils.LogUtil;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

/**
 * 超级活动列表
 */
@ContentView(R.layout.activity_ttlt)
public class TtltActivity extends BaseActivity {

     @ViewInject(R.id.txTitle) TextView txTitle;
     @ViewInject(R.id.actionbar) View actionbar;
     @ViewInject(R.id.btnLeft) ImageButton btnLeft;
     @ViewInject(R.id.txRight) TextView txRight;
     @ViewInject(R.id.list_view) PullToRefreshListView mList;

    /**
     * Holds the full image URLs for the banner. bindBanner fills it, or it gets a single empty
     * entry when no pictures come back.
     */
    private List<String> networkImages;
    @ViewInject(R.id.banner) ConvenientBanner banner;

    private void initBanner() {

        networkImages = new ArrayList<>();

        // On error() the banner never receives pages, so the startTurning call in onResume has
        // nothing to turn.
        ScrollPictureListResultBean.getScrollPictures(getActivity(), "1", "","0","5", new IListHttpResult<ScrollPictureBean>() {
            @Override
            public void success(List<ScrollPictureBean> list) {
                if (list != null && list.size() > 0) {
                    bindBanner(list);
                } else {
                    // A single empty URL gives setPages one page rather than an empty list.
                    networkImages.add("");
                    showBanner();
                }
            }

            @Override
            public void error() {

            }
        });

    }

    private void bindBanner(List<ScrollPictureBean> list) {
        for (ScrollPictureBean spb : list) {
            // If one entry's picture list cannot be iterated, for example when getPicList() is
            // null, that entry is skipped and the rest are still added. Each URL is URL.ImageHost
            // followed by the picture's relative path.
            try {
                for (PictureBean pb : spb.getPicList()) {
                    networkImages.add(URL.ImageHost + pb.getUrl());
                }
            } catch (Exception e) {

            }
        }
        showBanner();
    }

    private void showBanner() {
        // ConvenientBanner creates one NetworkImageHolderView per page. The two drawables are the
        // indicator's unselected and selected dots.
        banner.setPages(new CBViewHolderCreator<NetworkImageHolderView>() {
                    @Override
                    public NetworkImageHolderView createHolder() {
                        return new NetworkImageHolderView();
                    }
                }, networkImages)
                .setPageIndicator(new int[]{R.drawable.ban_circle, R.drawable.ban_circleh})
                .setPageTransformer(ConvenientBanner.Transformer.DefaultTransformer);
        // Auto-turns every 5000 ms (5 s). onPause stops it and onResume starts it again.
        banner.startTurning(5000);
    }

    @Override
    protected void initView() {
        super.initView();
        // Needed for onEventMainThread to receive the REFRESH event. onDestroy undoes this
        // registration.
        EventBus.getDefault().register(this);

        txTitle.setText("超级活动");
        actionbar.setBackgroundColor(getResources().getColor(R.color.colorTheme));
        btnLeft.setImageResource(R.drawable.back);

        if (Applicationc.getInstance().getLoginUser().getCanPublishActive() == 1) {
            txRight.setText("发布活动");
            txRight.setVisibility(View.VISIBLE);
        }

        initBanner();

        // itemClick reads entries from this list by position, so it depends on the adapter holding
        // this same list instance.
        leitais = new ArrayList<>();
        mAdapter = new LeiTaiAdapter(getActivity(), leitais);

        mList.setMode(PullToRefreshBase.Mode.BOTH);
        mList.setAdapter(mAdapter);
        mList.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Restores pull-up, because loadData switches to PULL_FROM_START once the last
                // page has loaded.
                mList.setMode(PullToRefreshBase.Mode.BOTH);
                mAdapter.clear();
                // The adapter is cleared before page resets, so the reload starts from an empty
                // list.
                page = 1;
                loadData();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                loadData();
            }
        });
        mList.showHeader();
    }


    int page = 1;
    LeiTaiAdapter mAdapter;

    private void loadData() {
        LeiTaiListResultBean.loadLeitaiList(getActivity(),"", "", "", "", page, 10, new IObjectHttpResult<LeiTaiListResultBean>() {
            @Override
            public void success(LeiTaiListResultBean object) {
                mList.onRefreshComplete();
                // A null result ends the spinner without changing page, so the next pull-up asks
                // for the same page again.
                if (object == null) {
                    LogUtil.d(TAG, "LeiTaiListResultBean is null");
                } else {
                    mAdapter.addAll(object.getLeitais());
                    mAdapter.notifyDataSetChanged();

                    // Example with 3 total pages: loading page 1 moves page to 2, and loading page
                    // 2 moves it to 3. After page 3 loads, 3 <= 3 holds, pull-up is turned off and
                    // page stays 3.
                    if (object.getTotalPages() <= page) {
                        mList.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                    } else {
                        page++;
                    }
                }
            }

            @Override
            public void error() {
                // A failed request only ends the spinner. page stays the same, so retrying asks
                // for the same page.
                mList.onRefreshComplete();
            }
        });
    }

     @Event({R.id.btnLeft, R.id.txRight})
    private void ClickEvent(View v) {
        switch (v.getId()) {
            case R.id.btnLeft:
                finish();
                break;
            case R.id.txRight:
                startActivity(new Intent(this, TtltCreateActivity.class));
                break;
        }
    }

     @Event(value = R.id.list_view, type = AdapterView.OnItemClickListener.class)
    private void itemClick(AdapterView<?> parent, View view, int position, long id) {
        // PullToRefreshListView adds a header row at position 0, so the first real item arrives as
        // position 1 and maps to index 0.
        LeiTaiBean bean = leitais.get(position - 1);
        startActivity(new Intent(getActivity(), TtltDetailActivity.class).putExtra(Const.KEY, bean.getId()));
    }

    List<LeiTaiBean> leitais;


    @Override
    protected void onResume() {
        super.onResume();
        // onPause stopped the banner; before its pages arrive this turns nothing.
        banner.startTurning(5000);
    }

    @Override
    protected void onPause() {
        super.onPause();
        banner.stopTurning();
    }

    /**
     * When a String event equals this value, onEventMainThread calls showHeader. Any other String
     * is ignored.
     */
    public static final String REFRESH = "ttlt_refresh";

    /**
     * With no threadMode set, EventBus delivers on the posting thread, whatever this method's name
     * suggests.
     */
    @Subscribe
    public void onEventMainThread(String action) {
        switch (action) {
            case REFRESH:
                mList.showHeader();
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the register call in initView, so the destroyed activity stops receiving
        // String events.
        EventBus.getDefault().unregister(this);
    }
}
