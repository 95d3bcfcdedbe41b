/*
 * Shows one user's YiYan entries in a pull-to-refresh grid. Entries load ten per page from
 * YiYanListResultBean, and after each page StaticModule is asked for extra data on those entries.
 * onCreateView marks the fragment prepared, and onViewCreated makes a new SgyyAdapter, installs
 * the refresh listener and calls lazyLoad, which reads the arguments while poem_type is still -1
 * and then calls showHeader. loadData is called only from the listener: pull-down empties the
 * adapter and goes back to page 1, and pull-up fetches the page already advanced to. A tap opens
 * SgyyPlayActivity with the tapped YiYan itself as the extra.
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
import android.widget.GridView;
import android.widget.TextView;

import com.ralvazo.poem.Const;
import com.ralvazo.poem.R;
import com.ralvazo.poem.activity.SgyyPlayActivity;
import com.ralvazo.poem.adapter.SgyyAdapter;
import com.ralvazo.poem.base.BaseFragment;
import com.ralvazo.poem.bean.IListHttpResult;
import com.ralvazo.poem.bean.IObjectHttpResult;
import com.ralvazo.poem.bean.StaticModule;
import com.ralvazo.poem.bean.YiYan;
import com.ralvazo.poem.bean.YiYanListResultBean;
import com.ralvazo.poem.utils.LogUtil;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;

import java.util.ArrayList;
import java.util.List;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(value = R.layout.fragment_sgyy)
public class ShiRenDetailYiyanFragment extends LazyFragment {

    /**
     * Bundle key for poem_type; the user id is stored beside it under Const.KEY.
     */
    private static final String POEM_TYPE_SECTION = "poem_type_section";

    @ViewInject(value = R.id.grid_view)
    PullToRefreshGridView mList;
    @ViewInject(value = R.id.empty)
    TextView empty;

    SgyyAdapter mAdapter;

    private boolean isPrepared;

    /**
     * -1 means the arguments have not been read for the current view yet. Any other value makes
     * lazyLoad return early.
     */
    private int poem_type = -1;
    /**
     * Set by lazyLoad and sent as a string, so a user id of 7 goes out as "7"; it stays -1 until
     * lazyLoad runs past its guard.
     */
    private int userId = -1;

    List<YiYan> poems = null;

    /**
     * Page to request next, starting at 1; pull-down sets it back to 1.
     */
    int page = 1;

    /**
     * Putting the values into the arguments bundle lets Android hand them back when it recreates
     * the fragment.
     */
    public static ShiRenDetailYiyanFragment newInstance(int poem_type, int userId) {
        ShiRenDetailYiyanFragment fragment = new ShiRenDetailYiyanFragment();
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
        // Set before inflation, so the lazyLoad call at the end of onViewCreated is not stopped by
        // the isPrepared check.
        isPrepared = true;
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        poems = new ArrayList<>();
        mAdapter = new SgyyAdapter(mActivity, poems);
        // A new view starts with a new, empty list, which lazyLoad loads again.
        poem_type = -1;

        // Starts with both pull directions allowed; a last page narrows this to pull-down only.
        mList.setMode(PullToRefreshBase.Mode.BOTH);
        mList.setAdapter(mAdapter);
        mList.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<GridView>() {
            @Override
            public void onPullDownToRefresh(
                    PullToRefreshBase<GridView> refreshView) {
                // Turns pull-up back on in case an earlier last page removed it, then restarts
                // from page 1.
                mList.setMode(PullToRefreshBase.Mode.BOTH);
                mAdapter.clear();
                page = 1;
                loadData();
            }

            @Override
            public void onPullUpToRefresh(
                    PullToRefreshBase<GridView> refreshView) {
                // Fetches the current value of page, which the last successful response already
                // advanced.
                loadData();
            }
        });

        lazyLoad();
    }

    @Override
    protected void lazyLoad() {
        // Any one of three conditions stops the load: the view is not built, the fragment is not
        // visible, or the arguments were already read for this view.
        if (!isPrepared || !isVisible || poem_type != -1) {
            return;
        }

        poem_type = getArguments().getInt(POEM_TYPE_SECTION);
        userId = getArguments().getInt(Const.KEY);

        // Nothing here calls loadData; requests begin only through the refresh listener.
        mList.showHeader();
    }

    private void loadData() {
        // Requests ten entries of this user per page; the two empty strings are sent as they are.
        YiYanListResultBean.loadYiYanList(mActivity, "" + userId, "", "", page, 10, new IObjectHttpResult<YiYanListResultBean>() {
            @Override
            public void success(YiYanListResultBean object) {
                // The empty view is attached only on success, so an early error leaves the grid
                // without one.
                mList.setEmptyView(empty);
                // Ends the refresh state on both success and error, so a new pull can start.
                mList.onRefreshComplete();
                if (object == null) {
                    // On a null result, page and the mode stay as they were, and the next pull-up
                    // repeats the same page.
                    LogUtil.d(BaseFragment.TAG, "PoemListResultBean is null");
                } else {
                    mAdapter.addAll(object.getYiYen());
                    mAdapter.notifyDataSetChanged();
                    // Example with totalPages 2: loading page 1 moves page to 2, and loading page
                    // 2 turns pull-up off. A totalPages of 0 ends it at once.
                    if (object.getTotalPages() <= page) {
                        mList.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                    } else {
                        page++;
                    }
                    // Passes only the entries of this page, so the extra data is fetched once per
                    // page.
                    loadStatic(object.getYiYen());
                }
            }

            @Override
            public void error() {
                mList.onRefreshComplete();
            }
        });
    }

    private void loadStatic(List<YiYan> poems) {
        // StaticModule.getYiYanId builds the id string from these entries; an empty string skips
        // the request.
        String ids = StaticModule.getYiYanId(poems);
        if (!TextUtils.isEmpty(ids)) {
            StaticModule.getStatic(mActivity, "4", ids, new IListHttpResult<StaticModule>() {
                @Override
                public void success(List<StaticModule> list) {
                    // The adapter gets the results along with the inner GridView from
                    // getRefreshableView.
                    mAdapter.setStatic(list, mList.getRefreshableView());
                }

                // Failures are ignored, and the grid keeps what it already shows.
                @Override
                public void error() {
                }
            });
        }
    }

    @Event(type = AdapterView.OnItemClickListener.class, value = R.id.grid_view)
    private void itemClick(AdapterView<?> parent, View view, int position, long id) {
        // Grid positions index the list directly, so position 3 reads poems.get(3). The whole
        // YiYan is put into the intent, which putExtra accepts only for a Serializable or
        // Parcelable value.
        YiYan bean = poems.get(position);
        startActivity(new Intent(getActivity(), SgyyPlayActivity.class).putExtra(Const.KEY, bean));
    }
}
