package com.misarel.safekb.api;

/**
 * 安全键盘输入的监听
 */
public interface InputListener {

    /** 键盘被取消(确定键或隐藏键) */
    void onClear();

    /**
     * @param text   输入框显示的内容
     * @param cipher 内存中的密文
     * @param length 已输入的长度
     * @param max    最大长度
     */
    void onTextChanged(CharSequence text, CharSequence cipher, int length, int max);
}
