/*
 * Shows one user's poems in a pull-to-refresh list. Poems load ten per page from
 * PoemListResultBean, and each page that arrives also triggers a StaticModule request for extra
 * per-poem data. onCreateView marks the fragment prepared, and onViewCreated builds a fresh
 * adapter and refresh listener and then calls lazyLoad, which reads the user id from the arguments
 * while poem_type is still -1 and then calls showHeader. loadData is called only from the
 * listener: pull-down clears the adapter and restarts at page 1, and pull-up asks for the current
 * page. Tapping a row opens PoemDetailActivity with that poem's id.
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
import com.ralvazo.poem.activity.PoemDetailActivity;
import com.ralvazo.poem.adapter.PoemAdapter;
import com.ralvazo.poem.base.BaseFragment;
import com.ralvazo.poem.bean.IListHttpResult;
import com.ralvazo.poem.bean.IObjectHttpResult;
import com.ralvazo.poem.bean.PoemBean;
import com.ralvazo.poem.bean.PoemListResultBean;
import com.ralvazo.poem.bean.StaticModule;
import com.ralvazo.poem.utils.LogUtil;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(value = R.layout.fragment_ycsg)
public class ShiRenDetailYcsgFragment extends LazyFragment {

    /**
     * Bundle key for the poem_type argument; the user id goes under Const.KEY in the same bundle.
     */
    private static final String POEM_TYPE_SECTION = "poem_type_section";

    @ViewInject(value = R.id.list_view)
    PullToRefreshListView mList;
    @ViewInject(value = R.id.empty)
    TextView empty;

    PoemAdapter mAdapter;

    private boolean isPrepared;

    /**
     * -1 means the arguments have not been read for the current view yet. Any other value makes
     * lazyLoad return early.
     */
    private int poem_type = -1;
    /**
     * Filled by lazyLoad from the arguments and sent to the server as a string, so 42 becomes
     * "42"; it stays -1 until lazyLoad gets past its guard.
     */
    private int userId = -1;

    List<PoemBean> poems = null;

    /**
     * Next page to request. Pull-down resets it to 1, and each successful response below the last
     * page adds one.
     */
    int page = 1;

    /**
     * Keeps both values in the arguments bundle, which Android restores when it recreates the
     * fragment, rather than in fields that a recreation would lose.
     */
    public static ShiRenDetailYcsgFragment newInstance(int poem_type, int userId) {
        ShiRenDetailYcsgFragment fragment = new ShiRenDetailYcsgFragment();
        Bundle bundle = new Bundle();
        bundle.putInt(POEM_TYPE_SECTION, poem_type);
        bundle.putInt(Const.KEY, userId);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Set before the superclass inflates the layout, so the lazyLoad call at the end of
        // onViewCreated passes this check.
        isPrepared = true;
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        poems = new ArrayList<>();
        mAdapter = new PoemAdapter(mActivity, poems);
        // A new view starts with a new, empty list, which lazyLoad loads again.
        poem_type = -1;

        // BOTH allows pull-down to reload and pull-up for more; loadData narrows it to
        // PULL_FROM_START after the last page.
        mList.setMode(PullToRefreshBase.Mode.BOTH);
        mList.setAdapter(mAdapter);
        mList.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(
                    PullToRefreshBase<ListView> refreshView) {
                // Restores pull-up, which an earlier last page may have turned off, before
                // restarting at page 1.
                mList.setMode(PullToRefreshBase.Mode.BOTH);
                mAdapter.clear();
                page = 1;
                loadData();
            }

            @Override
            public void onPullUpToRefresh(
                    PullToRefreshBase<ListView> refreshView) {
                // Requests whatever page holds now, which the previous successful response already
                // advanced.
                loadData();
            }
        });

        lazyLoad();
    }

    @Override
    protected void lazyLoad() {
        // Returns if the view is not built yet, if the fragment is not visible, or if the
        // arguments were already read for this view.
        if (!isPrepared || !isVisible || poem_type != -1) {
            return;
        }

        // Bundle.getInt yields 0 for a missing key, so a fragment built without newInstance gets 0
        // here.
        poem_type = getArguments().getInt(POEM_TYPE_SECTION);
        userId = getArguments().getInt(Const.KEY);

        // lazyLoad does not call loadData itself; requests start only from the refresh listener
        // set up in onViewCreated.
        mList.showHeader();
    }

    private void loadData() {
        PoemListResultBean.loadPoemList(mActivity, "", "" + userId, "1", "", "", "", page, 10, new IObjectHttpResult<PoemListResultBean>() {
            @Override
            public void success(PoemListResultBean object) {
                // The empty view is attached only when a response succeeds, so an error before any
                // success leaves it unattached.
                mList.setEmptyView(empty);
                // Ends the refresh state on success and on error, so the list can take the next
                // pull.
                mList.onRefreshComplete();
                if (object == null) {
                    // A null result leaves page and the mode unchanged, so the next pull-up asks
                    // for the same page again.
                    LogUtil.d(BaseFragment.TAG, "PoemListResultBean is null");
                } else {
                    mAdapter.addAll(object.getPoems());
                    mAdapter.notifyDataSetChanged();
                    // Example with totalPages 3: loading pages 1 and 2 moves page to 3, and
                    // loading page 3 turns pull-up off. A totalPages of 0 ends it at once.
                    if (object.getTotalPages() <= page) {
                        mList.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                    } else {
                        page++;
                    }
                    // Gets only this page's poems, so the extra data is requested in batches of at
                    // most one page.
                    loadStatic(object.getPoems());
                }
            }

            @Override
            public void error() {
                mList.onRefreshComplete();
            }
        });
    }

    /**
     * StaticModule.getPoemId builds the id string from the given poems; when that string is empty,
     * no request is made.
     */
    private void loadStatic(List<PoemBean> poems) {
        String ids = StaticModule.getPoemId(poems);
        if (!TextUtils.isEmpty(ids)) {
            StaticModule.getStatic(mActivity, "3", ids, new IListHttpResult<StaticModule>() {
                @Override
                public void success(List<StaticModule> list) {
                    // Hands the results to the adapter together with the inner ListView from
                    // getRefreshableView.
                    mAdapter.setStatic(list, mList.getRefreshableView());
                }

                // A failure is ignored, and rows keep what the adapter already shows.
                @Override
                public void error() {
                }
            });
        }
    }

    @Event(type = AdapterView.OnItemClickListener.class, value = R.id.list_view)
    private void itemClick(AdapterView<?> parent, View view, int position, long id) {
        // List positions run one ahead of the poems list, so a tap at position 1 reads
        // poems.get(0).
        PoemBean bean = poems.get(position - 1);
        startActivity(new Intent(mActivity, PoemDetailActivity.class).putExtra(Const.KEY, bean.getId()));
    }

}
