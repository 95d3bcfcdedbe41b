/*
 * Builds the recharge screen in three steps. onViewCreated shows the current balance, then fetches
 * the points strategy; its recharge tiers fill a single-choice list and enable the submit button.
 * pay() takes the checked tier, asks the server for an order id and starts a WeChat payment for
 * that order. done() receives the payment result and, on success, refetches the user info before
 * redrawing the balance. The tiers list is shared by the list rows and pay(), which reads it by
 * row position, so both must keep the same order.
 */
package com.ralvazo.poem.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.ralvazo.poem.Applicationc;
import com.ralvazo.poem.Const;
import com.ralvazo.poem.R;
import com.ralvazo.poem.activity.OrderActivity;
import com.ralvazo.poem.base.BaseFragment;
import com.ralvazo.poem.bean.IObjectHttpResult;
import com.ralvazo.poem.bean.IntegralStrategyBean;
import com.ralvazo.poem.bean.OrderBean;
import com.ralvazo.poem.bean.RechargeBean;
import com.ralvazo.poem.bean.UserBean;
import com.ralvazo.poem.utils.MathUtil;
import com.ralvazo.poem.utils.PrefUtil;
import com.ralvazo.poem.utils.ToastUtil;

import java.util.List;

import cn.beecloud.BCPay;
import cn.beecloud.async.BCCallback;
import cn.beecloud.async.BCResult;
import cn.beecloud.entity.BCPayResult;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

/**
 * Recharge: the tiers of the points rule RECHARGE_ADD_INTEGRAL; the chosen tier is paid by WeChat
 * through BeeCloud for a recharge order (type 1). The server credits the points when the payment
 * service reports the order paid, so a paid answer reloads the balance from the server.
 */
@ContentView(R.layout.layout_chongzhi)
public class ChongZhiFragment extends BaseFragment implements BCCallback {
    /**
     * Recharge tiers in the same order as the list rows. This is null until the strategy request
     * succeeds.
     */
    List<RechargeBean> tiers;
    @ViewInject(R.id.balance)
    TextView txBalance;
    @ViewInject(R.id.list)
    ListView list;
    @ViewInject(R.id.submit)
    Button btnSubmit;

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Submit stays disabled until the tiers arrive, because pay() indexes tiers, which is
        // still null before then.
        btnSubmit.setEnabled(false);
        // Shows what the app's login user already holds, before any request is answered.
        showBalance();
        IntegralStrategyBean.GetIntegralStrategy(mActivity, new IObjectHttpResult<IntegralStrategyBean>() {
            @Override
            public void success(IntegralStrategyBean object) {
                tiers = object.getRecharge();
                // One label per tier, added in tier order, so a row position is also an index into
                // tiers.
                ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_single_choice);
                for (RechargeBean rb : tiers) {
                    adapter.add(String.format("%s元（%s积分）", rb.getAmount(), MathUtil.getDecimalFormat(rb.getIntegral())));
                }
                list.setAdapter(adapter);
                btnSubmit.setEnabled(true);
            }

            // On failure the list stays empty and submit stays disabled, with no message to the
            // user.
            @Override
            public void error() {
            }
        });
    }

    private void showBalance() {
        // Reads the app's login user object, not a server answer, so the shown number is whatever
        // that object holds at the time.
        txBalance.setText(String.format("当前积分%s", MathUtil.getDecimalFormat(Applicationc.getInstance().getLoginUser().getIntegral())));
    }

    /**
     * One handler for both buttons, bound by xUtils view injection.
     */
    @Event({R.id.submit, R.id.checkOrder})
    private void ClickEvent(View v) {
        switch (v.getId()) {
            case R.id.submit:
                pay();
                break;
            case R.id.checkOrder:
                startActivity(new Intent(mActivity, OrderActivity.class));
                break;
        }
    }

    private void pay() {
        // The checked position indexes tiers directly, since the adapter has one row per tier and
        // no header row.
        int position = list.getCheckedItemPosition();
        // If nothing is checked, it asks for a choice and stops before any order is created.
        if (position == ListView.INVALID_POSITION) {
            ToastUtil.show(mActivity, "请先选择充值金额");
            return;
        }
        // The amount is a string in yuan. It is final so that the order callback can read it.
        final String amount = tiers.get(position).getAmount();
        // Order type 1 is the recharge order. The payment only starts once the server returns an
        // order id.
        OrderBean.getOrderId(mActivity, 1, new IObjectHttpResult<String>() {
            // Worked example: an amount of "12.5" gives 12.5 * 100 = 1250. Math.round absorbs
            // floating error such as 0.29 * 100 = 28.999..., which becomes 29 instead of being cut
            // to 28.
            @Override
            public void success(String orderId) {
                // BeeCloud takes the fee in fen.
                BCPay.getInstance(mActivity).reqWXPaymentAsync("积分充值" + amount + "元",
                        (int) Math.round(Double.valueOf(amount) * 100), orderId, null, ChongZhiFragment.this);
            }

            // A failed order request ends silently, and no payment is started.
            @Override
            public void error() {
            }
        });
    }

    @Override
    public void done(BCResult result) {
        // BeeCloud reports the outcome through this BCCallback, and the result is read as a
        // BCPayResult.
        BCPayResult payResult = (BCPayResult) result;
        // Any result other than success shows the service's error message and leaves the balance
        // untouched.
        if (!BCPayResult.RESULT_SUCCESS.equals(payResult.getResult())) {
            ToastUtil.show(mActivity, "支付未完成：" + payResult.getErrMsg());
            return;
        }
        ToastUtil.show(mActivity, "支付成功");
        // Looks the user up by the id kept in preferences. When none is stored, the id sent is
        // "-1".
        UserBean.getUserInfo(mActivity, PrefUtil.getInstance().getInt(getActivity(), Const.USER_ID, -1) + "", new IObjectHttpResult<UserBean>() {
            @Override
            public void success(UserBean object) {
                // Redraws the balance only after the user request answers, not right after
                // payment.
                showBalance();
            }

            @Override
            public void error() {
            }
        });
    }
}
