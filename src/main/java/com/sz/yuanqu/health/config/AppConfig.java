package com.sz.yuanqu.health.config;

/**
 * 应用配置
 */
public class AppConfig {
    /** 离线包清单（加密）在 assets 中的文件名 */
    public static String dataFileName = "offline_zips.dat";
}
