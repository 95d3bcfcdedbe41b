/*
 * Holds one page of cash-out requests and the total page count, with no loading code of its own.
 */
package com.ralvazo.poem.bean;

import java.util.List;

/**
 * One page of cash-out requests.
 */
public class ExchangeResultBean {
    private List<ExchangeBean> content;
    private int totalPages;

    public List<ExchangeBean> getContent() {
        return content;
    }

    public int getTotalPages() {
        return totalPages;
    }
}
