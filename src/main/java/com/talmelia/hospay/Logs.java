/*
 * Logging gated by level: d, e and i write only while the static index is below 4, 6 and 5
 * respectively, so the default of 11 silences all three.
 */
package com.talmelia.hospay;

import android.util.Log;

public class Logs {
	public static int index = 11;

	public static void d(String tag, String msg) {
		if (index < 4) {
			Log.e(tag, msg);
		}
	}

	public static void e(String tag, String msg) {
		// e also returns early on a null tag or message, which d and i do not check.
		if (tag == null)
			return;
		if (msg == null)
			return;
		if (index < 6) {
			Log.e(tag, msg);
		}
	}

	public static void i(String tag, String msg) {
		if (index < 5) {
			Log.i(tag, msg);
		}
	}
}
