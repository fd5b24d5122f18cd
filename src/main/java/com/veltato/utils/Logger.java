/*
 * Thin static wrappers over android.util.Log, each gated by the shared enabled flag; some log
 * under the fixed TAG, the others under a tag the caller passes.
 */
package com.veltato.utils;

import android.content.Context;
import android.util.Log;

public class Logger {

	private static final String TAG = "PaiPaiDudit";
	/**
	 * Public and mutable: setting it false silences every method here from the next call on.
	 */
	public static boolean enabled = true;

	public static void logInfoForContext(Context context, String msg) {
		// Class.toString adds a prefix, so an activity logs under a tag like "class
		// com.veltato.paipaidudit.StoresActivity".
		if(enabled)
		Log.i(context.getClass().toString(), msg);
	}
	
	public static void logDebug(String msg) {
		if(enabled)
		Log.d(TAG, msg);
	}
	public static void logInfo(String mark, String msg) {
		if(enabled)
		Log.i(mark, msg);
	}
	public static void logError(String msg) {
		if(enabled)
		Log.e(TAG, msg);
	}

	public static void logInfoTagged(String mark, String msg) {
		if(enabled)
		Log.i(mark, msg);
	}

	public static void logInfoDefault(String msg) {
		if(enabled)
		Log.i(TAG, msg);
	}

	public static void logInfoWithTag(String tag, String msg) {
		if(enabled)
		Log.i(tag, msg);
	}

	public static void logVerbose(String msg) {
		if(enabled)
		Log.v(TAG, msg);
	}

	public static void logInfoNamed(String name, String msg) {
		if(enabled)
		Log.i(name, msg);
	}

	public static void logWarning(String msg) {
		if(enabled)
		Log.w(TAG, msg);
	}

	public static void logWarningTagged(String tag, String msg) {
		if(enabled)
		Log.w(tag, msg);
	}

}
