package com.ralvazo.poem.download;

/**
 * Where a download stands. Waiting and started count as running: their values lie below
 * FINISHED's.
 */
public enum DownloadState {
    WAITING(0), STARTED(1), FINISHED(2), STOPPED(3), ERROR(4);

    private final int value;

    DownloadState(int value) {
        this.value = value;
    }

    public int value() {
        return value;
    }
}
