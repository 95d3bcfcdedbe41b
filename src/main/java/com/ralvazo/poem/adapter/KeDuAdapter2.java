/*
 * Draws recitation rows from a held list through the SimpleBaseAdapter layout and view holder,
 * showing title, duration, reader, author and download count. Rows with a local file get a full
 * progress button that opens the reader. Other rows get an empty button with no click action, and
 * their download record is looked up by file name.
 */
package com.ralvazo.poem.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.ralvazo.poem.Const;
import com.ralvazo.poem.R;
import com.ralvazo.poem.activity.ReadPoemActivity;
import com.ralvazo.poem.bean.KeDuBean;
import com.ralvazo.poem.download.DownloadInfo;
import com.ralvazo.poem.download.DownloadManager;
import com.ralvazo.poem.download.DownloadState;
import com.ralvazo.poem.utils.ProgressGenerator;
import com.ralvazo.poem.utils.TimeUtil;
import com.dd.processbutton.iml.SubmitProcessButton;

import java.util.List;

public class KeDuAdapter2 extends SimpleBaseAdapter<KeDuBean> implements ProgressGenerator.OnCompleteListener {

    private Context context;
    private DownloadManager downloadManager;

    public KeDuAdapter2(Context context, List<KeDuBean> data) {
        super(context, data);
        this.context = context;
        downloadManager = DownloadManager.getInstance();

    }

    @Override
    public void addAll(List<KeDuBean> data) {
        // Appends the given items to the held list and redraws.
        this.data.addAll(data);
        notifyDataSetChanged();
    }

    @Override
    public int getItemResource() {
        return R.layout.layout_kdzp_item;
    }

    @Override
    public View getItemView(int position, View convertView, ViewHolder holder) {
        final KeDuBean bean = data.get(position);
        TextView title = holder.getView(R.id.title);
        TextView time = holder.getView(R.id.shijian);
        TextView du = holder.getView(R.id.du);
        TextView wen = holder.getView(R.id.wen);
        TextView xia = holder.getView(R.id.xia);
        SubmitProcessButton btnDownload = holder.getView(R.id.btnDownLoad);
        title.setText(bean.getTitle());
        try {
            // If converting the length in seconds throws, 00:00 is shown.
            time.setText(TimeUtil.secToTime(bean.getMins()));
        } catch (Exception e) {
            time.setText("00:00");
        }
        du.setText(String.format("读:%s", bean.getUpAuthor().getNickName()));
        wen.setText(String.format("文:%s", bean.getAuthor()));
        xia.setText("" + bean.getDownloadCount());
        // The early return skips the reset below, so a local-file row keeps 100 and its reader
        // click.
        if (bean.hasLocalFile()) {
            btnDownload.setProgress(100);
            btnDownload.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    context.startActivity(new Intent(context, ReadPoemActivity.class).putExtra(Const.KEY, bean));
                }
            });
            return convertView;
        }

        // A recycled row may come from one with a local file: its progress and reader go.
        btnDownload.setProgress(0);
        btnDownload.setOnClickListener(null);
        String key=bean.getFileName();
        DownloadInfo downloadInfo = downloadManager.getDownloadInfo(key);
        // Compares the states' numeric values, so the test holds for any state ordered before
        // FINISHED. It is false for a file with no record.
        if (downloadInfo != null && downloadInfo.getState().value() < DownloadState.FINISHED.value()) {

        }

        return convertView;
    }

    @Override
    public void onComplete() {

    }
}
