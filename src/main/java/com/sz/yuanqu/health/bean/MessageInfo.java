/*
 * Record pairing a message code with a payload and the ValueCallback to run. The fields are set
 * once in the constructor and have no setters, and only what and the callback are exposed.
 */
package com.sz.yuanqu.health.bean;

import com.sz.yuanqu.health.listener.ValueCallback;

/**
 * 登记的消息：what、携带的对象及其回调
 */
public class MessageInfo {
    private int what;
    private Object obj;
    private ValueCallback method;

    public MessageInfo(int what, Object obj, ValueCallback method) {
        this.what = what;
        this.obj = obj;
        this.method = method;
    }

    public int getWhat() {
        return what;
    }

    public ValueCallback getMethod() {
        return method;
    }
}
