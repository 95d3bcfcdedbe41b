/*
 * Stand-in for the BeeCloud payment client (cn.beecloud), which no registry here serves: a plain
 * stand-in with only the members this app calls. It reaches no payment service, and every payment
 * it is asked for ends unpaid.
 */
package cn.beecloud;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.Map;

import cn.beecloud.async.BCCallback;
import cn.beecloud.entity.BCPayResult;

public class BCPay {

    private static BCPay sInstance;

    public static void initWechatPay(Context context, String wechatAppId) {
    }

    public static synchronized BCPay getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new BCPay();
        }
        return sInstance;
    }

    /**
     * Asks for a WeChat payment of billTotalFee fen for the order billNum; the answer, on the main
     * thread, is always RESULT_FAIL: unpaid.
     */
    public void reqWXPaymentAsync(String billTitle, Integer billTotalFee, String billNum,
                                  Map<String, String> optional, final BCCallback callback) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.done(new BCPayResult(BCPayResult.RESULT_FAIL, -12, "支付服务不可用，未支付", null));
            }
        });
    }
}
