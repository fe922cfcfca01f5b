/*
 * Sends SDK messages to Android's info log under one shared tag, which stays "FALog" until initLog
 * appends the app's package name; the other methods log fixed texts through i.
 */
package com.obtalor.PaymentSdkV2.Log;

import android.content.Context;
import android.util.Log;

/**
 * SDK 日志，写入 Android 日志，标签带上游戏的包名
 */
public class FALog {

	private static String tag = "FALog";

	public static void initLog(Context context) {
		tag = "FALog-" + context.getPackageName();
	}

	public static void setbankeycm(Context context) {
		i("setbankeycm: " + context.getPackageName());
	}

	public static void i(String msg) {
		Log.i(tag, msg);
	}

	public static void setCMload() {
		i("setCMload: SDK loaded");
	}
}
