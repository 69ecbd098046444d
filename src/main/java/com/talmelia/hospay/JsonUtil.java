/*
 * Shares one lazily created Gson: fromJson rethrows syntax errors as JsonConvertException, and
 * toJson serializes any object.
 */
package com.talmelia.hospay;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

/**
 * JSON工具类
 */
public class JsonUtil {

	private static Gson gson = null;

	private JsonUtil() {
		// do nothing;
	}

	/**
	 * 
	 * 此方法描述的是：将json字符串转换成实体对象
	 */
	public static <T> T fromJson(String json, Class<T> clazz) throws JsonConvertException {
		try {
			return gson().fromJson(json, clazz);
		} catch (JsonSyntaxException e) {
			throw new JsonConvertException(e);
		}
	}

	private static Gson gson() {
		if (gson == null) {
			synchronized (JsonUtil.class) {
				// A thread that saw null outside the lock checks again inside it, so two racing
				// callers do not each build a Gson.
				if (gson == null) {
					gson = new Gson();
				}
			}
		}
		return gson;
	}

	/**
	 * 
	 * 此方法描述的是：将Java对象转换成json字符串
	 */
	public static String toJson(Object obj) {
		return gson().toJson(obj);
	}
}
