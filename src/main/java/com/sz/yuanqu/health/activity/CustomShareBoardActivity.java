/*
 * Reads title, description and url from the JSON extra, then waits for one of three buttons. The
 * two share buttons send a webpage message through WeChat to a chat session or to the timeline.
 * Every click, cancel included, then finishes the activity. A missing extra or malformed JSON
 * shows a toast and closes before any listener is attached.
 */
package com.sz.yuanqu.health.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import com.sz.yuanqu.health.BankApplication;
import com.sz.yuanqu.health.R;
import com.sz.yuanqu.health.config.ServiceUrls;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 分享面板：把 extra "json"（title、description、url）分享给微信好友或朋友圈
 */
public class CustomShareBoardActivity extends Activity implements View.OnClickListener {

    private String title, description, url;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_custom_share_board);
        try {
            JSONObject json = new JSONObject(getIntent().getStringExtra("json"));
            // optString yields an empty string for absent keys, so an incomplete object still
            // shares, with blank fields.
            title = json.optString("title");
            description = json.optString("description");
            url = json.optString("url");
        } catch (JSONException | NullPointerException e) {
            Toast.makeText(this, "分享内容有误", Toast.LENGTH_SHORT).show();
            finish();
            return;
        }
        findViewById(R.id.share_wechat).setOnClickListener(this);
        findViewById(R.id.share_moments).setOnClickListener(this);
        findViewById(R.id.share_cancel).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.share_wechat) {
            share(SendMessageToWX.Req.WXSceneSession);
        } else if (id == R.id.share_moments) {
            share(SendMessageToWX.Req.WXSceneTimeline);
        }
        // Runs after the share attempt too, including when WeChat is not installed.
        finish();
    }

    private void share(int scene) {
        // Reuses the app-wide API object that MainActivity registers when it exists; otherwise
        // creates one for the configured app id.
        IWXAPI api = BankApplication.wxApi != null ? BankApplication.wxApi
                : WXAPIFactory.createWXAPI(this, ServiceUrls.wxAppId);
        if (!api.isWXAppInstalled()) {
            Toast.makeText(this, R.string.main_wx_not_installed, Toast.LENGTH_SHORT).show();
            return;
        }
        WXWebpageObject webpage = new WXWebpageObject();
        webpage.webpageUrl = url;
        WXMediaMessage msg = new WXMediaMessage(webpage);
        msg.title = title;
        msg.description = description;
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        // The timestamp suffix gives each request a distinct transaction id.
        req.transaction = "webpage" + System.currentTimeMillis();
        req.message = msg;
        req.scene = scene;
        api.sendReq(req);
    }
}
