package com.netease.mobile.link;

/** One link server answer: code 0 is success with data; otherwise msg tells why, extra may add a page. */
public final class ApiResult<T> {
    public boolean success;
    public int code;
    public String msg;
    public T data;
    public String extra;
}
