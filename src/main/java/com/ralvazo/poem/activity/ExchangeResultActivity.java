/*
 * Shows the current user's exchange records in a list that refreshes on pull-down and loads
 * further pages on pull-up. A refresh, whether pulled or the automatic one fired after setup,
 * clears the adapter, resets page to 1 and calls loadData; a pull-up calls loadData for the next
 * page. loadData requests ten records per page, appends them to the adapter and decides whether
 * load-more stays on.
 */
package com.ralvazo.poem.activity;

import android.view.View;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.ralvazo.poem.Const;
import com.ralvazo.poem.R;
import com.ralvazo.poem.adapter.ExchangeAdapter;
import com.ralvazo.poem.base.BaseActivity;
import com.ralvazo.poem.bean.ExchangeBean;
import com.ralvazo.poem.bean.ExchangeResultBean;
import com.ralvazo.poem.bean.IObjectHttpResult;
import com.ralvazo.poem.bean.UserBean;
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

@ContentView(R.layout.activity_exchange_result)
public class ExchangeResultActivity extends BaseActivity {

    @ViewInject(R.id.actionbar)
    View actionbar;

    @ViewInject(R.id.btnLeft)
    ImageButton btnLeft;

    @ViewInject(R.id.txTitle)
    TextView txTitle;

    @ViewInject(R.id.list_view)
    ListView mList;

    @ViewInject(R.id.ptr_frame)
    PtrClassicFrameLayout mPtrFrame;

    @ViewInject(R.id.empty)
    TextView empty;

    List<ExchangeBean> exchanges;

    /**
     * Next page to request, starting at 1; it moves on only after a page that is not the last.
     */
    int page = 1;

    ExchangeAdapter mAdapter;

    @Override
    protected void initView() {
        super.initView();
        //设置标题
        txTitle.setText("兑换状态");
        actionbar.setBackgroundColor(getResources().getColor(R.color.colorTheme));
        btnLeft.setImageResource(R.drawable.back);
        exchanges = new ArrayList<>();
        mAdapter = new ExchangeAdapter(getActivity(), exchanges);
        mList.setAdapter(mAdapter);
        // BOTH enables refresh from the top and load-more from the bottom.
        mPtrFrame.setMode(PtrFrameLayout.Mode.BOTH);
        mPtrFrame.setLastUpdateTimeRelateObject(this);
        mPtrFrame.setPtrHandler(new PtrDefaultHandler2() {
            @Override
            public void onLoadMoreBegin(PtrFrameLayout frame) {
                loadData();
            }

            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                // Turns load-more back on, since loadData switches to refresh-only after the last
                // page, before starting again from page 1.
                mPtrFrame.setMode(PtrFrameLayout.Mode.BOTH);
                mAdapter.clear();
                page = 1;
                loadData();
            }

            @Override
            public boolean checkCanDoLoadMore(PtrFrameLayout frame, View content, View footer) {
                // The list itself is passed as the content, so the scroll checks look at the
                // ListView's position.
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
        // With false, refresh starts when the pull is released rather than as soon as the
        // threshold is reached.
        mPtrFrame.setPullToRefresh(false);
        mPtrFrame.setKeepHeaderWhenRefresh(true);
        // The first load goes through autoRefresh after 100 ms, so it runs onRefreshBegin just
        // like a manual pull.
        mPtrFrame.postDelayed(new Runnable() {
            @Override
            public void run() {
                mPtrFrame.autoRefresh();
            }
        }, 100);
    }

    private void loadData() {
        UserBean.getExchangeList(getActivity(),
                PrefUtil.getInstance().getInt(getActivity(), Const.USER_ID, -1) + "",
                page, 10, new IObjectHttpResult<ExchangeResultBean>() {
                    @Override
                    public void success(ExchangeResultBean object) {
                        // The header or footer is closed on every response, including a null
                        // result and errors.
                        mPtrFrame.refreshComplete();
                        // The empty view is attached only once a request has answered, so the
                        // empty text does not show while the first page loads.
                        mList.setEmptyView(empty);
                        // A null result adds nothing and leaves page and the mode unchanged.
                        if (object == null) {
                            LogUtil.d(TAG, "LeiTaiListResultBean is null");
                            return;
                        } else {
                            mAdapter.addAll(object.getContent());
                            mAdapter.notifyDataSetChanged();
                        }
                        // Load-more is turned off once the page just shown reaches totalPages;
                        // otherwise the counter moves on. With totalPages 3, requests go for pages
                        // 1, 2 and 3, then only refresh remains. A totalPages of 0 turns it off at
                        // once.
                        if (object.getTotalPages() <= page)
                            mPtrFrame.setMode(PtrFrameLayout.Mode.REFRESH);
                        else
                            page++;
                    }

                    @Override
                    public void error() {
                        // On failure only the indicator closes; page is not advanced, so the next
                        // pull asks for the same page again.
                        mPtrFrame.refreshComplete();
                    }
                });
    }

    @Event({R.id.btnLeft})
    private void ClickEvent(View v) {//按钮监听
        switch (v.getId()) {
            case R.id.btnLeft:
                finish();
                break;
        }
    }
}
