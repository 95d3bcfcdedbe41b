package com.ralvazo.poem.download;

import android.text.TextUtils;

import com.ralvazo.poem.bean.KeDuBean;

import org.xutils.common.Callback;
import org.xutils.ex.DbException;
import org.xutils.http.RequestParams;
import org.xutils.x;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The app's downloads, one record per label, kept while the app runs. Each runs as an xUtils GET
 * into its save path; a stopped one starts again where it stopped when it auto-resumes. The row
 * that started a download is told of its progress while it still shows that record.
 */
public class DownloadManager {
    private static DownloadManager instance;
    private final List<DownloadInfo> infos = new ArrayList<>();
    private final Map<DownloadInfo, Task> running = new HashMap<>();

    public static synchronized DownloadManager getInstance() {
        if (instance == null) {
            instance = new DownloadManager();
        }
        return instance;
    }

    /** The record of that label, or null. */
    public DownloadInfo getDownloadInfo(String label) {
        for (DownloadInfo info : infos) {
            if (TextUtils.equals(info.label, label)) {
                return info;
            }
        }
        return null;
    }

    /** Starts (or starts again) the download of that label and points the holder at its record. */
    public void startDownload(String url, String label, String savePath, boolean autoResume, boolean autoRename,
                              DownloadViewHolder holder, KeDuBean bean) throws DbException {
        DownloadInfo info = getDownloadInfo(label);
        if (info == null) {
            info = new DownloadInfo();
            info.label = label;
            infos.add(info);
        } else {
            stop(info);
        }
        info.url = url;
        info.fileSavePath = savePath;
        info.autoResume = autoResume;
        info.autoRename = autoRename;
        info.state = DownloadState.WAITING;
        holder.update(info, bean);
        RequestParams params = new RequestParams(url);
        params.setSaveFilePath(savePath);
        params.setAutoResume(autoResume);
        params.setAutoRename(autoRename);
        params.setCancelFast(true);
        Task task = new Task(info, holder);
        running.put(info, task);
        task.cancelable = x.http().get(params, task);
    }

    /** Stops a waiting or running download; its record says STOPPED and its row is told at once. */
    public void stopDownload(DownloadInfo info) {
        Task task = stop(info);
        info.state = DownloadState.STOPPED;
        if (task != null && task.holder.downloadInfo == info) {
            task.holder.onCancelled(new Callback.CancelledException("stopped"));
        }
    }

    /** Stops the download of that label and forgets its record. */
    public void removeDownload(String label) throws DbException {
        DownloadInfo info = getDownloadInfo(label);
        if (info != null) {
            stop(info);
            infos.remove(info);
        }
    }

    private Task stop(DownloadInfo info) {
        Task task = running.remove(info);
        if (task != null && task.cancelable != null) {
            task.cancelable.cancel();
        }
        return task;
    }

    /** One run of a download: keeps its record up to date and tells the row; silent once stopped. */
    private class Task implements Callback.ProgressCallback<File> {
        final DownloadInfo info;
        final DownloadViewHolder holder;
        Callback.Cancelable cancelable;

        Task(DownloadInfo info, DownloadViewHolder holder) {
            this.info = info;
            this.holder = holder;
        }

        /** The row to tell, or null when it shows another record by now. */
        private DownloadViewHolder row() {
            return holder.downloadInfo == info ? holder : null;
        }

        /** False once this run was stopped or replaced. */
        private boolean current() {
            return running.get(info) == this;
        }

        @Override
        public void onWaiting() {
            if (!current()) return;
            info.state = DownloadState.WAITING;
            if (row() != null) holder.onWaiting();
        }

        @Override
        public void onStarted() {
            if (!current()) return;
            info.state = DownloadState.STARTED;
            if (row() != null) holder.onStarted();
        }

        @Override
        public void onLoading(long total, long current, boolean isDownloading) {
            if (!current() || !isDownloading) return;
            info.state = DownloadState.STARTED;
            if (total > 0) {
                info.progress = (int) (current * 100 / total);
            }
            if (row() != null) holder.onLoading(total, current);
        }

        @Override
        public void onSuccess(File result) {
            if (!current()) return;
            info.state = DownloadState.FINISHED;
            info.progress = 100;
            if (row() != null) holder.onSuccess(result);
        }

        @Override
        public void onError(Throwable ex, boolean isOnCallback) {
            if (!current()) return;
            info.state = DownloadState.ERROR;
            if (row() != null) holder.onError(ex, isOnCallback);
        }

        @Override
        public void onCancelled(CancelledException cex) {
        }

        @Override
        public void onFinished() {
            if (current()) {
                running.remove(info);
            }
        }
    }
}
