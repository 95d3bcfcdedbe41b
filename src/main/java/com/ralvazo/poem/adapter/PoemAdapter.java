/*
 * Feeds a list of poems. Each row shows the author's avatar and nickname, the title, the time, a
 * text preview and six counters, and tapping the author area opens one of two activities for that
 * user. Counters can be refreshed in two ways: update copies them into the matching item of the
 * shared data list and refreshes the whole list, while updateView writes them straight into a
 * visible row without touching the data. setStatic attaches StaticModule records to poems whose id
 * equals the module's theme id.
 */
package com.ralvazo.poem.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.ralvazo.poem.Const;
import com.ralvazo.poem.R;
import com.ralvazo.poem.activity.SrxqActivity;
import com.ralvazo.poem.activity.ZmsrJjActivity;
import com.ralvazo.poem.bean.PoemBean;
import com.ralvazo.poem.bean.StaticModule;
import com.ralvazo.poem.utils.ImageUtil;

import java.util.List;

public class PoemAdapter extends SimpleBaseAdapter<PoemBean> {
    private Context context;

    public PoemAdapter(Context context, List<PoemBean> data) {
        super(context, data);
        this.context = context;
    }

    /**
     * Each poem is checked against every module, so a poem matched by several modules keeps the
     * last match and a poem with no match keeps what it had. A single refresh follows the whole
     * pass.
     */
    public void setStatic(List<StaticModule> sms, ListView mList) {
        for (int i=0;i<data.size();i++) {
            PoemBean pb = data.get(i);
            for (StaticModule sm : sms) {
                if (pb.getId() == sm.getThemeId())
                 pb.setStaticModule(sm);
            }
        }
        notifyDataSetChanged();
    }

    /**
     * Example: with rows 10 to 15 on screen and itemIndex 12, child 2 of the ListView is updated,
     * while index 9 or 16 is skipped. The cast assumes each row's tag holds its ViewHolder.
     */
    public void updateView(PoemBean p, int itemIndex, ListView mListView) {
        //得到第一个可显示控件的位置，
        int visiblePosition = mListView.getFirstVisiblePosition();
        //只有当要更新的view在可见的位置时才更新，不可见时，跳过不更新
        int lastPosition = mListView.getLastVisiblePosition();
        if ((itemIndex - visiblePosition) >= 0 && itemIndex <= lastPosition) {

            View view = mListView.getChildAt(itemIndex - visiblePosition);
            ViewHolder holder = (ViewHolder) view.getTag();

            TextView ding = holder.getView(R.id.icon1);
            TextView collect = holder.getView(R.id.icon2);
            TextView read = holder.getView(R.id.icon3);
            TextView flower = holder.getView(R.id.icon4);
            TextView comment = holder.getView(R.id.icon5);
            TextView share = holder.getView(R.id.icon6);


            // Each count is joined with an empty string because TextView.setText(int) would read a
            // bare int as a string resource id.
            ding.setText(p.getPraiseCount() + "");
            collect.setText(p.getCollectCount() + "");
            read.setText(p.getReadCount() + "");
            flower.setText(p.getFlowersCount() + "");
            comment.setText(p.getCommentCount() + "");
            share.setText(p.getShareCount() + "");
        }
    }


    /**
     * Only the first item with the same id is changed, and then the loop stops. If no item
     * matches, nothing is refreshed.
     */
    public void update(PoemBean bean) {
        for (PoemBean item : data) {
            if (item.getId() != bean.getId())
                continue;
            item.setCommentCount(bean.getCommentCount());
            item.setPraiseCount(bean.getPraiseCount());
            item.setCollectCount(bean.getCollectCount());
            item.setReadCount(bean.getReadCount());
            item.setFlowersCount(bean.getFlowersCount());
            item.setShareCount(bean.getShareCount());
            notifyDataSetChanged();
            break;
        }
    }

    /**
     * Sets only the comment count, on the first item whose id equals objId, and refreshes only
     * when such an item is found.
     */
    public void update(int objId, int count) {
        for (PoemBean item : data) {
            if (item.getId() == objId){
                item.setCommentCount(count);
                notifyDataSetChanged();
                break;
            }
        }
    }

    @Override
    public void addAll(List<PoemBean> elem) {
        data.addAll(elem);
        notifyDataSetChanged();
    }

    @Override
    public int getItemResource() {
        return R.layout.layout_poem_item;
    }

    @Override
    public View getItemView(int position, View convertView,
                            ViewHolder holder) {
        // Final so that the click listener can use it. The listener is replaced on every bind, so
        // a recycled row opens the user of the poem it now shows.
        final PoemBean bean = data.get(position);

        ImageView avater = holder.getView(R.id.avater);
        TextView name = holder.getView(R.id.name);
        TextView title = holder.getView(R.id.title);
        TextView time = holder.getView(R.id.time);
        TextView content = holder.getView(R.id.content);
        TextView ding = holder.getView(R.id.icon1);
        TextView collect = holder.getView(R.id.icon2);
        TextView read = holder.getView(R.id.icon3);
        TextView flower = holder.getView(R.id.icon4);
        TextView comment = holder.getView(R.id.icon5);
        TextView share = holder.getView(R.id.icon6);
        View avaterLayout = holder.getView(R.id.avater_layout);
        avaterLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A value of 1 opens SrxqActivity and any other value opens ZmsrJjActivity. Both
                // receive the poem's user under Const.KEY.
                if (bean.getUserId().getHasPersonalPavilion()==1)
                    context.startActivity(new Intent(context, SrxqActivity.class).putExtra(Const.KEY, bean.getUserId()));
                else
                    context.startActivity(new Intent(context, ZmsrJjActivity.class).putExtra(Const.KEY, bean.getUserId()));
            }
        });
        ImageUtil.getInstance().showAvater(avater, bean.getUserId().getIcon());
        name.setText(bean.getUserId().getNickName());
        title.setText(bean.getTitle());
        time.setText(bean.getTime());
        // The intro is preferred, and the full content is used when the intro is null or empty.
        // When neither can be shown the text view is emptied.
        try {
            if (TextUtils.isEmpty(bean.getIntro()))
                content.setText(Html.fromHtml(bean.getContent()));
            else
                content.setText(Html.fromHtml(bean.getIntro()));
        } catch (Exception e) {
            content.setText("");
        }
        // These use the same string conversion as updateView, for the same resource-id reason.
        ding.setText(bean.getPraiseCount() + "");
        collect.setText(bean.getCollectCount() + "");
        read.setText(bean.getReadCount() + "");
        flower.setText(bean.getFlowersCount() + "");
        comment.setText(bean.getCommentCount() + "");
        share.setText(bean.getShareCount() + "");
        return convertView;
    }
}
