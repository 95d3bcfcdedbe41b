/*
 * Models one page of an item's comments with its paging totals, and loads it by posting theme,
 * module, audit status, page and row count to the comment list endpoint. No dialog is shown, so
 * callers handle their own loading state. The reply text is read twice: first as the envelope to
 * check the code, then, unless the code is 0, as this class for the caller's success callback.
 * Network errors and any parse exception log and call error, and a cancelled request calls
 * nothing.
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
 * One page of the comments on an item; totalElements and numberOfElements count all its comments.
 */
public class CommentListResultBean extends BaseBean {
    private List<CommentBean> comments;
    private int totalElements;
    private int numberOfElements;
    /**
     * Page count as sent by the server; callers can compare it with the page they asked for to
     * stop loading more.
     */
    private int totalPages;

    public List<CommentBean> getComments() {
        return comments;
    }

    public int getTotalElements() {
        return totalElements;
    }

    public int getNumberOfElements() {
        return numberOfElements;
    }

    public int getTotalPages() {
        return totalPages;
    }

    /**
     * Paged comments of themeId in moduleId with that audit status, no dialog. Code 0 toasts and
     * calls error(); otherwise "result" is parsed (null on a mapping failure).
     */
    public static void loadComment(final BaseActivity context, String themeId, String moduleId, String auditStatus,
                                   int page, int rows, final IObjectHttpResult<CommentListResultBean> httpResult) {
        RequestParams params = new RequestParams(URL.CommentList);
        params.setMethod(HttpMethod.POST);
        params.addBodyParameter("themeId", themeId);
        params.addBodyParameter("moduleId", moduleId);
        params.addBodyParameter("auditStatus", auditStatus);
        // page and rows go out as decimal text; page 2 with rows 20 becomes 2 and 20.
        params.addBodyParameter("page", "" + page);
        params.addBodyParameter("rows", "" + rows);
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                try {
                    HttpBean httpBean = HttpBean.parse(result);
                    // Code 0 is the server's refusal, and its message is toasted before error() so
                    // the user sees the reason.
                    if (httpBean.getCode() == 0) {
                        ToastUtil.show(context, httpBean.getMessage());
                        httpResult.error();
                    } else {
                        // The full reply text is handed to the object parser, not the envelope
                        // already parsed.
                        httpResult.success(parseObject(result, CommentListResultBean.class));
                    }
                } catch (Exception e) {
                    // Exceptions from either parse, or thrown by success() itself, end here in
                    // error().
                    LogUtil.d(e, e.getMessage());
                    httpResult.error();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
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
