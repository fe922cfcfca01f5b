package cn.egame.terminal.paysdk;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.util.Log;

import java.util.Map;

/**
 * Stand-in for the telecom (Egame) billing SDK. No billing service stands behind it, so it answers unpaid:
 * a plain dialog lets the player confirm (payFailed with NO_BILLING) or cancel (payCancel).
 */
public class EgamePay {

	public static final int NO_BILLING = -1;
	private static final String TAG = "EgamePay";

	/** Only a test sets this, by reflection, to have confirmed payments succeed. */
	private static boolean paid = false;

	public static void init(Activity activity) {
		Log.i(TAG, "init " + activity.getPackageName());
	}

	public static void pay(Activity activity, final Map<String, String> params, final EgamePayListener listener) {
		new AlertDialog.Builder(activity).setTitle("支付").setMessage(params.toString())
				.setPositiveButton("确认", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						if (paid) {
							listener.paySuccess(params);
						} else {
							listener.payFailed(params, NO_BILLING);
						}
					}
				}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						listener.payCancel(params);
					}
				}).show();
	}

	public static void moreGame(Activity activity) {
		Log.i(TAG, "moreGame: no game list behind this stand-in");
	}

	public static void exit(Activity activity, final EgameExitListener listener) {
		new AlertDialog.Builder(activity).setMessage("退出游戏？")
				.setPositiveButton("退出", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						listener.exit();
					}
				}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						listener.cancel();
					}
				}).show();
	}
}
