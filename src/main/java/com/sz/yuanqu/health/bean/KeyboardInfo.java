/*
 * Getter-only holder for the keyboard parameters a page sends. Every field is a String, the
 * lengths included, so callers must parse minLength and maxLength themselves and handle null when
 * a field was absent.
 */
package com.sz.yuanqu.health.bean;

/**
 * 页面请求的密码键盘参数
 */
public class KeyboardInfo {
    /** "num" 数字键盘，其他为全键盘 */
    private String type;
    private String minLength;
    private String maxLength;
    /**
     * Pattern text and the message shown when input fails it, both kept as raw strings and not
     * compiled here.
     */
    private String regexStr;
    private String regexMsg;
    /** 页面密码框的元素 id */
    private String pwdElementID;
    /** 输入完成后的回调方法名 */
    private String jScallBack;
    /** 键盘弹出/收起时调整页面的方法名 */
    private String jsAdjust;

    public String getType() {
        return type;
    }

    public String getMinLength() {
        return minLength;
    }

    public String getMaxLength() {
        return maxLength;
    }

    public String getRegexStr() {
        return regexStr;
    }

    public String getRegexMsg() {
        return regexMsg;
    }

    public String getPwdElementID() {
        return pwdElementID;
    }

    public String getJScallBack() {
        return jScallBack;
    }

    public String getJsAdjust() {
        return jsAdjust;
    }
}
