package com.ralvazo.poem.download;

import android.view.View;

import com.ralvazo.poem.bean.KeDuBean;

import org.xutils.common.Callback;
import org.xutils.x;

import java.io.File;

/**
 * A row that shows a download: injects the subclass's @ViewInject views and @Event handlers from
 * the row's view, and is told by DownloadManager how the download it shows goes.
 */
public abstract class DownloadViewHolder {
    protected DownloadInfo downloadInfo;
    protected KeDuBean bean;

    public DownloadViewHolder(View view, DownloadInfo downloadInfo, KeDuBean bean) {
        this.downloadInfo = downloadInfo;
        this.bean = bean;
        x.view().inject(this, view);
    }

    public KeDuBean getKeDuBean() {
        return bean;
    }

    /** Points the row at another download record (null for none) and work. */
    public void update(DownloadInfo downloadInfo, KeDuBean bean) {
        this.downloadInfo = downloadInfo;
        this.bean = bean;
    }

    public abstract void onWaiting();

    public abstract void onStarted();

    public abstract void onLoading(long total, long current);

    public abstract void onSuccess(File result);

    public abstract void onError(Throwable ex, boolean isOnCallback);

    public abstract void onCancelled(Callback.CancelledException cex);
}
