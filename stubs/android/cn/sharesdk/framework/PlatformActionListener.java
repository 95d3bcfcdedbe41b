/*
 * Stand-in for ShareSDK (cn.sharesdk), which no registry here serves: a plain stand-in with only
 * the members this app calls. It reaches no network and no QQ or WeChat client.
 */
package cn.sharesdk.framework;

import java.util.HashMap;

/** Told how a sign-in or a share on a platform ended. */
public interface PlatformActionListener {

    void onComplete(Platform platform, int action, HashMap<String, Object> res);

    void onError(Platform platform, int action, Throwable t);

    void onCancel(Platform platform, int action);
}
