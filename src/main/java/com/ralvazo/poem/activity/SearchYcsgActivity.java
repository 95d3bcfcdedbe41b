/*
 * Searches a paged remote list of PoemBean items of one type by the search text and opens a tapped
 * item's id in PoemDetailActivity. The type comes from the starting Intent and defaults to 1.
 * Pull-down checks the box, copies it into query, clears the adapter and loads page 1. Pull-up
 * loads the next page with the stored query, and loadData either advances page or, after the last
 * page, keeps only pull-down on.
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
import com.ralvazo.poem.adapter.PoemAdapter;
import com.ralvazo.poem.base.BaseActivity;
import com.ralvazo.poem.bean.IObjectHttpResult;
import com.ralvazo.poem.bean.PoemBean;
import com.ralvazo.poem.bean.PoemListResultBean;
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
public class SearchYcsgActivity extends BaseActivity {

    @ViewInject(R.id.actionbar)
    View actionbar;

    @ViewInject(R.id.btnLeft)
    ImageButton btnLeft;

    @ViewInject(R.id.search)
    EditText input;

    @ViewInject(R.id.list_view)
    PullToRefreshListView mList;

    PoemAdapter mAdapter;

    List<PoemBean> poems = null;

    @ViewInject(R.id.empty)
    TextView empty;

    String query = "";

    int page = 1;

    /**
     * Sent to loadPoemList as a string; it is 1 unless the starting Intent supplies an int under
     * Const.KEY.
     */
    int poem_type = 1;


    @Override
    protected void initView() {
        super.initView();

        actionbar.setBackgroundColor(getResources().getColor(R.color.colorTheme));
        btnLeft.setImageResource(R.drawable.back);
        input.setHint("标题、作者、关键字");

        if(getIntent().hasExtra(Const.KEY)){
            // getInt falls back to 1 if the extra under Const.KEY is not an int.
            poem_type = getIntent().getExtras().getInt(Const.KEY , 1);
        }

        poems =  new ArrayList<>();
        mAdapter = new PoemAdapter(getActivity() , poems);
        mList.setMode(PullToRefreshBase.Mode.BOTH);
        mList.setAdapter(mAdapter);
        mList.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                if(checkInput()){
                    mList.setMode(PullToRefreshBase.Mode.BOTH);
                    mAdapter.clear();
                    page = 1;
                    // Each new search starts from the first page with pull-up turned on again.
                    loadData();
                } else {
                    mList.onRefreshComplete();
                }
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Paging does not re-read the box, so it keeps the query from the last pull-down.
                loadData();
            }
        });
    }

    private boolean checkInput() {
        String text = input.getText().toString();
        if(TextUtils.isEmpty(text)){
            ToastUtil.show(getActivity() , "查询条件不能为空");
            return false;
        }
        query = text;
        return true;
    }


    @Event({ R.id.btnLeft, R.id.btnRight} )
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

    @Event(value= R.id.list_view , type = AdapterView.OnItemClickListener.class)
    private void itemClick(AdapterView<?> parent, View view, int position, long id) {
        // The pull header shifts positions by one, so position 1 is poems.get(0).
        PoemBean bean = poems.get(position - 1);
        //启动详情页面
        startActivity(new Intent(getActivity(), PoemDetailActivity.class).putExtra(Const.KEY,bean.getId()));
    }

    private void loadData() {
        // The type goes as a string, so 1 becomes "1"; the third argument is a fixed "1", query
        // fills the next three, and 10 items are requested per page.
        PoemListResultBean.loadPoemList(getActivity(), poem_type + "" , "", "1", query , query , query , page , 10
                , new IObjectHttpResult<PoemListResultBean>() {
            @Override
            public void success(PoemListResultBean object) {
                mList.setEmptyView(empty);
                mList.onRefreshComplete();
                // With a null result neither the rows nor page change, so the next pull-up repeats
                // the same page.
                if (null == object) {
                    LogUtil.d(TAG, "PoemListResultBean is null");
                    return;
                }
                mAdapter.addAll(object.getPoems());
                mAdapter.notifyDataSetChanged();
                // Example: if totalPages is 0, then 0 <= 1 and pull-up is turned off right after
                // page 1.
                if (object.getTotalPages() <= page)
                    mList.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                else
                    page++;
            }

            @Override
            public void error() {
                // The spinner stops; rows and page stay as they were.
                mList.onRefreshComplete();
            }
        });
    }
}
