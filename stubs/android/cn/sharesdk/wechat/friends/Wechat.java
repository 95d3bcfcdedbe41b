/*
 * Stand-in for ShareSDK (cn.sharesdk), which no registry here serves: a plain stand-in with only
 * the members this app calls. It reaches no network and no QQ or WeChat client.
 */
package cn.sharesdk.wechat.friends;

public class Wechat {

    public static final String NAME = "Wechat";
}
