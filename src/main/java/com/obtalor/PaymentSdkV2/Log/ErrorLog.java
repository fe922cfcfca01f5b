/*
 * Keeps crash text in one file under the app's files directory and later posts its bytes as an
 * HTTP request body to the configured errorLogUrl. init must run before write or upload, since
 * both use the static file, append flag and url that it sets. upload sends on its own thread and
 * deletes the file only on a 200 answer, so a failed send leaves the file for a later call.
 */
package com.obtalor.PaymentSdkV2.Log;

import android.content.Context;

import com.obtalor.PaymentSdkV2.model.PlatformAdapter;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 错误日志：CrashHandler 把崩溃写进 files 目录下的日志，下次启动时 upload 把它发给配置 errorLogUrl 的日志服务器，服务器收下后删除
 */
public class ErrorLog {

	private static File file;
	private static boolean append;
	private static String url;

	/**
	 * @param path 相对 files 目录的日志路径
	 * @param mode 文件模式，Context.MODE_APPEND 时追加，否则覆盖
	 */
	public static void init(Context context, String path, int mode) {
		file = new File(context.getFilesDir(), path);
		// Only the MODE_APPEND bit counts: with any other mode each write replaces the file, so
		// only the latest crash is kept.
		append = (mode & Context.MODE_APPEND) != 0;
		// A missing errorLogUrl gives "", which new URL rejects with an IOException in upload, so
		// the file stays.
		url = PlatformAdapter.getDefaultConfig(context, "errorLogUrl").trim();
	}

	public static void write(String text) {
		try {
			// Creates any folders in path, such as log for "log/ErrorLog", before the file is
			// opened.
			file.getParentFile().mkdirs();
			OutputStream out = new FileOutputStream(file, append);
			try {
				out.write(text.getBytes("UTF-8"));
			} finally {
				out.close();
			}
		} catch (IOException e) {
			FALog.i("ErrorLog write: " + e);
		}
	}

	/** 在后台线程上传保存的日志，返回该线程；没有日志时什么也不发，返回 null */
	public static Thread upload() {
		if (!file.exists()) {
			return null;
		}
		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					byte[] data = new byte[(int) file.length()];
					DataInputStream in = new DataInputStream(new FileInputStream(file));
					in.readFully(data);
					in.close();
					HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
					conn.setDoOutput(true);
					OutputStream out = conn.getOutputStream();
					out.write(data);
					out.close();
					// Any other status keeps the file for the next upload.
					if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
						file.delete();
					}
					conn.disconnect();
				} catch (IOException e) {
					FALog.i("ErrorLog upload: " + e);
				}
			}
		});
		thread.start();
		return thread;
	}
}
