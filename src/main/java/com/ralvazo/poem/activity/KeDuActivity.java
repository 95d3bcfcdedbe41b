/*
 * Lists readable works in a pull-to-refresh list that loads pages of 10 through
 * KeDuListResultBean.loadKeduList. Pulling down clears the adapter and restarts at page 1, and
 * pulling up fetches the page held in page. Each successful load appends the results. It then
 * either advances page or, on the last page, turns off pulling from the end.
 */
package com.ralvazo.poem.activity;

import android.view.View;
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
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_ke_du)
public class KeDuActivity extends BaseActivity {

    @ViewInject(R.id.actionbar)
    View actionbar;
    @ViewInject(R.id.btnLeft)
    ImageButton btnLeft;
    @ViewInject(R.id.txTitle)
    TextView txTitle;

    @ViewInject(R.id.list_view)
    PullToRefreshListView mList;

    KeDuAdapter mAdapter;

    /**
     * Next page to request, starting at 1; only a successful load that is not the last page
     * advances it.
     */
    int page=1;//页码

    List<KeDuBean> poems;

    @Override
    protected void initView() {
        super.initView();
        txTitle.setText("可读作品");
        actionbar.setBackgroundColor(getResources().getColor(R.color.colorTheme));
        btnLeft.setImageResource(R.drawable.back);

        poems=new ArrayList<>();

        mAdapter = new KeDuAdapter(getActivity());
        // BOTH allows pulling down to reload and pulling up to fetch more. The mode is set again
        // on pull-down because reaching the last page narrows it.
        mList.setMode(PullToRefreshBase.Mode.BOTH);
        mList.setAdapter(mAdapter);
        mList.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                mList.setMode(PullToRefreshBase.Mode.BOTH);
                mAdapter.clear();
                page=1;
                loadData();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                loadData();
            }
        });
        mList.showHeader();
    }

    private void loadData(){
        KeDuListResultBean.loadKeduList(getActivity(), "", page, 10, new IObjectHttpResult<KeDuListResultBean>() {
            @Override
            public void success(KeDuListResultBean object) {
                // Ends the refresh animation whether or not data came back.
                mList.onRefreshComplete();

                if(object==null) LogUtil.d(TAG,"LangSongListResultBean is null");
                else{
                    mAdapter.addAll(object.getContent());
                    mAdapter.notifyDataSetChanged();
                    // Example: with 3 total pages, loading pages 1 and 2 advances page to 2 and
                    // then 3. After page 3 loads, 3 <= 3, so pulling up is disabled until a
                    // pull-down reload.
                    if(object.getTotalPages()<=page) mList.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                    else page++;
                }
            }

            @Override
            public void error() {
                // page is unchanged on failure, so the next pull-up requests the same page again.
                mList.onRefreshComplete();
            }
        });
    }

    @Event({R.id.btnLeft})
    private void ClickEvent(View v) {
        switch (v.getId()) {
            case R.id.btnLeft:
                finish();
                break;
        }
    }
}
