/*
 * Getter-only holder for the server version reply; updateType is a String, so it is matched as
 * text such as "1" or "2".
 */
package com.sz.yuanqu.health.bean;

/**
 * 服务端版本信息，如 {"serVersion":"2.0.0","updateType":"1"}；updateType "1" 可选更新，"2" 强制更新
 */
public class VersionCode {
    private String serVersion;
    private String updateType;

    public String getSerVersion() {
        return serVersion;
    }

    public String getUpdateType() {
        return updateType;
    }
}
