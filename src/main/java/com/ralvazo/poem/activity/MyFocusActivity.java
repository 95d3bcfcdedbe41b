/*
 * Shows the signed-in user's followed accounts in a pull-to-refresh list that loads ten records
 * per page from the server. Pulling down clears the adapter and reloads from page one, and pulling
 * up fetches the next page. loadData's callback either advances the shared page counter or, once
 * the last page has arrived, limits the list to pull-down only. Tapping a row opens one of two
 * detail screens for that row's user, chosen by a flag on the user.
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
import com.ralvazo.poem.adapter.FocusAdapter;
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
public class MyFocusActivity extends BaseActivity {

    @ViewInject(R.id.actionbar)
    View actionbar;
    @ViewInject(R.id.btnLeft)
    ImageButton btnLeft;
    @ViewInject(R.id.txTitle)
    TextView txTitle;
    @ViewInject(R.id.list_view)
    PullToRefreshListView mList;
    @ViewInject(R.id.empty)
    TextView empty;

    FocusAdapter mAdapter;
    /**
     * The list handed to the adapter at construction; itemClick reads rows from this same
     * reference.
     */
    List<FocusBean> users;

    /**
     * Next page to request, starting at 1; a successful non-final load moves it forward and
     * pull-down resets it.
     */
    int page = 1;

    @Override
    protected void initView() {
        super.initView();
        txTitle.setText("我的关注");
        actionbar.setBackgroundColor(getResources().getColor(R.color.colorTheme));
        btnLeft.setImageResource(R.drawable.back);

        users = new ArrayList<>();
        mAdapter = new FocusAdapter(getActivity(),users);
        mList.setMode(PullToRefreshBase.Mode.BOTH);
        mList.setAdapter(mAdapter);
        mList.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Restores BOTH because an earlier load may have narrowed the mode to
                // PULL_FROM_START after reaching the last page.
                mList.setMode(PullToRefreshBase.Mode.BOTH);
                mAdapter.clear();
                page = 1;
                loadData();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                loadData();
            }
        });

        // initView never calls loadData itself; the first page can only come through the refresh
        // listener above.
        mList.showHeader();
    }

    private void loadData() {
        // The stored user id is sent as a string, so with no id saved the request carries "-1".
        FansBean.getMyFocus(getActivity(), "" + PrefUtil.getInstance().getInt(getActivity(), Const.USER_ID, -1), page, 10, new IObjectHttpResult<FocusRecordBean>() {
            @Override
            public void success(FocusRecordBean object) {
                // The empty view is attached only once a response arrives, so it cannot show while
                // the first page is still loading.
                mList.setEmptyView(empty);
                mList.onRefreshComplete();
                if (object == null) {
                    LogUtil.d(TAG, "ShiRenBean is null");
                } else {
                    mAdapter.addAll(object.getContent());
                    mAdapter.notifyDataSetChanged();

                    // With 3 total pages, loading page 1 moves the counter to 2 and page 2 moves
                    // it to 3; after page 3 loads, 3 <= 3 stops further pull-up loading.
                    if (object.getTotalPages() <= page) {
                        mList.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                    } else {
                        page++;
                    }
                }
            }

            @Override
            public void error() {
                mList.onRefreshComplete();
            }
        });
    }

    @Event(value = {R.id.btnLeft})
    private void ClickEvent(View v) {
        switch (v.getId()) {
            case R.id.btnLeft:
                finish();
                break;
        }
    }

    @Event(value = R.id.list_view, type = AdapterView.OnItemClickListener.class)
    private void itemClick(AdapterView<?> parent, View view, int position, long id) {
        // The click position counts one leading row ahead of the data, so data item n arrives as
        // position n + 1.
        FocusBean bean = users.get(position - 1);
        // Only a flag of exactly 1 opens SrxqActivity; any other value opens ZmsrJjActivity, and
        // both receive the row's user under Const.KEY.
        if (bean.getUser().getHasPersonalPavilion() == 1) {
            startActivity(new Intent(getActivity(), SrxqActivity.class)
                    .putExtra(Const.KEY, bean.getUser())
            );
        } else {
            startActivity(new Intent(getActivity(), ZmsrJjActivity.class)
                    .putExtra(Const.KEY, bean.getUser())
            );
        }
    }

}
