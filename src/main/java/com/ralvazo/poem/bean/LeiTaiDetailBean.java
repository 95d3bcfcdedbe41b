/*
 * Has no fields of its own and only loads one activity by id, posting the id to the detail
 * endpoint while the loading dialog is shown. A reply, a network error and a cancellation each
 * close the dialog. Code 0 toasts the message and calls error; otherwise the reply text is parsed
 * as a LeiTaiBean and given to success.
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
 * 擂台详情: loads one activity with its participants, pictures and type.
 */
public class LeiTaiDetailBean extends BaseBean {

    /**
     * Loads the activity under the loading dialog. Code 0 toasts the server message and calls
     * error(); otherwise "result" is parsed as a LeiTaiBean.
     */
    public static void getLeiTaiDetail(final BaseActivity context, String id, final IObjectHttpResult<LeiTaiBean> httpResult) {
        // BaseActivity makes this dialog non-cancelable, so it stays up until onSuccess, onError
        // or onCancelled dismisses it.
        context.showProgress(R.string.toast_loading);
        RequestParams params = new RequestParams(URL.LeiTaiDetail);
        params.setMethod(HttpMethod.POST);
        // The id is passed through as text, and the method does not check it.
        params.addBodyParameter("id", id);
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
                        // The reply is parsed as LeiTaiBean, not as this class, which holds only
                        // the loader.
                        httpResult.success(parseObject(result, LeiTaiBean.class));
                    }
                } catch (Exception e) {
                    // Exceptions from either parse, or from the success callback, end in error().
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

            @Override
            public void onCancelled(CancelledException cex) {
                // Only the dialog is closed here; the caller gets no callback for a cancelled
                // load.
                context.dismissProgress();
            }

            @Override
            public void onFinished() {
            }
        });
    }
}
