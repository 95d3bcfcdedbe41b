/*
 * Carries one comment's author, text and time, and posts a new comment with its user, module,
 * theme, content and time as form fields. add shows a progress dialog before sending and dismisses
 * it when a reply or a network error arrives. It then reads the envelope: code 0 toasts the
 * server's message and calls error, and any other code calls success with no data. A parse failure
 * or a network error also ends in error.
 */
package com.ralvazo.poem.bean;

import com.ralvazo.poem.R;
import com.ralvazo.poem.URL;
import com.ralvazo.poem.base.BaseActivity;
import com.ralvazo.poem.base.BaseBean;
import com.ralvazo.poem.utils.LogUtil;
import com.ralvazo.poem.utils.ToastUtil;

import org.xutils.common.Callback;
import org.xutils.http.HttpMethod;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * 评论: one comment on an item of a module (moduleId, themeId).
 */
public class CommentBean extends BaseBean {
    private UserBean userId;
    private String content;
    private String time;

    public UserBean getUserId() {
        return userId;
    }

    public String getContent() {
        return content;
    }

    public String getTime() {
        return time;
    }

    /**
     * Posts a comment under the "doing" dialog. Code 0 toasts the server message and calls
     * error(); any other code calls success().
     */
    public static void add(final BaseActivity context, String userId, String moduleId, String content, String themeId,
                           String time, final IHttpResult httpResult) {
        // BaseActivity makes this dialog non-cancelable, so it stays up until a callback below
        // dismisses it.
        context.showProgress(R.string.toast_doing);
        RequestParams params = new RequestParams(URL.AddComment);
        params.setMethod(HttpMethod.POST);
        params.addBodyParameter("userId", userId);
        params.addBodyParameter("moduleId", moduleId);
        params.addBodyParameter("content", content);
        params.addBodyParameter("themeId", themeId);
        params.addBodyParameter("time", time);
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                // The dialog is dismissed before parsing, so it closes even when the reply can't
                // be read.
                context.dismissProgress();
                try {
                    HttpBean httpBean = HttpBean.parse(result);
                    if (httpBean.getCode() == 0) {
                        ToastUtil.show(context, httpBean.getMessage());
                        httpResult.error();
                    } else {
                        httpResult.success();
                    }
                } catch (Exception e) {
                    // This catches failures in parsing the envelope and failures thrown by the
                    // success callback alike.
                    LogUtil.d(e, e.getMessage());
                    httpResult.error();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // On a network error the dialog is closed first, so the caller's error handler
                // runs with the screen unblocked.
                context.dismissProgress();
                LogUtil.d(ex, ex.getMessage());
                httpResult.error();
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
