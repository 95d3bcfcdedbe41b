/*
 * Shows a pull-to-refresh, paged list of LeiTai entries under an auto-turning picture banner.
 * initView sets everything up and starts a first refresh, which resets page to 1 and calls
 * loadData. Each successful load appends rows, then either advances page or, after the last page,
 * turns off pull-up loading until the next refresh. The banner is filled once from the
 * scroll-picture request. A REFRESH string posted on EventBus reloads the list, and taps open the
 * create or detail screens.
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

import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrDefaultHandler2;
import in.srain.cube.views.ptr.PtrFrameLayout;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_ttlt2)
public class TtltActivity2 extends BaseActivity {

    /**
     * Event string another screen can post on EventBus to make this list reload from page 1.
     */
    public static final String REFRESH = "ttlt_refresh";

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
    PtrClassicFrameLayout mPtrFrame;
    @ViewInject(R.id.list_view)
    ListView mList;
    @ViewInject(R.id.empty)
    TextView empty;
    LeiTaiAdapter mAdapter;
    /**
     * itemClick looks up rows by position in this list, so it has to stay the list handed to the
     * adapter.
     */
    List<LeiTaiBean> leitais;
    /**
     * Next page number to request, starting at 1. It is reset to 1 on refresh and advances only
     * after a successful load that is not the last page.
     */
    int page = 1;

    /**
     * The request is asynchronous, so the banner has no pages until a response arrives, and after
     * an error it never gets any.
     */
    private void initBanner() {
        networkImages = new ArrayList<String>();
        ScrollPictureListResultBean.getScrollPictures(getActivity(), "1", "", "0", "5", new IListHttpResult<ScrollPictureBean>() {
            @Override
            public void success(List<ScrollPictureBean> object) {
                // With no pictures, one empty URL is added so that the banner still gets exactly
                // one page.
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
     * Turns every picture of every bean into a full URL by prefixing URL.ImageHost; for example,
     * beans with 2 and 3 pictures give 5 pages. An exception while reading one bean skips the rest
     * of that bean, and URLs already added from it stay.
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
        // Pages advance every 5000 ms. onPause stops this, and onResume starts it again.
        banner.startTurning(5000);
    }

    @Override
    protected void initView() {
        super.initView();
        EventBus.getDefault().register(this);
        txTitle.setText("超级活动");
        actionbar.setBackgroundColor(getResources().getColor(R.color.colorTheme));
        btnLeft.setImageResource(R.drawable.back);
        // The write button appears only when the logged-in user's getCanPublishActive() is 1; any
        // other value hides it.
        if (Applicationc.getInstance().getLoginUser().getCanPublishActive() == 1) {
            btnWrite.setVisibility(View.VISIBLE);
        } else {
            btnWrite.setVisibility(View.GONE);
        }
        initBanner();

        leitais = new ArrayList<>();
        mAdapter = new LeiTaiAdapter(getActivity(), leitais);
        mList.setAdapter(mAdapter);
        // BOTH allows pull-down refresh and pull-up load more; loadData narrows this to REFRESH
        // after the last page.
        mPtrFrame.setMode(PtrFrameLayout.Mode.BOTH);
        mPtrFrame.setLastUpdateTimeRelateObject(this);
        mPtrFrame.setPtrHandler(new PtrDefaultHandler2() {
            @Override
            public void onLoadMoreBegin(PtrFrameLayout frame) {
                loadData();
            }

            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                // Restores the pull-up loading that loadData may have turned off, since paging
                // starts over at page 1.
                mPtrFrame.setMode(PtrFrameLayout.Mode.BOTH);
                mAdapter.clear();
                page = 1;
                loadData();
            }

            @Override
            public boolean checkCanDoLoadMore(PtrFrameLayout frame, View content, View footer) {
                // The check uses mList instead of the frame's content view, so pulling up loads
                // more only when the list is at its bottom.
                return super.checkCanDoLoadMore(frame, mList, footer);
            }

            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                return super.checkCanDoRefresh(frame, mList, header);
            }
        });
        mPtrFrame.setResistance(1.7f);
        mPtrFrame.setRatioOfHeaderHeightToRefresh(1.2f);
        mPtrFrame.setDurationToClose(1000);
        mPtrFrame.setPullToRefresh(false);
        mPtrFrame.setKeepHeaderWhenRefresh(true);
        // The first load goes through autoRefresh after 100 ms, so it follows the same
        // onRefreshBegin path as a manual pull.
        mPtrFrame.postDelayed(new Runnable() {
            @Override
            public void run() {
                mPtrFrame.autoRefresh();
            }
        }, 100);
    }

    /**
     * Requests page `page` with 10 rows per page.
     */
    private void loadData() {
        LeiTaiListResultBean.loadLeitaiList(getActivity(), "", "", "", "", page, 10, new IObjectHttpResult<LeiTaiListResultBean>() {
            @Override
            public void success(LeiTaiListResultBean object) {
                mPtrFrame.refreshComplete();
                // Because the empty view is set only here, the empty text cannot show while the
                // first page is still loading.
                mList.setEmptyView(empty);
                // A null result is only logged; page does not advance, so the next pull-up asks
                // for the same page.
                if (object == null) {
                    LogUtil.d(TAG, "LeiTaiListResultBean is null");
                } else {
                    mAdapter.addAll(object.getLeitais());
                    mAdapter.notifyDataSetChanged();
                    // With 3 total pages, loading pages 1 and 2 moves page to 2 and then 3; after
                    // page 3, 3 <= 3 switches to REFRESH and pulling up stops loading.
                    if (object.getTotalPages() <= page) {
                        mPtrFrame.setMode(PtrFrameLayout.Mode.REFRESH);
                    } else {
                        page++;
                    }
                }
            }

            @Override
            public void error() {
                // Only ends the refresh; page is unchanged, so the next try requests the same
                // page.
                mPtrFrame.refreshComplete();
            }
        });
    }

    @Event({R.id.btnLeft, R.id.btnWrite})
    private void ClickEvent(View v) {
        switch (v.getId()) {
            case R.id.btnLeft:
                finish();
                break;
            case R.id.btnWrite:
                startActivity(new Intent(this, TtltCreateActivity.class));
                break;
        }
    }

    @Event(type = AdapterView.OnItemClickListener.class, value = R.id.list_view)
    private void itemClick(AdapterView<?> parent, View view, int position, long id) {
        LeiTaiBean ltb = leitais.get(position);
        // Passes the entry id under Const.KEY; TtltDetailActivity reads it as an int and finishes
        // on -1.
        startActivity(new Intent(getActivity(), TtltDetailActivity.class).putExtra(Const.KEY, ltb.getId()));
    }

    @Subscribe
    public void onEventMainThread(String action) {
        // Every String posted on the default EventBus arrives here while this screen is
        // registered; strings other than REFRESH fall through.
        switch (action) {
            case REFRESH:
                mPtrFrame.autoRefresh();
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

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
}
