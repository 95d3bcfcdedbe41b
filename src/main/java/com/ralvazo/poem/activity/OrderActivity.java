/*
 * Shows the current user's orders in a paged list with pull-to-refresh and pull-up load-more. A
 * refresh clears the adapter, resets page to 1 and re-enables both pull directions before calling
 * loadData. Load-more calls loadData with the current page. loadData appends each result and
 * either advances page or switches to refresh-only once the last page is reached. The first load
 * runs through autoRefresh, so it takes the same reset path as a manual refresh.
 */
package com.ralvazo.poem.activity;

import android.view.View;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.ralvazo.poem.Const;
import com.ralvazo.poem.R;
import com.ralvazo.poem.adapter.OrderAdapter;
import com.ralvazo.poem.base.BaseActivity;
import com.ralvazo.poem.bean.IObjectHttpResult;
import com.ralvazo.poem.bean.OrderBean;
import com.ralvazo.poem.bean.OrderListResultBean;
import com.ralvazo.poem.utils.LogUtil;
import com.ralvazo.poem.utils.PrefUtil;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrDefaultHandler2;
import in.srain.cube.views.ptr.PtrFrameLayout;

import java.util.ArrayList;
import java.util.List;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_order)
public class OrderActivity extends BaseActivity {
    @ViewInject(R.id.actionbar)
    View actionbar;

    @ViewInject(R.id.btnLeft)
    ImageButton btnLeft;


    @ViewInject(R.id.txTitle)
    TextView txTitle;
    @ViewInject(R.id.empty)
    TextView empty;

    @ViewInject(R.id.ptr_frame)
    PtrClassicFrameLayout mPtrFrame;

    @ViewInject(R.id.list_view)
    ListView mList;

    OrderAdapter mAdapter;
    /**
     * Backing list handed to the adapter; refresh empties it through mAdapter.clear.
     */
    List<OrderBean> orders;

    /**
     * Next page to request, starting at 1 and advanced only after a successful response that is
     * not the last page.
     */
    int page = 1;


    @Override
    protected void initView() {
        super.initView();
        txTitle.setText("订单状态");
        actionbar.setBackgroundColor(getResources().getColor(R.color.colorTheme));
        btnLeft.setImageResource(R.drawable.back);
        orders = new ArrayList<OrderBean>();
        mAdapter = new OrderAdapter(getActivity(), orders);
        mList.setAdapter(mAdapter);

        // Starts with both directions; loadData may narrow this to REFRESH when no pages remain.
        mPtrFrame.setMode(PtrFrameLayout.Mode.BOTH);

        mPtrFrame.setLastUpdateTimeRelateObject(this);
        mPtrFrame.setPtrHandler(new PtrDefaultHandler2() {
            @Override
            public void onLoadMoreBegin(PtrFrameLayout frame) {
                loadData();

            }

            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                // Restores load-more, which loadData may have turned off after reaching the last
                // page.
                mPtrFrame.setMode(PtrFrameLayout.Mode.BOTH);
                mAdapter.clear();
                page = 1;
                loadData();
            }

            // Both checks pass mList instead of the given content view, so the list's own scroll
            // position decides whether a pull may start.
            public boolean checkCanDoLoadMore(PtrFrameLayout frame, View content, View footer) {
                return super.checkCanDoLoadMore(frame, mList, footer);
            }

            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                return super.checkCanDoRefresh(frame, mList, header);
            }
        });

        mPtrFrame.setResistance(1.7f);
        mPtrFrame.setRatioOfHeaderHeightToRefresh(1.2f);
        mPtrFrame.setDurationToClose(1000);
        // With pull-to-refresh off, the refresh fires on release once the pull exceeds 1.2 times
        // the header height.
        mPtrFrame.setPullToRefresh(false);
        mPtrFrame.setKeepHeaderWhenRefresh(true);
        mPtrFrame.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Reaches onRefreshBegin, so the first load also clears the adapter and requests
                // page 1.
                mPtrFrame.autoRefresh();
            }
        }, 100);

    }

    private void loadData() {
        // The user id comes from preferences as a string, or "-1" when none is stored.
        OrderListResultBean.loadOrder(getActivity(), PrefUtil.getInstance().getInt(getActivity(), Const.USER_ID, -1) + "", 1, page, 10, new IObjectHttpResult<OrderListResultBean>() {
            @Override
            public void success(OrderListResultBean object) {
                mPtrFrame.refreshComplete();
                // The empty view is attached only after the first response, so it cannot show
                // while that request is pending.
                mList.setEmptyView(empty);
                if (object == null) {
                    // A null result ends the refresh animation but leaves page unchanged.
                    LogUtil.d(TAG, "LeiTaiListResultBean is null");
                    return;
                }
                mAdapter.addAll(object.getContent());
                mAdapter.notifyDataSetChanged();
                // With 3 total pages, page goes 1→2→3, and on page 3 load-more is turned off, as on
                // any page past the last (0 total pages for no orders).
                if (object.getTotalPages() <= page) {
                    mPtrFrame.setMode(PtrFrameLayout.Mode.REFRESH);
                } else {
                    page++;
                }
            }

            @Override
            public void error() {
                // On failure only the pull animation is closed; page stays the same, so the next
                // pull requests the same page again.
                mPtrFrame.refreshComplete();
            }
        });

    }


    @Event(value = {R.id.btnLeft})
    private void ClickEvent(View v) {
        switch (v.getId()) {
            case R.id.btnLeft:
                finish();
                break;
            default:
                break;
        }
    }
}
