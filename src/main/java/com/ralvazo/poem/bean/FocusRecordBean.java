/*
 * Holds one page of follow records, each pairing two users, together with the total number of
 * pages.
 */
package com.ralvazo.poem.bean;

import com.ralvazo.poem.base.BaseBean;

import java.util.List;

/**
 * One page of follows or fans.
 */
public class FocusRecordBean extends BaseBean {
    private List<FocusBean> content;
    private int totalPages;

    public List<FocusBean> getContent() {
        return content;
    }

    public int getTotalPages() {
        return totalPages;
    }
}
