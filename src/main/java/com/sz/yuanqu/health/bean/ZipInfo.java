/*
 * Getter-only holder for one offline package's id and title, both Strings.
 */
package com.sz.yuanqu.health.bean;

/**
 * 离线包信息
 */
public class ZipInfo {
    private String id;
    private String title;

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }
}
