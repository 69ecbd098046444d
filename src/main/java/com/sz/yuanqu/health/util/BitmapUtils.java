/*
 * Reduces bitmap memory and file size. calculateInSampleSize picks a power-of-two sampling factor
 * from measured bounds, and decodeSampledFile uses it in a two-pass decode of a file.
 * compressToLimit re-encodes a bitmap as JPEG at falling quality until it fits a size limit.
 */
package com.sz.yuanqu.health.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

public class BitmapUtils {

    /**
     * 计算图片合适的采样率
     *
     * @param options 图片的原数据
     * @param reqWidth 期望宽度
     * @param reqHeight 期望高度
     * @return 采样率，为2的幂
     */
    public static int calculateInSampleSize(BitmapFactory.Options options,
                                            int reqWidth, int reqHeight) {
        // 图片原始的宽高
        final int rawHeight = options.outHeight;
        final int rawWidth = options.outWidth;
        int inSampleSize = 1;

        // 原图大于期望宽高时才进行采样压缩
        if (rawHeight > reqHeight || rawWidth > reqWidth) {
            final int halfHeight = rawHeight / 2;
            final int halfWidth = rawWidth / 2;

            // The factor doubles while both halved sides still exceed the request. Example:
            // 4000x3000 toward 1000x750 has halves of 2000x1500, so the factor becomes 2, and the
            // loop stops because 2000/2=1000 is not above 1000.
            while ((halfHeight / inSampleSize) > reqHeight
                    && (halfWidth / inSampleSize) > reqWidth) {
                inSampleSize *= 2;
            }
        }

        return inSampleSize;
    }

    public static Bitmap compressToLimit(Bitmap bmp) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        int quality = 100;
        bmp.compress(Bitmap.CompressFormat.JPEG, 100, baos);
        // 不得大于2M
        while (baos.toByteArray().length / 1024 > 2048) {
            // 重置baos即清空baos
            baos.reset();
            // 这里压缩quality%，把压缩后的数据存放到baos中
            bmp.compress(Bitmap.CompressFormat.JPEG, quality, baos);
            quality -= 5;
        }
        ByteArrayInputStream isBm = new ByteArrayInputStream(baos.toByteArray());
        // The result is decoded again from the JPEG bytes, so it carries the compression loss,
        // while its pixel memory still depends on its dimensions.
        return BitmapFactory.decodeStream(isBm,null,null);
    }

    /**
     * 压缩图片，将图片本地文件解析成Bitmap文件
     *
     * @param path 图片文件路径
     * @param reqWidth 期望宽度
     * @param reqHeight 期望高度
     * @return 对应的Bitmap
     */
    public static Bitmap decodeSampledFile(String path, int reqWidth,
                                           int reqHeight) {
        final BitmapFactory.Options options = new BitmapFactory.Options();
        // The first pass only fills outWidth and outHeight and allocates no pixels.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        // 计算合适的采样率
        options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(path, options);
    }

}
