package com.sz.yuanqu.health.listener;

/**
 * 结果回调接口
 */

public interface ValueCallback {
    /**
     * 结果回调
     *
     * @param retCode 状态码
     * @param obj     回调的返回参数
     */
    void onResult(int retCode, Object obj);
}
