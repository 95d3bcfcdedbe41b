/*
 * Searches a paged remote list by the text in the search box and shows the results in a
 * pull-to-refresh list. Pulling down checks the box, stores its text in query, empties the adapter
 * and loads page 1. Pulling up loads the next page with the last stored query. The refresh
 * listener and loadData share page and the list mode: loadData advances page after each page that
 * is not the last and turns off pull-up once the last page has loaded.
 */
package com.ralvazo.poem.activity;

import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.ralvazo.poem.R;
import com.ralvazo.poem.adapter.KeDuAdapter;
import com.ralvazo.poem.base.BaseActivity;
import com.ralvazo.poem.bean.IObjectHttpResult;
import com.ralvazo.poem.bean.KeDuBean;
import com.ralvazo.poem.bean.KeDuListResultBean;
import com.ralvazo.poem.utils.LogUtil;
import com.ralvazo.poem.utils.ToastUtil;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.layout_search)
public class SearchKdzpActivity extends BaseActivity {

    @ViewInject(R.id.actionbar)
    View actionbar;

    @ViewInject(R.id.btnLeft)
    ImageButton btnLeft;

    @ViewInject(R.id.search)
    EditText input;

    @ViewInject(R.id.list_view)
    PullToRefreshListView mList;

    KeDuAdapter mAdapter;

    List<KeDuBean> poems;

    @ViewInject(R.id.empty)
    TextView empty;

    /**
     * Next page to request; each pull-down resets it to 1.
     */
    int page = 1;
    String query = "";


    @Override
    protected void initView() {
        super.initView();
        input.setHint("昵称、姓名");
        poems = new ArrayList<>();
        mAdapter = new KeDuAdapter(getActivity());
        mList.setMode(PullToRefreshBase.Mode.BOTH);
        mList.setAdapter(mAdapter);
        mList.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                if(checkInput()){
                    // A last page reached earlier leaves the list in PULL_FROM_START, so pull-up
                    // is turned back on for the new search.
                    mList.setMode(PullToRefreshBase.Mode.BOTH);
                    mAdapter.clear();
                    page = 1;
                    loadData();
                } else {
                    // Ends the refresh spinner, since no request will run to finish it.
                    mList.onRefreshComplete();
                }
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // No input check here, so paging keeps the stored query even if the box has been
                // edited since.
                loadData();
            }
        });
    }

    /**
     * The box is copied into query only once the check passes, so a rejected empty input keeps the
     * stored query.
     */
    private boolean checkInput() {
        String text = input.getText().toString();
        if(TextUtils.isEmpty(text)){
            ToastUtil.show(getActivity() , "查询条件不能为空");
            return false;
        }
        query = text;
        return true;
    }

    /**
     * 根据输入的名称开始搜索
     */
    @Event({R.id.btnLeft, R.id.btnRight} )
    private void ClickEvent(View v) {
        switch (v.getId()) {
            case R.id.btnLeft:
                finish();//返回
                break;
            case R.id.btnRight:
                //显示头部，触发下拉刷新
                if(checkInput())
                    mList.showHeader();
                break;
        }
    }

    @Event(value = R.id.list_view, type = AdapterView.OnItemClickListener.class)
    private void itemClick(AdapterView<?> parent, View view, int position, long id) {
    }

    private void loadData() {
        KeDuListResultBean.loadKeduList(getActivity(), query, page, 10, new IObjectHttpResult<KeDuListResultBean>() {
            @Override
            public void success(KeDuListResultBean object) {
                mList.setEmptyView(empty);
                mList.onRefreshComplete();
                // A null result leaves the rows and page as they were, so the next pull-up asks
                // for the same page again.
                if (null == object) {
                    LogUtil.d(TAG, "KeDuListResultBean is null");
                    return;
                }
                mAdapter.addAll(object.getContent());
                mAdapter.notifyDataSetChanged();
                // Example: with 3 total pages, loading pages 1 and 2 moves page to 2 and then 3;
                // loading page 3 gives 3 <= 3, so pull-up is switched off and page stays 3.
                if (object.getTotalPages() <= page)
                    mList.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                else
                    page++;
            }

            @Override
            public void error() {
                // page is unchanged, so a later pull retries the same page.
                mList.onRefreshComplete();
            }
        });
    }
}
