/*
 * Lists every recitation in pages of ten, with pull down to reload from the start and pull up to
 * fetch more. Both directions share the page counter. A pull down resets it and clears the rows,
 * while a successful answer appends its recitations and either advances the counter or, on the
 * last page, disables pulling up. Tapping a row opens the player with that recitation taken from
 * poems.
 */
package com.ralvazo.poem.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.ralvazo.poem.Const;
import com.ralvazo.poem.R;
import com.ralvazo.poem.activity.LangSongPlayActivity;
import com.ralvazo.poem.adapter.LangSongAdapter;
import com.ralvazo.poem.base.BaseFragment;
import com.ralvazo.poem.bean.IObjectHttpResult;
import com.ralvazo.poem.bean.LangSongBean;
import com.ralvazo.poem.bean.LangSongListResultBean;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

/**
 * The recitation hub's first page: all recitations, ten a page; a row opens the player.
 */
@ContentView(R.layout.fragment_ycsg)
public class LangSongFragment extends BaseFragment {

    @ViewInject(R.id.list_view)
    PullToRefreshListView mList;
    @ViewInject(R.id.empty)
    TextView empty;

    LangSongAdapter mAdapter;
    List<LangSongBean> poems;
    /**
     * The next page to fetch, counting from 1. It advances only after a successful answer, so a
     * failure retries the same page.
     */
    int page = 1;

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        poems = new ArrayList<>();
        mAdapter = new LangSongAdapter(mActivity, poems);
        mList.setMode(PullToRefreshBase.Mode.BOTH);
        mList.setAdapter(mAdapter);
        mList.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Turns pull-up back on, since reaching the last page had switched it off.
                mList.setMode(PullToRefreshBase.Mode.BOTH);
                mAdapter.clear();
                // Set after clearing, so the first request of a reload asks for page 1.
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
        // The page size is 10. The current counter is sent with each request.
        LangSongListResultBean.loadLangSongList(mActivity, "", "", "", "", page, 10, new IObjectHttpResult<LangSongListResultBean>() {
            @Override
            public void success(LangSongListResultBean object) {
                mList.setEmptyView(empty);
                mList.onRefreshComplete();
                // A null answer changes neither the rows nor the counter.
                if (object == null) return;
                mAdapter.addAll(object.getLangsongs());
                // Example: with totalPages 1, the first answer meets 1 <= 1, so the list goes back
                // to pull-from-start only and page stays at 1.
                if (object.getTotalPages() <= page) mList.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                else page++;
            }

            @Override
            public void error() {
                // On error only the spinner stops, and the counter is kept.
                mList.onRefreshComplete();
            }
        });
    }

    /**
     * Reads from poems, the list the adapter was built with. Example: tapping position 1 opens
     * poems.get(0), because the header holds position 0.
     */
    @Event(value = R.id.list_view, type = AdapterView.OnItemClickListener.class)
    private void itemClick(AdapterView<?> parent, View view, int position, long id) {
        // The list's header row comes first.
        startActivity(new Intent(getActivity(), LangSongPlayActivity.class).putExtra(Const.KEY, poems.get(position - 1)));
    }
}
