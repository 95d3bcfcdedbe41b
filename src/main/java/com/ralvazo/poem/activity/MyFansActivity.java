/*
 * Shows the stored user's followers ten per page, in a pull-to-refresh list. A pull-down clears
 * the rows and restarts at page 1, and a pull-up requests the next page. Each loaded page is
 * appended to the rows, and the page counter moves on only while pages remain. Tapping a row opens
 * one of two detail screens for that follower, chosen by a flag on the follower.
 */
package com.ralvazo.poem.activity;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.ralvazo.poem.Const;
import com.ralvazo.poem.R;
import com.ralvazo.poem.adapter.FansAdapter;
import com.ralvazo.poem.base.BaseActivity;
import com.ralvazo.poem.bean.FansBean;
import com.ralvazo.poem.bean.FocusBean;
import com.ralvazo.poem.bean.FocusRecordBean;
import com.ralvazo.poem.bean.IObjectHttpResult;
import com.ralvazo.poem.utils.LogUtil;
import com.ralvazo.poem.utils.PrefUtil;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_my_fans)
public class MyFansActivity extends BaseActivity {

    @ViewInject(R.id.actionbar)
    View actionbar;

    @ViewInject(R.id.btnLeft)
    ImageButton btnLeft;

    @ViewInject(R.id.txTitle)
    TextView txTitle;

    @ViewInject(R.id.list_view)
    PullToRefreshListView mList;

    FansAdapter mAdapter;
    List<FocusBean> users;

    /**
     * Next page to request, 1-based; it only moves forward after a loaded page that is not the
     * last.
     */
    int page = 1;

    @ViewInject(R.id.empty)
    TextView empty;

    @Override
    protected void initView() {
        super.initView();
        txTitle.setText("我的粉丝");
        actionbar.setBackgroundColor(getResources().getColor(R.color.colorTheme));
        btnLeft.setImageResource(R.drawable.back);

        users = new ArrayList<>();

        mAdapter = new FansAdapter(getActivity(), users);
        mList.setMode(PullToRefreshBase.Mode.BOTH);
        mList.setAdapter(mAdapter);
        mList.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                mList.setMode(PullToRefreshBase.Mode.BOTH);
                // Cleared before the request so a pull-down shows only fresh rows; if that request
                // fails, the list stays empty.
                mAdapter.clear();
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

    private void loadData() {
        FansBean.getMyFans(getActivity(), PrefUtil.getInstance().getInt(getActivity(), Const.USER_ID, -1) + "",
                page, 10, new IObjectHttpResult<FocusRecordBean>() {
                    @Override
                    public void success(FocusRecordBean object) {
                        // The empty placeholder is attached only once a response arrives, so it is
                        // not shown before the first load.
                        mList.setEmptyView(empty);
                        mList.onRefreshComplete();
                        // A null result is logged and the page is not advanced, so the next
                        // pull-up asks for the same page again.
                        if (object == null) {
                            LogUtil.d(TAG, "ShiRenBean is null");
                        } else {
                            // Appended, not replaced, so pages build up until the next pull-down.
                            mAdapter.addAll(object.getContent());
                            mAdapter.notifyDataSetChanged();
                            // Example with 3 total pages: page 1 loaded moves to 2, page 2 moves
                            // to 3, and page 3 meets 3 <= 3, which disables pull-up and leaves
                            // page at 3. With 0 total pages, 0 <= 1 disables pull-up after the
                            // first load.
                            if (object.getTotalPages() <= page) {
                                mList.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                            } else {
                                page++;
                            }
                        }

                    }

                    @Override
                    public void error() {
                        // A failed load does not advance page, so the next pull-up retries the
                        // same page.
                        mList.onRefreshComplete();
                    }
                });
    }

    @Event(value = R.id.btnLeft)
    private void ClickEvent(View v) {
        switch (v.getId()) {
            case R.id.btnLeft:
                finish();
                break;
        }
    }

    @Event(value = R.id.list_view, type = AdapterView.OnItemClickListener.class)
    private void itemClick(AdapterView<?> parent, View view, int position, long id) {
        // Position minus one skips the pull-to-refresh header row.
        FocusBean bean = users.get(position - 1);
        // Only the value 1 opens SrxqActivity; any other value opens ZmsrJjActivity, both with the
        // same user passed under Const.KEY.
        if (bean.getFocusUser().getHasPersonalPavilion() == 1) {
            startActivity(new Intent(getActivity(), SrxqActivity.class).putExtra(Const.KEY, bean.getFocusUser()));
        } else {
            startActivity(new Intent(getActivity(), ZmsrJjActivity.class).putExtra(Const.KEY, bean.getFocusUser()));
        }
    }
}
