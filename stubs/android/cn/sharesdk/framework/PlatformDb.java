/*
 * Stand-in for ShareSDK (cn.sharesdk), which no registry here serves: a plain stand-in with only
 * the members this app calls. It reaches no network and no QQ or WeChat client.
 */
package cn.sharesdk.framework;

/** What a platform keeps about the account signed in on it. */
public class PlatformDb {

    private String mUserId;

    void setUserId(String userId) {
        mUserId = userId;
    }

    /** The signed-in account's id on the platform (its open id), or null before a sign-in. */
    public String getUserId() {
        return mUserId;
    }
}
