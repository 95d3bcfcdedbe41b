/*
 * Shows one list of gift records for a user, chosen by the type and user id that newInstance
 * stores in the fragment's arguments. The list only pulls from the top, and the pull-down listener
 * is the only path that loads. Each pull clears the adapter and posts both argument values to the
 * gift records URL. A reply with code 0 is shown as a toast. Any other reply is parsed as an array
 * of GiftRecord and appended.
 */
package com.ralvazo.poem.fragment;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.ralvazo.poem.R;
import com.ralvazo.poem.URL;
import com.ralvazo.poem.adapter.GiftAdapter;
import com.ralvazo.poem.base.BaseBean;
import com.ralvazo.poem.base.BaseFragment;
import com.ralvazo.poem.bean.GiftRecord;
import com.ralvazo.poem.bean.HttpBean;
import com.ralvazo.poem.utils.LogUtil;
import com.ralvazo.poem.utils.ToastUtil;

import java.util.ArrayList;

import org.xutils.common.Callback;
import org.xutils.http.HttpMethod;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * One page of GiftActivity: the gift records the user sent (type SEND) or received (RECEIVE),
 * newest first; pulling down reloads them.
 */
@ContentView(R.layout.fragment_ycsg)
public class GiftFragment extends BaseFragment {
    /**
     * Values for the type argument, sent to the server unchanged.
     */
    public static final String SEND = "send";
    public static final String RECEIVE = "receive";
    /**
     * Argument keys, which loadData also uses as the POST field names.
     */
    private static final String TYPE = "type";
    private static final String USER_ID = "userId";

    @ViewInject(R.id.list_view)
    PullToRefreshListView mList;
    @ViewInject(R.id.empty)
    TextView empty;
    /**
     * Starts empty and is filled only by loadData's success callback.
     */
    GiftAdapter mAdapter;

    /**
     * Both values go into the arguments Bundle, so they are restored when the system recreates the
     * fragment.
     */
    public static GiftFragment newInstance(String type, String userId) {
        GiftFragment fragment = new GiftFragment();
        Bundle bundle = new Bundle();
        bundle.putString(TYPE, type);
        bundle.putString(USER_ID, userId);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        mAdapter = new GiftAdapter(mActivity, new ArrayList<GiftRecord>());
        // Pull from start only, because the records come back in one response with no paging.
        mList.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        mList.setAdapter(mAdapter);
        mList.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // The list is cleared before the request so that a reload replaces the rows
                // instead of appending to them.
                mAdapter.clear();
                loadData();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
            }
        });
        mList.showHeader();
    }

    private void loadData() {
        // The body fields are userId and type, read back from the arguments on each load.
        RequestParams params = new RequestParams(URL.GiftRecords);
        params.setMethod(HttpMethod.POST);
        params.addBodyParameter(USER_ID, getArguments().getString(USER_ID));
        params.addBodyParameter(TYPE, getArguments().getString(TYPE));
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                // The empty view is attached only after the first answer, so the empty text does
                // not show while the first load is running.
                mList.setEmptyView(empty);
                // The spinner stops before parsing, so a parse failure cannot leave it spinning.
                mList.onRefreshComplete();
                try {
                    HttpBean httpBean = HttpBean.parse(result);
                    // Code 0 is read as a failure that carries a message. Any other code is read
                    // as a record array.
                    if (httpBean.getCode() == 0) {
                        ToastUtil.show(mActivity, httpBean.getMessage());
                    } else {
                        // Hands the whole raw response string to parseArray, not a field of
                        // httpBean.
                        mAdapter.addAll(BaseBean.parseArray(result, GiftRecord[].class));
                    }
                } catch (Exception e) {
                    // Parse errors are only logged. After a pull, the list was already cleared and
                    // stays empty.
                    LogUtil.d(e, e.getMessage());
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // A network error stops the spinner but never sets the empty view, so a failed
                // first load shows a bare list.
                mList.onRefreshComplete();
                LogUtil.d(ex, ex.getMessage());
            }

            @Override
            public void onCancelled(CancelledException cex) {
            }

            @Override
            public void onFinished() {
            }
        });
    }
}
