/*
 * Sends one praise action by a user for a theme within a module as an xUtils POST, showing a
 * progress dialog while it runs. The reply is decoded with HttpBean.parse. A non-zero code calls
 * httpResult.success(), code 0 only shows the server's message, and a parse exception or transport
 * failure is logged and reported through error().
 */
package com.ralvazo.poem.bean;

import com.ralvazo.poem.R;
import com.ralvazo.poem.URL;
import com.ralvazo.poem.base.BaseActivity;
import com.ralvazo.poem.utils.LogUtil;
import com.ralvazo.poem.utils.ToastUtil;

import org.xutils.common.Callback;
import org.xutils.http.HttpMethod;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class PraiseBean {
    /**
     * All ids and the time arrive as strings and are posted unchanged under the keys userId,
     * themeId, moduleId and time.
     */
    public static void praise(final BaseActivity context, String userId, String theme, String module, String time, final IHttpResult httpResult) {
        context.showProgress(R.string.toast_doing);
        String url = URL.Praise;
        RequestParams params = new RequestParams(url);
        params.setMethod(HttpMethod.POST);
        params.addBodyParameter("userId", userId);
        params.addBodyParameter("themeId", theme);
        params.addBodyParameter("moduleId", module);
        params.addBodyParameter("time", time);
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                context.dismissProgress();
                try {
                    HttpBean httpBean = HttpBean.parse(result);
                    if (httpBean.getCode() == 0) {
                        ToastUtil.show(context, httpBean.getMessage());
                    } else {
                        httpResult.success();
                    }
                } catch (Exception e) {
                    // A parse exception is logged and reported through error().
                    LogUtil.d(e, e.getMessage());
                    httpResult.error();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                context.dismissProgress();
                LogUtil.d(ex, ex.getMessage());
                httpResult.error();
            }

            // Cancellation calls neither callback.
            @Override
            public void onCancelled(Callback.CancelledException cex) {

            }

            @Override
            public void onFinished() {

            }
        });

    }
}
