package com.ralvazo.poem.download;

/**
 * One download that DownloadManager keeps, found by its label: where it comes from and goes to,
 * how it resumes, its state and its progress in percent.
 */
public class DownloadInfo {
    String url;
    String label;
    String fileSavePath;
    boolean autoResume;
    boolean autoRename;
    DownloadState state = DownloadState.WAITING;
    int progress;

    public DownloadState getState() {
        return state;
    }

    public int getProgress() {
        return progress;
    }

    public String getUrl() {
        return url;
    }

    public String getLabel() {
        return label;
    }

    public String getFileSavePath() {
        return fileSavePath;
    }

    public boolean isAutoResume() {
        return autoResume;
    }

    public boolean isAutoRename() {
        return autoRename;
    }
}
