/*
 * Shows one user's LangSongBean items in a pull-to-refresh list, ten per page, and opens
 * LangSongPlayActivity for a tapped item. The arguments carry a type and the user id. lazyLoad
 * reads them once a view exists and the fragment is visible, then shows the list header. Each
 * loaded page is appended to the adapter, and page advances until the server's total page count is
 * reached. A second request then fetches statistics for that page's items and hands them to the
 * adapter.
 */
package com.ralvazo.poem.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.ralvazo.poem.Const;
import com.ralvazo.poem.R;
import com.ralvazo.poem.activity.LangSongPlayActivity;
import com.ralvazo.poem.adapter.LangSongAdapter;
import com.ralvazo.poem.base.BaseFragment;
import com.ralvazo.poem.bean.IListHttpResult;
import com.ralvazo.poem.bean.IObjectHttpResult;
import com.ralvazo.poem.bean.LangSongBean;
import com.ralvazo.poem.bean.LangSongListResultBean;
import com.ralvazo.poem.bean.StaticModule;
import com.ralvazo.poem.utils.LogUtil;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.fragment_ycsg)
public class ShiRenDetailSglsFragment extends LazyFragment {
    private static final String POEM_TYPE_SECTION = "poem_type_section";
    private boolean isPrepared;
    /**
     * -1 marks arguments not yet read. onViewCreated resets it, so each new view reads them again
     * in lazyLoad.
     */
    private int poem_type = -1;
    /**
     * User whose items are requested. It stays -1 until lazyLoad reads it.
     */
    private int userId = -1;
    LangSongAdapter mAdapter;
    @ViewInject(R.id.list_view)
    PullToRefreshListView mList;
    List<LangSongBean> poems = null;
    /**
     * Next page to request. It starts at 1 and advances after each page that is not the last.
     */
    int page = 1;
    @ViewInject(R.id.empty)
    TextView empty;

    public static ShiRenDetailSglsFragment newInstance(int poem_type, int userId) {
        ShiRenDetailSglsFragment fragment = new ShiRenDetailSglsFragment();
        Bundle bundle = new Bundle();
        bundle.putInt(POEM_TYPE_SECTION, poem_type);
        bundle.putInt(Const.KEY, userId);
        fragment.setArguments(bundle);
        return fragment;
    }


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        isPrepared = true;
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        poems = new ArrayList<>();
        mAdapter = new LangSongAdapter(mActivity, poems);
        // A new view starts with a new, empty list, which lazyLoad loads again.
        poem_type = -1;
        mList.setMode(PullToRefreshBase.Mode.BOTH);
        mList.setAdapter(mAdapter);
        mList.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Pull-up is turned back on, since reaching the last page turns it off. The
                // adapter is cleared before the reload from page 1.
                mList.setMode(PullToRefreshBase.Mode.BOTH);
                mAdapter.clear();
                page = 1;
                loadData();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Requests the page after the last one loaded and appends it.
                loadData();
            }
        });
        lazyLoad();
    }

    @Override
    protected void lazyLoad() {
        if (!isPrepared || !isVisible) {
            return;
        }
        if (poem_type == -1) {
            poem_type = getArguments().getInt(POEM_TYPE_SECTION);
            userId = getArguments().getInt(Const.KEY);
            mList.showHeader();
        }
    }

    private void loadData() {
        // Asks for the current page with 10 items per page.
        LangSongListResultBean.loadLangSongList(mActivity, userId + "", "", "", "", page, 10, new IObjectHttpResult<LangSongListResultBean>() {
                    @Override
                    public void success(LangSongListResultBean object) {
                        // The empty view is set only once a response arrives, so it does not show
                        // while the first load is pending.
                        mList.setEmptyView(empty);
                        mList.onRefreshComplete();
                        if (object == null) {
                            LogUtil.d(BaseFragment.TAG, "LangSongListResultBean is null");
                        } else {
                            mAdapter.addAll(object.getLangsongs());
                            mAdapter.notifyDataSetChanged();
                            // For example, with 3 pages, loading pages 1 and 2 raises page to 3,
                            // and loading page 3 turns pull-up off. A total of 0 turns it off
                            // after the first load.
                            if (object.getTotalPages() <= page) {
                                mList.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                            } else {
                                page++;
                            }
                            // Statistics are fetched only for the items just loaded, not for the
                            // whole list.
                            loadStatic(object.getLangsongs());
                        }
                    }

                    @Override
                    public void error() {
                        mList.onRefreshComplete();
                    }
                }
        );
    }

    /**
     * 获取各朗诵的统计数据
     *
     * @param poems 朗诵列表
     */
    private void loadStatic(List<LangSongBean> poems) {
        String ids = StaticModule.getLangSongId(poems);
        // No request is made when the page yields no ids.
        if (!TextUtils.isEmpty(ids)) {
            StaticModule.getStatic(mActivity, "5", ids, new IListHttpResult<StaticModule>() {
                @Override
                public void success(List<StaticModule> object) {
                    // The adapter receives the list view along with the statistics.
                    mAdapter.setStatic(object, mList.getRefreshableView());
                }

                @Override
                public void error() {

                }
            });
        }
    }

    @Event(value = R.id.list_view, type = AdapterView.OnItemClickListener.class)
    private void itemClick(AdapterView<?> parent, View view, int position, long id) {
        // Subtracts one from position, treating row 0 as a header rather than an item. It reads
        // from poems, the list the adapter was built on.
        LangSongBean bean = poems.get(position - 1);
        startActivity(new Intent(getActivity(), LangSongPlayActivity.class)
                        .putExtra(Const.KEY, bean)
        );
    }
}
