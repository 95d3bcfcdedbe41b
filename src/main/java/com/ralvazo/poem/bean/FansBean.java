/*
 * Holds the code, message and result list of a focus response, and offers three static requests
 * that post a user id with fanstatus "1" through xUtils. Each request reports through a callback
 * interface: success with parsed data, or error on a zero code, a parse failure or a network
 * failure. The paged requests first parse the whole text as HttpBean to check the code, then pass
 * the same text to parseObject, which reads its result member into a record bean. The cancel and
 * finish handlers are empty.
 */
package com.ralvazo.poem.bean;

import com.ralvazo.poem.URL;
import com.ralvazo.poem.base.BaseActivity;
import com.ralvazo.poem.base.BaseBean;
import com.ralvazo.poem.utils.GsonUtil;
import com.ralvazo.poem.utils.LogUtil;
import com.ralvazo.poem.utils.ToastUtil;
import com.google.gson.annotations.SerializedName;

import java.util.List;

import org.xutils.common.Callback;
import org.xutils.http.HttpMethod;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class FansBean extends BaseBean {
    private int code ;
    private String message ;
    /**
     * Maps the response's "result" member onto this list, so the whole response text parses
     * straight into this class.
     */
    @SerializedName("result")
    private List<FocusBean> focuses ;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public List<FocusBean> getFocuses() {
        return focuses;
    }

    public void setFocuses(List<FocusBean> focuses) {
        this.focuses = focuses;
    }

    /**
     * Fetches every focus with no page or rows. If code is 0, parsing fails or the network fails,
     * error is called.
     */
    public static void getAllMyFocus(String userId, final IListHttpResult<FocusBean> httpResult) {
        // The same focus address serves the paged getMyFocus. This call differs only in sending no
        // page or rows.
        final String url = URL.getMyFocus;
        RequestParams params = new RequestParams(url);
        params.setMethod(HttpMethod.POST);
        params.addBodyParameter("userId", userId);
        params.addBodyParameter("fanstatus", "1");
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                try {
                    FansBean httpBean = GsonUtil.changeGsonToBean(result, FansBean.class);
                    // Zero means failure; any other code, negative ones included, counts as
                    // success. The list handed over is null if the response had no result member.
                    if (httpBean.getCode() != 0) {
                        httpResult.success(httpBean.getFocuses());
                    } else {
                        httpResult.error();
                    }
                } catch (Exception e) {
                    LogUtil.d(e, e.getMessage());
                    // A null bean from the parse helper also ends here, because calling getCode on
                    // it throws.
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

    /**
     * Fetches one page of focuses as a record bean, sending page and rows as decimal text. Unlike
     * getAllMyFocus, a zero code also shows the server message as a toast before error is called.
     */
    public static void getMyFocus(final BaseActivity context, String userId, int page, int rows, final IObjectHttpResult<FocusRecordBean>
            httpResult) {
        final String url = URL.getMyFocus;
        RequestParams params = new RequestParams(url);
        params.setMethod(HttpMethod.POST);
        params.addBodyParameter("userId", userId);
        params.addBodyParameter("fanstatus", "1");
        params.addBodyParameter("page", "" + page);
        params.addBodyParameter("rows", "" + rows);
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                try {
                    HttpBean httpBean = HttpBean.parse(result);
                    // The text is read twice: once into HttpBean for the code, then again for its
                    // result member.
                    if (httpBean.getCode() == 0) {
                        ToastUtil.show(context, httpBean.getMessage());
                        httpResult.error();
                    } else {
                        // parseObject returns null on failure instead of throwing, so success can
                        // receive null.
                        httpResult.success(FocusRecordBean.parseObject(result, FocusRecordBean.class));
                    }
                } catch (Exception e) {
                    LogUtil.d(e, e.getMessage());
                    httpResult.error();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // error runs before the log line, so an exception thrown from the callback skips
                // the logging.
                httpResult.error();
                LogUtil.d(ex, ex.getMessage());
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
     * Posts the same parameters as getMyFocus to the fans address. The response handling matches
     * getMyFocus line for line.
     */
    public static void getMyFans(final BaseActivity context, String userId, int page, int rows, final IObjectHttpResult<FocusRecordBean>
            httpResult) {
        final String url = URL.GetMyFans;
        RequestParams params = new RequestParams(url);
        params.setMethod(HttpMethod.POST);
        params.addBodyParameter("userId", userId);
        params.addBodyParameter("fanstatus", "1");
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
                        httpResult.success(FocusRecordBean.parseObject(result, FocusRecordBean.class));
                    }
                } catch (Exception e) {
                    LogUtil.d(e, e.getMessage());
                    httpResult.error();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                httpResult.error();
                LogUtil.d(ex, ex.getMessage());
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
