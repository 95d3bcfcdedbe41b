/*
 * Shows a private conversation with one other user, passed in as a UserBean under Const.KEY; the
 * screen closes if it is missing. The conversation is fetched by loadData on either pull gesture
 * and by a timer that runs only while the screen is resumed. The timer thread only posts to a
 * Handler, so each load runs on the main thread. Sending posts the typed text and, on success,
 * appends a locally built message and clears the input.
 */
package com.ralvazo.poem.activity;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.ralvazo.poem.Applicationc;
import com.ralvazo.poem.Const;
import com.ralvazo.poem.R;
import com.ralvazo.poem.adapter.MessageAdapter;
import com.ralvazo.poem.base.BaseActivity;
import com.ralvazo.poem.bean.IHttpResult;
import com.ralvazo.poem.bean.IListHttpResult;
import com.ralvazo.poem.bean.MessageBean;
import com.ralvazo.poem.bean.UserBean;
import com.ralvazo.poem.utils.LogUtil;
import com.ralvazo.poem.utils.PrefUtil;
import com.ralvazo.poem.utils.ToastUtil;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_message)
public class MessageActivity extends BaseActivity {

    @ViewInject(R.id.actionbar)
    View actionbar;

    @ViewInject(R.id.btnLeft)
    ImageButton btnLeft;

    @ViewInject(R.id.txTitle)
    TextView txTitle;

    @ViewInject(R.id.list_view)
    PullToRefreshListView mList;
    /**
     * The other party in the conversation, read from the intent; it supplies the title and the
     * receiver id for loads and sends.
     */
    UserBean bean;

    MessageAdapter mAdapter;

    List<MessageBean> msgs;

    int page = 1;

    @ViewInject(R.id.empty)
    TextView empty;

    /**
     * Created in onResume and cancelled and nulled in onPause, so at most one timer runs while the
     * screen is visible.
     */
    Timer mTimer;
    TimerTask mTimerTask;

    /**
     * A no-argument Handler binds to the looper of the thread that builds it; this field is set
     * while the activity is constructed on the main thread. Every message, whatever its code,
     * triggers one load on that thread.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            loadData();
        }
    };

    @ViewInject(R.id.content)
    EditText content;

    @Override
    protected void initView() {
        super.initView();
        txTitle.setText("私信");
        actionbar.setBackgroundColor(getResources().getColor(R.color.colorTheme));
        btnLeft.setImageResource(R.drawable.back);
        // finish() does not return from initView, so both branches skip list setup, which leaves
        // mAdapter null for onResume to check.
        if (!getIntent().hasExtra(Const.KEY)) {
            finish();
        } else {
            bean = getIntent().getExtras().getParcelable(Const.KEY);
            if (bean == null) {
                finish();
            } else {

                txTitle.setText(bean.getNickName());

                msgs = new ArrayList<>();

                mAdapter = new MessageAdapter(getActivity(), msgs);
                // Starts with both pull gestures. After a successful load the mode drops to
                // pull-from-start; a pull-down sets it back to both.
                mList.setMode(PullToRefreshBase.Mode.BOTH);
                mList.setAdapter(mAdapter);
                mList.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
                    @Override
                    public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                        mList.setMode(PullToRefreshBase.Mode.BOTH);
                        page = 1;
                        loadData();
                    }

                    @Override
                    public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                        loadData();
                    }
                });
            }
        }
    }

    /**
     * Each call re-fetches the conversation between the stored user id (-1 if none is stored) and
     * the other user. A loaded result replaces whatever is shown; a failed load keeps it.
     */
    private void loadData() {
        MessageBean.getContactsMessage(getActivity(), PrefUtil.getInstance().getInt(getActivity(), Const.USER_ID, -1) + "",
                bean.getId() + "", new IListHttpResult<MessageBean>() {
                    @Override
                    public void success(List<MessageBean> list) {
                        mList.onRefreshComplete();
                        // A null list is only logged; the shown messages and the pull mode stay as
                        // they are.
                        if (list == null) {
                            LogUtil.d(TAG, "MessageBean is null");
                        } else {
                            mAdapter.clear();
                            mAdapter.addAll(list);
                            mAdapter.notifyDataSetChanged();
                            // After any loaded result pull-up is disabled, since each load already
                            // fetches the whole conversation.
                            mList.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                        }
                    }

                    @Override
                    public void error() {
                        mList.onRefreshComplete();
                    }
                });
    }

    @Event(value = {R.id.btnLeft, R.id.send})
    private void ClickEvent(View v) {
        switch (v.getId()) {
            case R.id.btnLeft:
                finish();
                break;
            case R.id.send:
                sendMsg();
                break;
        }
    }

    /**
     * Held in a field so the success callback can build the local message from the text that was
     * sent.
     */
    String contentStr = "";

    /**
     * Only a null or zero-length text is rejected; whitespace-only text is sent. The sender id
     * comes from preferences, -1 if none is stored.
     */
    private void sendMsg() {

        contentStr = content.getText().toString();
        if (TextUtils.isEmpty(contentStr)) {
            ToastUtil.show(getActivity(), "内容不能为空");
        } else {
            MessageBean.sendMsg(getActivity(), PrefUtil.getInstance().getInt(getActivity(), Const.USER_ID, -1) + "",
                    bean.getId() + "", contentStr, new IHttpResult() {
                        @Override
                        public void success() {
                            MessageBean mb = new MessageBean();
                            // Sender is the logged-in user from the application object and
                            // receiver is the other party. The time is the current epoch
                            // milliseconds as a string.
                            mb.setUserId(Applicationc.getInstance().getLoginUser());
                            mb.setReceiveUserId(bean);
                            mb.setContent(contentStr);
                            mb.setTime(System.currentTimeMillis() + "");
                            // The input is cleared only on success, so text that failed to send
                            // stays for a retry.
                            content.setText("");
                            // Appended locally without a refetch; the next poll replaces the whole
                            // list with the server's copy.
                            mAdapter.add(mb);
                        }

                        @Override
                        public void error() {
                            ToastUtil.show(getActivity(), "发送失败");
                        }
                    });
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (mTimer != null) {
            // A cancelled Timer can't be rescheduled, so drop it. Polling stops once the screen is
            // paused, and onResume starts it again.
            mTimer.cancel();
            mTimer = null;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A screen that closed in initView polls nothing.
        if (mAdapter != null) {
            // poll the conversation every 15 seconds
            mTimer = new Timer();
            // A fresh task each time, because a TimerTask that has been scheduled cannot be
            // scheduled again.
            mTimerTask = new TimerTask() {
                @Override
                public void run() {
                    handler.sendEmptyMessage(0);
                }
            };
            // Zero delay gives an immediate load on each resume, which is also the screen's first
            // load, since initView never calls loadData; later loads follow every 15000 ms.
            mTimer.schedule(mTimerTask, 0, 15000);
        }
    }
}
