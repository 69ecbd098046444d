/*
 * Shifts a point by a fixed offset, corrects its polar radius and angle with small sine and cosine
 * terms, and rebuilds it; bd09ToGcj02 returns {latitude, longitude}, in the same order as its
 * parameters.
 */
package com.sz.yuanqu.health.util;

public class CoordinateConverter {
    public static double PI = Math.PI;
    public static double X_PI = 52.35987755982988;
    public static double AXIS_RADIUS = 6378245.0;
    public static double ECCENTRICITY_SQ = 0.00669342162296594323;

    /**
     * 把百度坐标转为高德坐标
     */
    //百度坐标系 (BD-09) 与 国测局坐标系 (GCJ-02)的转换
    //即 百度 转 谷歌、高德
    public static double[] bd09ToGcj02(double lat, double lon) {
        double x = lon - 0.0065;
        double y = lat - 0.006;
        double z = Math.sqrt(x * x + y * y) - 0.00002 * Math.sin(y * X_PI);
        double theta = Math.atan2(y, x) - 0.000003 * Math.cos(x * X_PI);
        double lng = z * Math.cos(theta);
        double lat_ = z * Math.sin(theta);
        return new double[]{lat_, lng};
    }
}
