/*
 * Stand-in for ShareSDK (cn.sharesdk), which no registry here serves: a plain stand-in with only
 * the members this app calls. It reaches no network and no QQ or WeChat client.
 */
package cn.sharesdk.wechat.utils;

/** The WeChat client cannot share to Moments. */
public class WechatTimelineNotSupportedException extends Exception {
}
