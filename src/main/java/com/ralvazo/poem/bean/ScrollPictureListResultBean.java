/*
 * Fetches the banners of one screen and passes only their list to the caller. getScrollPictures
 * posts the screen type, user and paging as form fields with no progress dialog. The callback
 * checks the envelope code, maps the whole reply into this wrapper, and then unwraps it, so
 * callers never see the bean itself. A code-0 reply, a network error or an exception while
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
 * One page of banners.
 */
public class ScrollPictureListResultBean extends BaseBean {
    /**
     * This field exists for the mapper to fill; getScrollPictures hands its value to the caller.
     */
    private List<ScrollPictureBean> scrollPictures;

    public List<ScrollPictureBean> getScrollPictures() {
        return scrollPictures;
    }

    /**
     * The banners of a screen: type "1" activities, "3" poems, "4" performances, "5" recitations,
     * "7" the personal centre, "8"/"9"/"10" the poet categories. The page's list goes to success
     * (null on a mapping failure); code 0 toasts and calls error().
     */
    public static void getScrollPictures(final BaseActivity context, String type, String userId, String page, String rows,
                                         final IListHttpResult<ScrollPictureBean> httpResult) {
        RequestParams params = new RequestParams(URL.GetScrollPictures);
        params.setMethod(HttpMethod.POST);
        // Type and paging arrive as strings and are posted untouched, unlike the int paging of the
        // other list requests.
        params.addBodyParameter("type", type);
        params.addBodyParameter("userId", userId);
        params.addBodyParameter("page", page);
        params.addBodyParameter("rows", rows);
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                try {
                    HttpBean httpBean = HttpBean.parse(result);
                    if (httpBean.getCode() == 0) {
                        ToastUtil.show(context, httpBean.getMessage());
                        httpResult.error();
                    } else {
                        // The whole reply is mapped first and only its list is passed on, so the
                        // wrapper bean stays inside this method.
                        ScrollPictureListResultBean bean = parseObject(result, ScrollPictureListResultBean.class);
                        // A null bean from the mapper gives success(null) rather than error(), so
                        // a success call can carry a null list.
                        httpResult.success(bean == null ? null : bean.getScrollPictures());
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
