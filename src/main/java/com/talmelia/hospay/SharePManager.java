/*
 * Wraps one SharedPreferences file, chosen at construction and private to the app, with typed
 * readers and writers. Every write opens a new editor and calls commit, so each change is saved
 * before the method returns. getParam and setParam pick the typed call from the runtime class name
 * of the value, handling String, Integer, Boolean, Float and Long.
 */
package com.talmelia.hospay;

import android.content.Context;
import android.content.SharedPreferences;

public class SharePManager {

	public static final String USER_FILE_NAME = "hospital";
	private static final String DEFAULT_FILE_NAME = "sysData";

	private SharedPreferences mSharedP;

	public SharePManager(Context context) {
		mSharedP = context.getSharedPreferences(DEFAULT_FILE_NAME,
				Context.MODE_PRIVATE);
	}

	/**
	 * A null fileName falls back to the sysData file used by the one-argument constructor.
	 */
	public SharePManager(Context context, String fileName) {
		if (fileName == null) {
			if (mSharedP != null)
				return;
			fileName = DEFAULT_FILE_NAME;
		}
		mSharedP = context.getSharedPreferences(fileName, Context.MODE_PRIVATE);
	}

	public void clear() {
		mSharedP.edit().clear().commit();
	}

	public boolean getBoolean(String key, boolean defValue) {
		return mSharedP.getBoolean(key, defValue);
	}

	public int getInt(String key) {
		return mSharedP.getInt(key, 0);
	}

	public long getLong(String key) {
		return mSharedP.getLong(key, 0L);
	}

	/**
	 * Dispatches on the default value's simple class name: getParam("n", 5) autoboxes to Integer
	 * and returns getInt(key, 5) boxed. A null default, or a type outside the five handled, such
	 * as Double, returns null without reading.
	 */
	public Object getParam(String key, Object defObject) {
		String type = null;
		if (defObject != null) {
			type = defObject.getClass().getSimpleName();
		}
		if ("String".equals(type))
			return mSharedP.getString(key, (String) defObject);
		if ("Integer".equals(type))
			return Integer.valueOf(mSharedP.getInt(key, ((Integer) defObject)
					.intValue()));
		if ("Boolean".equals(type))
			return Boolean.valueOf(mSharedP.getBoolean(key,
					((Boolean) defObject).booleanValue()));
		if ("Float".equals(type))
			return Float.valueOf(mSharedP.getFloat(key,
					((Float) defObject).floatValue()));
		if ("Long".equals(type))
			return Long.valueOf(mSharedP.getLong(key,
					((Long) defObject).longValue()));
		return null;
	}

	public SharedPreferences getShareP() {
		return mSharedP;
	}

	public String getString(String key) {
		return mSharedP.getString(key, null);
	}

	/**
	 * Unboxes the value, so passing null throws NullPointerException before anything is written.
	 */
	public void putBoolean(String key, Boolean value) {
		mSharedP.edit().putBoolean(key, value.booleanValue()).commit();
	}

	public void putInt(String key, int value) {
		mSharedP.edit().putInt(key, value).commit();
	}

	public void putLong(String key, long value) {
		mSharedP.edit().putLong(key, value).commit();
	}

	public void putString(String key, String value) {
		mSharedP.edit().putString(key, value).commit();
	}

	public void removeString(String key) {
		mSharedP.edit().remove(key).commit();
	}

	/**
	 * Uses the same class-name dispatch; for a null or unsupported value nothing is put, and the
	 * commit that still runs leaves the file unchanged.
	 */
	public void setParam(String key, Object object) {
		String type = null;
		if (object != null) {
			type = object.getClass().getSimpleName();
		}
		SharedPreferences.Editor editor = mSharedP.edit();
		if ("String".equals(type))
			editor.putString(key, (String) object);
		else if ("Integer".equals(type))
			editor.putInt(key, ((Integer) object).intValue());
		else if ("Boolean".equals(type))
			editor.putBoolean(key, ((Boolean) object).booleanValue());
		else if ("Float".equals(type))
			editor.putFloat(key, ((Float) object).floatValue());
		else if ("Long".equals(type))
			editor.putLong(key, ((Long) object).longValue());
		editor.commit();
	}
}
