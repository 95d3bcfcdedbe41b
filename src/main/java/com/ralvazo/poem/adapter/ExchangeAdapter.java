/*
 * Builds rows of exchange records: an account label and number chosen by exchange type, the price
 * formatted through MathUtil after a currency sign, the time, and a status label.
 */
package com.ralvazo.poem.adapter;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.ralvazo.poem.R;
import com.ralvazo.poem.bean.ExchangeBean;
import com.ralvazo.poem.utils.MathUtil;

import java.util.List;

public class ExchangeAdapter extends SimpleBaseAdapter<ExchangeBean> {

    private Context context;

    public ExchangeAdapter(Context context, List<ExchangeBean> datas) {
        super(context, datas);
        this.context = context;
    }

    public void addAll(List<ExchangeBean> datas) {
        data.addAll(datas);
        notifyDataSetChanged();
    }

    @Override
    public int getItemResource() {
        return R.layout.layout_exchange_item;
    }

    @Override
    public View getItemView(int position, View convertView, ViewHolder holder) {

        ExchangeBean bean = data.get(position);

        TextView type = (TextView) holder.getView(R.id.type);
        TextView account = (TextView) holder.getView(R.id.account);
        TextView money = (TextView) holder.getView(R.id.money);
        TextView status = (TextView) holder.getView(R.id.status);
        TextView time = (TextView) holder.getView(R.id.time);

        // Types "1", "2" and "3" choose both the label and the account field shown; a null or any
        // other type leaves the type and account views unchanged.
        if (bean.getExchangeType()!=null) {
            if (bean.getExchangeType().equals("1")) {
                type.setText("支付宝账号：");
                account.setText(bean.getAliPay());

            } else if (bean.getExchangeType().equals("2")) {
                type.setText("微信账号：");
                account.setText(bean.getWenxinPay());
            } else if (bean.getExchangeType().equals("3")) {
                type.setText("银行卡号：");
                account.setText(bean.getBankCardNum());
            }
        }
        // The price is passed through MathUtil.getDecimalFormat and prefixed with the currency
        // sign.
        money.setText("￥"+MathUtil.getDecimalFormat(bean.getPrice()));
        time.setText(bean.getTime());
        // Status 1, -1 and 0 each map to a label; any other value leaves the status view
        // unchanged.
        if (bean.getStatus() == 1) {
            status.setText("通过");
        } else if (bean.getStatus() == -1) {
            status.setText("未通过");
        }else if(bean.getStatus() == 0){
            status.setText("审核中");
        }

        return convertView;
    }


}
