/*
 * Fetches one page of poets and maps the reply into this bean, whose user list and page count the
 * caller then reads. getShiRen posts category, name searches, the hall filter, sorting and paging
 * as form fields with no progress dialog. The callback checks the envelope code before mapping the
 * whole reply into a new ShiRenBean. A code-0 reply, a network error or an exception while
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
 * One page of poets.
 */
public class ShiRenBean extends BaseBean {
    /**
     * Each poet comes back as a full UserBean, so the same getters serve list rows and profiles.
     */
    private List<UserBean> users;
    private int totalPages;

    public List<UserBean> getUsers() {
        return users;
    }

    public int getTotalPages() {
        return totalPages;
    }

    /**
     * Poets of a category (type "12", "22", "23"; "" for all); hpp "1" keeps those with a personal
     * hall; nickName and userName search the names; sortName ("regTime") with sortType ("DESC")
     * orders them. Code 0 toasts and calls error(); otherwise "result" is parsed (null on a
     * mapping failure).
     */
    public static void getShiRen(final BaseActivity context, String type, String userName, String hpp, String nickName,
                                 String sortName, int page, int rows, String sortType,
                                 final IObjectHttpResult<ShiRenBean> httpResult) {
        RequestParams params = new RequestParams(URL.GetShiRen);
        params.setMethod(HttpMethod.POST);
        // Every text filter is posted as given, empty strings included.
        params.addBodyParameter("type", type);
        params.addBodyParameter("userName", userName);
        params.addBodyParameter("hpp", hpp);
        params.addBodyParameter("nickName", nickName);
        params.addBodyParameter("sortName", sortName);
        // The int paging values become text: page 1 with rows 20 goes out as "1" and "20".
        params.addBodyParameter("page", "" + page);
        params.addBodyParameter("rows", "" + rows);
        params.addBodyParameter("sortType", sortType);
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
                        // The full reply text is mapped, so users and totalPages come from one
                        // parse.
                        httpResult.success(parseObject(result, ShiRenBean.class));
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
