/*
 * Hosts a full-screen WebView that, after a chain of background checks against a remote service,
 * posts an encrypted form to a page picked by the request's interface type. onCreate parses the
 * "content" intent extra into a Pojo, fills in device details, builds the layout and starts the
 * chain through loadMyUrl. Type "001" runs hospital validation, then the SDK version check, then
 * payServiceTask; other types go straight to the version check, which builds the page for "002" to
 * "004". Each final step writes the shared url and postData fields before loadPostUrl reads them,
 * and started tasks are tracked in mAsyncTasks so they can be cancelled.
 */
package com.talmelia.hospay;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.apache.http.util.EncodingUtils;

public class WebActivity extends Activity 
{
	/**
	 * Pixel size of the display, read once in onCreate and used to size both the layout and the
	 * WebView.
	 */
	int screenWidth, screenHeight;
    /**
     * Parsed from the "content" extra; onCreate overwrites its term* fields from the device before
     * any task reads it on a background thread.
     */
    private Pojo request;
    private WebView webview;

    /**
     * url and postData are written by a task's onPostExecute and read later by loadPostUrl's
     * Runnable; content keeps the raw JSON because payServiceTask sends it unparsed.
     */
    private String url, postData, content;

    /**
     * Cleared only when a "001" request passes the version check and moves on to payServiceTask.
     */
    private boolean sysBack = true;
    protected NetWork mNetWork;

    /**
     * Every task started through putAsyncTask lands here; stintAsyncTask caps it and
     * clearAsyncTask empties it.
     */
    protected List<AsyncTask<Object, Void, Object>> mAsyncTasks = new ArrayList<AsyncTask<Object, Void, Object>>();


    private void doAlert() {
        this.doAlert(null);
    }

    /**
     * finish() only requests the close, so the toast created after it still appears over the
     * previous screen.
     */
    private void doAlert(String error) {
        finish();
        Toast.makeText(this, error == null ? "服务异常..." : error,
                Toast.LENGTH_LONG).show();
    }

    /**
     * Unlike doAlert, leaves the activity open.
     */
    private void doParaAlert(String error) {
        Toast.makeText(this, error == null ? "无..." : error,
                Toast.LENGTH_LONG).show();
    }

    
    /**
     * Any type other than "001", including unknown ones, starts directly with the SDK version
     * check.
     */
    private void loadMyUrl() {
        if ("001".equals(request.getInterfaceType())) {
            putAsyncTask(new ValidateHospInfoAsyncTask());
        } else {
            putAsyncTask(new MyAsyncTask());
        }


    }


    private void loadPostUrl() {
        webview.post(new Runnable() {
            @Override
            public void run() {
                // The Runnable reads url and postData when it runs, not when posted, so both must
                // be set before loadPostUrl is called.
                webview.postUrl(url, EncodingUtils.getBytes(postData, "BASE64"));
            }
        });
    }

  //任务数达到上限时取消并移除正在运行的任务
  	private void stintAsyncTask(){
  		// Once 10 or more are tracked, every entry not yet cancelled is cancelled and removed,
  		// finished ones included. Example: 10 tracked, 3 cancelled earlier, leaves a list of those
  		// 3.
  		if(mAsyncTasks.size()>=10){
  			Iterator<AsyncTask<Object, Void, Object>> its=mAsyncTasks.iterator();
  			// Removals are collected first because removing from the list while iterating it would
  			// throw ConcurrentModificationException.
  			List<Object> overTasks=new ArrayList<Object>();
  			while(its.hasNext()){
  				AsyncTask<Object, Void, Object> task=its.next();
  				if(task!=null&&!task.isCancelled()){
  					task.cancel(true);
  					overTasks.add(task);
  				}
  			}
  			for(Object obj:overTasks){
  				mAsyncTasks.remove(obj);
  			}
  			System.gc();
  		}
  	}
  	
  	//取消并清空所有任务
  	protected void clearAsyncTask(){
  		// cancel(true) may interrupt a running doInBackground; the list is then emptied whatever
  		// the outcome.
  		Iterator<AsyncTask<Object, Void, Object>> its=mAsyncTasks.iterator();
  		while(its.hasNext()){
  			AsyncTask<Object, Void, Object> task=its.next();
  			if(task!=null&&!task.isCancelled()){
  				task.cancel(true);
  			}
  		}
  		mAsyncTasks.clear();
  	}
  	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        // Must come before setContentView, or requestWindowFeature throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        content = getIntent().getStringExtra("content");
        NetWork netWork = new NetWork(WebActivity.this);
        TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        
        try {
            // The caller's fields (channel, hospital, member, interface type) come from this JSON;
            // the term* fields below replace whatever it held.
            request = JsonUtil.fromJson(content, Pojo.class);

        } catch (JsonConvertException e) {
            e.printStackTrace();
        }
        
        request.setTermModel(Build.MODEL);
        request.setTermNetwork(netWork.getConnectState());
        // The phone number is always sent as an empty string.
        request.setTermPhoneNO("");
        request.setTermSysVersion(Build.VERSION.RELEASE);
        request.setTermType(Sys.telType);
        request.setTermUnique(telephonyManager.getDeviceId());
        request.setTermVersion(Sys.version);
        request.setAppName(Sys.getAppName(WebActivity.this));
        request.setAppId(Sys.getPackageName(WebActivity.this));
       
        DisplayMetrics dm = getResources().getDisplayMetrics();
        screenWidth = dm.widthPixels;
        screenHeight = dm.heightPixels;
        
        // Multiplying by 1 leaves the sizes as they are, so the layout fills the screen.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(screenWidth*1, screenHeight*1);
        
        LinearLayout ll = new LinearLayout(this);
        ll.setLayoutParams(params);
        ll.setOrientation(LinearLayout.VERTICAL);
              
        // Width wraps the content while height is the full screen height.
        LinearLayout.LayoutParams webparams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, screenHeight*1);
        
        webview = new WebView(this);
        webview.setLayoutParams(webparams);
        webview.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        webview.setWebChromeClient(new WebChromeClient());
        webview.setWebViewClient(new WebViewClient());
        // Script must run because pages call back into the app through the "android" object added
        // below.
        webview.getSettings().setJavaScriptEnabled(true);
        webview.getSettings()
                .setJavaScriptCanOpenWindowsAutomatically(true);
        webview.getSettings().setDefaultTextEncodingName("utf-8");
        webview.getSettings().setUseWideViewPort(true);
        webview.getSettings().setLoadWithOverviewMode(true);
        webview.getSettings().setSavePassword(false);
        // Keyboard starts hidden and the window shrinks to fit it when it opens.
        getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN
                        | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

        // Safe to start before setContentView: onPostExecute runs on the main thread only after
        // onCreate returns, so the page load follows the layout.
        loadMyUrl();

        // Registered before any page loads, since every load happens in a later task callback.
        webview.addJavascriptInterface(new JavaScriptObj(WebActivity.this), "android");

        ll.addView(webview);
        setContentView(ll);
    }
    

    
    /**
     *  拦截返回键，不做处理
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is reported as handled and does nothing, so the user cannot leave this screen with
        // it; other keys report unhandled.
        return keyCode == KeyEvent.KEYCODE_BACK;
    }
    
    
    /**
     * First step for type "001": the hospital must validate before the version check runs.
     */
    private class ValidateHospInfoAsyncTask extends
            AsyncTask<Object, Void, Object> {

        @Override
        protected void onPreExecute() {

        }

        @Override
        protected Object doInBackground(Object... params) {
            Result result = null;

            try {
                // Any exception, network or parsing, becomes a null result, which onPostExecute
                // turns into closing the screen with the generic message.
                String msg = GetService.ValidateHospInfo(request.getChannelNO(), request.getHospId(),
                        request.getTermType(), request.getTermVersion());
                result = JsonUtil.fromJson(msg, Result.class);
            } catch (Exception e) {
                result = null;
            }

            return result;
        }

        @Override
        protected void onPostExecute(Object object) {
            super.onPostExecute(object);
            Result result = (Result) object;
            if (result == null) {
                doAlert();
                return;
            }

            // Code "0" means success; any other code hands the server's message to sdkCheckFinish.
            if ("0".equals(result.getCode())) {
                putAsyncTask(new MyAsyncTask());
            } else {
                new JavaScriptObj(WebActivity.this).sdkCheckFinish(result.getMsg());
            }
        }

    }

    private class MyAsyncTask extends AsyncTask<Object, Void, Object> {

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected Object doInBackground(Object... params) {
            Result result = null;

            try {
                // Sys.versionNo is sent here as the SDK version and is also the path segment in
                // every page URL.
                String msg = GetService.CheckSDKVersion(request.getChannelNO(), Sys.versionNo,
                        request.getTrustCode(), request.getAppName(), request.getAppId(), request.getTermType(), request.getTermVersion());
                result = JsonUtil.fromJson(msg, Result.class);
            } catch (Exception e) {
                result = null;
            }

            return result;
        }

        @Override
        protected void onPostExecute(Object object) {
            Result result = (Result) object;
            if (result == null) {
                doAlert();
                return;
            }
            if ("0".equals(result.getCode())) {
                // Type "001" loads no page here; payServiceTask builds the URL after its own
                // check.
                if ("001".equals(request.getInterfaceType())) {
                    putAsyncTask(new payServiceTask());
                    sysBack = false;
                    return;
                } else if("002".equals(request.getInterfaceType())){
                    // URL is headUrl + versionNo + path + "?"; the body carries the data. Most
                    // values are AES-encoded, termType and termVersion stay plain. Appending ""
                    // turns a null field into the text "null" before encoding.
                    url = Sys.headUrl + Sys.versionNo + Sys.hosLogin + "?";
                    postData = "termType=" + request.getTermType() + "&termUnique="
                    + AESUtil.encode(request.getTermUnique() + "") + "&termModel=" +  AESUtil.encode(request.getTermModel() + "") + "&termSysVersion="
                    + AESUtil.encode(request.getTermSysVersion() + "") + "&termNetwork=" + AESUtil.encode(request.getTermNetwork() + "") + "&termPhoneNO="
                    + AESUtil.encode(request.getTermPhoneNO() + "") + "&termVersion=" + request.getTermVersion() + "&OpenCenter=Y"
                    + "&channelNO=" + AESUtil.encode(request.getChannelNO()) + "&membIdSocial=" + AESUtil.encode(request.getMembIdSocial() + "");
                } else if("003".equals(request.getInterfaceType())) {
                    url = Sys.headUrl + Sys.versionNo + Sys.registerUrl + "?";
                    // Registration form: member identity and contact fields plus channel and
                    // serial numbers.
                    postData = "channelNO=" + AESUtil.encode(request.getChannelNO()) + "&serialNO=" + AESUtil.encode(request.getSerialNO())
                    + "&membName=" + AESUtil.encode(request.getMembName())
                    + "&certType=" + AESUtil.encode(request.getCertType()) + "&certId=" + AESUtil.encode(request.getCertId()) +
                    "&teleNO=" + AESUtil.encode(request.getTeleNO()) + "&termType=" + request.getTermType()+ "&termVersion=" + request.getTermVersion()
                    + "&termUnique=" + AESUtil.encode(request.getTermUnique() + "");
                    System.out.println(url);
                }else if("004".equals(request.getInterfaceType())) {
                    url = Sys.headUrl + Sys.versionNo + Sys.resetPwdUrl + "?";
                    postData = "channelNO=" + AESUtil.encode(request.getChannelNO()) + "&serialNO=" + AESUtil.encode(request.getSerialNO())
                    + "&membIdSocial=" + AESUtil.encode(request.getMembIdSocial()) + "&termType=" + request.getTermType()
                    + "&termVersion=" + request.getTermVersion();
                    System.out.println(url);
                } else {
                    // For an unrecognised type nothing is posted and the WebView stays empty.
                    return;
                }

                loadPostUrl();
            } else {
                new JavaScriptObj(WebActivity.this).sdkCheckFinish(result.getMsg());
            }
        }
    }


    private class payServiceTask extends AsyncTask<Object, Void, Object> {

        @Override
        protected void onPreExecute() {

        }

        @Override
        protected Object doInBackground(Object... params) {
            Result result = null;

            try {
                // Sends the full raw content JSON instead of selected fields.
                String msg = GetService.HospAppCheck2(content, request.getTermType(), request.getTermVersion());
                result = JsonUtil.fromJson(msg, Result.class);
            } catch (Exception e) {
                result = null;
            }

            return result;
        }

        @Override
        protected void onPostExecute(Object object) {
            Result result = (Result) object;
            if (result == null) {
                doAlert();
                return;
            }
            // Needs exactly one list entry; an empty list or two entries both fall to
            // sdkCheckFinish with the server's message.
            if ("0".equals(result.getCode()) && result.getList() != null
                    && result.getList().size() == 1) {
                url = Sys.headUrl + Sys.versionNo + Sys.hosLogin + "?";
                // Same device fields as "002", but with OpenCenter=N plus membId and medAllMoney
                // from the single list entry.
                postData = "membId=" + AESUtil.encode( result.getList().get(0).getMembId() + "") + "&membIdSocial="
                		+ AESUtil.encode(request.getMembIdSocial() + "") +  "&termType=" + request.getTermType() + "&termUnique="
                        + AESUtil.encode(request.getTermUnique() + "") + "&termModel=" + AESUtil.encode(request.getTermModel() + "") + "&termSysVersion="
                        + AESUtil.encode(request.getTermSysVersion() + "") + "&termNetwork=" + AESUtil.encode(request.getTermNetwork() + "") + "&termPhoneNO="
                        + AESUtil.encode(request.getTermPhoneNO() + "") + "&termVersion=" + request.getTermVersion() + "&OpenCenter=N&medAllMoney="
                		+ AESUtil.encode(result.getList().get(0).getMedAllMoney() + "") + "&hic_sn="
                		+ AESUtil.encode(request.getHic_sn() + "") +  "&channelNO=" + AESUtil.encode(request.getChannelNO()+"");
                System.out.println(url);
                loadPostUrl();
            } else {
                new JavaScriptObj(WebActivity.this).sdkCheckFinish(result.getMsg());
            }
        }

    }
    
    @Override
    protected void onDestroy() {
        // Cancelling before super stops pending tasks from reaching onPostExecute, which would
        // touch a destroyed activity; cancelled tasks get onCancelled instead.
        clearAsyncTask();
        super.onDestroy();
    }

	/**
	 * executeOnExecutor needs API 11, hence the lint suppression.
	 */
	@SuppressLint("NewApi")
	protected void putAsyncTask(AsyncTask<Object, Void, Object> task,
			Object... params) {
		// Pruning runs before the add, so the new task is never cancelled by the cap.
		stintAsyncTask();
		// THREAD_POOL_EXECUTOR lets tasks run in parallel; executeOnExecutor returns the task
		// itself, which is what gets stored.
		mAsyncTasks.add(task.executeOnExecutor(
				AsyncTask.THREAD_POOL_EXECUTOR, params));
	}

}
