/*
 * Downloads a file from a URL passed in the intent while a progress dialog is shown, then hands
 * the finished file to the installer. initView needs both the URL extra and a version extra; if
 * either is missing it closes at once. The version goes into the saved name poem_<version>.apk.
 * The xUtils callback updates the dialog as bytes arrive. onSuccess only sets the downloaded flag.
 * onFinished closes the screen and, only when that flag is set, installs the file and ends the
 * process.
 */
package com.ralvazo.poem.activity;

import android.app.ProgressDialog;

import com.ralvazo.poem.Const;
import com.ralvazo.poem.base.BaseActivity;
import com.ralvazo.poem.utils.AppUtil;
import com.ralvazo.poem.utils.FileUtil;
import com.ralvazo.poem.utils.ToastUtil;

import java.io.File;
import java.text.NumberFormat;

import org.xutils.common.Callback;
import org.xutils.common.task.PriorityExecutor;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * 通用下载
 */
public class CommDownloadActivity extends BaseActivity {
    private ProgressDialog pBar;
    private String fileName;
    private String url;
    /**
     * Full save path. downFile sets it, and onFinished reads it again to open the same file for
     * install.
     */
    String downloadFile="";
    /**
     * Set only in onSuccess. onFinished uses it to tell a completed download from one that ended
     * by error or cancel.
     */
    private boolean downloaded = false;

    @Override
    protected void initView() {
        super.initView();
        if (getIntent().hasExtra(Const.KEY) && getIntent().hasExtra(Const.KEY_VERSION)) {
            url = getIntent().getStringExtra(Const.KEY);
            String verCode = getIntent().getStringExtra(Const.KEY_VERSION);
            pBar = new ProgressDialog(this);
            pBar.setTitle("正在下载");
            pBar.setMessage("请稍候...");
            pBar.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            pBar.setCancelable(true);
            pBar.setCanceledOnTouchOutside(false);
            pBar.show();
            // For example, a version extra of "12" gives the name poem_12.apk.
            fileName = "poem_" + verCode + ".apk";
            downFile(url, fileName);
        } else {
            finish();
        }
    }

    private void downFile(String url, String fileName) {
        RequestParams params = new RequestParams(url);
        // 自定义保存路径
        downloadFile = FileUtil.getRealName(fileName);
        params.setSaveFilePath(downloadFile);
        params.setLoadingUpdateMaxTimeSpan(300);
        // 使用PriorityExecutor
        params.setExecutor(new PriorityExecutor(2, true));
        x.http().get(params, new Callback.ProgressCallback<File>() {
            @Override
            public void onCancelled(Callback.CancelledException cex) {
                pBar.hide();
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                pBar.hide();
                ToastUtil.show(getActivity(), "下载失败");
            }

            @Override
            public void onFinished() {
                pBar.dismiss();
                finish();
                // Without the flag, a failed or cancelled download would only close the dialog and
                // the screen.
                if (downloaded) {
                    AppUtil.installApk(CommDownloadActivity.this.getActivity(),new File(downloadFile));
                    // Ends the process right after handing the file to the installer, so the app
                    // does not keep running beside it.
                    System.exit(0);
                }
            }

            @Override
            public void onStarted() {

            }

            @Override
            public void onWaiting() {
                pBar.setProgress(0);
            }

            @Override
            public void onSuccess(File file) {
                downloaded = true;
                pBar.setMessage("100%");
                pBar.hide();
            }

            @Override
            public void onLoading(long total, long current, boolean isDownloading) {
                pBar.setMax((int) total);
                // Example: current 512000 of total 1024000 gives 0.5, which the percent format
                // shows as 50% with no fraction digits.
                double percent = (double) (current) / total;

                NumberFormat nf = NumberFormat.getPercentInstance();
                nf.setMinimumFractionDigits(0);
                // The dialog's max is the byte total, so the raw byte count is the progress value.
                pBar.setProgress((int) current);
                pBar.setMessage("当前下载进度：" + nf.format(percent));
            }
        });
    }

}
