/*
 * Lists the stored user's conversations and reloads the whole list on either pull gesture. Each
 * load replaces the rows on success, then disables pull-up until a pull-down re-enables it.
 * Tapping a row opens the conversation screen with the other party of that message.
 */
package com.ralvazo.poem.activity;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.ralvazo.poem.Const;
import com.ralvazo.poem.R;
import com.ralvazo.poem.adapter.MessageListAdapter;
import com.ralvazo.poem.base.BaseActivity;
import com.ralvazo.poem.bean.IListHttpResult;
import com.ralvazo.poem.bean.MessageBean;
import com.ralvazo.poem.utils.LogUtil;
import com.ralvazo.poem.utils.PrefUtil;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_message_list)
public class MessageListActivity extends BaseActivity {

    @ViewInject(R.id.actionbar)
    View actionbar;

    @ViewInject(R.id.btnLeft)
    ImageButton btnLeft;

    @ViewInject(R.id.txTitle)
    TextView txTitle;

    @ViewInject(R.id.list_view)
    PullToRefreshListView mList;

    MessageListAdapter mAdapter;

    List<MessageBean> msgs;

    @ViewInject(R.id.empty)
    TextView empty;

    @Override
    protected void initView() {
        super.initView();
        txTitle.setText("我的私信");
        actionbar.setBackgroundColor(getResources().getColor(R.color.colorTheme));
        btnLeft.setImageResource(R.drawable.back);

        msgs = new ArrayList<>();

        mAdapter = new MessageListAdapter(getActivity(), msgs);
        // Both gestures at first; after a successful load only pull-from-start remains until a
        // pull-down restores both.
        mList.setMode(PullToRefreshBase.Mode.BOTH);
        mList.setAdapter(mAdapter);
        mList.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                mList.setMode(PullToRefreshBase.Mode.BOTH);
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
        // The user id comes from preferences, -1 if none is stored.
        MessageBean.getMessageList(getActivity(), PrefUtil.getInstance().getInt(getActivity(), Const.USER_ID, -1) + "",
                new IListHttpResult<MessageBean>() {
                    @Override
                    public void success(List<MessageBean> list) {
                        mList.onRefreshComplete();
                        // A null list is only logged; the shown rows and the pull mode stay as
                        // they are.
                        if (list == null) {
                            LogUtil.d(TAG, "MessageBean is null");
                        } else {
                            // The whole list replaces what is shown, which a failed load keeps.
                            mAdapter.clear();
                            mAdapter.addAll(list);
                            mAdapter.notifyDataSetChanged();
                            mList.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                        }
                    }

                    @Override
                    public void error() {
                        mList.onRefreshComplete();
                    }
                });
    }

    @Event(value = R.id.btnLeft)
    private void ClickEvent(View v) {
        // Only the back button is bound, so any other id does nothing.
        switch (v.getId()) {
            case R.id.btnLeft:
                finish();
                break;
        }
    }

    @Event(value = R.id.list_view, type = AdapterView.OnItemClickListener.class)
    private void itemClick(AdapterView<?> parent, View view, int position, long id) {
        // position is offset by the pull-to-refresh header
        MessageBean bean = msgs.get(position - 1);
        // Picks whichever side of the message is not the stored user. Example: stored id 7, a
        // message from 7 to 12 opens with user 12; a message from 12 to 7 opens with its sender,
        // again 12.
        if (PrefUtil.getInstance().getInt(getActivity(), Const.USER_ID, -1) == bean.getUserId().getId()) {
            startActivity(new Intent(getActivity(), MessageActivity.class).putExtra(Const.KEY, bean.getReceiveUserId()));
        } else {
            startActivity(new Intent(getActivity(), MessageActivity.class).putExtra(Const.KEY, bean.getUserId()));
        }
    }
}
