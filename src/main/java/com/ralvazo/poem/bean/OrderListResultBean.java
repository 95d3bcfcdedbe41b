/*
 * Fetches one page of a user's orders and maps the reply into this bean, whose content list and
 * page count the caller then reads. loadOrder posts userId, flag and paging as form fields and
 * shows no progress dialog. The callback checks the envelope code and then maps the whole reply
 * into a new OrderListResultBean. A code-0 reply, a network error or an exception while handling
 * the reply each end in error().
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
 * One page of a user's orders.
 */
public class OrderListResultBean extends BaseBean {
    private List<OrderBean> content;
    private int totalPages;

    public List<OrderBean> getContent() {
        return content;
    }

    public int getTotalPages() {
        return totalPages;
    }

    /**
     * Paged orders of userId, newest first; flag is sent as the caller gives it. No dialog. Code 0
     * toasts the server message and calls error(); otherwise "result" is parsed (null on a mapping
     * failure).
     */
    public static void loadOrder(final BaseActivity context, String userId, int flag, int page, int rows,
            final IObjectHttpResult<OrderListResultBean> httpResult) {
        RequestParams params = new RequestParams(URL.OrderList);
        params.setMethod(HttpMethod.POST);
        params.addBodyParameter("userId", userId);
        // flag is sent as text just as given: a flag of 1 is posted as "1", and this method places
        // no limit on its value.
        params.addBodyParameter("flag", "" + flag);
        params.addBodyParameter("page", "" + page);
        params.addBodyParameter("rows", "" + rows);
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                try {
                    HttpBean httpBean = HttpBean.parse(result);
                    // Code 0 means the server refused the request, so its message is toasted and
                    // nothing is mapped.
                    if (httpBean.getCode() == 0) {
                        ToastUtil.show(context, httpBean.getMessage());
                        httpResult.error();
                    } else {
                        // The full reply text is mapped, so the list and totalPages come from the
                        // same parse.
                        httpResult.success(parseObject(result, OrderListResultBean.class));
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
