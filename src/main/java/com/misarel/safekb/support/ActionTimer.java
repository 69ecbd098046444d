/*
 * startTime is a single static shared by all callers, so start must come before stop, and
 * overlapping timings overwrite each other.
 */
package com.misarel.safekb.support;

/**
 * 记录一次按键处理的耗时(start到stop)
 */
public class ActionTimer {

    private static long startTime;

    public static void start() {
        startTime = System.currentTimeMillis();
    }

    public static void stop() {
        SafeKBLog.info("ActionTimer: " + (System.currentTimeMillis() - startTime) + "ms");
    }
}
