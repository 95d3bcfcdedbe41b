/*
 * Holds one page of performance results and fetches it. loadYiYanList posts the filters and page
 * numbers to URL.YiYanList through xUtils, then answers through the caller's IObjectHttpResult.
 * The reply is read twice: first as a HttpBean to check its code, then whole as a
 * YiYanListResultBean through parseObject.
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
 * One page of performances (诗歌艺演).
 */
public class YiYanListResultBean extends BaseBean {
    /**
     * Nothing in this class sets these two fields; parseObject fills them from the reply.
     */
    private List<YiYan> yiYen;
    private int totalPages;

    public List<YiYan> getYiYen() {
        return yiYen;
    }

    public int getTotalPages() {
        return totalPages;
    }

    /**
     * Paged performances, filtered by performer (userId, "" for all) and title or author text. No
     * dialog. Code 0 toasts the server message and calls error(); otherwise "result" is parsed
     * (null on a mapping failure).
     */
    public static void loadYiYanList(final BaseActivity context, String userId, String title, String author, int page, int rows,
            final IObjectHttpResult<YiYanListResultBean> httpResult) {
        RequestParams params = new RequestParams(URL.YiYanList);
        params.setMethod(HttpMethod.POST);
        params.addBodyParameter("userId", userId);
        params.addBodyParameter("title", title);
        params.addBodyParameter("author", author);
        // The page and rows values are sent as decimal strings, so page 2 with rows 10 goes out as
        // "2" and "10".
        params.addBodyParameter("page", "" + page);
        params.addBodyParameter("rows", "" + rows);
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                try {
                    HttpBean httpBean = HttpBean.parse(result);
                    // Only code 0 counts as failure. Any other code is taken as success, and the
                    // whole reply is parsed.
                    if (httpBean.getCode() == 0) {
                        ToastUtil.show(context, httpBean.getMessage());
                        httpResult.error();
                    } else {
                        httpResult.success(parseObject(result, YiYanListResultBean.class));
                    }
                } catch (Exception e) {
                    LogUtil.d(e, e.getMessage());
                    httpResult.error();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // This path covers network and server failures; the caller gets error() and sees
                // no message.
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
