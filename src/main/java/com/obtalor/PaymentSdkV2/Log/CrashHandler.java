/*
 * Installs one default handler for uncaught exceptions that saves each crash's time, thread name
 * and stack trace through ErrorLog.write, then passes the exception to the previous default
 * handler. ErrorLog.init must run before any crash, because write uses the file that init sets.
 */
package com.obtalor.PaymentSdkV2.Log;

import android.content.Context;
import android.util.Log;

import java.util.Date;

/**
 * 未捕获异常处理：把异常写进 ErrorLog，再交给原来的处理器
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {

	private static final CrashHandler INSTANCE = new CrashHandler();

	private Thread.UncaughtExceptionHandler previous;

	public static CrashHandler getInstance() {
		return INSTANCE;
	}

	public void init(Context context) {
		Thread.UncaughtExceptionHandler current = Thread.getDefaultUncaughtExceptionHandler();
		// A repeated init keeps the first saved handler; without this check the handler could save
		// itself as previous and call itself without end.
		if (current != this) {
			previous = current;
			Thread.setDefaultUncaughtExceptionHandler(this);
		}
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		ErrorLog.write(new Date() + " " + thread.getName() + "\n" + Log.getStackTraceString(ex));
		if (previous != null) {
			previous.uncaughtException(thread, ex);
		}
	}
}
