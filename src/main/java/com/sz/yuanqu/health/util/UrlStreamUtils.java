/*
 * Opens an HTTP connection and returns its response stream. Any exception, such as a malformed URL
 * or an HTTP error status, is printed and yields null, so callers must handle null.
 */
package com.sz.yuanqu.health.util;

import android.util.Log;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class UrlStreamUtils {

    public static InputStream openUrlStream(String path) {
        InputStream is = null;
        try {
            URL url = new URL(path);
            HttpURLConnection httpURLConnection = (HttpURLConnection) url.openConnection();
            is = httpURLConnection.getInputStream();
            Log.e("ssss", "sadasfsa");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return is;
    }

}
