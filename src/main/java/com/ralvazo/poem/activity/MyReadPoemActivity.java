/*
 * Lists the signed-in user's recitations in a pull-to-refresh list, ten per page, and opens the
 * player for a tapped item. Each successful page load also requests statistics for that page's
 * items and passes them to the adapter together with the inner list view. From initView until
 * onDestroy the activity listens on the default EventBus and applies posted changes to the
 * adapter, either a count for an item id or a whole recitation object. Pull-down resets the page
 * counter and clears the rows; pull-up continues from the counter that loadData's callback
 * advances.
 */
package com.ralvazo.poem.activity;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.ralvazo.poem.Const;
import com.ralvazo.poem.R;
import com.ralvazo.poem.adapter.LangSongAdapter;
import com.ralvazo.poem.base.BaseActivity;
import com.ralvazo.poem.bean.EventAction;
import com.ralvazo.poem.bean.IListHttpResult;
import com.ralvazo.poem.bean.IObjectHttpResult;
import com.ralvazo.poem.bean.LangSongBean;
import com.ralvazo.poem.bean.LangSongListResultBean;
import com.ralvazo.poem.bean.StaticModule;
import com.ralvazo.poem.utils.LogUtil;
import com.ralvazo.poem.utils.PrefUtil;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_my_read_poem)
public class MyReadPoemActivity extends BaseActivity {

    @ViewInject(R.id.actionbar)
    View actionbar;
    @ViewInject(R.id.btnLeft)
    ImageButton btnLeft;
    @ViewInject(R.id.txTitle)
    TextView txTitle;
    @ViewInject(R.id.list_view)
    PullToRefreshListView mList;
    @ViewInject(R.id.empty)
    TextView empty;

    LangSongAdapter mAdapter;
    /**
     * The list object the adapter was built with; itemClick indexes into it.
     */
    List<LangSongBean> poems;


    /**
     * Page to request next; starts at 1, grows after each non-final page and returns to 1 on
     * pull-down.
     */
    int page = 1;

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops the subscription made in initView so the bus stops delivering events to this
        // finished activity.
        EventBus.getDefault().unregister(this);
    }

    @Override
    protected void initView() {
        super.initView();

        EventBus.getDefault().register(this);

        txTitle.setText("我的朗诵");
        actionbar.setBackgroundColor(getResources().getColor(R.color.colorTheme));
        btnLeft.setImageResource(R.drawable.back);


        poems = new ArrayList<>();
        mAdapter = new LangSongAdapter(getActivity(), poems);
        mList.setMode(PullToRefreshBase.Mode.BOTH);
        mList.setAdapter(mAdapter);
        mList.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Returns to BOTH in case loading the last page narrowed the mode to pull-down
                // only.
                mList.setMode(PullToRefreshBase.Mode.BOTH);
                mAdapter.clear();
                page = 1;
                loadData();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                loadData();
            }
        });

        mList.showHeader();
    }

    private void loadData() {
        LangSongListResultBean.loadLangSongList(getActivity(),
                "" + PrefUtil.getInstance().getInt(getActivity(), Const.USER_ID, -1)
                ,""  ,""  ,""  , page, 10, new IObjectHttpResult<LangSongListResultBean>() {

                    @Override
                    public void success(LangSongListResultBean object) {
                        // Set on the first response rather than in initView, so the empty text
                        // never shows before any data has come back.
                        mList.setEmptyView(empty);
                        mList.onRefreshComplete();
                        if (object == null) {
                            LogUtil.d(TAG, "KeDuListResultBean is null");
                        } else {
                            mAdapter.addAll(object.getLangsongs());
                            mAdapter.notifyDataSetChanged();

                            // Example: with 2 total pages, loading page 1 moves the counter to 2;
                            // loading page 2 leaves it at 2 and disables pull-up.
                            if (object.getTotalPages() <= page) {
                                mList.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                            } else {
                                page++;
                            }
                            // Only the items just received are passed, so statistics are fetched
                            // for the new page rather than the whole list.
                            loadStatic(object.getLangsongs());
                        }
                    }

                    @Override
                    public void error() {
                        mList.onRefreshComplete();
                    }
                });
    }

    private void loadStatic(List<LangSongBean> poems) {
        String ids = StaticModule.getLangSongId(poems);
        // Skips the request when no ids were collected, such as for an empty page.
        if (!TextUtils.isEmpty(ids)) {
            StaticModule.getStatic(getActivity(), "5", ids, new IListHttpResult<StaticModule>() {
                @Override
                public void success(List<StaticModule> list) {
                    mAdapter.setStatic(list, mList.getRefreshableView());
                }

                // Failures are ignored, so rows keep whatever statistics they already had.
                @Override
                public void error() {

                }
            });
        }
    }

    @Event(value = {R.id.btnLeft})
    private void ClickEvent(View v) {
        switch (v.getId()) {
            case R.id.btnLeft:
                finish();
                break;
        }
    }

    @Event(value = R.id.list_view, type = AdapterView.OnItemClickListener.class)
    private void itemClick(AdapterView<?> parent, View view, int position, long id) {
        // Subtracts one because the list reports one leading row ahead of the data.
        LangSongBean bean = poems.get(position - 1);
        startActivity(new Intent(getActivity(), LangSongPlayActivity.class)
                .putExtra(Const.KEY, bean)
        );
    }

    @Subscribe
    public void onEventMainThread(EventAction action) {
        switch (action.getKey()) {
            // Only this key is handled; the adapter sets the count of the item whose id is objId,
            // and events with any other key are ignored.
            case "key_langsong_refresh":
                mAdapter.update(action.getObjId(), action.getCount());
                break;
        }
    }

    @Subscribe
    public void onEventMainThread(LangSongBean bean) {
        // Any LangSongBean posted on the default bus reaches here and goes to the adapter's
        // update, whichever screen posted it.
        mAdapter.update(bean);
    }

}
