/*
 * Fetches one page of original poems and maps the reply into this bean, whose poem list and page
 * count the caller then reads. loadPoemList posts six text filters and two paging numbers as form
 * fields and shows no progress dialog. The callback checks the envelope code before mapping the
 * whole reply into a new PoemListResultBean. A code-0 reply, a network error or an exception while
 * handling the reply each end in error().
 */
package com.ralvazo.poem.bean;

import com.ralvazo.poem.URL;
import com.ralvazo.poem.base.BaseActivity;
import com.ralvazo.poem.base.BaseBean;
import com.ralvazo.poem.utils.LogUtil;
import com.ralvazo.poem.utils.ToastUtil;

import java.util.List;

import org.xutils.common.Callback;
import org.xutils.http.HttpMethod;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * One page of original poems (原创诗歌).
 */
public class PoemListResultBean extends BaseBean {
    private List<PoemBean> poems;
    private int totalPages;

    public List<PoemBean> getPoems() {
        return poems;
    }

    public int getTotalPages() {
        return totalPages;
    }

    /**
     * Paged poems, filtered by type, author (userId), audit status, and title, author or keyword
     * text. No dialog. Code 0 toasts the server message and calls error(); otherwise "result" is
     * parsed (null on a mapping failure).
     */
    public static void loadPoemList(final BaseActivity context, String type, String userId, String auditStatus, String title, String author, String keyword, int page, int rows,
            final IObjectHttpResult<PoemListResultBean> httpResult) {
        RequestParams params = new RequestParams(URL.PoemList);
        params.setMethod(HttpMethod.POST);
        // Every filter is posted as given; this method drops none of them, so an empty string goes
        // out as an empty field.
        params.addBodyParameter("type", type);
        params.addBodyParameter("userId", userId);
        params.addBodyParameter("auditStatus", auditStatus);
        params.addBodyParameter("title", title);
        params.addBodyParameter("author", author);
        params.addBodyParameter("keyword", keyword);
        // Paging numbers are turned into text: page 1 with rows 15 is posted as "1" and "15".
        params.addBodyParameter("page", "" + page);
        params.addBodyParameter("rows", "" + rows);
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                try {
                    HttpBean httpBean = HttpBean.parse(result);
                    // Code 0 is the server's refusal: its message is toasted and nothing is
                    // mapped.
                    if (httpBean.getCode() == 0) {
                        ToastUtil.show(context, httpBean.getMessage());
                        httpResult.error();
                    } else {
                        // The full reply text is mapped, so the list and totalPages come from one
                        // parse.
                        httpResult.success(parseObject(result, PoemListResultBean.class));
                    }
                } catch (Exception e) {
                    // This catches parse errors and also anything thrown by the caller's success
                    // handler, so error() can follow a success() that threw.
                    LogUtil.d(e, e.getMessage());
                    httpResult.error();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                LogUtil.d(ex, ex.getMessage());
                httpResult.error();
            }

            // Cancellation calls neither success() nor error() on httpResult.
            @Override
            public void onCancelled(CancelledException cex) {
            }

            @Override
            public void onFinished() {
            }
        });
    }
}
