/*
 * Stand-in for the BeeCloud payment client (cn.beecloud), which no registry here serves: a plain
 * stand-in with only the members this app calls. It reaches no payment service, and every payment
 * it is asked for ends unpaid.
 */
package cn.beecloud;

/** How a payment ended: RESULT_SUCCESS only when it was paid. */
public class BCPayResult {

    public static final String RESULT_SUCCESS = "SUCCESS";
    public static final String RESULT_FAIL = "FAIL";

    private final String mResult;
    private final String mErrMsg;

    public BCPayResult(String result, String errMsg) {
        mResult = result;
        mErrMsg = errMsg;
    }

    public String getResult() {
        return mResult;
    }

    public String getErrMsg() {
        return mErrMsg;
    }
}
