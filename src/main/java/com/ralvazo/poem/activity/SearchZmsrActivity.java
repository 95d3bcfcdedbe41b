/*
 * Lets the user search people by a typed name and pages the matches into a pull-to-refresh list,
 * ten per request, with every request scoped by a value that must arrive in the launching intent.
 * The right button checks the input and shows the list header. onPullDownToRefresh checks the
 * input again, clears the adapter, resets page to 1 and calls loadData. Pull-up calls loadData
 * with the current page and the last accepted query. Each successful response appends its users,
 * then either moves page forward or turns pull-up off after the last page.
 */
package com.ralvazo.poem.activity;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.ralvazo.poem.Const;
import com.ralvazo.poem.R;
import com.ralvazo.poem.adapter.ShiRenAdapter;
import com.ralvazo.poem.base.BaseActivity;
import com.ralvazo.poem.bean.IObjectHttpResult;
import com.ralvazo.poem.bean.ShiRenBean;
import com.ralvazo.poem.bean.UserBean;
import com.ralvazo.poem.utils.LogUtil;
import com.ralvazo.poem.utils.ToastUtil;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

/**
 * 诗人搜索
 *
 */
@ContentView(R.layout.layout_search)
public class SearchZmsrActivity extends BaseActivity {
    @ViewInject(R.id.actionbar)
    View actionbar;
    @ViewInject(R.id.btnLeft)
    ImageButton btnLeft;
    @ViewInject(R.id.list_view)
    PullToRefreshListView mList;
    @ViewInject(R.id.empty)
    TextView empty;
    ShiRenAdapter mAdapter;

    @ViewInject(R.id.search)
    EditText input;

    /**
     * Backing list handed to the adapter; itemClick reads the tapped user from it by position.
     */
    List<UserBean> users = null;

    /**
     * Set only by checkInput, so a pull-up keeps using the last accepted text even if the field
     * has been edited since.
     */
    String query = "";
    /**
     * One-based number of the next page to request: reset to 1 on pull-down and raised only after
     * a successful page when more pages remain.
     */
    int page = 1;
    /**
     * Taken from the intent under Const.KEY and sent as the second argument of every getShiRen
     * call.
     */
    String ppt = "";

    @Override
    protected void initView() {
        super.initView();
        // A missing extra and an empty value both close the screen; the return keeps the views
        // from being set up on a finishing activity.
        if (!getIntent().hasExtra(Const.KEY)) {
            finish();
            return;
        }
        ppt = getIntent().getExtras().getString(Const.KEY,"");
        if(TextUtils.isEmpty(ppt)){
            finish();
            return;
        }
        actionbar.setBackgroundColor(getResources().getColor(R.color.colorTheme));
        btnLeft.setImageResource(R.drawable.back);

        input.setHint("昵称、姓名");

        users = new ArrayList<UserBean>();
        mAdapter = new ShiRenAdapter(getActivity(), users);
        // BOTH enables pulling from either end; loadData narrows this to PULL_FROM_START after the
        // last page, and pull-down restores it.
        mList.setMode(PullToRefreshBase.Mode.BOTH);
        mList.setAdapter(mAdapter);
        mList.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // With empty input the refresh is completed at once so the list does not stay
                // stuck refreshing, and the old results are kept.
                if (checkInput()) {
                    mList.setMode(PullToRefreshBase.Mode.BOTH);
                    // Clearing first makes page 1 replace the old results instead of being
                    // appended to them.
                    mAdapter.clear();
                    page = 1;
                    loadData();
                } else {
                    mList.onRefreshComplete();
                }
            }
            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // No input check here: it reuses query as last stored and the current page.
                loadData();
            }
        });
    }

    @Event({R.id.btnLeft, R.id.btnRight})
    private void ClickEvent(View v) {
        switch (v.getId()) {
            case R.id.btnLeft:
                finish();
                break;
            case R.id.btnRight:
                if (checkInput()) {
                    mList.showHeader();
                }
                break;
        }
    }

    /**
     * Returns false and shows a toast for an empty field; otherwise stores the text in query.
     * Whitespace-only text is accepted, because TextUtils.isEmpty only tests for length 0.
     */
    private boolean checkInput() {
        String text = input.getText().toString();
        if (TextUtils.isEmpty(text)) {
            ToastUtil.show(getActivity(), "查询条件不能为空");
            return false;
        }
        query = text;
        return true;
    }

    private void loadData() {
        ShiRenBean.getShiRen(getActivity(), ppt, "", "", query, "", page, 10, "", new IObjectHttpResult<ShiRenBean>() {
            @Override
            public void success(ShiRenBean object) {
                // The empty view is attached only once a response arrives, so the empty text is
                // not shown before the first search.
                mList.setEmptyView(empty);
                mList.onRefreshComplete();
                // A null result ends the refresh but leaves page and mode unchanged.
                if (object == null) {
                    LogUtil.d(TAG, "ShiRenBean is null");
                    return;
                }
                mAdapter.addAll(object.getUsers());
                mAdapter.notifyDataSetChanged();
                // Example: with totalPages 3 and page 3, pull-up is turned off; with page 1, page
                // becomes 2 for the next pull-up.
                if (object.getTotalPages() <= page) {
                    mList.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                } else {
                    page++;
                }
            }

            @Override
            public void error() {
                // page is left as is, so the next pull-up asks for the same page again.
                mList.onRefreshComplete();
            }
        });
    }

    @Event(value = R.id.list_view, type = AdapterView.OnItemClickListener.class)
    private void itemClick(AdapterView<?> parent, View view, int position, long id) {
        // The offset of one treats position 0 as a row ahead of the results, so row 1 maps to
        // users index 0.
        UserBean bean = users.get(position - 1);
        // A flag of exactly 1 opens SrxqActivity and any other value opens ZmsrJjActivity; either
        // way the whole UserBean goes along under Const.KEY.
        if (bean.getHasPersonalPavilion()==1) {
            startActivity(new Intent(getActivity(), SrxqActivity.class).putExtra(Const.KEY, bean));
        } else {
            startActivity(new Intent(getActivity(), ZmsrJjActivity.class).putExtra(Const.KEY, bean));
        }
    }
}
