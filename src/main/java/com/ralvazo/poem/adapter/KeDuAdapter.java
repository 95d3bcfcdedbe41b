/*
 * Lists recitation recordings, each row with title, duration, uploader, author, download count and
 * a progress button that either downloads the recording or opens it for reading. Each row's holder
 * is passed to DownloadManager as the download callback, so waiting, start, progress, success,
 * error and cancel events all end in refresh. Refresh redraws the texts and the button from the
 * holder's current bean and download record. The button handler acts on the download's state, and
 * refresh also moves a finished download from the download directory to the real one.
 */
package com.ralvazo.poem.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.ralvazo.poem.Const;
import com.ralvazo.poem.R;
import com.ralvazo.poem.activity.ReadPoemActivity;
import com.ralvazo.poem.bean.KeDuBean;
import com.ralvazo.poem.download.DownloadInfo;
import com.ralvazo.poem.download.DownloadManager;
import com.ralvazo.poem.download.DownloadState;
import com.ralvazo.poem.download.DownloadViewHolder;
import com.ralvazo.poem.utils.FileUtil;
import com.ralvazo.poem.utils.TimeUtil;
import com.ralvazo.poem.utils.ToastUtil;
import com.dd.processbutton.iml.SubmitProcessButton;

import java.io.File;

import org.xutils.common.Callback;
import org.xutils.ex.DbException;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class KeDuAdapter extends BaseListAdapter<KeDuBean> {

    private Context context;
    private final LayoutInflater mInflater;

    /**
     * Shared singleton: getView reads records from it by file name, and the holders start, stop
     * and remove downloads through it.
     */
    private DownloadManager downloadManager;

    public KeDuAdapter(Context context) {
        super(context);
        this.context = context;
        this.mInflater = LayoutInflater.from(context);
        downloadManager = DownloadManager.getInstance();
    }


    @Override
    public View getView(int position, View view, ViewGroup parent) {
        DownloadItemViewHolder holder = null;
        KeDuBean bean = getItem(position);
        // The record is null when nothing for this file name is known to the manager; the holder
        // then draws the row as not downloaded.
        DownloadInfo downloadInfo = downloadManager.getDownloadInfo(bean.getFileName());
        // A new row gets a holder and is filled once right away. A reused row keeps its holder,
        // which update points at the new record and bean before it refreshes.
        if (view == null) {
            view = mInflater.inflate(R.layout.layout_kdzp_item, null);
            holder = new DownloadItemViewHolder(view, downloadInfo, bean);
            view.setTag(holder);
            holder.refresh();
        } else {
            holder = (DownloadItemViewHolder) view.getTag();
            holder.update(downloadInfo, bean);
        }
        return view;
    }

    // 支持注解的通用holder(有注解)
    public class DownloadItemViewHolder extends DownloadViewHolder {
        @ViewInject(R.id.title)
        TextView title;
        @ViewInject(R.id.shijian)
        TextView time;
        @ViewInject(R.id.du)
        TextView du;
        @ViewInject(R.id.wen)
        TextView wen;
        @ViewInject(R.id.xia)
        TextView xia;
        /**
         * Shows download progress from 0 to 100 and is the click target handled by toggleEvent.
         */
        @ViewInject(R.id.btnDownLoad)
        SubmitProcessButton btnDownload;

        public DownloadItemViewHolder(View view, DownloadInfo downloadInfo, KeDuBean bean) {
            super(view, downloadInfo, bean);
        }

        @Override
        public void onWaiting() {
            refresh();
        }

        @Override
        public void onStarted() {
            refresh();
        }

        @Override
        public void onLoading(long total, long current) {
            refresh();
        }

        @Override
        public void onSuccess(File result) {
            refresh();
        }

        @Override
        public void onError(Throwable ex, boolean isOnCallback) {
            refresh();
        }

        @Override
        public void onCancelled(Callback.CancelledException cex) {
            refresh();
        }

        @Override
        public void update(DownloadInfo downloadInfo, KeDuBean bean) {
            // The superclass takes the new record and bean first, so refresh draws from them.
            super.update(downloadInfo, bean);
            refresh();
        }

        @Event(R.id.btnDownLoad)
        private void toggleEvent(View view) {
            // A recording without a file name cannot be fetched, so the click only shows a
            // message.
            if (TextUtils.isEmpty(getKeDuBean().getFileName())) {
                ToastUtil.show(context, "无法下载背景音乐");
                return;
            }
            // An existing local copy opens the reader with the bean as the KEY extra instead of
            // downloading again.
            if (getKeDuBean().hasLocalFile()) {
                context.startActivity(new Intent(context, ReadPoemActivity.class).putExtra(Const.KEY, bean));
                return;
            }
            // With no record, a new download starts with auto-resume on and auto-rename off. Its
            // label is the file name, the same key getView looks records up by, and this holder
            // receives its callbacks. Any exception shows a failure toast.
            if (downloadInfo == null) {
                try {
                    downloadManager.startDownload(bean.getDownloadUrlById(), bean.getFileName(), bean.getDownloadDirectory(),
                            true, false, this, getKeDuBean());
                } catch (Exception e) {
                    Toast.makeText(x.app(), "添加下载失败", Toast.LENGTH_LONG).show();
                }
            } else {
                DownloadState state = downloadInfo.getState();
                // A queued or running download is stopped and the bar left at its current
                // progress. A stopped one restarts with its stored URL, label, path and flags, and
                // a finished one only reports that it is done.
                switch (state) {
                    case WAITING:
                    case STARTED:
                        downloadManager.stopDownload(downloadInfo);
                        btnDownload.setProgress(downloadInfo.getProgress());
                        break;
                    case ERROR:
                        // An errored download starts again as a stopped one does.
                        ToastUtil.show(context, "下载错误");
                    case STOPPED:
                        try {
                            downloadManager.startDownload(downloadInfo.getUrl(), downloadInfo.getLabel(), downloadInfo.getFileSavePath(),
                                    downloadInfo.isAutoResume(), downloadInfo.isAutoRename(), this, getKeDuBean());
                        } catch (DbException e) {
                            Toast.makeText(x.app(), "添加下载失败", Toast.LENGTH_LONG).show();
                        }
                        break;
                    case FINISHED:
                        Toast.makeText(x.app(), "已经下载完成", Toast.LENGTH_LONG).show();
                        break;
                    default:
                        break;
                }
            }
        }

        /**
         * Fills the texts first, then the button: 100 for a local file, 0 with a download label
         * when there is no record, otherwise the record's progress with a label chosen by state.
         */
        public void refresh() {
            title.setText(getKeDuBean().getTitle());
            try {
                // Any failure converting the length in seconds shows 00:00.
                time.setText(TimeUtil.secToTime(getKeDuBean().getMins()));
            } catch (Exception e) {
                time.setText("00:00");
            }
            du.setText(String.format("上传:%s", getKeDuBean().getUpAuthor().getNickName()));
            wen.setText(String.format("文:%s", getKeDuBean().getAuthor()));
            xia.setText("" + getKeDuBean().getDownloadCount());
            // A local file takes precedence over any download record, so the state switch is not
            // reached.
            if (bean.hasLocalFile()) {
                btnDownload.setProgress(100);
                return;
            }
            if (downloadInfo == null) {
                btnDownload.setProgress(0);
                btnDownload.setText("    下载    ");
            } else {
                DownloadState state = downloadInfo.getState();
                switch (state) {
                    case WAITING:
                    case STARTED:
                        btnDownload.setProgress(downloadInfo.getProgress());
                        btnDownload.setLoadingText("正在下载");
                        break;
                    case ERROR:
                    case STOPPED:
                        btnDownload.setProgress(downloadInfo.getProgress());
                        btnDownload.setLoadingText("    暂停    ");
                        break;
                    case FINISHED:
                        // A finished record whose file is gone is removed and the button reset to
                        // 0. When the file is there, it is copied from the download directory to
                        // the real directory and the downloaded copy is deleted. Failures in that
                        // move are ignored, and the button still shows 100.
                        if (!FileUtil.isDownloadFileExist(getKeDuBean().getFileName())) {
                            try {
                                btnDownload.setProgress(0);
                                downloadManager.removeDownload(getKeDuBean().getFileName());
                            } catch (DbException e) {
                                e.printStackTrace();
                            }
                        } else {
                            btnDownload.setProgress(100);
                            try {
                                FileUtil.copyFile(context, getKeDuBean().getDownloadDirectory(), getKeDuBean().getRealDirectory());
                                FileUtil.delFile(getKeDuBean().getFileName());
                            } catch (Exception e) {
                            }
                        }
                        break;
                    default:
                        btnDownload.setProgress(0);
                        break;
                }
            }
        }
    }
}
