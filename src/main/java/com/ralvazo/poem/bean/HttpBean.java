package com.ralvazo.poem.bean;

import com.ralvazo.poem.utils.GsonUtil;

/**
 * The reply envelope {code, message, result}: code 0 means the server refused, with message as the
 * reason. The result is read by each bean from the same text.
 */
public class HttpBean {
    private int code;
    private String message;

    public static HttpBean parse(String json) {
        return GsonUtil.changeGsonToBean(json, HttpBean.class);
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }
}
