package com.ralvazo.poem.bean;

/**
 * A cash-out request: exchangeType "1" Alipay, "2" WeChat, "3" bank card, with that account;
 * price in yuan; status 1 paid, 0 under review, -1 refused.
 */
public class ExchangeBean {
    private String exchangeType;
    private String aliPay;
    private String wenxinPay;
    private String bankCardNum;
    private double price;
    private String time;
    private int status;

    public String getExchangeType() {
        return exchangeType;
    }

    public String getAliPay() {
        return aliPay;
    }

    public String getWenxinPay() {
        return wenxinPay;
    }

    public String getBankCardNum() {
        return bankCardNum;
    }

    public double getPrice() {
        return price;
    }

    public String getTime() {
        return time;
    }

    public int getStatus() {
        return status;
    }
}
