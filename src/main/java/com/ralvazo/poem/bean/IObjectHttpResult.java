/*
 * Callback for requests that yield one parsed object on success, or a bare error signal otherwise.
 */
package com.ralvazo.poem.bean;

public interface IObjectHttpResult<T> {
    void success(T data);
    void error();
}
