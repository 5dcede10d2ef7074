/*
 * Holds an HTTP response's status code, header list and body already converted to T; getHeader
 * scans the header list in order.
 */
package com.quatetix.sdk.core.http.model;

import java.util.List;

import org.apache.hc.core5.http.Header;

/**
 * 响应状态码、响应头与响应体
 */
public class ResponseWrapper<T> {

    private int statusCode;

    /**
     * May be null; getHeader then reports no header rather than failing.
     */
    private List<Header> headers;

    /**
     * Null when the response had no body, which callers such as the IAM token loader check before
     * use.
     */
    private T body;

    /**
     * The first header of that name, compared ignoring case; null when there is none.
     */
    public Header getHeader(String name) {
        if (headers == null) {
            return null;
        }
        for (Header header : headers) {
            if (header.getName().equalsIgnoreCase(name)) {
                return header;
            }
        }
        return null;
    }

    public int getStatusCode() {
        return statusCode;
    }

    public void setStatusCode(int statusCode) {
        this.statusCode = statusCode;
    }

    public List<Header> getHeaders() {
        return headers;
    }

    public void setHeaders(List<Header> headers) {
        this.headers = headers;
    }

    public T getBody() {
        return body;
    }

    public void setBody(T body) {
        this.body = body;
    }
}
