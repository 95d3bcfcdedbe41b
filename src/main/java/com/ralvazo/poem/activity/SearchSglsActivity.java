/*
 * Runs a paged text search through LangSongListResultBean, shows the results in a pull-to-refresh
 * list and opens a tapped row in LangSongPlayActivity. A pull-down, which the search button also
 * reaches, checks the box, copies it into query, clears the adapter and restarts at page 1. A
 * pull-up requests the next page with the stored query. loadData appends each page of up to 10
 * results and then either moves page on or, once the last page has loaded, limits the list to
 * pull-down.
 */
package com.ralvazo.poem.activity;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.ralvazo.poem.Const;
import com.ralvazo.poem.R;
import com.ralvazo.poem.adapter.LangSongAdapter;
import com.ralvazo.poem.base.BaseActivity;
import com.ralvazo.poem.bean.IObjectHttpResult;
import com.ralvazo.poem.bean.LangSongBean;
import com.ralvazo.poem.bean.LangSongListResultBean;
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
public class SearchSglsActivity extends BaseActivity {

    @ViewInject(R.id.actionbar)
    View actionbar;

    @ViewInject(R.id.btnLeft)
    ImageButton btnLeft;

    @ViewInject(R.id.search)
    EditText input;

    @ViewInject(R.id.list_view)
    PullToRefreshListView mList;

    LangSongAdapter mAdapter;

    List<LangSongBean> poems;

    @ViewInject(R.id.empty)
    TextView empty;

    int page = 1;
    String query = "";


    @Override
    protected void initView() {
        super.initView();
        input.setHint("朗诵作者、标题");
        poems = new ArrayList<>();
        mAdapter = new LangSongAdapter(getActivity(), poems);
        mList.setMode(PullToRefreshBase.Mode.BOTH);
        mList.setAdapter(mAdapter);
        mList.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                if(checkInput()){
                    // Restores pull-up, which the last-page branch in loadData may have switched
                    // off.
                    mList.setMode(PullToRefreshBase.Mode.BOTH);
                    mAdapter.clear();
                    page = 1;
                    loadData();
                } else {
                    mList.onRefreshComplete();
                }
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                loadData();
            }
        });
    }

    /**
     * An empty box is rejected with a toast and query keeps its old value; otherwise the text is
     * copied into query for loadData.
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
        //列表带有下拉头部，位置需减一
        LangSongBean bean = poems.get(position - 1);
        // The whole bean goes to the player screen under Const.KEY.
        startActivity(new Intent(getActivity(), LangSongPlayActivity.class).putExtra(Const.KEY , bean));
    }

    private void loadData() {
        // query is passed twice, the first two text arguments are empty, and 10 results are
        // requested per page.
        LangSongListResultBean.loadLangSongList(getActivity(), "", "", query, query, page, 10, new IObjectHttpResult<LangSongListResultBean>() {
            @Override
            public void success(LangSongListResultBean object) {
                mList.setEmptyView(empty);
                mList.onRefreshComplete();
                if (null == object) {
                    LogUtil.d(TAG, "LangSongListResultBean is null");
                    return;
                }
                mAdapter.addAll(object.getLangsongs());
                mAdapter.notifyDataSetChanged();
                // When the server reports no page beyond the current one, pull-up stops; otherwise
                // page moves on, for example from 1 to 2 when totalPages is 4.
                if (object.getTotalPages() <= page)
                    mList.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                else
                    page++;
            }

            @Override
            public void error() {
                // Only the spinner is stopped; rows and page stay, so the next pull-up repeats the
                // request.
                mList.onRefreshComplete();
            }
        });
    }
}
