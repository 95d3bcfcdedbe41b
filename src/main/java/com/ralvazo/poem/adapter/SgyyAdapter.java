/*
 * Feeds a grid of YiYan items. Each cell shows a picture, the author's avatar and nickname, a
 * title, three counters and a tag that appears only when getHasPersonalPavilion returns 1.
 * setStatic and update change items in the shared data list and then refresh the whole grid, and
 * addAll appends and refreshes.
 */
package com.ralvazo.poem.adapter;

import android.content.Context;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralvazo.poem.R;
import com.ralvazo.poem.bean.StaticModule;
import com.ralvazo.poem.bean.YiYan;
import com.ralvazo.poem.utils.ImageUtil;
import com.ralvazo.poem.widget.RoundImageView;

import java.util.List;

public class SgyyAdapter extends SimpleBaseAdapter<YiYan> {
    private Context context;

    public SgyyAdapter(Context context, List<YiYan> data) {
        super(context, data);
        this.context = context;
    }

    /**
     * Every item is compared with every module, so an item matched by several modules keeps the
     * last one. A single refresh follows the whole pass.
     */
    public void setStatic(List<StaticModule> sms, GridView mList) {
        for (int i=0;i<data.size();i++) {
            YiYan pb = data.get(i);
            for (StaticModule sm : sms) {
                if (pb.getId() == sm.getThemeId())
                    pb.setStaticModule(sm);
            }
        }
        notifyDataSetChanged();
    }

    /**
     * Copies six counters into the first item with the same id and stops. Without a match nothing
     * changes and no refresh happens.
     */
    public void update(YiYan yiYan) {
        for (YiYan item : data) {
            if (item.getId() != yiYan.getId())
                continue;
            item.setCommentCount(yiYan.getCommentCount());
            item.setFlowersCount(yiYan.getFlowersCount());
            item.setPraiseCount(yiYan.getPraiseCount());
            item.setCollectCount(yiYan.getCollectCount());
            item.setReadCount(yiYan.getReadCount());
            item.setShareCount(yiYan.getShareCount());
            notifyDataSetChanged();
            break;
        }
    }

    @Override
    public void addAll(List<YiYan> elem) {
        data.addAll(elem);
        notifyDataSetChanged();
    }


    @Override
    public int getItemResource() {
        return R.layout.layout_sgyy_item;
    }


    @Override
    public View getItemView(int position, View convertView,
                            ViewHolder holder) {
        YiYan bean = data.get(position);
        ImageView image = holder.getView(R.id.image);
        RoundImageView avater = holder.getView(R.id.user_avater);
        TextView name = holder.getView(R.id.name);
        TextView vip = holder.getView(R.id.txVip);
        TextView title = holder.getView(R.id.title);
        TextView flower = holder.getView(R.id.flower);
        TextView zan = holder.getView(R.id.zan);
        TextView play = holder.getView(R.id.play);

        // The avatar goes through showAvater and the picture through show, both from ImageUtil,
        // using the bean's icon and picture values.
        ImageUtil.getInstance().showAvater(avater, bean.getUserId().getIcon());
        ImageUtil.getInstance().show(image, bean.getPicUrl());
        name.setText(bean.getUserId().getNickName());
        title.setText(bean.getTitle());
        // Counts are joined with "" so that setText gets a string and not a resource id. Only
        // flowers, praise and reads are shown here, though update copies six counters.
        flower.setText(bean.getFlowersCount() + "");
        zan.setText(bean.getPraiseCount() + "");
        play.setText(bean.getReadCount() + "");
        // Visibility is set in both branches, so a recycled cell does not keep the tag of its
        // earlier author.
        if (bean.getUserId().getHasPersonalPavilion() == 1)
            vip.setVisibility(View.VISIBLE);
        else
            vip.setVisibility(View.GONE);

        return convertView;
    }


}
