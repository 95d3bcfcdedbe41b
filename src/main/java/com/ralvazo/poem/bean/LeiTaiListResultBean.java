/*
 * Fetches one page of activities from the server and maps the reply into this bean, whose list and
 * page count the caller then reads through the getters. loadLeitaiList posts its filters and
 * paging as form fields, and xUtils hands the reply text to the callback. The callback reads the
 * envelope code first and maps the whole reply only when that code is not 0. A code-0 reply, a
 * network error or an exception thrown while handling the reply each end in httpResult.error().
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
 * One page of super activities (擂台).
 */
public class LeiTaiListResultBean extends BaseBean {
    private List<LeiTaiBean> leitais;
    private int totalPages;

    public List<LeiTaiBean> getLeitais() {
        return leitais;
    }

    public int getTotalPages() {
        return totalPages;
    }

    /**
     * Paged activities, filtered by publisher (userId), name text, activityType and status ("" for
     * any). No dialog. Code 0 toasts the server message and calls error(); otherwise "result" is
     * parsed (null on a mapping failure).
     */
    public static void loadLeitaiList(final BaseActivity context, String userId, String name, String activityType, String status, int page, int rows,
            final IObjectHttpResult<LeiTaiListResultBean> httpResult) {
        RequestParams params = new RequestParams(URL.LeiTaiList);
        params.setMethod(HttpMethod.POST);
        params.addBodyParameter("userId", userId);
        params.addBodyParameter("name", name);
        params.addBodyParameter("activityType", activityType);
        params.addBodyParameter("status", status);
        // Numbers are sent as text: page 2 with rows 10 goes out as the body fields "2" and "10".
        params.addBodyParameter("page", "" + page);
        params.addBodyParameter("rows", "" + rows);
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                try {
                    HttpBean httpBean = HttpBean.parse(result);
                    // Code 0 is the server's failure signal, so its message is shown to the user
                    // and nothing is mapped.
                    if (httpBean.getCode() == 0) {
                        ToastUtil.show(context, httpBean.getMessage());
                        httpResult.error();
                    } else {
                        // The whole reply text, not only its code, goes to parseObject, which
                        // builds a new LeiTaiListResultBean from it.
                        httpResult.success(parseObject(result, LeiTaiListResultBean.class));
                    }
                } catch (Exception e) {
                    LogUtil.d(e, e.getMessage());
                    httpResult.error();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                LogUtil.d(ex, ex.getMessage());
                httpResult.error();
            }

            // A cancelled request calls neither success() nor error(), so the caller is not told
            // on this path.
            @Override
            public void onCancelled(CancelledException cex) {
            }

            @Override
            public void onFinished() {
            }
        });
    }
}
