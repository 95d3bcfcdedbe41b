/*
 * Models one entry in a user's score history (owning user, amount, time, category and note) and
 * fetches the full list for a user. getScore shows a progress dialog, posts the user id and
 * dismisses the dialog when a reply arrives, before decoding it. Code 0 toasts the server message
 * and calls error(). Any other code parses the whole reply as a ScoreBean array and passes the
 * result to success(). A parse exception also ends in error().
 */
package com.ralvazo.poem.bean;

import com.ralvazo.poem.R;
import com.ralvazo.poem.URL;
import com.ralvazo.poem.base.BaseActivity;
import com.ralvazo.poem.base.BaseBean;
import com.ralvazo.poem.utils.LogUtil;
import com.ralvazo.poem.utils.ToastUtil;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * 积分明细
 */
public class ScoreBean extends BaseBean {
    private int id;
    /**
     * Holds a full UserBean object, not a number.
     */
    private UserBean userId;
    /**
     * A double, so fractional amounts in the reply are kept.
     */
    private double integralCount;
    private String time;
    private IntegralType integralType;
    private String memo;

    public String getMemo() {
        return memo;
    }

    public void setMemo(String memo) {
        this.memo = memo;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public UserBean getUserId() {
        return userId;
    }

    public void setUserId(UserBean userId) {
        this.userId = userId;
    }

    public double getIntegralCount() {
        return integralCount;
    }

    public void setIntegralCount(double integralCount) {
        this.integralCount = integralCount;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public IntegralType getIntegralType() {
        return integralType;
    }

    public void setIntegralType(IntegralType integralType) {
        this.integralType = integralType;
    }

    public static void getScore(final BaseActivity context, String userId, final IListHttpResult<ScoreBean> httpResult) {
        context.showProgress(R.string.toast_doing);
        String url = URL.getMyScore;
        RequestParams params = new RequestParams(url);
        params.addBodyParameter("userId", userId);
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                context.dismissProgress();
                try {
                    HttpBean httpBean = HttpBean.parse(result);
                    if (httpBean.getCode() == 0) {
                        ToastUtil.show(context, httpBean.getMessage());
                        httpResult.error();
                    } else {
                        // The array class tells parseArray which element type to build from the
                        // reply.
                        httpResult.success(parseArray(result, ScoreBean[].class));
                    }
                } catch (Exception e) {
                    httpResult.error();
                    LogUtil.d(e, e.getMessage());
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // Transport failures are logged and reported through error(), without a toast.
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
