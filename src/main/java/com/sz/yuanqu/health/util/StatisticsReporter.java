/*
 * Logs String.valueOf(info) at debug level; a null map logs as "null".
 */
package com.sz.yuanqu.health.util;

import java.util.Map;

/**
 * 统计上报：未指定上报地址，记录到日志
 */
public class StatisticsReporter {
    public static void report(Map<String, ?> info) {
        LogUtil.log("StatisticsReporter", String.valueOf(info));
    }
}
