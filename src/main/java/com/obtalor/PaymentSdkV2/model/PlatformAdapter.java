/*
 * Base class for payment platforms: it loads assets/payment_config.json once per process into a
 * shared static JSONObject, answers config lookups from it, and keeps each adapter's activity and
 * request data. Subclasses supply pay(callback), moreGame, exitGame and onCreate; the public
 * pay(chargePoint, callback) stores the charge point in paymentMap before it calls the subclass.
 */
package com.obtalor.PaymentSdkV2.model;

import android.app.Activity;
import android.content.Context;

import com.obtalor.PaymentSdkV2.Logic.PaymentCallback;
import com.obtalor.PaymentSdkV2.PaymentBaseApplication;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Scanner;

import org.json.JSONObject;

/**
 * 各支付平台的基类：读取 assets/payment_config.json 中的配置，保存游戏的 Activity 和计费请求
 */
public abstract class PlatformAdapter {

	/**
	 * Shared by every caller and never reloaded once set, so changes made through getPaymentConfig
	 * affect every later lookup.
	 */
	private static JSONObject config = null;

	private Activity activity;
	/**
	 * One map per adapter; each pay overwrites CHARGE_POINT, so it holds only the latest charge
	 * point.
	 */
	private final HashMap<String, Object> paymentMap = new HashMap<String, Object>();

	/**
	 * Synchronized so that concurrent first calls parse the file only once.
	 */
	private static synchronized JSONObject loadConfig(Context context) {
		if (config == null) {
			try {
				config = new JSONObject(read(context.getAssets().open("payment_config.json")));
			} catch (Exception e) {
				// config stays null after a failure, so the next call tries the file again.
				throw new IllegalStateException("assets/payment_config.json", e);
			}
		}
		return config;
	}

	protected static JSONObject getPaymentConfig() {
		return loadConfig(PaymentBaseApplication.getApplication());
	}

	/** 配置项的值，没有时为 "" */
	public static String getDefaultConfig(Context context, String key) {
		return loadConfig(context).optString(key);
	}

	public static ArrayList<String> getSupportPlatform() {
		return getList("platforms");
	}

	/** 需要向支付服务器下单的游戏 id */
	public static ArrayList<String> getSupporOrderCheck() {
		return getList("orderCheckGames");
	}

	private static ArrayList<String> getList(String key) {
		// No trimming and no filtering of empty entries: "CT" gives [CT], "a, b" gives [a,  b],
		// and a missing key gives one empty string, not an empty list.
		return new ArrayList<String>(Arrays.asList(getPaymentConfig().optString(key).split(",")));
	}

	private static String read(InputStream in) {
		Scanner scanner = new Scanner(in, "UTF-8");
		try {
			// The \A delimiter matches only at the start of input, so next returns the whole
			// stream as one token; an empty stream makes next throw NoSuchElementException.
			return scanner.useDelimiter("\\A").next();
		} finally {
			scanner.close();
		}
	}

	public void setActivity(Activity activity) {
		this.activity = activity;
	}

	public Activity getActivity() {
		return activity;
	}

	public HashMap<String, Object> getPaymentMap() {
		return paymentMap;
	}

	/** 支付配置中的计费点 chargePoint_N */
	public void pay(String chargePoint, PaymentCallback callback) {
		paymentMap.put("CHARGE_POINT", chargePoint);
		pay(callback);
	}

	/** 向支付服务器发 GET 请求，返回响应内容 */
	protected String getOrderinfo(String url, String query) throws IOException {
		// The query is appended after "?" unencoded, so the caller must pass it already encoded; a
		// null query requests url as it is.
		HttpURLConnection conn = (HttpURLConnection) new URL(query == null ? url : url + "?" + query).openConnection();
		try {
			// For an error status getInputStream throws IOException, so the caller gets an
			// exception instead of the error body.
			return read(conn.getInputStream());
		} finally {
			conn.disconnect();
		}
	}

	protected abstract void pay(PaymentCallback callback);

	public abstract void moreGame(PaymentCallback callback);

	public abstract void exitGame(PaymentCallback callback);

	public abstract void onCreate(PaymentCallback callback);
}
