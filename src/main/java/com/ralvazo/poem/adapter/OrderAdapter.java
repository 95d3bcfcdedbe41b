/*
 * Shows a list of orders, one per row, with order id, type, amount, status and time as text.
 * getItemView turns the numeric type and status codes into fixed Chinese labels.
 */
package com.ralvazo.poem.adapter;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.ralvazo.poem.R;
import com.ralvazo.poem.bean.OrderBean;

import java.util.List;

public class OrderAdapter extends SimpleBaseAdapter<OrderBean> {
    private Context context;

    public OrderAdapter(Context context, List<OrderBean> data) {
        super(context, data);
        this.context = context;
    }

    @Override
    public void addAll(List<OrderBean> elem) {
        data.addAll(elem);
        notifyDataSetChanged();
    }
    @Override
    public int getItemResource() {
        return R.layout.layout_order_item;
    }

    @Override
    public View getItemView(int position, View convertView,
                            ViewHolder holder) {
        OrderBean bean = data.get(position);

        TextView orderId = holder.getView(R.id.orderId);
        TextView type = holder.getView(R.id.type);
        TextView money = holder.getView(R.id.money);
        TextView status = holder.getView(R.id.status);
        TextView time = holder.getView(R.id.time);
        orderId.setText("订单号：" + bean.getOrderId());
        // Type 1 shows the top-up label and 2 shows the payment label. Every other value,
        // including 0 or a negative code, shows the refund label.
        if (bean.getOrderType() == 1)
            type.setText("充值");
        else if (bean.getOrderType() ==2) {
            type.setText("支付");
        } else{
            type.setText("退款");
        }
        // The price is shown after a full-width yuan sign, e.g. 12.5 becomes "￥12.5".
        money.setText("￥" + bean.getPrice());
        time.setText(bean.getTime());
        // Status 1 reads completed, -1 failed and 0 not completed. For any other code this method
        // does not set the status text.
        if (bean.getStatus() == 1) {
            status.setText("已完成");
        } else if (bean.getStatus() == -1) {
            status.setText("失败");
        } else if (bean.getStatus() == 0) {
            status.setText("未完成");
        }




        return convertView;
    }
}
