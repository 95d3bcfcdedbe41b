/*
 * Binds each result entry in the adapter's data list to one row: the poster's avatar and nickname,
 * an optional awards line, HTML content, six counters and an image grid built from the entry's
 * pictures. The base adapter supplies the row holder and the shared data list. This class names
 * the row layout and fills the views for a position. addAll appends to that same list and
 * refreshes the view, so it belongs on the UI thread like any adapter notify call.
 */
package com.ralvazo.poem.adapter;

import android.content.Context;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralvazo.poem.R;
import com.ralvazo.poem.URL;
import com.ralvazo.poem.bean.Image;
import com.ralvazo.poem.bean.LeiTaiResultBean;
import com.ralvazo.poem.bean.PictureBean;
import com.ralvazo.poem.utils.ImageUtil;
import com.ralvazo.poem.widget.NineGridlayout;

import java.util.ArrayList;
import java.util.List;

public class TtltResultAdapter extends SimpleBaseAdapter<LeiTaiResultBean.ResultEntity> {

    private Context context ;

    public TtltResultAdapter(Context context, List<LeiTaiResultBean.ResultEntity> data) {
        super(context, data);
        this.context = context ;
    }


    /**
     * Appends rather than replacing, so a later page adds rows below the existing ones. A null
     * list throws from addAll before any refresh.
     */
    @Override
    public void addAll(List<LeiTaiResultBean.ResultEntity> elem) {
        data.addAll(elem);
        notifyDataSetChanged();
    }


    @Override
    public int getItemResource() {
        return R.layout.layout_ttlt_result_item;
    }

    @Override
    public View getItemView(int position, View convertView, ViewHolder holder) {
        // Rows read straight from the shared list by position, so position must be below the
        // current list size.
        LeiTaiResultBean.ResultEntity bean = data.get(position);
        ImageView avater = (ImageView)holder.getView(R.id.avater);
        TextView name = (TextView) holder.getView(R.id.name);
        TextView title = (TextView) holder.getView(R.id.title);
        TextView content = (TextView) holder.getView(R.id.content);
        TextView ding = (TextView) holder.getView(R.id.icon1);
        TextView collect = (TextView) holder.getView(R.id.icon2);
        TextView read = (TextView) holder.getView(R.id.icon3);
        TextView flower = (TextView) holder.getView(R.id.icon4);
        TextView comment = (TextView) holder.getView(R.id.icon5);
        TextView share = (TextView) holder.getView(R.id.icon6);
        NineGridlayout nineGridlayout = (NineGridlayout) holder.getView(R.id.iv_ngrid_layout);

        // Only an empty or null picture URL hides the grid. When a URL is present but the picture
        // list is null or empty, neither branch touches the grid, so its visibility stays as it
        // was.
        if (TextUtils.isEmpty(bean.getPicUrl())) {
            nineGridlayout.setVisibility(View.GONE);
        } else {
            if (bean.getPicList() != null && bean.getPicList().size() > 0) {
                nineGridlayout.setVisibility(View.VISIBLE);
                List<Image> images = new ArrayList<>();
                for (PictureBean pb : bean.getPicList()) {
                    // Each stored path is prefixed with the image host to form a full address;
                    // width and height are passed as 0.
                    images.add(new Image(URL.ImageHost + pb.getUrl(), 0, 0));
                }
                nineGridlayout.setImagesData(images);
                nineGridlayout.setiNineGridOnClick(new NineGridlayout.onImageClick() {
                    @Override
                    public void onClick(View v, Image image, int position) {

                    }
                });
            }
        }

        // getUserId returns a user object here, not an id string. A null user throws before the
        // name is set.
        ImageUtil.getInstance().showAvater(avater, bean.getUserId().getIcon());
        name.setText(bean.getUserId().getNickName());
        // Visibility is set in both branches so a reused row does not keep an awards line from an
        // earlier entry.
        if (!TextUtils.isEmpty(bean.getAwards())) {
            title.setVisibility(View.VISIBLE);
            title.setText(bean.getAwards());
        } else {
            title.setVisibility(View.GONE);
        }
        // If turning the content into HTML fails for any reason, the content view keeps whatever
        // text it already had.
        try {
            content.setText(Html.fromHtml(bean.getContent()));
        } catch (Exception e) {

        }
        // Concatenating with "" turns each count into text, because setText with a bare int would
        // be read as a string resource id.
        ding.setText("" + bean.getPraiseCount());
        collect.setText("" + bean.getCollectCount());
        read.setText("" + bean.getReadCount());
        flower.setText("" + bean.getFlowersCount());
        comment.setText("" + bean.getCommentCount());
        share.setText("" + bean.getShareCount());
        return convertView;
    }
}
