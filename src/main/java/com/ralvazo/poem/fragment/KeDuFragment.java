/*
 * Pages through the readable works ten at a time in a pull-to-refresh list, with one page counter
 * shared by both pull directions. A pull down resets to page 1, clears the rows and turns pulling
 * up back on. A pull up fetches the next page. Each answer appends its works, and then either the
 * counter moves on or, on the last page, pulling up is switched off.
 */
package com.ralvazo.poem.fragment;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.ralvazo.poem.R;
import com.ralvazo.poem.adapter.KeDuAdapter2;
import com.ralvazo.poem.base.BaseFragment;
import com.ralvazo.poem.bean.IObjectHttpResult;
import com.ralvazo.poem.bean.KeDuBean;
import com.ralvazo.poem.bean.KeDuListResultBean;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

/**
 * The recitation hub's second page: the readable works, ten a page; the button of a work whose
 * track is on the device opens the reader (KeDuAdapter2).
 */
@ContentView(R.layout.fragment_ycsg)
public class KeDuFragment extends BaseFragment {

    @ViewInject(R.id.list_view)
    PullToRefreshListView mList;
    @ViewInject(R.id.empty)
    TextView empty;

    KeDuAdapter2 mAdapter;
    List<KeDuBean> works;
    /**
     * The next page to fetch, counting from 1. It only advances after a page arrives, so a failed
     * request retries the same page.
     */
    int page = 1;

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        works = new ArrayList<>();
        mAdapter = new KeDuAdapter2(mActivity, works);
        mList.setMode(PullToRefreshBase.Mode.BOTH);
        mList.setAdapter(mAdapter);
        mList.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Turns pull-up back on in case the last page had switched it off.
                mList.setMode(PullToRefreshBase.Mode.BOTH);
                mAdapter.clear();
                // Resets the counter after clearing, so the reload starts from the first page.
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
        // The page size is 10. The counter is read when the request is made.
        KeDuListResultBean.loadKeduList(mActivity, "", page, 10, new IObjectHttpResult<KeDuListResultBean>() {
            @Override
            public void success(KeDuListResultBean object) {
                mList.setEmptyView(empty);
                mList.onRefreshComplete();
                // A null answer leaves the rows and the counter as they were.
                if (object == null) return;
                mAdapter.addAll(object.getContent());
                // Example: with 3 total pages, loading pages 1 and 2 moves page to 3. Page 3 then
                // meets totalPages <= page, so pull-up is turned off and page stays at 3.
                if (object.getTotalPages() <= page) mList.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                else page++;
            }

            @Override
            public void error() {
                mList.onRefreshComplete();
            }
        });
    }
}
