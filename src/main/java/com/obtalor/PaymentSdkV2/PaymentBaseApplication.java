/*
 * Sets up logging for the application and calls static hooks on each supported platform class by
 * reflection. It also counts app launches in private preferences, but only in the process named
 * after the package. attachBaseContext runs first: it stores the instance, records the current
 * process name and invokes each platform's attachBaseContextOfApplication. onCreate then derives
 * the app context from that stored instance, installs the crash handler and invokes
 * onCreateOfApplication on the same classes. Static fields expose the application, context,
 * preferences and launch count to other code.
 */
package com.obtalor.PaymentSdkV2;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Process;

import com.obtalor.PaymentSdkV2.Log.CrashHandler;
import com.obtalor.PaymentSdkV2.Log.ErrorLog;
import com.obtalor.PaymentSdkV2.Log.FALog;
import com.obtalor.PaymentSdkV2.model.PlatformAdapter;
import com.use.bwc.BwcModule;
import com.winter.mdm.MMLogManager;
import com.winter.util.Logger;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class PaymentBaseApplication extends Application {

	public static SharedPreferences pre = null;
	public static String Startupnum = "";
	public static String currentProcessName = "";

	private static Logger logger;
	private static Application mApplication;
	private static Context mAppContext;

	public static Context getAppContext() {
		return mAppContext;
	}

	public static Application getApplication() {
		return mApplication;
	}

	/**
	 * 记录启动次数，并在主进程中通过反射调用各平台的 attachBaseContextOfApplication
	 * 
	 * @param mContext
	 */
	protected void attachBaseContext(Context mContext) {
		super.attachBaseContext(mContext);
		mApplication = this;
		FALog.initLog(mContext);
		FALog.setbankeycm(mContext);
		FALog.i("111112");
		// The process name returned here is compared with the package name in both lifecycle
		// methods, so every other process skips all the work below.
		currentProcessName = MMLogManager.init(this);
		FALog.i("111113");
		try {
			// Class.forName throws when the class is absent, and the empty catch lets startup go
			// on without this logging.
			Class.forName("com.use.bwc.BwcModule");
			BwcModule.logLoad(mContext, new HashMap<String, String>());
		} catch (Exception e) {
		}

		if (getPackageName().equals(currentProcessName)) {
			if (pre == null) {
				pre = mContext.getSharedPreferences("paygame_time", Context.MODE_PRIVATE);
			}
			// The count is stored as a string: a stored "4" becomes 5 and is written back as "5"
			// with a synchronous commit, and Startupnum then reads "5".
			int startCount = Integer.parseInt(pre.getString("timenum", "0"));
			startCount += 1;
			pre.edit().putString("timenum", startCount + "").commit();
			Startupnum = pre.getString("timenum", "0");
			// This second check asks the running-process list for this pid instead of reusing
			// currentProcessName.
			if (getProcessName(mContext, Process.myPid()).equals(
					getPackageName())) {
				ErrorLog.init(mContext, "log/ErrorLog", Context.MODE_PRIVATE);
				ErrorLog.upload();
				ArrayList<String> platforms = PlatformAdapter
						.getSupportPlatform();
				// Platform codes become class names by suffix, so code "CT" loads
				// com.obtalor.PaymentSdkV2.model.PlatformCT. Empty codes are skipped, and a
				// failure in the lookup or in the hook is printed while the loop moves on to the
				// next code.
				for (String gid : platforms) {
					if (!("").equals(gid)) {
						String className = "com.obtalor.PaymentSdkV2.model.Platform"
								+ gid;
						try {
							Class<?> clzz = Class.forName(className);
							Method method = clzz.getMethod(
									"attachBaseContextOfApplication",
									Context.class);
							if (method != null) {
								method.invoke(null, mContext);
							}
						} catch (Throwable ex) {
							ex.printStackTrace();
						}
					}
				}

			}
		}
	}

	/**
	 * Scans the running processes for the given pid and returns its name, or an empty string when
	 * nothing matches, which then fails the package-name comparisons.
	 */
	public String getProcessName(Context cxt, int pid) {
		ActivityManager am = (ActivityManager) cxt
				.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningAppProcessInfo> runningApps = am.getRunningAppProcesses();
		for (ActivityManager.RunningAppProcessInfo procInfo : runningApps) {
			if (procInfo.pid == pid) {
				return procInfo.processName;
			}
		}
		return "";
	}

	/**
	 * 在主进程中初始化崩溃处理，并通过反射调用各平台的 onCreateOfApplication
	 */
	@Override
	public void onCreate() {
		super.onCreate();
		// Relies on attachBaseContext having already set mApplication, which the framework does
		// before onCreate.
		mAppContext = mApplication.getApplicationContext();
		if (getPackageName().equals(currentProcessName)) {
			try {
				// A failure while installing the crash handler is only printed, so platform setup
				// below still runs.
				CrashHandler.getInstance().init(mAppContext);
			} catch (Throwable ex) {
				ex.printStackTrace();
			}
			FALog.i("mApplication："
					+ getProcessName(mAppContext, Process.myPid()));
			if (getProcessName(mAppContext, Process.myPid())
					.equals(getPackageName())) {
				ArrayList<String> platforms = PlatformAdapter
						.getSupportPlatform();
				FALog.i("platforms：" + platforms.toString());
				for (String gid : platforms) {
					FALog.i("初始化Application：" + gid);
					if (!("").equals(gid)) {
						String className = "com.obtalor.PaymentSdkV2.model.Platform"
								+ gid;
						try {
							Class<?> clzz = Class.forName(className);
							Method method = clzz.getMethod(
									"onCreateOfApplication", Context.class);
							if (method != null) {
								// These hooks receive the application context, while the
								// attach-phase hooks received the raw base context.
								method.invoke(null, this.getApplicationContext());
							}
						} catch (Throwable ex) {
							ex.printStackTrace();
						}
					}
				}
				FALog.setCMload();
			}
		}
	}

}
