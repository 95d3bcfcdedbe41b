/*
 * Stand-in for the BeeCloud payment client (cn.beecloud), which no registry here serves: a plain
 * stand-in with only the members this app calls. It reaches no payment service, and every payment
 * it is asked for ends unpaid.
 */
package cn.beecloud.entity;

import cn.beecloud.async.BCResult;

/** How a payment ended: RESULT_SUCCESS only when it was paid; errCode and detailInfo are not kept. */
public class BCPayResult implements BCResult {

    public static final String RESULT_SUCCESS = "SUCCESS";
    public static final String RESULT_FAIL = "FAIL";

    private final String result;
    private final String errMsg;

    public BCPayResult(String result, Integer errCode, String errMsg, String detailInfo) {
        this.result = result;
        this.errMsg = errMsg;
    }

    public String getResult() {
        return result;
    }

    public String getErrMsg() {
        return errMsg;
    }
}
