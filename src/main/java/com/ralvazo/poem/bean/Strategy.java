/*
 * Carries an activity id, two counts, a charge, an id and a title, and offers two static calls to
 * the server built on the xUtils HTTP client. getStrategy posts an activityId form field, shows a
 * progress dialog while waiting, and hands the list parsed from the reply to the caller;
 * addStrategy posts a raw request body and reports only success or error. Both read the reply with
 * HttpBean first: a code of 0 shows the server message as a toast and calls error, and any other
 * code counts as success.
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

public class Strategy extends BaseBean {
    private int activityId;
    private int minCount;
    private int maxCount;
    private double charge;

    /**
     * Sets only the four values passed in; id and title keep their defaults of 0 and null until a
     * setter or parsing fills them.
     */
    public Strategy(int activityId, int minCount, int maxCount, double charge) {
        this.activityId = activityId;
        this.minCount = minCount;
        this.maxCount = maxCount;
        this.charge = charge;
    }

    public int getActivityId() {
        return activityId;
    }

    public void setActivityId(int activityId) {
        this.activityId = activityId;
    }

    public int getMinCount() {
        return minCount;
    }

    public void setMinCount(int minCount) {
        this.minCount = minCount;
    }

    public int getMaxCount() {
        return maxCount;
    }

    public void setMaxCount(int maxCount) {
        this.maxCount = maxCount;
    }

    public double getCharge() {
        return charge;
    }

    public void setCharge(double charge) {
        this.charge = charge;
    }

    /**
     * Declared apart from the constructor fields and not set by the constructor, so objects built
     * with it report id 0 and a null title.
     */
    private int id;
    private String title;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }


    /**
     * Each reply or network error ends in exactly one call to success or error on httpResult; a
     * cancelled request reaches neither, because onCancelled is empty.
     */
    public static void getStrategy(final BaseActivity context, final String activityId, final IListHttpResult<Strategy> httpResult) {
        // The dialog is shown before the request is queued and is dismissed first thing in both
        // onSuccess and onError, so it closes even when parsing fails.
        context.showProgress("正在加载报名情况……");
        String url = URL.getStrategy;
        RequestParams params = new RequestParams(url);
        params.setMethod(HttpMethod.POST);
        params.addBodyParameter("activityId", activityId);
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                context.dismissProgress();
                try {
                    HttpBean httpBean = HttpBean.parse(result);
                    // A code of 0 marks a failed request: the server message is toasted and error
                    // is called. Any other value, such as 1, falls through to list parsing.
                    if (httpBean.getCode() == 0) {
                        ToastUtil.show(context, httpBean.getMessage());
                        httpResult.error();
                    } else {
                        // The whole reply text, not a sub-field, goes to parseArray inherited from
                        // BaseBean, which turns it into the Strategy list passed on.
                        List<Strategy> strategies = Strategy.parseArray(result, Strategy[].class);
                        httpResult.success(strategies);
                    }
                } catch (Exception e) {
                    // A parse failure in either step is only logged, with no toast, before error
                    // is called.
                    LogUtil.d(e, e.getMessage());
                    httpResult.error();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                context.dismissProgress();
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

    /**
     * data is sent unchanged as the request body, not as form fields. Unlike getStrategy, no
     * progress dialog is shown, and success carries no payload.
     */
    public static void addStrategy(final BaseActivity context, final String data, final IHttpResult httpResult) {
        String url = URL.addStrategy;
        RequestParams params = new RequestParams(url);
        params.setMethod(HttpMethod.POST);
        params.setBodyContent(data);
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                try {
                    HttpBean httpBean = HttpBean.parse(result);
                    // Same code rule as getStrategy: 0 means the server refused, so the message is
                    // toasted and error is called.
                    if (httpBean.getCode() == 0) {
                        ToastUtil.show(context, httpBean.getMessage());
                        httpResult.error();
                    } else {
                        httpResult.success();
                    }
                } catch (Exception e) {
                    LogUtil.d(e, e.getMessage());
                    httpResult.error();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // Network failures call error without a toast.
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
