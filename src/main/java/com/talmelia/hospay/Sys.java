/*
 * Gathers static settings for the app: the service endpoint, namespace, base addresses, page paths
 * and version strings, plus helpers for the current time, the package name and the app label.
 * ENDPOINT, headUrl, GET_IV and GET_KEY are not final, so any code can replace them at runtime and
 * every later reader sees the new value.
 */
package com.talmelia.hospay;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import java.net.URL;
import java.net.URLConnection;
import java.util.Calendar;

public class Sys {
	public static String ENDPOINT= "http://203.0.113.10/MedicalApp_002/services/medicalService";  
	public static final String NAMESPACE="http://ws.medical.example/";

	public static final String headIp="http://203.0.113.10";
	public static String headUrl="http://203.0.113.10/MedicalAppMerger_";
	public static final String baidu="https://www.baidu.com/";
	public static final String version="1.2.0";
	public static final String versionNo="002_002";
	public static final String telType="1";
	public static final String hosUrl="/pages/SIPMedicalCenter.jsp";
	public static final String hosLogin="/pages/Login.jsp";
	public static final String registerUrl="/pages/Register.jsp";
	
	public static final String resetPwdUrl="/pages/ResetPwd2.jsp";
	public static final String bankUrl="/pages/Pay.jsp";
	public static final String bankLogin="/pages/Login.jsp";
	public static final String test="http://192.168.16.100:8080/test_ws/index.jsp";
	public static final String Obj="android";

	public  static String GET_IV="";
	public  static String GET_KEY="";
	/**
	 * 取网络时间，失败时用本机时间
	 */
	public static long getDate() {  
        URL url;  
        long date = 0;  
        try {  
            // Connecting and reading the Date header gives server time; URLConnection.getDate
            // returns 0 when that header is absent. Any exception, such as a network error or
            // Android refusing network access on the main thread, falls back to the local clock.
            url = new URL("http://www.baidu.com");  
            URLConnection uc = url.openConnection();  
            uc.connect();  
            date = uc.getDate(); 
        } catch (Exception e) {  
        	Calendar calendar = Calendar.getInstance();  
            date = calendar.getTimeInMillis();
        }  
        return date;  
    }  
	
	/**
     * 获取应用包名
     */
    public static String getPackageName(Context c) {
        try {
            return c.getPackageName();
        } catch (Exception e) {
        }
       return null;
    }
    public static String getAppName(Context context) {
        String appName = null;
    	PackageManager pm = context.getPackageManager();       
        try {
		    // Reads this package's own label resource id and resolves it through the context's
		    // resources; NameNotFoundException is printed and null returned.
		    PackageInfo packageInfo = pm.getPackageInfo(context.getPackageName(),0); 
		    int labelRes = packageInfo.applicationInfo.labelRes;
		    appName = context.getResources().getString(labelRes);
		} catch (PackageManager.NameNotFoundException e) {
		e.printStackTrace();
		}
		return appName;
    }
    
    
    
}
