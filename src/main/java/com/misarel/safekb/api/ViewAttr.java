/*
 * Holds the keyboard view settings in a string-keyed map and reads them back as typed values with
 * defaults. Values arrive as raw strings from XML attributes through fromAttributeSet, or as
 * objects through configure and put. optBoolean and optNumber convert a value on its first read
 * and write the converted object back into the map, so later reads skip parsing. configure also
 * stores the package name and screen density in static fields shared by every instance, and
 * WindowHelper reads the density. Each instance also keeps a random seed that encrypt replaces on
 * every call.
 */
package com.misarel.safekb.api;

import android.content.Context;
import android.util.AttributeSet;
import android.util.DisplayMetrics;

import com.misarel.safekb.sec.SafeKBCrypter;
import com.misarel.safekb.support.SafeKBLog;

import java.math.BigDecimal;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;

public class ViewAttr {

    /**
     * Each constant's name is both the XML attribute name and the map key, so renaming a constant
     * changes which attribute and which map entry it reads.
     */
    private enum Attr {
        maxlen, textScale, echo, textAutoClean, popWindow, background, random, line, style, cancelable, volume,
        keyboardType,
        showOnFouces
    }

    private static final SecureRandom RANDOM = new SecureRandom();

    /**
     * Static and overwritten by every configure call, so the last configured context wins for all
     * instances.
     */
    public static String packageName = "";

    /**
     * Stays 1.0 until configure runs. After that it holds the display density used to turn dp
     * sizes into pixels.
     */
    public static float density = 1.0F;

    private static String namespace = "http://www.misarel.mobile";

    /**
     * Replaced on every encrypt call, so getSeed returns the key the next encrypt will use, not
     * the one the last call used.
     */
    private long seed;

    /**
     * getRatio returns this only when it is positive. Otherwise the ratio is derived from the
     * style.
     */
    protected float ratio = 0.0F;

    private Map<String, Object> attrs = new HashMap<String, Object>();

    /**
     * Only attributes in the namespace whose names match an Attr constant are copied, and they
     * stay strings. Absent attributes are skipped, so the getters fall back to their defaults.
     */
    public static Map<String, Object> fromAttributeSet(AttributeSet set) {
        Map<String, Object> attrs = new HashMap<String, Object>();
        for (Attr attr : Attr.values()) {
            String value = set.getAttributeValue(namespace, attr.name());
            if (value == null) {
                continue;
            }
            attrs.put(attr.name(), value);
        }
        return attrs;
    }

    /**
     * A non-Boolean value is read through its string form, and only "true" in any case gives true.
     * For example, "1" or "yes" both give false.
     */
    private Boolean optBoolean(Attr attr, boolean defValue) {
        Object value = attrs.get(attr.name());
        if (value == null) {
            return defValue;
        }
        if (value instanceof Boolean) {
            return (Boolean) value;
        }
        Boolean bool = "true".equalsIgnoreCase(value + "");
        attrs.put(attr.name(), bool); // 转型－缓存取值结果！！！
        return bool;
    }

    /**
     * Strings are parsed with BigDecimal, so "6" gives 6 and "0.5" gives 0.5. An unparsable value
     * such as "abc" is removed and logged, so later reads go straight to the default.
     */
    private Number optNumber(Attr attr, Number defValue) {
        Object value = attrs.get(attr.name());
        if (value == null) {
            return defValue;
        }
        try {
            if (value instanceof Number) {
                return (Number) value;
            }
            Number num = new BigDecimal(value.toString());
            attrs.put(attr.name(), num); // 转型－缓存取值结果！！！
            return num;
        } catch (Exception e) {
            attrs.remove(attr.name());
            SafeKBLog.logError("ViewAttr.optNumber=>[key=" + attr + ",value=" + value + "], 类型不匹配，移除该属性");
        }
        return defValue;
    }

    public ViewAttr() {
        // nextDouble lies in [0, 1), so the seed lies in [0, Long.MAX_VALUE) and is never
        // negative.
        seed = (long) (RANDOM.nextDouble() * Long.MAX_VALUE);
    }

    public long getSeed() {
        return seed;
    }

    /**
     * The current seed is the key and a freshly drawn seed goes along with it. A caller that needs
     * the key must call getSeed before this method, because the seed has changed once it returns.
     */
    public String encrypt(String val) {
        long key = seed;
        seed = (long) (RANDOM.nextDouble() * Long.MAX_VALUE);
        return SafeKBCrypter.encrypt(val, key, seed);
    }

    /**
     * When reset is false, dataset entries overwrite entries with the same key and all other
     * entries stay. A null dataset still updates the static fields, and still clears the map if
     * reset is true.
     */
    public void configure(Context context, Map<String, Object> dataset, boolean reset) {
        packageName = context.getPackageName();
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        density = dm.density;
        // 是否覆盖.
        if (reset) {
            attrs.clear();
        }
        if (dataset == null) {
            return; // none !!!
        }
        this.attrs.putAll(dataset);
    }

    public void put(String key, Object value) {
        this.attrs.put(key, value);
    }

    public int getKeyboardType() {
        return optNumber(Attr.keyboardType, 0).intValue();
    }

    public int getMaxLen() {
        // The default is 6 and negatives become 0. intValue truncates, so "6.9" gives 6.
        int maxLen = optNumber(Attr.maxlen, 6).intValue();
        if (maxLen < 0) {
            return 0;
        }
        return maxLen;
    }

    /**
     * 小于0时按0处理, 0代表不做任何缩放
     */
    public float getTextScale() {
        float textScale = optNumber(Attr.textScale, 0).floatValue();
        if (textScale < 0.0F) {
            return 0.0F;
        }
        return textScale;
    }

    public boolean isEcho() {
        return optBoolean(Attr.echo, false);
    }

    public boolean isTextAutoClean() {
        return optBoolean(Attr.textAutoClean, true);
    }

    public boolean isShowOnFocus() {
        return optBoolean(Attr.showOnFouces, true);
    }

    public boolean isCancelable() {
        return optBoolean(Attr.cancelable, true);
    }

    public boolean isPopWindow() {
        return optBoolean(Attr.popWindow, false);
    }

    public boolean isBackground() {
        return optBoolean(Attr.background, true);
    }

    public boolean isRandom() {
        return optBoolean(Attr.random, false);
    }

    public int getStyle() {
        return optNumber(Attr.style, 0).intValue();
    }

    public int getLine() {
        return optNumber(Attr.line, 0).intValue();
    }

    public boolean isDefaultStyle() {
        return getStyle() == 0;
    }

    /**
     * Style 2 gives 621 / 1080 ≈ 0.575, and any other style gives 736 / 1080 ≈ 0.681.
     */
    public float getRatio() {
        if (ratio > 0.0F) {
            return ratio;
        }
        int height;
        if (getStyle() == 2) {
            height = 621;
        } else {
            height = 736;
        }
        return height / 1080F;
    }

    /**
     * 0-1之间
     */
    public float getVolume() {
        // For example, "1.5" gives 1.0, "-0.2" gives 0.0, and an absent value gives 0.
        float volume = optNumber(Attr.volume, 0).floatValue();
        if (volume > 1.0f) {
            return 1.0f;
        }
        if (volume < 0.0f) {
            return 0.0f;
        }
        return volume;
    }

    @Override
    public String toString() {
        return "ViewAttr#" + attrs;
    }
}
