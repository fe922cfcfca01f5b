package com.use.bwc;

import android.content.Context;
import android.telephony.TelephonyManager;
import android.util.Log;

import java.util.Arrays;
import java.util.HashMap;

/**
 * Stand-in for the BWC analytics and operator-detection SDK: events go to the Android log, and the
 * operator is read from the SIM (TelephonyManager) of the context that logLoad was given.
 */
public class BwcModule {

	private static final String TAG = "BwcModule";
	private static Context context;

	public static void logLoad(Context mContext, HashMap<String, String> params) {
		context = mContext;
		Log.i(TAG, "load " + params);
	}

	public static void logE(Context mContext, HashMap<String, String> params) {
		Log.i(TAG, "event " + params);
	}

	/** type "CT": China Telecom, whose SIMs report 46003, 46005 or 46011 */
	public static void setCallback(String type, BwcInitCallback callback) {
		String operator = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getSimOperator();
		boolean match = "CT".equals(type) && Arrays.asList("46003", "46005", "46011").contains(operator);
		callback.initOperator(match ? "1" : "0");
	}
}
