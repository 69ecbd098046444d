/*
 * Routes WebView actions and one-shot callbacks through a MessageHandler, so they run on the
 * handler's thread. Fixed codes request a URL load (1001) or the fallback page (1006). sendMessage
 * and sendDelayedMessage first register a ValueCallback under a new what and then post a message
 * carrying that what. The handler shares the callback list and the WebViewHelper with this class,
 * which lets it find and remove the callback when the message arrives.
 */
package com.sz.yuanqu.health.web;

import android.content.Context;
import android.os.Message;
import android.webkit.WebView;

import com.sz.yuanqu.health.bean.MessageInfo;
import com.sz.yuanqu.health.listener.ValueCallback;

import java.util.ArrayList;
import java.util.List;

public class WebBridge {

    public Context context;
    public WebView webView;
    private List<MessageInfo> messages = new ArrayList<MessageInfo>();
    private WebViewHelper helper = new WebViewHelper();

    public WebBridge(WebView webView, Context context) {
        helper.setContext(context);
        helper.setWebView(webView);
        this.webView = webView;
        this.context = context;
    }

    /**
     * Field initializers run in declaration order before the constructor body, so this handler
     * receives the list and helper created above. Its implicit Handler() constructor binds it to
     * the Looper of the thread that builds this object.
     */
    private MessageHandler handler = new MessageHandler(messages, helper);

    private void dispatchDelayed(int what, long delayMillis, Object obj) {
        Message message = new Message();
        fillMessage(message, what, obj);
        // With a null obj, an empty message carrying only what is sent. Both paths use the same
        // what.
        if (obj != null) {
            handler.sendMessageDelayed(message, delayMillis);
        } else {
            handler.sendEmptyMessageDelayed(what, delayMillis);
        }
    }

    private void dispatch(int what, Object obj) {
        Message message = new Message();
        fillMessage(message, what, obj);
        if (obj != null) {
            handler.sendMessage(message);
        } else {
            handler.sendEmptyMessage(what);
        }
    }


    private void fillMessage(Message message, int what, Object obj) {
        message.what = what;
        message.obj = obj;
    }

    // 回调消息的what从2000开始，依次递增
    private int nextWhat() {
        // The new what is based on the last entry, not on the list size. For example, entries 2000
        // and 2001 give 2002, and an empty list gives 2000.
        if (messages == null) {
            messages = new ArrayList<MessageInfo>();
            return 2000;
        } else {
            return messages.size() > 0 ? messages.get(messages.size() - 1).getWhat() + 1 : 2000;
        }
    }

    public int sendErrorPage() {
        int request = 1006; //1006为特有
        dispatch(request, null);
        return request;
    }

    /**
     * 登记回调并延迟发送消息，返回消息的what
     */
    public int sendDelayedMessage(long delayMillis, Object obj, ValueCallback method) {
        int nextWhat = nextWhat();
        MessageInfo info = new MessageInfo(nextWhat, obj, method);
        // The entry is added before the message is sent, so it is already in the list when the
        // handler looks it up.
        messages.add(info);
        dispatchDelayed(nextWhat, delayMillis, obj);
        return nextWhat;
    }

    /**
     * 登记回调并发送消息，返回消息的what
     */
    public int sendMessage( Object obj, ValueCallback method) {
        int nextWhat = nextWhat();
        MessageInfo info = new MessageInfo(nextWhat, obj, method);
        messages.add(info);
        dispatch(nextWhat, obj);
        return nextWhat;
    }

    public int sendLoadUrl(String url) {
        // With no WebView, the stack trace is printed and 1001 is still returned, but no message
        // is sent.
        if (webView == null) {
            try {
                throw new WebViewNullException("WebViewNULLException");
            } catch (WebViewNullException e) {
                e.printStackTrace();
            }
            return 1001;
        }
        int request = 1001; //1001为特有
        dispatch(request, url);
        return request;
    }

    class WebViewNullException extends Exception {
        private static final long serialVersionUID = 3936988843035887930L;

        public WebViewNullException(String message) {
            super(message);
        }
    }

    /**
     * 移除obj为token的消息和回调，token为null时移除全部
     */
    public void removeMessages(Object token) {
        // Matches messages whose obj is the given token.
        handler.removeCallbacksAndMessages(token);
    }


    /**
     * 将runnable放到handler所在线程的队列中执行
     */
    public void post(Runnable runnable) {
        handler.post(runnable);
    }


}
