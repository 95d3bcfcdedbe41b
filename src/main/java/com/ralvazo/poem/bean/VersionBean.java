/*
 * Maps the update-info reply and fetches it with a GET from one URL used by both static methods.
 * Both first parse the reply with HttpBean: a code of 0 toasts the server message and calls error.
 * checkUpdate then filters the parsed bean by os, by package name and by a numeric comparison
 * before calling success, while getInfo passes any parsed bean straight to success.
 */
package com.ralvazo.poem.bean;

import com.ralvazo.poem.URL;
import com.ralvazo.poem.base.BaseActivity;
import com.ralvazo.poem.base.BaseBean;
import com.ralvazo.poem.utils.AppUtil;
import com.ralvazo.poem.utils.ToastUtil;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * Describe : 版本更新
 */
public class VersionBean extends BaseBean {
    private int id;
    private String pkg;
    private String appVersion;
    /**
     * checkUpdate parses this text as an integer and compares it with the installed version code.
     */
    private String channel;
    private String os;
    private int appCode;
    private String apkUrl;
    private String integralRule;
    private String expandRule;

    public String getIntegralRule() {
        return integralRule;
    }

    public void setIntegralRule(String integralRule) {
        this.integralRule = integralRule;
    }

    public String getExpandRule() {
        return expandRule;
    }

    public void setExpandRule(String expandRule) {
        this.expandRule = expandRule;
    }

    public int getAppCode() {
        return appCode;
    }

    public void setAppCode(int appCode) {
        this.appCode = appCode;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getPkg() {
        return pkg;
    }

    public void setPkg(String pkg) {
        this.pkg = pkg;
    }

    public String getAppVersion() {
        return appVersion;
    }

    public void setAppVersion(String appVersion) {
        this.appVersion = appVersion;
    }

    public String getChannel() {
        return channel;
    }

    public void setChannel(String channel) {
        this.channel = channel;
    }

    public String getOs() {
        return os;
    }

    public void setOs(String os) {
        this.os = os;
    }

    public String getApkUrl() {
        return apkUrl;
    }

    public void setApkUrl(String apkUrl) {
        this.apkUrl = apkUrl;
    }

    /**
     * 检查更新，仅当系统、包名匹配且服务端版本号更大时回调成功
     */
    public static void checkUpdate(final BaseActivity context, final IObjectHttpResult<VersionBean> httpResult) {
        String url = URL.getUpdateInfo;
        RequestParams params = new RequestParams(url);
        // A plain GET with no parameters; the server decides which version data to return.
        x.http().get(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                // This parse runs outside the try block below, so only failures in the later steps
                // become a toast and an error call.
                HttpBean httpBean = HttpBean.parse(result);
                if (httpBean.getCode() == 0) {
                    ToastUtil.show(context, httpBean.getMessage());
                    httpResult.error();
                } else {
                    try {
                        final VersionBean vb = VersionBean.parseObject(result, VersionBean.class);
                        // A null os or pkg throws here; the exception is caught below, toasted,
                        // and error is called.
                        if (!vb.getOs().equals("android")) {
                            // In this branch and the next two, the user sees only a toast;
                            // httpResult receives neither success nor error.
                            ToastUtil.show(context, "操作系统不匹配");
                        } else if (!vb.getPkg().equals(AppUtil.getPkgName(context))) {
                            ToastUtil.show(context, "包名不匹配");
                        } else {
                            // E.g. channel "12" with installed code 11 calls success, while "11"
                            // shows the up-to-date toast; non-numeric text throws
                            // NumberFormatException, which is caught below.
                            int ac = Integer.valueOf(vb.getChannel());
                            if (ac <= AppUtil.getAppVersionCode(context)) {
                                ToastUtil.show(context, "当前为最新版本");
                            } else {
                                httpResult.success(vb);
                            }
                        }
                    } catch (Exception e) {
                        ToastUtil.show(context, e.getMessage());
                        httpResult.error();
                    }
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // Network failures call error with no toast.
                httpResult.error();
            }

            @Override
            public void onCancelled(CancelledException cex) {

            }

            @Override
            public void onFinished() {

            }
        });
    }

    /**
     * 获取版本信息
     */
    public static void getInfo(final BaseActivity context, final IObjectHttpResult<VersionBean> httpResult) {
        // Same request and code check as checkUpdate but without the os, package or version
        // filters, so any parsed bean reaches success.
        String url = URL.getUpdateInfo;
        RequestParams params = new RequestParams(url);
        x.http().get(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                HttpBean httpBean = HttpBean.parse(result);
                if (httpBean.getCode() == 0) {
                    ToastUtil.show(context, httpBean.getMessage());
                    httpResult.error();
                } else {
                    try {
                        // A parse failure toasts the exception message and calls error.
                        VersionBean vb = VersionBean.parseObject(result, VersionBean.class);
                        httpResult.success(vb);
                    } catch (Exception e) {
                        ToastUtil.show(context, e.getMessage());
                        httpResult.error();
                    }
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // As in checkUpdate, cancellation and finish do nothing, so only onSuccess and
                // onError reach the caller.
                httpResult.error();
            }

            @Override
            public void onCancelled(CancelledException cex) {

            }

            @Override
            public void onFinished() {

            }
        });
    }
}
