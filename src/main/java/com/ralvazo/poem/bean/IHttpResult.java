/*
 * Callback for requests that report only success or failure, with no data passed back.
 */
package com.ralvazo.poem.bean;

public interface IHttpResult {
    void success();
    void error();
}
