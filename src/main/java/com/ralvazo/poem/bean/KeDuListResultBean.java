/*
 * Models one page of readable works with the total page count, and loads it by posting a title
 * filter, a page and a row count to the readable-works endpoint. The reply is first checked as the
 * envelope: code 0 toasts the server's message and calls error. Any other code parses the same
 * text into this class and hands it to success. Network errors and any parse exception are logged
 * and call error, and a cancelled request calls neither.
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
 * One page of the readable works (可读作品).
 */
public class KeDuListResultBean extends BaseBean {
    private List<KeDuBean> content;
    private int totalPages;

    public List<KeDuBean> getContent() {
        return content;
    }

    public int getTotalPages() {
        return totalPages;
    }

    /**
     * Paged readable works whose title or author contains title ("" for all). No dialog. Code 0
     * toasts the server message and calls error(); otherwise "result" is parsed (null on a mapping
     * failure).
     */
    public static void loadKeduList(final BaseActivity context, String title, int page, int rows,
            final IObjectHttpResult<KeDuListResultBean> httpResult) {
        RequestParams params = new RequestParams(URL.KeDuList);
        params.setMethod(HttpMethod.POST);
        // The filter is sent as given; this method neither trims nor checks it.
        params.addBodyParameter("title", title);
        // page and rows go out as decimal text; page 1 with rows 10 becomes 1 and 10.
        params.addBodyParameter("page", "" + page);
        params.addBodyParameter("rows", "" + rows);
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                try {
                    HttpBean httpBean = HttpBean.parse(result);
                    if (httpBean.getCode() == 0) {
                        ToastUtil.show(context, httpBean.getMessage());
                        httpResult.error();
                    } else {
                        // The object parser gets the whole reply text again, not the envelope
                        // already read.
                        httpResult.success(parseObject(result, KeDuListResultBean.class));
                    }
                } catch (Exception e) {
                    // Exceptions from either parse, or from the success callback itself, end in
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
