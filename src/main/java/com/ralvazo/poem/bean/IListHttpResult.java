/*
 * Callback that receives a list on success, which GiftBean.getGifts can pass as null, or a bare
 * error signal.
 */
package com.ralvazo.poem.bean;

import java.util.List;

public interface IListHttpResult<T> {
    void success(List<T> data);
    void error();
}
