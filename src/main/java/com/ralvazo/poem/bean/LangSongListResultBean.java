/*
 * Models one page of recitations with the total page count, and loads it by posting reciter,
 * lyric, title and author filters with a page and a row count. No dialog is shown, so the caller
 * keeps its own loading state. The reply is checked as the envelope first: code 0 toasts the
 * server's message and calls error. Otherwise the same text is parsed into this class for success.
 * A network error or any parse exception logs and calls error, and cancellation calls neither.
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
 * One page of recitations (朗诵作品).
 */
public class LangSongListResultBean extends BaseBean {
    private List<LangSongBean> langsongs;
    private int totalPages;

    public List<LangSongBean> getLangsongs() {
        return langsongs;
    }

    public int getTotalPages() {
        return totalPages;
    }

    /**
     * Paged recitations, filtered by reciter (userId, "" for all), lyricId, and title or author
     * text. No dialog. Code 0 toasts the server message and calls error(); otherwise "result" is
     * parsed (null on a mapping failure).
     */
    public static void loadLangSongList(final BaseActivity context, String userId, String lyricId, String title, String author, int page, int rows,
            final IObjectHttpResult<LangSongListResultBean> httpResult) {
        RequestParams params = new RequestParams(URL.LangSongList);
        params.setMethod(HttpMethod.POST);
        // Every filter is sent as given, so a caller passes all four even when it filters by only
        // one.
        params.addBodyParameter("userId", userId);
        params.addBodyParameter("lyricId", lyricId);
        params.addBodyParameter("title", title);
        params.addBodyParameter("author", author);
        params.addBodyParameter("page", "" + page);
        // page and rows go out as decimal text; page 3 with rows 15 becomes 3 and 15.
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
                        // The whole reply text is parsed again into this class rather than reusing
                        // the envelope.
                        httpResult.success(parseObject(result, LangSongListResultBean.class));
                    }
                } catch (Exception e) {
                    // Exceptions from either parse, or thrown by success(), end here in error().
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
