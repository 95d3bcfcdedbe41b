package com.ralvazo.poem.bean;

/**
 * 充值档位: one tier of the points rule RECHARGE_ADD_INTEGRAL, an amount (元) and the points it buys.
 */
public class RechargeBean {
    private String amount;
    private double integral;

    public RechargeBean(String amount, double integral) {
        this.amount = amount;
        this.integral = integral;
    }

    public String getAmount() {
        return amount;
    }

    public double getIntegral() {
        return integral;
    }
}
