/*
 * Searches a paged remote list of UserBean entries by the text in the search box and opens a
 * tapped entry on one of two detail screens. Pull-down, which the search button also reaches,
 * takes the box into query, empties the adapter and reloads from page 1. Pull-up asks for the next
 * page with the stored query. Each successful load appends up to 10 entries and then either
 * advances page or, after the last page, leaves only pull-down on.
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
import com.ralvazo.poem.adapter.ShiRenAdapter;
import com.ralvazo.poem.base.BaseActivity;
import com.ralvazo.poem.bean.IObjectHttpResult;
import com.ralvazo.poem.bean.ShiRenBean;
import com.ralvazo.poem.bean.UserBean;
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
public class SearchSjmgActivity extends BaseActivity {

    @ViewInject(R.id.actionbar)
    View actionbar;

    @ViewInject(R.id.btnLeft)
    ImageButton btnLeft;

    @ViewInject(R.id.search)
    EditText input;

    @ViewInject(R.id.list_view)
    PullToRefreshListView mList;

    ShiRenAdapter mAdapter;

    /**
     * Handed to the adapter in initView and read by position in itemClick.
     */
    List<UserBean> users = null;

    @ViewInject(R.id.empty)
    TextView empty;

    String query = "";

    int page = 1;


    @Override
    protected void initView() {
        super.initView();

        actionbar.setBackgroundColor(getResources().getColor(R.color.colorTheme));
        btnLeft.setImageResource(R.drawable.back);
        input.setHint("昵称、姓名");
        users =  new ArrayList<>();
        mAdapter = new ShiRenAdapter(getActivity() , users);
        mList.setMode(PullToRefreshBase.Mode.BOTH);
        mList.setAdapter(mAdapter);
        mList.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                if(checkInput()){
                    mList.setMode(PullToRefreshBase.Mode.BOTH);
                    mAdapter.clear();
                    // Paging restarts for the new query; if more pages exist, the next pull-up
                    // goes on from page 2.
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
     * Returns false with a toast on an empty box and keeps the old query; otherwise stores the
     * text in query.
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
        // Subtracting 1 skips the pull header row, so position 1 maps to users.get(0).
        UserBean bean = users.get(position - 1);
        // A value of 1 opens SrxqActivity and any other value opens ZmsrJjActivity; both receive
        // the whole bean under Const.KEY.
        if(bean.getHasPersonalPavilion() == 1)
            startActivity(new Intent(getActivity(), SrxqActivity.class).putExtra(Const.KEY,bean));
        else
            startActivity(new Intent(getActivity(), ZmsrJjActivity.class).putExtra(Const.KEY,bean));
    }

    private void loadData() {
        // query fills the fourth text argument, the other text arguments are empty, and 10 entries
        // are requested per page.
        ShiRenBean.getShiRen(getActivity(), "", "", "", query , "" , page ,10 , "", new IObjectHttpResult<ShiRenBean>() {
            @Override
            public void success(ShiRenBean object) {
                mList.setEmptyView(empty);
                mList.onRefreshComplete();
                // A null result ends the refresh but keeps the rows and page, so the same page is
                // requested again.
                if (null == object) {
                    LogUtil.d(TAG, "ShiRenBean is null");
                    return;
                }
                mAdapter.addAll(object.getUsers());
                mAdapter.notifyDataSetChanged();
                // Example: with totalPages 2, the first load moves page to 2; the second sees 2 <=
                // 2 and switches to PULL_FROM_START.
                if (object.getTotalPages() <= page)
                    mList.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                else
                    page++;
            }

            @Override
            public void error() {
                 mList.onRefreshComplete();
            }
        });
    }
}
