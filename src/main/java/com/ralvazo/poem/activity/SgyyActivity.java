/*
 * Shows a picture banner, loaded the same way as on the other banner screens, above a
 * pull-to-refresh grid of YiYan items paged ten at a time. Each page that loads triggers a second
 * request for the stats of just those items, which are handed to the adapter together with the
 * grid view. The activity registers with EventBus in initView and unregisters in onDestroy. In
 * between, each posted YiYan is passed to the adapter's update. page and the adapter's contents
 * are shared state between the refresh callbacks and loadData.
 */
package com.ralvazo.poem.activity;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.TextView;

import com.bigkoo.convenientbanner.CBViewHolderCreator;
import com.bigkoo.convenientbanner.ConvenientBanner;
import com.ralvazo.poem.Const;
import com.ralvazo.poem.R;
import com.ralvazo.poem.URL;
import com.ralvazo.poem.adapter.SgyyAdapter;
import com.ralvazo.poem.base.BaseActivity;
import com.ralvazo.poem.bean.IListHttpResult;
import com.ralvazo.poem.bean.IObjectHttpResult;
import com.ralvazo.poem.bean.PictureBean;
import com.ralvazo.poem.bean.ScrollPictureBean;
import com.ralvazo.poem.bean.ScrollPictureListResultBean;
import com.ralvazo.poem.bean.StaticModule;
import com.ralvazo.poem.bean.YiYan;
import com.ralvazo.poem.bean.YiYanListResultBean;
import com.ralvazo.poem.libs.NetworkImageHolderView;
import com.ralvazo.poem.utils.LogUtil;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_sgyy)
public class SgyyActivity extends BaseActivity {

    @ViewInject(R.id.actionbar)
    View actionbar;
    @ViewInject(R.id.btnLeft)
    ImageButton btnLeft;
    @ViewInject(R.id.btnRight)
    ImageButton btnRight;
    @ViewInject(R.id.txTitle)
    TextView txTitle;

    @ViewInject(R.id.banner)
    ConvenientBanner banner;
    private List<String> networkImages;

    @ViewInject(R.id.grid_view)
    PullToRefreshGridView mList;

    @ViewInject(R.id.empty)
    TextView empty;
    SgyyAdapter mAdapter;
    int page = 1;
    /**
     * Backing list handed to the adapter; itemClick reads from it by grid position with no offset.
     */
    List<YiYan> yiyans;

    private void initBanner(){
        networkImages = new ArrayList<>();

        // On error nothing is installed, so the banner stays without pages.
        ScrollPictureListResultBean.getScrollPictures(getActivity(), "4", "", "0", "5", new IListHttpResult<ScrollPictureBean>() {
            @Override
            public void success(List<ScrollPictureBean> list) {
                if(list!=null&&list.size()>0){
                    bindBanner(list);
                }else{
                    // A single empty entry still gives the banner one page when no pictures come
                    // back.
                    networkImages.add("");
                    showBanner();
                }

            }

            @Override
            public void error() {

            }
        });
    }

    private void bindBanner(List<ScrollPictureBean> list){
        for(ScrollPictureBean spb : list){
            // Failures are caught per ScrollPictureBean, so one bad entry drops only its own
            // remaining pictures and the others are still added.
            try{
                for (PictureBean pb : spb.getPicList()){
                    networkImages.add(URL.ImageHost + pb.getUrl());
                }
            }catch (Exception e){

            }
        }
        showBanner();
    }

    private void showBanner(){
        //网络加载例子
        this.banner.setPages(new CBViewHolderCreator<NetworkImageHolderView>() {
            @Override
            public NetworkImageHolderView createHolder() {
                return new NetworkImageHolderView();
            }
        }, networkImages)
                //设置页面切换的动画，这里是单页移动的动画.
                .setPageIndicator(new int[]{R.drawable.ban_circle, R.drawable.ban_circleh})
                .setPageTransformer(ConvenientBanner.Transformer.DefaultTransformer);

        // 5000 ms per page.
        this.banner.startTurning(5000);
    }

    @Override
    protected void initView() {
        super.initView();
        // Registration here is paired with unregister in onDestroy, so EventBus stops delivering
        // to the activity after it is destroyed.
        EventBus.getDefault().register(this);
        txTitle.setText("诗歌艺演");
        actionbar.setBackgroundColor(getResources().getColor(R.color.colorTheme));
        btnLeft.setImageResource(R.drawable.back);
        btnRight.setVisibility(View.VISIBLE);
        btnRight.setImageResource(R.drawable.search);

        initBanner();

        yiyans = new ArrayList<YiYan>();

        mAdapter = new SgyyAdapter(getActivity(), yiyans);
        // BOTH enables pulling from either end; loadData narrows this to PULL_FROM_START after the
        // last page.
        mList.setMode(PullToRefreshBase.Mode.BOTH);
        mList.setAdapter(mAdapter);
        mList.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<GridView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<GridView> refreshView) {
                // Restores pull-up, which may have been turned off when the last page was reached.
                mList.setMode(PullToRefreshBase.Mode.BOTH);
                // Clearing first makes page 1 replace the grid contents instead of being appended
                // to them.
                mAdapter.clear();
                page = 1;
                loadData();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<GridView> refreshView) {
                loadData();
            }
        });

        // initView makes no direct loadData call; this is the last step, after the adapter and the
        // refresh listener are set.
        mList.showHeader();
    }

    @Event({R.id.btnLeft, R.id.btnRight,R.id.btnPlay})
    private void ClickEvent(View v) {
        switch (v.getId()) {
            case R.id.btnLeft:
                finish();
                break;
            case R.id.btnRight:
                    startActivity(new Intent(getActivity(),SearchSgyyActivity.class));
                break;
            // Separate play button that opens WuBanZhouActivity rather than a grid item.
            case R.id.btnPlay:
                startActivity(new Intent(getActivity(),WuBanZhouActivity.class));
                break;
        }
    }

    private void loadData() {
        // Asks for page number page with ten items per page; the other filter arguments are empty
        // strings.
        YiYanListResultBean.loadYiYanList(getActivity(), "", "", "", page, 10, new IObjectHttpResult<YiYanListResultBean>() {
            @Override
            public void success(YiYanListResultBean object) {
                mList.setEmptyView(empty);
                mList.onRefreshComplete();
                // A null result ends the refresh but leaves page, mode and stats untouched.
                if (object == null) {
                    LogUtil.d(TAG, "PoemListResultBean is null");
                    return;
                }
                mAdapter.addAll(object.getYiYen());
                mAdapter.notifyDataSetChanged();

                // Example: with totalPages 2 and page 2, pull-up is turned off; with page 1, page
                // becomes 2 for the next pull-up.
                if (object.getTotalPages() <= page) {
                    mList.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                } else {
                    page++;
                }

                // Only the items of the page just received are sent on for stats, so each page
                // makes its own stats request.
                loadStatic(object.getYiYen());
            }

            @Override
            public void error() {
                // page is left as is, so the next pull-up asks for the same page again.
                mList.onRefreshComplete();
            }
        });
    }

    private void loadStatic(List<YiYan> poems) {
        // When the id string built from these items is empty, no stats request is made.
        String ids = StaticModule.getYiYanId(poems);
        if (!TextUtils.isEmpty(ids)) {
            StaticModule.getStatic(getActivity(), "4",  ids, new IListHttpResult<StaticModule>() {
                @Override
                public void success(List<StaticModule> list) {
                    // The adapter receives the stats list together with the grid view; a failed
                    // request leaves the stats as they were.
                    mAdapter.setStatic(list, mList.getRefreshableView());
                }

                @Override
                public void error() {

                }
            });
        }
    }

    @Event(value = R.id.grid_view, type = AdapterView.OnItemClickListener.class)
    private void itemClick(AdapterView<?> parent, View view, int position, long id) {
        // No offset is subtracted: the grid position is used directly as the index into yiyans.
        YiYan bean = yiyans.get(position);
        startActivity(new Intent(getActivity(), SgyyPlayActivity.class).putExtra(Const.KEY, bean));
    }

    /**
     * With no threadMode given, EventBus calls this method on whichever thread posted the YiYan.
     */
    @Subscribe
    public void onEventMainThread(YiYan yiYan) {
        mAdapter.update(yiYan);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregistering here ends the EventBus deliveries that initView set up.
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
        // Stopping here pairs with the restart in onResume, so the banner does not turn while the
        // screen is paused.
        banner.stopTurning();
    }
}
