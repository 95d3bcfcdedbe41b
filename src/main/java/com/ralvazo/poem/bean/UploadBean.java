/*
 * Maps the upload endpoint's JSON reply (code, message and a result string) and sends files to
 * that endpoint as multipart POSTs. Three entry points build the request from a list of image
 * paths, from a single image path, or from an mp4 or mp3 file under a fixed directory. All three
 * drive a ProgressWheel through the same sequence: text set before posting, hidden and reset while
 * waiting, shown on start, advanced on each progress event, and hidden again on success, error,
 * cancel and finish. Each reply goes through parse; code 0 toasts the message and calls error, and
 * any other code passes result to success.
 */
package com.ralvazo.poem.bean;

import android.view.View;

import com.ralvazo.poem.URL;
import com.ralvazo.poem.base.BaseActivity;
import com.ralvazo.poem.upload.UploadCallback;
import com.ralvazo.poem.utils.GsonUtil;
import com.ralvazo.poem.utils.ToastUtil;
import com.ralvazo.poem.widget.ProgressWheel;

import java.io.File;
import java.text.NumberFormat;
import java.util.List;

import org.xutils.common.Callback;
import org.xutils.http.HttpMethod;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class UploadBean {
    /**
     * Filled from the reply and handed to success; its content is whatever string the server
     * returns.
     */
    private String result;
    private int code;
    private String message;

    /**
     * These two values are the only type strings UploadFile maps to a content type and file
     * suffix.
     */
    public static final String MP4 = "mp4";
    public static final String MP3 = "mp3";

    public String getResult() {
        return result;
    }

    public void setResult(String result) {
        this.result = result;
    }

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

    /**
     * Delegates to GsonUtil to map the JSON reply onto these fields; any exception it raises is
     * caught in each onSuccess, which toasts it and calls error.
     */
    public static UploadBean parse(String response) {
        return GsonUtil.changeGsonToBean(response, UploadBean.class);
    }

    /**
     * Every path becomes its own part under the same field name "file", each sent as image/jpeg
     * with a part name built from the current time in milliseconds.
     */
    public static void UploadPhoto(final BaseActivity context, List<String> data, final String uuid, final ProgressWheel pw, final IObjectHttpResult<String> httpResult) {
        String url = URL.UploadFile;
        RequestParams params = new RequestParams(url);
        params.setMethod(HttpMethod.POST);
        params.setMultipart(true);
        for (String path : data) {
            String filePath = path;
            if (filePath.startsWith("file:///")) {
                filePath = filePath.replace("file:///", "/");
            }
            try {
                // If building a part throws, the stack trace is printed and the loop moves on, so
                // the request is still posted without that file.
                params.addBodyParameter("file", new File(filePath), "image/jpeg", System.currentTimeMillis() + ".jpg");
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        // Set before posting; onWaiting then replaces it with "0%".
        pw.setText("正在上传");
        x.http().post(params, new UploadCallback() {
            @Override
            public void onWaiting() {
                // While queued, the wheel is hidden and reset to zero so stale progress from an
                // earlier upload is not shown.
                pw.setVisibility(View.GONE);
                pw.setProgress(0);
                pw.setText("0%");
            }

            @Override
            public void onStarted() {
                pw.setVisibility(View.VISIBLE);
            }


            @Override
            public void onLoading(long total, long current, boolean isDownloading) {
                // The superclass runs first, before the wheel is updated.
                super.onLoading(total, current, isDownloading);
                // The fraction sent so far, e.g. current 512 of total 1024 gives 0.5.
                double percent = (double) current / total;
                NumberFormat nf = NumberFormat.getPercentInstance();
                nf.setMinimumFractionDigits(0);
                // The wheel is scaled to 360 for a full circle, matching the 360 set on success;
                // 0.5 gives ceil(180.0) = 180, and one third gives about 119.99, rounded up to
                // 120.
                pw.setProgress((int) Math.ceil(360 * percent));
                // The percent format multiplies by 100 and appends the percent sign, so 0.5 shows
                // as "50%".
                pw.setText(nf.format(percent));
            }

            @Override
            public void onSuccess(String result) {
                // Forces a full wheel and "100%" even when the last progress event fell short,
                // then hides it before handling the reply.
                pw.setProgress(360);
                pw.setText("100%");
                pw.setVisibility(View.GONE);
                try {
                    UploadBean httpBean = UploadBean.parse(result);
                    // Code 0 toasts the server message and calls error; any other code hands the
                    // result string to success.
                    if (httpBean.getCode() == 0) {
                        ToastUtil.show(context, httpBean.getMessage());
                        httpResult.error();
                    } else {
                        httpResult.success(httpBean.getResult());
                    }
                } catch (Exception e) {
                    // A parse failure is shown to the user as its exception message before error
                    // is called.
                    ToastUtil.show(context, e.getMessage());
                    httpResult.error();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                pw.setVisibility(View.GONE);
                // Network failures show the exception message and then call error.
                ToastUtil.show(context, ex.getMessage());
                httpResult.error();
            }

            @Override
            public void onCancelled(CancelledException cex) {
                pw.setVisibility(View.GONE);
            }

            @Override
            public void onFinished() {
                // Hides the wheel again whatever the outcome.
                pw.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Takes one path and uses it as given, with no file-URI stripping, so it must already be a
     * filesystem path.
     */
    public static void UploadPhoto(final BaseActivity context, String data, final String uuid, final ProgressWheel pw, final IObjectHttpResult<String> httpResult) {
        String url = URL.UploadFile;
        RequestParams params = new RequestParams(url);
        params.setMethod(HttpMethod.POST);
        params.setMultipart(true);
        try {
            // As in the list overload, a failure here is printed and the request is still posted
            // without a file part.
            params.addBodyParameter("file", new File(data), "image/jpeg", System.currentTimeMillis() + ".jpg");
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        pw.setText("正在上传");
        x.http().post(params, new UploadCallback() {
            @Override
            public void onWaiting() {
                pw.setVisibility(View.GONE);
                pw.setProgress(0);
                pw.setText("0%");
            }

            @Override
            public void onStarted() {
                pw.setVisibility(View.VISIBLE);
            }


            @Override
            public void onLoading(long total, long current, boolean isDownloading) {
                super.onLoading(total, current, isDownloading);
                double percent = (double) current / total;
                NumberFormat nf = NumberFormat.getPercentInstance();
                nf.setMinimumFractionDigits(0);
                // Same mapping as the list overload: the fraction sent times 360, rounded up.
                pw.setProgress((int) Math.ceil(360 * percent));
                pw.setText(nf.format(percent));
            }

            @Override
            public void onSuccess(String result) {
                pw.setProgress(360);
                pw.setText("100%");
                pw.setVisibility(View.GONE);
                try {
                    UploadBean httpBean = UploadBean.parse(result);
                    if (httpBean.getCode() == 0) {
                        ToastUtil.show(context, httpBean.getMessage());
                        httpResult.error();
                    } else {
                        // On a non-zero code the caller receives the server's result string.
                        httpResult.success(httpBean.getResult());
                    }
                } catch (Exception e) {
                    ToastUtil.show(context, e.getMessage());
                    httpResult.error();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                pw.setVisibility(View.GONE);
                ToastUtil.show(context, ex.getMessage());
                httpResult.error();
            }

            @Override
            public void onCancelled(CancelledException cex) {
                pw.setVisibility(View.GONE);
            }

            @Override
            public void onFinished() {
                pw.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Sends one file taken from a fixed directory, with content type and suffix chosen by type.
     */
    public static void UploadFile(final BaseActivity context, String data, final String uuid, final String type, final ProgressWheel pw, final IObjectHttpResult<String> httpResult) {
        String url = URL.UploadFile;
        RequestParams params = new RequestParams(url);
        params.setMethod(HttpMethod.POST);
        params.setMultipart(true);
        // data is joined onto that directory as it stands, e.g. "a.mp3" gives
        // "sdcard/ShiYuan/a.mp3".
        String filePath = "sdcard/ShiYuan/" + data;
        String contentType = "";
        String suffix = "";
        // Only MP4 and MP3 are matched; any other type leaves both strings empty, so the part has
        // an empty content type and a name made of the timestamp digits alone.
        if (type.equals(MP4)) {
            contentType = "video/mpeg4";
            suffix = ".mp4";
        } else if (type.equals(MP3)) {
            contentType = "audio/mp3";
            suffix = ".mp3";
        }
        try {
            // The part name is the current time in milliseconds plus the chosen suffix, e.g. a
            // time ending in 789 with MP3 gives a name ending "789.mp3".
            params.addBodyParameter("file", new File(filePath), contentType, System.currentTimeMillis() + suffix);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        pw.setText("正在上传");
        x.http().post(params, new UploadCallback() {
            @Override
            public void onWaiting() {
                pw.setVisibility(View.GONE);
                pw.setProgress(0);
                pw.setText("0%");
            }

            @Override
            public void onStarted() {
                pw.setVisibility(View.VISIBLE);
            }


            @Override
            public void onLoading(long total, long current, boolean isDownloading) {
                super.onLoading(total, current, isDownloading);
                double percent = (double) current / total;
                NumberFormat nf = NumberFormat.getPercentInstance();
                nf.setMinimumFractionDigits(0);
                pw.setProgress((int) Math.ceil(360 * percent));
                pw.setText(nf.format(percent));
            }

            @Override
            public void onSuccess(String result) {
                pw.setProgress(360);
                pw.setText("100%");
                pw.setVisibility(View.GONE);
                try {
                    UploadBean httpBean = UploadBean.parse(result);
                    // Same code rule as the photo uploads: 0 means failure and any other code
                    // means success.
                    if (httpBean.getCode() == 0) {
                        ToastUtil.show(context, httpBean.getMessage());
                        httpResult.error();
                    } else {
                        httpResult.success(httpBean.getResult());
                    }
                } catch (Exception e) {
                    ToastUtil.show(context, e.getMessage());
                    httpResult.error();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                pw.setVisibility(View.GONE);
                ToastUtil.show(context, ex.getMessage());
                httpResult.error();
            }

            @Override
            public void onCancelled(CancelledException cex) {
                pw.setVisibility(View.GONE);
            }

            @Override
            public void onFinished() {
                pw.setVisibility(View.GONE);
            }
        });
    }
}
