package com.ynet.flame.okhttputils.callback;

import android.graphics.BitmapFactory;

import okhttp3.Response;

/**
 * Stand-in for okhttputils' BitmapCallback (not served): the body decoded as a Bitmap, handed to
 * onResponse(Object, int) as the callers override it.
 */
public abstract class BitmapCallback extends Callback<Object> {
    @Override
    public Object parseNetworkResponse(Response response, int id) throws Exception {
        return BitmapFactory.decodeStream(response.body().byteStream());
    }
}
