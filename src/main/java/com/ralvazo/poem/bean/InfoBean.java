package com.ralvazo.poem.bean;

import com.ralvazo.poem.utils.GsonUtil;

/**
 * The reply envelope whose result is one plain value, read as text (such as a new item's id).
 */
public class InfoBean {
    private int code;
    private String message;
    private String result;

    public static InfoBean parse(String json) {
        return GsonUtil.changeGsonToBean(json, InfoBean.class);
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    public String getResult() {
        return result;
    }
}
