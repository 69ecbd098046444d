/*
 * A Handler that routes messages from WebBridge by their what code. Codes 1001, 1002, 1004, 1006
 * and 1007 map to fixed actions on the shared WebViewHelper: load a URL or script, show a toast,
 * dismiss a dialog, show the fallback layout, or reload. Any other code is looked up in the
 * callback list shared with WebBridge. The first entry with that what receives onResult and is
 * then removed, so each registered callback fires at most once.
 */
package com.sz.yuanqu.health.web;

import android.os.Handler;
import android.os.Message;

import com.sz.yuanqu.health.bean.MessageInfo;
import com.sz.yuanqu.health.util.LogUtil;

import java.util.List;

/**
 * 消息分发器
 *
 */
public class MessageHandler extends Handler {

    private List<MessageInfo> messages;
    private WebViewHelper helper;

    public MessageHandler(List<MessageInfo> messages, WebViewHelper helper) {
        this.messages = messages;
        this.helper = helper;
    }

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        switch (msg.what) {
            case 1001:
                // Codes 1001 and 1002 need a non-null msg.obj, because toString is called on it.
                LogUtil.log("miwen:",msg.obj.toString());
                helper.loadContent(helper.getWebView(), msg.obj.toString());
                break;
            case 1002:
                helper.showToast(helper.getContext(), msg.obj.toString(), helper.getToastDuration());
                break;
            case 1004:
                // 仅适用于dialog隐藏关闭
                ((DialogHelper) helper).dismissDialog(helper.getDialog());
                break;
            case 1006:
                helper.showFallback(helper.getWebView(), helper.getLayout());
                break;
            case 1007:
                helper.reload(helper.getWebView());
                break;
            default:
                // 按what找到登记的回调，执行一次后移除
                for (int i = 0; i < messages.size(); i++) {
                    if (msg.what == messages.get(i).getWhat()) {
                        messages.get(i).getMethod().onResult(msg.what, msg.obj);
                        messages.remove(i);
                        break;
                    }
                }
                break;
        }
    }

    @Override
    public boolean sendMessageAtTime(Message msg, long uptimeMillis) {
        return super.sendMessageAtTime(msg, uptimeMillis);
    }
}
