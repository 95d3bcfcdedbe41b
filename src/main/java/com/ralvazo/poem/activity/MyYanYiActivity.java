/*
 * Shows the signed-in user's YiYan items in a pull-to-refresh grid, ten per page, and opens
 * SgyyPlayActivity for a tapped cell. Pull-down clears the adapter and restarts at page one, and
 * pull-up requests the page held in the shared counter. Each successful load advances that counter
 * or, on the final page, restricts the grid to pull-down, and then fetches statistics for the
 * items just received. While registered on the default EventBus, from initView to onDestroy, any
 * posted YiYan object is passed to the adapter's update.
 */
package com.ralvazo.poem.activity;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.TextView;

import com.ralvazo.poem.Const;
import com.ralvazo.poem.R;
import com.ralvazo.poem.adapter.SgyyAdapter;
import com.ralvazo.poem.base.BaseActivity;
import com.ralvazo.poem.bean.IListHttpResult;
import com.ralvazo.poem.bean.IObjectHttpResult;
import com.ralvazo.poem.bean.StaticModule;
import com.ralvazo.poem.bean.YiYan;
import com.ralvazo.poem.bean.YiYanListResultBean;
import com.ralvazo.poem.utils.LogUtil;
import com.ralvazo.poem.utils.PrefUtil;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_my_yan_yi)
public class MyYanYiActivity extends BaseActivity {

    @ViewInject(R.id.actionbar)
    View actionbar;
    @ViewInject(R.id.btnLeft)
    ImageButton btnLeft;
    @ViewInject(R.id.txTitle)
    TextView txTitle;
    @ViewInject(R.id.grid_view)
    PullToRefreshGridView mList;
    @ViewInject(R.id.empty)
    TextView empty;

    SgyyAdapter mAdapter;
    /**
     * The list given to the adapter at construction; itemClick reads cells from this same
     * reference.
     */
    List<YiYan> yiyans;

    /**
     * Next page to request, starting at 1; reset by pull-down and advanced only after a non-final
     * page loads.
     */
    int page = 1;

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Ends the bus registration made in initView so no further YiYan events reach this
        // activity.
        EventBus.getDefault().unregister(this);
    }

    @Override
    protected void initView() {
        super.initView();

        EventBus.getDefault().register(this);

        txTitle.setText("我的艺演");
        actionbar.setBackgroundColor(getResources().getColor(R.color.colorTheme));
        btnLeft.setImageResource(R.drawable.back);

        yiyans = new ArrayList<>();
        mAdapter = new SgyyAdapter(getActivity(), yiyans);
        // BOTH lets the grid refresh from the top and load more from the bottom until the final
        // page is reached.
        mList.setMode(PullToRefreshBase.Mode.BOTH);

        mList.setAdapter(mAdapter);
        mList.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<GridView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<GridView> refreshView) {
                // Reopens pull-up loading in case a previous load reached the last page and
                // narrowed the mode.
                mList.setMode(PullToRefreshBase.Mode.BOTH);
                mAdapter.clear();
                page = 1;
                loadData();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<GridView> refreshView) {
                loadData();
            }
        });

        // loadData is not called directly here; the first page can only come through the refresh
        // listener.
        mList.showHeader();
    }

    private void loadData() {

        // The stored user id goes out as text, so with none saved the request uses "-1".
        YiYanListResultBean.loadYiYanList(getActivity(),
                "" + PrefUtil.getInstance().getInt(getActivity(), Const.USER_ID, -1)
                ,""  ,""  , page, 10, new IObjectHttpResult<YiYanListResultBean>() {

                    @Override
                    public void success(YiYanListResultBean object) {
                        // Attached on the first response so the empty text does not appear while
                        // the first request is still pending.
                        mList.setEmptyView(empty);
                        mList.onRefreshComplete();
                        if (object == null) {
                            LogUtil.d(TAG, "PoemListResultBean is null");
                        } else {
                            mAdapter.addAll(object.getYiYen());
                            mAdapter.notifyDataSetChanged();

                            // With 1 total page, the first load finds 1 <= 1, keeps the counter at
                            // 1 and allows only pull-down from then on.
                            if (object.getTotalPages() <= page) {
                                mList.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                            } else {
                                page++;
                            }
                            // Statistics are requested only for the page just received, not for
                            // every item already shown.
                            loadStatic(object.getYiYen());
                        }
                    }

                    @Override
                    public void error() {
                        mList.onRefreshComplete();
                    }
                });
    }

    private void loadStatic(List<YiYan> poems) {
        String ids = StaticModule.getYiYanId(poems);
        // No request is made when no ids were collected, for example when the page came back
        // empty.
        if (!TextUtils.isEmpty(ids)) {
            StaticModule.getStatic(getActivity(), "4", ids, new IListHttpResult<StaticModule>() {
                @Override
                public void success(List<StaticModule> list) {
                    mAdapter.setStatic(list, mList.getRefreshableView());
                }

                @Override
                public void error() {

                }
            });
        }
    }

    @Event(value = {R.id.btnLeft})
    private void ClickEvent(View v) {
        switch (v.getId()) {
            case R.id.btnLeft:
                finish();
                break;
        }
    }

    @Event(value = R.id.grid_view, type = AdapterView.OnItemClickListener.class)
    private void itemClick(AdapterView<?> parent, View view, int position, long id) {
        // Grid positions map straight onto the list with no offset, unlike the list screens that
        // subtract one.
        YiYan bean = yiyans.get(position);
        startActivity(new Intent(getActivity(), SgyyPlayActivity.class)
                .putExtra(Const.KEY, bean)
        );
    }

    @Subscribe
    public void onEventMainThread(YiYan yiYan) {
        mAdapter.update(yiYan);
    }

}
