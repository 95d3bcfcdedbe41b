/*
 * Shows one category of point records in a pull-to-refresh list, chosen by the recordType passed
 * to newInstance. onViewCreated builds the list and adapter. lazyLoad then waits until a view
 * exists and the fragment is visible before it reads the arguments and shows the list header. Each
 * response is filtered by recordType and appended to the adapter, and type 0 also posts the total
 * points on the EventBus.
 */
package com.ralvazo.poem.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.ralvazo.poem.Const;
import com.ralvazo.poem.R;
import com.ralvazo.poem.adapter.ScoreAdapter;
import com.ralvazo.poem.base.BaseFragment;
import com.ralvazo.poem.bean.EventAction;
import com.ralvazo.poem.bean.IListHttpResult;
import com.ralvazo.poem.bean.ScoreBean;
import com.ralvazo.poem.utils.LogUtil;
import com.ralvazo.poem.utils.PrefUtil;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

/**
 * Lists point records for the current user. recordType 0 shows all records and posts their total, 1
 * shows records of zero or more, and any other value shows negative ones.
 */
@ContentView(R.layout.fragment_ycsg)
public class ScoreFragment extends LazyFragment {
    private static final String POEM_TYPE_SECTION = "poem_type_section";
    /**
     * Set in onCreateView so that lazyLoad does nothing before a view has been created.
     */
    private boolean isPrepared;
    private int recordType = -1;
    ScoreAdapter mAdapter;
    @ViewInject(R.id.list_view)
    PullToRefreshListView mList;
    List<ScoreBean> records = null;
    int page = 1;
    @ViewInject(R.id.empty)
    TextView empty;

    public static ScoreFragment newInstance(int recordType) {
        ScoreFragment fragment = new ScoreFragment();
        Bundle bundle = new Bundle();
        bundle.putInt(POEM_TYPE_SECTION, recordType);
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
        records = new ArrayList<>();
        mAdapter = new ScoreAdapter(mActivity, records);
        // A new view starts with a new, empty list, which lazyLoad loads again.
        recordType = -1;
        mList.setMode(PullToRefreshBase.Mode.BOTH);
        mList.setAdapter(mAdapter);
        mList.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Pulling is switched off while the reload runs. Clearing the adapter first keeps
                // the new records from being added after the old ones.
                mList.setMode(PullToRefreshBase.Mode.DISABLED);
                mAdapter.clear();
                page = 1;
                loadData();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Fetches without clearing, so the response is appended to what is already shown.
                loadData();
            }
        });
        lazyLoad();
    }

    @Override
    protected void lazyLoad() {
        // Runs only once the view exists and the fragment is visible. recordType -1 marks arguments
        // not yet read, so they are read once for each view.
        if (!isPrepared || !isVisible) {
            return;
        }
        if (recordType == -1) {
            recordType = getArguments().getInt(POEM_TYPE_SECTION);
            mList.showHeader();
        }
    }

    private void loadData() {
        ScoreBean.getScore(mActivity, PrefUtil.getInstance().getInt(getActivity(), Const.USER_ID, -1) + "", new IListHttpResult<ScoreBean>() {
            @Override
            public void success(List<ScoreBean> object) {
                // The empty view is set only once a response arrives, so it does not show while
                // the first load is pending.
                mList.setEmptyView(empty);
                mList.onRefreshComplete();
                // A null list ends the refresh and leaves the list unchanged.
                if (object == null) {
                    LogUtil.d(BaseFragment.TAG, "ScoreBean is null");
                } else {
                    if (recordType == 0) {
                        mAdapter.addAll(object);
                        // Posts the sum of every fetched record under this action name. For
                        // example, counts 10, -3 and 5 post 12.
                        EventBus.getDefault().post(new EventAction("ScoreListFragment_update", getTotalScore(object)));
                    } else if (recordType == 1) {
                        mAdapter.addAll(getInput(object));
                    } else {
                        mAdapter.addAll(getOutput(object));
                    }

                    mAdapter.notifyDataSetChanged();
                }
            }

            @Override
            public void error() {
                mList.onRefreshComplete();
            }
        });
    }

    /**
     * Sums the counts as an int. An empty list gives 0.
     */
    private int getTotalScore(List<ScoreBean> sb) {
        int i = 0;
        for (ScoreBean item : sb) {
            i += item.getIntegralCount();
        }
        return i;
    }

    /**
     * Zero counts as input and getOutput takes only counts below zero, so each record falls into
     * exactly one of the two. For example, counts 10, 0 and -3 give 10 and 0 here and -3 there.
     */
    private List<ScoreBean> getInput(List<ScoreBean> sb) {
        List<ScoreBean> result = new ArrayList<>();
        for (ScoreBean item : sb) {
            if (item.getIntegralCount() >= 0) {
                result.add(item);
            }
        }
        return result;
    }

    private List<ScoreBean> getOutput(List<ScoreBean> sb) {
        List<ScoreBean> result = new ArrayList<>();
        for (ScoreBean item : sb) {
            if (item.getIntegralCount() < 0) {
                result.add(item);
            }
        }
        return result;
    }
}
