package com.ralvazo.poem.upload;

import com.ralvazo.poem.utils.LogUtil;

import org.xutils.common.Callback;

/**
 * The progress callback of an upload (x.http().post of a multipart request): subclasses handle
 * the outcome; onLoading logs how far the upload has got.
 */
public abstract class UploadCallback implements Callback.ProgressCallback<String> {

    @Override
    public void onLoading(long total, long current, boolean isDownloading) {
        LogUtil.d("UploadCallback", current + "/" + total);
    }
}
