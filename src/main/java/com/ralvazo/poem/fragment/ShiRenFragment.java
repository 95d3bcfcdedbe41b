/*
 * Lists users in a pull-to-refresh list, ten per page from ShiRenBean.getShiRen, sorted according
 * to the poem_type argument. onCreateView marks the fragment prepared, and onViewCreated makes a
 * new adapter, installs the refresh listener and calls lazyLoad. While poem_type is still -1,
 * lazyLoad reads poem_type and the ppt string and sets the three sort fields. Pull-down clears the
 * list and reloads from page 1, pull-up requests the next page, and both go through loadData. A
 * tap opens one of two activities, chosen by the user's getHasPersonalPavilion value.
 */
package com.ralvazo.poem.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.ralvazo.poem.Const;
import com.ralvazo.poem.R;
import com.ralvazo.poem.activity.SrxqActivity;
import com.ralvazo.poem.activity.ZmsrJjActivity;
import com.ralvazo.poem.adapter.ShiRenAdapter;
import com.ralvazo.poem.base.BaseFragment;
import com.ralvazo.poem.bean.IObjectHttpResult;
import com.ralvazo.poem.bean.ShiRenBean;
import com.ralvazo.poem.bean.UserBean;
import com.ralvazo.poem.utils.LogUtil;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(value = R.layout.fragment_ycsg)
public class ShiRenFragment extends LazyFragment {

    /**
     * Bundle key for poem_type; the ppt string shares the bundle under Const.KEY.
     */
    private static final String POEM_TYPE_SECTION = "poem_type_section";

    @ViewInject(value = R.id.list_view)
    PullToRefreshListView mList;
    @ViewInject(value = R.id.empty)
    TextView empty;

    ShiRenAdapter mAdapter;

    private boolean isPrepared;

    /**
     * -1 means the arguments have not been read for the current view yet. Any other value makes
     * lazyLoad return early.
     */
    private int poem_type = -1;
    /**
     * The three sort fields are always set together in lazyLoad; ppt stays null until lazyLoad
     * reads it from the arguments.
     */
    private String sort_name = "", sort_type = "", sort_hpp = "", ppt;

    List<UserBean> users = null;

    /**
     * Next page to request; pull-down resets it to 1, and a response below the last page adds one.
     */
    int page = 1;

    /**
     * Stores poem_type and ppt in the arguments, which Android restores when it recreates the
     * fragment.
     */
    public static ShiRenFragment newInstance(int poem_type, String ppt) {
        ShiRenFragment fragment = new ShiRenFragment();
        Bundle bundle = new Bundle();
        bundle.putInt(POEM_TYPE_SECTION, poem_type);
        bundle.putString(Const.KEY, ppt);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Set before inflation, so the lazyLoad call at the end of onViewCreated gets past the
        // isPrepared check.
        isPrepared = true;
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        users = new ArrayList<>();
        mAdapter = new ShiRenAdapter(mActivity, users);
        // A new view starts with a new, empty list, which lazyLoad loads again.
        poem_type = -1;

        mList.setMode(PullToRefreshBase.Mode.BOTH);
        mList.setAdapter(mAdapter);
        mList.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(
                    PullToRefreshBase<ListView> refreshView) {
                // Re-enables pull-up, which a previous last page may have switched off, before
                // starting over at page 1.
                mList.setMode(PullToRefreshBase.Mode.BOTH);
                mAdapter.clear();
                page = 1;
                loadData();
            }

            @Override
            public void onPullUpToRefresh(
                    PullToRefreshBase<ListView> refreshView) {
                // Requests the page number the previous successful response left in page.
                loadData();
            }
        });

        lazyLoad();
    }

    @Override
    protected void lazyLoad() {
        // Returns while the view is not built, while the fragment is hidden, or once the arguments
        // have been read for this view.
        if (!isPrepared || !isVisible || poem_type != -1) {
            return;
        }

        poem_type = getArguments().getInt(POEM_TYPE_SECTION);
        ppt = getArguments().getString(Const.KEY);

        // poem_type 0 sorts by regTime descending with sort_hpp "1"; any other value sends all
        // three sort fields empty.
        if (poem_type == 0) {
            sort_name = "regTime";
            sort_type = "DESC";
            sort_hpp = "1";
        } else {
            sort_name = "";
            sort_type = "";
            sort_hpp = "";
        }

        // lazyLoad does not request data itself; loadData is reached only through the refresh
        // listener.
        mList.showHeader();
    }

    private void loadData() {
        // The sort values go into separate argument positions: sort_hpp third, sort_name fifth and
        // sort_type last, after the page size of 10.
        ShiRenBean.getShiRen(mActivity, ppt, "", sort_hpp, "", sort_name, page, 10, sort_type, new IObjectHttpResult<ShiRenBean>() {
            @Override
            public void success(ShiRenBean object) {
                // Attaching the empty view only on success leaves the list without one if the
                // first request fails.
                mList.setEmptyView(empty);
                mList.onRefreshComplete();
                // A null result changes neither page nor the mode, so the next pull-up retries the
                // same page.
                if (object == null) {
                    LogUtil.d(BaseFragment.TAG, "ShiRenBean is null");
                } else {
                    mAdapter.addAll(object.getUsers());
                    mAdapter.notifyDataSetChanged();
                    // Example: with totalPages 1, page 1 turns pull-up off and page stays 1; with
                    // totalPages 4, loading page 1 moves page to 2.
                    if (object.getTotalPages() <= page) {
                        mList.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                    } else {
                        page++;
                    }
                }
            }

            @Override
            public void error() {
                // Ends the refresh state even on failure, so the user can pull again.
                mList.onRefreshComplete();
            }
        });
    }

    @Event(type = AdapterView.OnItemClickListener.class, value = R.id.list_view)
    private void itemClick(AdapterView<?> parent, View view, int position, long id) {
        // Positions run one ahead of users, so position 1 maps to users.get(0).
        UserBean bean = users.get(position - 1);
        // Only the value 1 opens SrxqActivity, and any other value opens ZmsrJjActivity; both
        // receive the whole UserBean.
        if (bean.getHasPersonalPavilion() == 1) {
            startActivity(new Intent(getActivity(), SrxqActivity.class).putExtra(Const.KEY, bean));
        } else {
            startActivity(new Intent(getActivity(), ZmsrJjActivity.class).putExtra(Const.KEY, bean));
        }
    }

}
