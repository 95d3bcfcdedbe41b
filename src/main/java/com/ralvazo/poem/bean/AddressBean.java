/*
 * Holds one region's id and name, and fetches the regions below a parent by posting level and
 * parentId to the address endpoint. The reply is first read as the {code, message} envelope. Code
 * 0 shows the message and reports error. Any other code parses the same text as an AddressBean
 * array and passes it to success. Parse exceptions and network errors log and report error, and a
 * cancelled request reports nothing.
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
 * A region: a province, a city or a county.
 */
public class AddressBean extends BaseBean {
    private int id;
    private String name;

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    /**
     * The regions of a level ("PROVINCE", "CITY", "COUNTY") under parentId (0 for provinces).
     * Code 0 toasts and calls error().
     */
    public static void getData(final BaseActivity context, String level, int parentId, final IListHttpResult<AddressBean> httpResult) {
        RequestParams params = new RequestParams(URL.GetAddress);
        params.setMethod(HttpMethod.POST);
        params.addBodyParameter("level", level);
        // Body parameters are text, so the int is appended to a string; parentId 12 is sent as 12.
        params.addBodyParameter("parentId", "" + parentId);
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                try {
                    HttpBean httpBean = HttpBean.parse(result);
                    if (httpBean.getCode() == 0) {
                        ToastUtil.show(context, httpBean.getMessage());
                        httpResult.error();
                    } else {
                        httpResult.success(parseArray(result, AddressBean[].class));
                    }
                } catch (Exception e) {
                    // Exceptions from reading the envelope, from the array parse and from
                    // httpResult.success itself all end here in error().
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
