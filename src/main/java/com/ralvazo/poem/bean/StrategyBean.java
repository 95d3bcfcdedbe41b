package com.ralvazo.poem.bean;

/**
 * A price tier being entered for a new charged activity (the data-binding variable "info" of
 * layout_add_strategy_item): places min to max pay price; index is its 1-based row number.
 */
public class StrategyBean {
    private String index;
    private String min;
    private String max;
    private String price;

    public String getIndex() {
        return index;
    }

    public void setIndex(String index) {
        this.index = index;
    }

    public String getMin() {
        return min;
    }

    public void setMin(String min) {
        this.min = min;
    }

    public String getMax() {
        return max;
    }

    public void setMax(String max) {
        this.max = max;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }
}
