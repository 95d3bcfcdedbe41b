/*
 * Searches a paged remote list by the text in the search box, shows the results in a
 * pull-to-refresh grid and opens a tapped cell in SgyyPlayActivity. Pull-down starts over: it
 * checks the input, stores it in query, clears the adapter and resets page to 1 before loading.
 * Pull-up fetches the following page with the same query. The refresh listener and loadData share
 * page and the grid mode, so the last page turns off pull-up until the next pull-down.
 */
package com.ralvazo.poem.activity;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.TextView;

import com.ralvazo.poem.Const;
import com.ralvazo.poem.R;
import com.ralvazo.poem.adapter.SgyyAdapter;
import com.ralvazo.poem.base.BaseActivity;
import com.ralvazo.poem.bean.IObjectHttpResult;
import com.ralvazo.poem.bean.YiYan;
import com.ralvazo.poem.bean.YiYanListResultBean;
import com.ralvazo.poem.utils.LogUtil;
import com.ralvazo.poem.utils.ToastUtil;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;

import java.util.ArrayList;
import java.util.List;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.layout_search_gridview)
public class SearchSgyyActivity extends BaseActivity {

    @ViewInject(R.id.actionbar)
    View actionbar;

    @ViewInject(R.id.btnLeft)
    ImageButton btnLeft;

    @ViewInject(R.id.search)
    EditText input;

    @ViewInject(R.id.grid_view)
    PullToRefreshGridView mList;

    SgyyAdapter mAdapter;

    @ViewInject(R.id.empty)
    TextView empty;

    List<YiYan> yiyans;

    String query = "";
    int page = 1;


    @Override
    protected void initView() {
        super.initView();

        actionbar.setBackgroundColor(getResources().getColor(R.color.colorTheme));
        btnLeft.setImageResource(R.drawable.back);
        input.setHint("标题、作者");
        yiyans = new ArrayList<>();
        mAdapter = new SgyyAdapter(getActivity(), yiyans);
        // BOTH lets the same grid serve a new search from the top and further pages from the
        // bottom.
        mList.setMode(PullToRefreshBase.Mode.BOTH);
        mList.setAdapter(mAdapter);
        mList.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<GridView >() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<GridView> refreshView) {
                if(checkInput()){
                    mList.setMode(PullToRefreshBase.Mode.BOTH);
                    mAdapter.clear();
                    page = 1;
                    loadData();
                } else {
                    // An empty box cancels the pull, so the refresh is closed here because
                    // loadData never runs.
                    mList.onRefreshComplete();
                }
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<GridView> refreshView) {
                // Reuses query and page as the last load left them, with no new input check.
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


    @Event(value = R.id.grid_view, type = AdapterView.OnItemClickListener.class)
    private void itemClick(AdapterView<?> parent, View view, int position, long id) {
            // Unlike the list search screens, position indexes yiyans directly, with no one
            // subtracted.
            YiYan bean = yiyans.get(position );
            startActivity(new Intent(getActivity(), SgyyPlayActivity.class).putExtra(Const.KEY, bean));
    }

    private void loadData() {
        // The first text argument is empty, query fills the next two, and 10 results are requested
        // per page.
        YiYanListResultBean.loadYiYanList(getActivity(), "", query, query, page , 10, new IObjectHttpResult<YiYanListResultBean>(){
            @Override
            public void success(YiYanListResultBean object) {
                // The empty view is attached only when a response arrives, so nothing shows as
                // empty before the first search.
                mList.setEmptyView(empty);
                mList.onRefreshComplete();
                if (null == object) {
                    LogUtil.d(TAG, "YiYanListResultBean is null");
                    return;
                }
                mAdapter.addAll(object.getYiYen());
                mAdapter.notifyDataSetChanged();
                // Example: totalPages 1 with page 1 gives 1 <= 1, so only pull-down stays; with
                // totalPages 2, page moves to 2 for the next pull-up.
                if (object.getTotalPages() <= page)
                    mList.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                else
                    page++;
            }

            @Override
            public void error() {
                // A failed request stops the spinner and changes nothing else.
                mList.onRefreshComplete();
            }
        });

    }
}
