package com.ynet.flame.okhttputils.callback;

import okhttp3.Call;
import okhttp3.Response;

/**
 * Stand-in for okhttputils' Callback (not served). parseNetworkResponse runs on okhttp's thread;
 * inProgress, onError and onResponse run on the main thread.
 */
public abstract class Callback<T> {

    /** Download progress, 0..1 of total bytes. */
    public void inProgress(float progress, long total, int id) {
    }

    public abstract T parseNetworkResponse(Response response, int id) throws Exception;

    public abstract void onError(Call call, Exception e, int id);

    public abstract void onResponse(T response, int id);
}
