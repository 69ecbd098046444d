/*
 * Read-only holder with getters only, so unless filled reflectively, type is 0, isopen is false
 * and callback is null.
 */
package com.sz.yuanqu.health.bean;

/**
 * 手势密码请求：type 1 开关、2 修改、3 查询；callback 为页面回调方法名
 */
public class Gesture {
    private int type;
    private boolean isopen;
    private String callback;

    public int getType() {
        return type;
    }

    public boolean isIsopen() {
        return isopen;
    }

    public String getCallback() {
        return callback;
    }
}
