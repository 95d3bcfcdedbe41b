/*
 * Shows the paged comments for one theme in one module and lets the user post a new comment.
 * initView needs both a theme id and a module id in the extras and closes the screen otherwise. It
 * then sets up a pull-to-refresh list: pulling down clears the list and reloads from page 1, and
 * pulling up loads the next page. loadComment appends each page and advances page until the last
 * one, after which only pull-down stays enabled. Posting clears the input, calls showHeader on the
 * list and, for module ids "2" to "5", posts an EventBus event carrying count.
 */
package com.ralvazo.poem.activity;

import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.ralvazo.poem.Applicationc;
import com.ralvazo.poem.Const;
import com.ralvazo.poem.R;
import com.ralvazo.poem.adapter.CommentAdapter;
import com.ralvazo.poem.base.BaseActivity;
import com.ralvazo.poem.bean.CommentBean;
import com.ralvazo.poem.bean.CommentListResultBean;
import com.ralvazo.poem.bean.EventAction;
import com.ralvazo.poem.bean.IHttpResult;
import com.ralvazo.poem.bean.IObjectHttpResult;
import com.ralvazo.poem.utils.ImageUtil;
import com.ralvazo.poem.utils.LogUtil;
import com.ralvazo.poem.utils.PrefUtil;
import com.ralvazo.poem.utils.ToastUtil;
import com.ralvazo.poem.widget.RoundImageView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

/**
 * 评论
 */
@ContentView(R.layout.activity_comment)
public class CommentActivity extends BaseActivity {
    @ViewInject(R.id.btnLeft)
    ImageButton btnLeft;
    @ViewInject(R.id.txTitle)
    TextView txTitle;
    @ViewInject(R.id.actionbar)
    View actionbar;
    @ViewInject(R.id.list_view)
    PullToRefreshListView mList;
    @ViewInject(R.id.comment_num)
    TextView comment_num;
    @ViewInject(R.id.input)
    EditText input;
    @ViewInject(R.id.avater)
    RoundImageView avater;
    /**
     * Next page to request, starting at 1. It is incremented only after a page that is not the
     * last.
     */
    int page = 1;
    /**
     * -1 means no theme, and initView closes the screen when it stays -1.
     */
    int themeId = -1;//问题id
    String moduleId = "";//模块id
    String title = "";

    CommentAdapter mAdapter;
    List<CommentBean> comments;
    /**
     * Element count of the latest page response, sent with the events posted after a comment is
     * added.
     */
    int count = 0;

    @Override
    protected void initView() {
        super.initView();
        txTitle.setText("评论");
        actionbar.setBackgroundColor(getResources().getColor(R.color.colorTheme));
        btnLeft.setImageResource(R.drawable.back);
        if (getIntent().hasExtra(Const.KEY_MODULE) && getIntent().hasExtra(Const.KEY_THEME)) {
            themeId = getIntent().getExtras().getInt(Const.KEY_THEME, -1);
            moduleId = getIntent().getExtras().getString(Const.KEY_MODULE, "");
            title = getIntent().getExtras().getString(Const.KEY, "");
            // The extras must be present and usable: a theme of -1 or an empty module id also
            // closes the screen.
            if (themeId != -1 && !TextUtils.isEmpty(moduleId)) {
                ImageUtil.getInstance().showAvater(avater, Applicationc.getInstance().getLoginUser().getIcon());
                comments = new ArrayList<>();
                mAdapter = new CommentAdapter(getActivity(), comments);
                // BOTH allows pull-down and pull-up. loadComment narrows it to PULL_FROM_START
                // once the last page has loaded.
                mList.setMode(PullToRefreshBase.Mode.BOTH);
                mList.setAdapter(mAdapter);
                mList.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
                    @Override
                    public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                        // Restores pull-up, which an earlier last page may have turned off, before
                        // starting again from page 1.
                        mList.setMode(PullToRefreshBase.Mode.BOTH);
                        mAdapter.clear();
                        page = 1;
                        loadComment();
                    }

                    @Override
                    public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                        loadComment();
                    }
                });
                mList.showHeader();
            } else {
                finish();
            }
        } else {
            finish();
        }
    }

    private void loadComment() {
        // Requests page number page with 10 items per page. themeId is sent as a string, and "1"
        // is passed as a fixed argument.
        CommentListResultBean.loadComment(getActivity(), themeId + "", moduleId, "1", page, 10, new IObjectHttpResult<CommentListResultBean>() {
            @Override
            public void success(CommentListResultBean object) {
                // Called before the null check, so the refresh indicator stops even when the
                // response body is null.
                mList.onRefreshComplete();
                if (object == null) {
                    LogUtil.d(TAG, "PoemListResultBean is null");
                    return;
                }
                comment_num.setText(String.format("%s的评论", title));
                count = object.getNumberOfElements();
                mAdapter.addAll(object.getComments());
                mAdapter.notifyDataSetChanged();
                // Example: with 3 total pages, loading pages 1 and 2 moves page to 2 and then 3.
                // Loading page 3 meets totalPages <= page, switches to pull-down only and leaves
                // page at 3.
                if (object.getTotalPages() <= page) {
                    mList.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                } else {
                    page++;
                }
            }

            @Override
            public void error() {
                mList.onRefreshComplete();
            }
        });
    }

    @Event(value = {R.id.btnLeft, R.id.btnAction}, type = View.OnClickListener.class)
    private void ClickEvent(View v) {
        switch (v.getId()) {
            case R.id.btnLeft:
                finish();
                break;
            case R.id.btnAction:
                comment();
                break;
        }
    }

    private void comment() {
        String content = input.getText().toString().trim();
        if (TextUtils.isEmpty(content)) {
            ToastUtil.show(getActivity(), "评论不能为空");
        } else {
            // The author id is the USER_ID stored in preferences, or -1 when it is missing. The
            // current time in milliseconds is sent as a string.
            CommentBean.add(getActivity(), PrefUtil.getInstance().getInt(getActivity(), Const.USER_ID, -1) + "", moduleId, content, themeId + "", String.valueOf(System.currentTimeMillis()), new IHttpResult() {
                @Override
                public void success() {
                    ToastUtil.show(getActivity(), "评论成功");
                    input.setText("");
                    mList.showHeader();
                    // The module id picks the event name. Modules "3" and "5" also carry themeId,
                    // and any other id posts no event.
                    if(moduleId.equals("4")){
                        EventBus.getDefault().post(new EventAction("sgyy_refresh",count));
                    } else if(moduleId.equals("2")) {
                        EventBus.getDefault().post(new EventAction("dongtai_refresh",count));
                    } else if (moduleId.equals("5")){
                        EventBus.getDefault().post(new EventAction("key_langsong_refresh",count,themeId));
                    } else if (moduleId.equals("3")){
                        EventBus.getDefault().post(new EventAction("key_ycsg_refresh",count,themeId));
                    }
                }

                @Override
                public void error() {

                }
            });
        }
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

}
