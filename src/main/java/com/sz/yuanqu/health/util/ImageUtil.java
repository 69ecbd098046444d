/*
 * Decodes a Base64 string into a Bitmap, and crops a Bitmap into a circular image cut from its
 * centered square.
 */
package com.sz.yuanqu.health.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Shader;
import android.util.Base64;

/**
 * 图片处理
 */
public class ImageUtil {

    /** Base64 字符串转图片，不是图片时返回 null */
    public static Bitmap stringToBitmap(String base64) {
        // Base64.decode throws IllegalArgumentException on malformed input; that is the only
        // exception caught here.
        try {
            byte[] bytes = Base64.decode(base64, Base64.DEFAULT);
            return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    /** 取图片中心的正方形，裁成圆形头像 */
    public static Bitmap processBitmap(Bitmap bitmap) {
        int size = Math.min(bitmap.getWidth(), bitmap.getHeight());
        // ARGB_8888 keeps an alpha channel, so the corners outside the drawn circle stay
        // transparent.
        Bitmap output = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        BitmapShader shader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        android.graphics.Matrix matrix = new android.graphics.Matrix();
        // Shifts the shader so the square is taken from the center. A 200x100 bitmap gives size
        // 100 and a translation of (-50, 0), so source columns 50 to 149 fill the circle.
        matrix.setTranslate(-(bitmap.getWidth() - size) / 2f, -(bitmap.getHeight() - size) / 2f);
        shader.setLocalMatrix(matrix);
        paint.setShader(shader);
        canvas.drawCircle(size / 2f, size / 2f, size / 2f, paint);
        return output;
    }
}
