/*
 * Robolectric tests that drive the configured CT platform through PaymentJoy. Callback results
 * land in a queue as "code message" strings; dialogs shown by EgamePay are answered by clicking
 * their buttons after idling the main looper, which also runs posted toasts. Each config change is
 * recorded and reset after the test, because the parsed config is one static object shared by
 * every test in the process.
 */
package com.obtalor.PaymentSdkV2.model;

import static android.content.DialogInterface.BUTTON_NEGATIVE;
import static android.content.DialogInterface.BUTTON_POSITIVE;
import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.telephony.TelephonyManager;

import cn.egame.terminal.paysdk.EgamePay;

import com.obtalor.PaymentSdkV2.Logic.PaymentCallback;
import com.obtalor.PaymentSdkV2.PaymentJoy;

import example.payment.PaymentServer;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PlatformCTTest {

	/**
	 * poll returns null when no callback has arrived, so assertNull checks that nothing was
	 * reported.
	 */
	private final BlockingQueue<String> results = new LinkedBlockingQueue<String>();
	private final PaymentCallback callback = (code, msg, data) -> results.add(code + " " + msg);
	/**
	 * Original values of config keys changed by the current test, put back in restoreSettings.
	 */
	private final Map<String, Object> changed = new HashMap<String, Object>();
	private Activity activity;

	@Before
	public void setUp() {
		// Clears PlatformCT's static init state so that every test starts uninitialised.
		PlatformCT.initsuc = false;
		PlatformCT.pre = null;
		activity = Robolectric.buildActivity(Activity.class).setup().get();
	}

	@After
	public void restoreSettings() throws Exception {
		for (Map.Entry<String, Object> entry : changed.entrySet()) {
			PlatformAdapter.getPaymentConfig().put(entry.getKey(), entry.getValue());
		}
		setPaid(false);
	}

	private void setConfig(String key, String value) throws Exception {
		// Records the value before the first change; setConfig needs the key to exist already,
		// because JSONObject.get throws for a missing key, and it must be called once per key,
		// because a second call would record the changed value as the original.
		changed.put(key, PlatformAdapter.getPaymentConfig().get(key));
		PlatformAdapter.getPaymentConfig().put(key, value);
	}

	private static void setPaid(boolean paid) throws Exception {
		// paid is private with no setter, so reflection is the only way to switch the stub
		// EgamePay to successful payments.
		Field field = EgamePay.class.getDeclaredField("paid");
		field.setAccessible(true);
		field.set(null, paid);
	}

	private AlertDialog dialog() {
		// Runs posted work first so that a dialog posted to the main thread is showing; returns
		// null if none has been shown.
		shadowOf(getMainLooper()).idle();
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	private String click(int button) {
		// Clicking runs the listener, idling lets any posted result arrive, and poll takes that
		// result or null.
		dialog().getButton(button).performClick();
		shadowOf(getMainLooper()).idle();
		return results.poll();
	}

	private String toast() {
		shadowOf(getMainLooper()).idle();
		return ShadowToast.getTextOfLatestToast();
	}

	private String payCode() {
		// The test checks only the stored values: "2" after a failed payment and "1" after a
		// successful one.
		return activity.getSharedPreferences("pay_ment_file", Context.MODE_PRIVATE).getString("PayctCode", null);
	}

	@Test
	public void initWaitsForTelecomSimAndPayBeforeInitFails() throws Exception {
		// With Showcj "1", init waits for the operator check: the SIM code 46000 is not among the
		// telecom codes BwcModule matches, so no result comes and pay fails with 101 and a toast.
		setConfig("Showcj", "1");
		TelephonyManager phone = RuntimeEnvironment.getApplication().getSystemService(TelephonyManager.class);
		shadowOf(phone).setSimOperator("46000");
		PaymentJoy.init(activity, callback);
		assertNull(results.poll());
		PaymentJoy.pay("1", callback);
		assertEquals("101 未初始化成功，请稍后", results.poll());
		assertEquals("未初始化成功，请稍后", toast());

		// 46003 matches, so the second init reports success at once.
		shadowOf(phone).setSimOperator("46003");
		PaymentJoy.init(activity, callback);
		assertEquals("100 初始化成功", results.poll());
		assertTrue(PlatformCT.initsuc);
		// Advancing the main clock by 3 s lets a delayed toast appear after initialisation.
		shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(3));
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith("为了让您获得更好的网络体验"));
	}

	@Test
	public void paySmsChargePoint() throws Exception {
		PaymentJoy.init(activity, callback);
		assertEquals("100 初始化成功", results.poll());
		PaymentJoy.pay("1", callback);
		// While paid is false, confirming answers payFailed with NO_BILLING; charge point "1" is
		// reported as TOOL1.
		assertEquals("101 道具TOOL1支付失败 错误代码:" + EgamePay.NO_BILLING, click(BUTTON_POSITIVE));
		assertEquals("2", payCode());
		PaymentJoy.pay("1", callback);
		assertEquals("102 道具TOOL1支付取消", click(BUTTON_NEGATIVE));
		setPaid(true);
		PaymentJoy.pay("1", callback);
		assertEquals("100 道具TOOL1支付成功", click(BUTTON_POSITIVE));
		assertEquals("1", payCode());
	}

	@Test
	public void payForcedChargePointAsOrder1WithToasts() throws Exception {
		PaymentJoy.init(activity, callback);
		results.clear();
		// Charge point "2" is reported as ORDER1 and each result is also shown as a toast.
		PaymentJoy.pay("2", callback);
		assertEquals("102 道具ORDER1支付取消", click(BUTTON_NEGATIVE));
		assertEquals("支付取消", ShadowToast.getTextOfLatestToast());
		PaymentJoy.pay("2", callback);
		assertEquals("101 道具ORDER1支付失败 错误代码:" + EgamePay.NO_BILLING, click(BUTTON_POSITIVE));
		assertEquals("支付失败 错误代码:" + EgamePay.NO_BILLING, ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void orderCheckGameGetsOrderIdFromServerOrFails() throws Exception {
		// Putting the current game id in orderCheckGames makes pay fetch an order id from the
		// server before the payment dialog.
		setConfig("orderCheckGames", PaymentJoy.getgameid());
		PaymentServer server = new PaymentServer(0);
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", "" + server.getPort());
		PaymentJoy.init(activity, callback);
		results.clear();
		PaymentJoy.pay("1", callback);
		// The order request does not finish on the main thread, so this waits up to 500 × 10 ms
		// for the dialog; each dialog() call idles the looper so that the posted dialog can show.
		for (int i = 0; i < 500 && dialog() == null; i++) {
			Thread.sleep(10);
		}
		server.stop();
		// Exactly one order was requested, and its id is the one PaymentJoy kept.
		assertEquals(Collections.singletonList(PaymentJoy.orderid), server.orderIds);
		String message = shadowOf(dialog()).getMessage().toString();
		// The dialog message is the params map, so it shows the order id as cpParams and the
		// price.
		assertTrue(message, message.contains("cpParams=" + PaymentJoy.orderid) && message.contains("toolsPrice=2"));

		PaymentJoy.pay("1", callback);
		// With the server stopped, the result arrives asynchronously, hence poll with a 5 s
		// timeout.
		assertTrue(results.poll(5, TimeUnit.SECONDS).startsWith("101 支付失败 Exception"));

		// Without an active network, pay answers 101 at once without any request.
		shadowOf(activity.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
		PaymentJoy.pay("1", callback);
		assertEquals("101 网络不可用", results.poll());
	}

	@Test
	public void moreGameAndExitGame() throws Exception {
		PaymentJoy.init(activity, callback);
		results.clear();
		PaymentJoy.moreGame(callback);
		assertEquals("100 成功调用更新游戏接口", results.poll());
		PaymentJoy.exitGame(callback);
		assertEquals("100 成功退出", click(BUTTON_POSITIVE));
		PaymentJoy.exitGame(callback);
		assertEquals("102 取消退出", click(BUTTON_NEGATIVE));
		// Each click produced exactly one result, so nothing is left in the queue.
		assertFalse(results.iterator().hasNext());
	}
}
