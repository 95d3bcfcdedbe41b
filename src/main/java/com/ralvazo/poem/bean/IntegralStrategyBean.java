/*
 * Holds the server's points settings as raw strings, turns the recharge tier string into
 * RechargeBean objects, and loads the settings with a POST request through xUtils.
 * GetIntegralStrategy shows a progress indicator and posts to URL.getIntegralStrategy. In the
 * callback it either reports failure through IObjectHttpResult.error or passes a bean parsed from
 * the whole response to success. The getters and setters expose each setting unchanged, so callers
 * convert rates and limits themselves.
 */
package com.ralvazo.poem.bean;

import com.ralvazo.poem.R;
import com.ralvazo.poem.URL;
import com.ralvazo.poem.base.BaseActivity;
import com.ralvazo.poem.base.BaseBean;
import com.ralvazo.poem.utils.LogUtil;
import com.ralvazo.poem.utils.ToastUtil;

import java.util.ArrayList;
import java.util.List;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * 积分设置
 */

public class IntegralStrategyBean extends BaseBean{
    //注册赠送积分
    private String REG_ADD_INTEGRAL;

    /**
     * Builds a new list on every call by splitting RECHARGE_ADD_INTEGRAL on commas and splitting
     * each piece at its first "=". With the default value this gives six entries; for example
     * "200=200" becomes key "200" with value 200.0. A piece without "=" makes indexOf return -1
     * and substring throw. A non-numeric value makes Double.valueOf throw, and a null field throws
     * on split.
     */
    public List<RechargeBean> getRecharge(){
        List<RechargeBean> res = new ArrayList<>();
        String[] strings = RECHARGE_ADD_INTEGRAL.split(",");
        for (String str:strings){
            // The key stays a string; only the text after the first "=" is parsed as a number.
            String key = str.substring(0,str.indexOf("="));
            String val = str.substring(str.indexOf("=") + 1);
            RechargeBean rb = new RechargeBean(key,Double.valueOf(val));
            res.add(rb);
        }
        return res;
    }
    //积分与提现的兑换比例
    private String INTEGRAL_EXCHANGE_CASH_RATE;
    //礼物兑换积分比例
    private String GIFT_EXCHANGE_INTEGRAL_RATE;
    //充值金额与积分比例，格式为 金额=积分，以逗号分隔
    private String RECHARGE_ADD_INTEGRAL = "50=50,100=100,200=200,300=300,500=500,1000=1000";
    //最大兑换金额
    private String MAX_EXCHANGE_CASH;
    //最小兑换积分
    private String MIN_INTEGRAL_EXCHANGE_CASH;
    //发起活动扣除参赛费的比例
    private String ACTIVITY_COMMISSION_RATE;
    //注册赠送抽成收益
    private String REG_ADD_COMMISSION;

    public String getREG_ADD_INTEGRAL() {
        return REG_ADD_INTEGRAL;
    }

    public void setREG_ADD_INTEGRAL(String REG_ADD_INTEGRAL) {
        this.REG_ADD_INTEGRAL = REG_ADD_INTEGRAL;
    }

    public String getINTEGRAL_EXCHANGE_CASH_RATE() {
        return INTEGRAL_EXCHANGE_CASH_RATE;
    }

    public void setINTEGRAL_EXCHANGE_CASH_RATE(String INTEGRAL_EXCHANGE_CASH_RATE) {
        this.INTEGRAL_EXCHANGE_CASH_RATE = INTEGRAL_EXCHANGE_CASH_RATE;
    }

    public String getGIFT_EXCHANGE_INTEGRAL_RATE() {
        return GIFT_EXCHANGE_INTEGRAL_RATE;
    }

    public void setGIFT_EXCHANGE_INTEGRAL_RATE(String GIFT_EXCHANGE_INTEGRAL_RATE) {
        this.GIFT_EXCHANGE_INTEGRAL_RATE = GIFT_EXCHANGE_INTEGRAL_RATE;
    }

    public String getRECHARGE_ADD_INTEGRAL() {
        return RECHARGE_ADD_INTEGRAL;
    }

    public void setRECHARGE_ADD_INTEGRAL(String RECHARGE_ADD_INTEGRAL) {
        this.RECHARGE_ADD_INTEGRAL = RECHARGE_ADD_INTEGRAL;
    }

    public String getMAX_EXCHANGE_CASH() {
        return MAX_EXCHANGE_CASH;
    }

    public void setMAX_EXCHANGE_CASH(String MAX_EXCHANGE_CASH) {
        this.MAX_EXCHANGE_CASH = MAX_EXCHANGE_CASH;
    }

    public String getMIN_INTEGRAL_EXCHANGE_CASH() {
        return MIN_INTEGRAL_EXCHANGE_CASH;
    }

    public void setMIN_INTEGRAL_EXCHANGE_CASH(String MIN_INTEGRAL_EXCHANGE_CASH) {
        this.MIN_INTEGRAL_EXCHANGE_CASH = MIN_INTEGRAL_EXCHANGE_CASH;
    }

    public String getACTIVITY_COMMISSION_RATE() {
        return ACTIVITY_COMMISSION_RATE;
    }

    public void setACTIVITY_COMMISSION_RATE(String ACTIVITY_COMMISSION_RATE) {
        this.ACTIVITY_COMMISSION_RATE = ACTIVITY_COMMISSION_RATE;
    }

    public String getREG_ADD_COMMISSION() {
        return REG_ADD_COMMISSION;
    }

    public void setREG_ADD_COMMISSION(String REG_ADD_COMMISSION) {
        this.REG_ADD_COMMISSION = REG_ADD_COMMISSION;
    }

    /**
     * Each path through onSuccess or onError dismisses the progress indicator and calls httpResult
     * once; onCancelled and onFinished have empty bodies.
     */
    public static void GetIntegralStrategy(final BaseActivity context, final IObjectHttpResult<IntegralStrategyBean> httpResult){
        context.showProgress(R.string.toast_loading);
        String url = URL.getIntegralStrategy;
        RequestParams params = new RequestParams(url);
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                context.dismissProgress();
                try {
                    HttpBean httpBean = HttpBean.parse(result);
                    // A code of 0 is treated as failure and its message is shown as a toast; any
                    // other code counts as success.
                    if (httpBean.getCode() == 0) {
                        ToastUtil.show(context, httpBean.getMessage());
                        httpResult.error();
                    } else {
                        // The whole response text, not a nested field, is passed to the inherited
                        // parseObject.
                        httpResult.success(IntegralStrategyBean.parseObject(result,IntegralStrategyBean.class));
                    }
                } catch (Exception e) {
                    // Because success is called inside the try block, an exception thrown by the
                    // caller's success handler also lands here and is followed by a call to error.
                    LogUtil.d(e, e.getMessage());
                    httpResult.error();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                context.dismissProgress();
                LogUtil.d(ex,ex.getMessage());
                httpResult.error();
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {

            }

            @Override
            public void onFinished() {

            }
        });
    }

}
