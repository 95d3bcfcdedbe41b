/*
 * Describes an order record and asks the server to open a new order for the logged-in user.
 * getOrderId shows a progress dialog and reads the stored user id from preferences. It posts that
 * id with the order type and passes the new order id, read as text from the reply's result, to the
 * caller. Both the success callback and the error callback dismiss the dialog first, so it closes
 * whether the reply is good, is refused, or fails to parse.
 */
package com.ralvazo.poem.bean;

import com.ralvazo.poem.Const;
import com.ralvazo.poem.R;
import com.ralvazo.poem.URL;
import com.ralvazo.poem.base.BaseActivity;
import com.ralvazo.poem.base.BaseBean;
import com.ralvazo.poem.utils.LogUtil;
import com.ralvazo.poem.utils.PrefUtil;
import com.ralvazo.poem.utils.ToastUtil;

import org.xutils.common.Callback;
import org.xutils.http.HttpMethod;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * 订单: orderType 1 recharge, 2 payment (cash-out), other refund; status 1 done, 0 open, -1 failed.
 */
public class OrderBean extends BaseBean {
    private String orderId;
    private int orderType;
    private double price;
    private String time;
    private int status;

    public String getOrderId() {
        return orderId;
    }

    public int getOrderType() {
        return orderType;
    }

    public double getPrice() {
        return price;
    }

    public String getTime() {
        return time;
    }

    public int getStatus() {
        return status;
    }

    /**
     * Opens an order of that type for the stored user under the "doing" dialog and hands back its
     * order id. Code 0 toasts the server message and calls error().
     */
    public static void getOrderId(final BaseActivity context, int type, final IObjectHttpResult<String> httpResult) {
        context.showProgress(R.string.toast_doing);
        RequestParams params = new RequestParams(URL.GetOrderId);
        params.setMethod(HttpMethod.POST);
        // The user id comes from preferences, not from a parameter; when no id is stored, the
        // default -1 is posted as "-1".
        params.addBodyParameter("userId", "" + PrefUtil.getInstance().getInt(context, Const.USER_ID, -1));
        // The type is posted as text, so a recharge order with type 1 goes out as "1".
        params.addBodyParameter("orderType", "" + type);
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                // The dialog is dismissed before parsing, so it closes even when the reply cannot
                // be read.
                context.dismissProgress();
                try {
                    // The reply is read as an InfoBean, so one parse gives both the code and the
                    // result text.
                    InfoBean infoBean = InfoBean.parse(result);
                    if (infoBean.getCode() == 0) {
                        ToastUtil.show(context, infoBean.getMessage());
                        httpResult.error();
                    } else {
                        // The result text is handed on unchanged as the new order id.
                        httpResult.success(infoBean.getResult());
                    }
                } catch (Exception e) {
                    // A parse error, or an exception from the caller's success handler, is logged
                    // and becomes error().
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
            }

            @Override
            public void onFinished() {
            }
        });
    }
}
