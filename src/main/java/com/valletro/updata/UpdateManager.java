/*
 * Fetches a version XML file on a background thread. When its versionCode exceeds the installed
 * one, a notice dialog is posted to the main thread. Accepting the notice downloads the package to
 * external storage with a progress bar and hands the file to the system installer. The public info
 * field is shared: the check thread writes it and the dialog and download read it, so
 * showDownloadDialog needs a successful checkUpdate first. The context must be an Activity because
 * of the finishing check.
 */
package com.valletro.updata;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 版本更新：检查新版本，下载安装包并交给系统安装
 */
public class UpdateManager {
	public VersionInfo info;
	private Context mContext;
	/**
	 * Bound to the main looper, so posted dialogs and toasts run on the UI thread.
	 */
	private Handler handler = new Handler(Looper.getMainLooper());

	public UpdateManager(Context context) {
		this.mContext = context;
	}

	/**
	 * 检查更新：服务器版本号高于已安装版本时提示更新
	 */
	public void checkUpdate() {
		// 联网放在子线程，提示回到主线程显示
		new Thread() {
			@Override
			public void run() {
				try {
					URL url = new URL("http://update.example/app/reader/MobileAppVersiondxb.xml");
					HttpURLConnection urlConn = (HttpURLConnection) url.openConnection();
					// Limits only the connection phase to six seconds; no read timeout is set
					// here.
					urlConn.setConnectTimeout(6 * 1000);
					try {
						info = XMLParserUtil.getUpdateInfo(urlConn.getInputStream());
					} finally {
						urlConn.disconnect();
					}
					int versionCode = mContext.getPackageManager()
							.getPackageInfo(mContext.getPackageName(), 0).versionCode;
					// For example, server version 5 against installed version 4 shows the notice.
					// An equal or lower server version stays silent.
					if (info.versionCode > versionCode) {
						handler.post(new Runnable() {
							@Override
							public void run() {
								// Skips the dialog if the activity is already closing when the
								// check finishes.
								if (!((Activity) mContext).isFinishing()) {
									showNoticeDialog();
								}
							}
						});
					}
				} catch (Exception e) {
					// Any failure, whether from the network, parsing or looking up the package,
					// ends the check without a dialog.
					e.printStackTrace();
				}
			}
		}.start();
	}

	private void showNoticeDialog() {
		new AlertDialog.Builder(mContext)
				.setTitle("发现新版本")
				.setMessage(info.upDateLog)
				.setPositiveButton("立即更新", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						showDownloadDialog();
					}
				})
				.setNegativeButton("以后再说", null)
				.show();
	}

	/**
	 * 下载新版本并交给安装程序
	 */
	public void showDownloadDialog() {
		final ProgressDialog downloadDialog = new ProgressDialog(mContext);
		downloadDialog.setTitle("正在下载");
		downloadDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		downloadDialog.setCancelable(false);
		downloadDialog.show();
		new Thread() {
			@Override
			public void run() {
				File apkFile = null;
				try {
					HttpURLConnection conn = (HttpURLConnection) new URL(info.downloadUrl).openConnection();
					conn.setConnectTimeout(6 * 1000);
					// This is -1 when the server sends no length, and then the bar is not
					// advanced.
					int length = conn.getContentLength();
					File dir = new File(Environment.getExternalStorageDirectory(), "KXX_7212/update");
					dir.mkdirs();
					// The saved file takes its name from the last path segment of the download
					// URL.
					apkFile = new File(dir, Uri.parse(info.downloadUrl).getLastPathSegment());
					InputStream is = conn.getInputStream();
					OutputStream os = new FileOutputStream(apkFile);
					byte[] buffer = new byte[3 * 1024];
					int count = 0, read;
					while ((read = is.read(buffer)) != -1) {
						os.write(buffer, 0, read);
						count += read;
						if (length > 0) {
							// Percentage of bytes received; for example, 1536 of 3072 bytes gives
							// 50.
							downloadDialog.setProgress(count * 100 / length);
						}
					}
					os.close();
					is.close();
					conn.disconnect();
				} catch (Exception e) {
					e.printStackTrace();
					// Null marks failure for the main-thread step, which then toasts instead of
					// installing.
					apkFile = null;
				}
				final File downloaded = apkFile;
				handler.post(new Runnable() {
					@Override
					public void run() {
						downloadDialog.dismiss();
						if (downloaded == null) {
							Toast.makeText(mContext, "下载失败", Toast.LENGTH_SHORT).show();
							return;
						}
						Intent intent = new Intent(Intent.ACTION_VIEW);
						intent.setDataAndType(Uri.fromFile(downloaded), "application/vnd.android.package-archive");
						// Starts the installer in its own task, which a non-activity context also
						// requires.
						intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						mContext.startActivity(intent);
					}
				});
			}
		}.start();
	}
}
