/*
 * Lists point records. Each row shows the change in points, the type name, a memo and a time, and
 * the sign of the change picks both the text color and the prefix.
 */
package com.ralvazo.poem.adapter;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.ralvazo.poem.R;
import com.ralvazo.poem.bean.ScoreBean;

import java.util.List;

public class ScoreAdapter extends SimpleBaseAdapter<ScoreBean> {
    private Context context;

    public ScoreAdapter(Context context, List<ScoreBean> data) {
        super(context, data);
        this.context = context;
    }

    @Override
    public void addAll(List<ScoreBean> elem) {
        data.addAll(elem);
        notifyDataSetChanged();
    }
    @Override
    public int getItemResource() {
        return R.layout.layout_score_item;
    }

    @Override
    public View getItemView(int position, View convertView,
                            ViewHolder holder) {
        ScoreBean bean = data.get(position);

        TextView name = holder.getView(R.id.name);
        TextView score = holder.getView(R.id.score);
        TextView content = holder.getView(R.id.content);
        TextView time = holder.getView(R.id.time);
        // Example: 5 shows "+5" in green and -3 shows "-3" in red. 0 falls to the else branch and
        // shows "0" in red.
        if (bean.getIntegralCount() > 0) {
            score.setTextColor(context.getResources().getColor(R.color.colorGreen));
            score.setText("+" + bean.getIntegralCount());
        }else{
            score.setTextColor(context.getResources().getColor(R.color.colorRed));
            score.setText(bean.getIntegralCount()+"");
        }
        // Exceptions are swallowed. An item without a type shows no name.
        try {
            name.setText(bean.getIntegralType() == null ? "" : bean.getIntegralType().getCnText());
            content.setText(bean.getMemo());
            time.setText(bean.getTime());
        }catch (Exception e){}
        return convertView;
    }
}
