/*
 * Application-wide helpers for external storage checks, whole-file UTF-8 reads, a shared progress
 * dialog, logging, network state and toasts. The progress dialog is the only state. It is held in
 * one field, so a later show or hide acts on the last dialog opened.
 */
package com.valletro.tools;

import android.app.Application;
import android.app.ProgressDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.util.Log;
import android.widget.Toast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;

/**
 * 应用全局工具
 */
public class AppContext extends Application {
	/**
	 * Last dialog opened by dialogShow, or null once hidden; at most one is kept.
	 */
	private ProgressDialog progressDialog;

	/**
	 * 存储卡根目录
	 */
	public File getSdKardFile() {
		return Environment.getExternalStorageDirectory();
	}

	/**
	 * 存储卡是否存在
	 */
	public boolean isHavdSdKard() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	/**
	 * 读取文件内容(UTF-8)
	 */
	public String readBookContents(File file) throws Exception {
		// All bytes are gathered before decoding, so a multi-byte UTF-8 character split across two
		// 3 KB reads still decodes correctly. The stream is closed in finally even when a read
		// fails.
		InputStream is = new FileInputStream(file);
		try {
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			byte[] buffer = new byte[3 * 1024];
			int length;
			while ((length = is.read(buffer)) != -1) {
				bos.write(buffer, 0, length);
			}
			return bos.toString("UTF-8");
		} finally {
			is.close();
		}
	}

	/**
	 * 当前账号：未登录时为"0"，即尚未同步的账号
	 */
	public String getUserAccount() {
		// Always the unsynced account id "0"; the database tests use the same id for rows not yet
		// handed to a named account.
		return "0";
	}

	/**
	 * 显示加载框
	 */
	public void dialogShow(String message, Context context) {
		// Dismisses any dialog still open first, so repeated calls never lose the reference to one
		// still on screen.
		dialogHide();
		// Indeterminate and not cancellable, so the user cannot close it; dialogHide removes it.
		progressDialog = ProgressDialog.show(context, null, message, true, false);
	}

	/**
	 * 隐藏加载框
	 */
	public void dialogHide() {
		if (progressDialog != null) {
			progressDialog.dismiss();
			progressDialog = null;
		}
	}

	public static void sysOutMessage(String message) {
		System.out.println(message);
	}

	public static void sysLogMessage(String tag, String msg) {
		Log.d(tag, msg);
	}

	/**
	 * 网络是否连接
	 */
	public boolean isNetworkConnected() {
		ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		// getActiveNetworkInfo returns null when no network is active, which counts as not
		// connected.
		return info != null && info.isConnected();
	}

	public void showToast(Context context, String message) {
		Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
	}
}
