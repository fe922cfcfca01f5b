/*
 * Static front door that builds one platform adapter from the config and forwards pay, moreGame
 * and exitGame to it. init must run first: until then platform is null and every forwarding call
 * throws NullPointerException. A later init builds a new adapter that replaces the old one.
 */
package com.obtalor.PaymentSdkV2;

import android.app.Activity;

import com.obtalor.PaymentSdkV2.Logic.PaymentCallback;
import com.obtalor.PaymentSdkV2.model.PlatformAdapter;

/**
 * SDK 入口：游戏在自己的 Activity 中调用 init，然后 pay、moreGame、exitGame
 */
public class PaymentJoy {

	/** 玩家 id，由游戏设置 */
	public static String Uid = "";
	/** 配置 Showcj："1" 识别出运营商后再初始化，"0" 立即初始化 */
	public static String Showcj = "";
	/** 支付服务器返回的订单号 */
	public static String orderid = "";

	private static PlatformAdapter platform;

	public static String getgameid() {
		return PlatformAdapter.getDefaultConfig(PaymentBaseApplication.getApplication(), "gameid").trim();
	}

	public static void setorderid(String id) {
		orderid = id;
	}

	/** 创建配置中的支付平台并初始化，结果回调 100 */
	public static void init(Activity activity, PaymentCallback callback) throws ReflectiveOperationException {
		Showcj = PlatformAdapter.getDefaultConfig(activity, "Showcj").trim();
		// Only the first name in the "platforms" list is used; for example, "CT" loads
		// com.obtalor.PaymentSdkV2.model.PlatformCT.
		String className = "com.obtalor.PaymentSdkV2.model.Platform" + PlatformAdapter.getSupportPlatform().get(0);
		// Needs a public no-argument constructor; a missing class or constructor surfaces as
		// ReflectiveOperationException, and a class that does not extend PlatformAdapter fails the
		// cast.
		platform = (PlatformAdapter) Class.forName(className).newInstance();
		// The activity is set before onCreate so that the platform already has it during
		// initialisation.
		platform.setActivity(activity);
		platform.onCreate(callback);
	}

	/** 支付计费点 chargePoint */
	public static void pay(String chargePoint, PaymentCallback callback) {
		platform.pay(chargePoint, callback);
	}

	public static void moreGame(PaymentCallback callback) {
		platform.moreGame(callback);
	}

	public static void exitGame(PaymentCallback callback) {
		platform.exitGame(callback);
	}
}
