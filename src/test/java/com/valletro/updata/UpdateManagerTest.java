/*
 * Robolectric tests drive the app's update check end to end. Each test except the no-network one
 * starts a local HTTP server that answers from a root folder, opens a reading activity and lets
 * the main looper run until a dialog or result appears. It then checks the dialog text, the next
 * started activity or a toast. The stopServer hook stops whichever server a test started, so the
 * next test can bind the same port.
 */
package com.valletro.updata;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.widget.TextView;

import com.valletro.BookSetup;
import com.valletro.read.ReadPage;
import com.valletro.read.ReadingExpansion;

import java.io.File;
import java.nio.file.Files;

import net.ycf218.re17b1c9.R;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import updateserver.UpdateServer;

@RunWith(RobolectricTestRunner.class)
public class UpdateManagerTest {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();
	/**
	 * Null until a test starts a server; the no-network test never does, so stopServer checks for
	 * null.
	 */
	private UpdateServer server;

	@After
	public void stopServer() {
		if (server != null) {
			server.stop();
		}
	}

	private ReadingExpansion openCatalogue() {
		// The catalogue activity is opened with these two extras for its book.
		Intent intent = new Intent().putExtra("book_id", "7212").putExtra("book_name", "高一物理同步学习");
		return Robolectric.buildActivity(ReadingExpansion.class, intent).setup().get();
	}

	@Test
	public void catalogueUpdateButtonShowsTheLogAndHandsTheDownloadToTheInstaller() throws Exception {
		server = UpdateServer.startFromSettings();
		ReadingExpansion catalogue = openCatalogue();

		catalogue.findViewById(R.id.top_right).performClick();
		// The check runs off the main thread, so the test idles until the dialog shows.
		BookSetup.idleUntil(() -> ShadowDialog.getLatestDialog() != null);
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertEquals("新版本：目录可以折叠，跳页更方便。",
				((TextView) dialog.findViewById(R.id.f_update_content)).getText().toString());
		dialog.findViewById(R.id.f_download_ok).performClick();

		Intent install = null;
		// Polls up to 200 times at 50 ms, about ten seconds, for the installer intent, since the
		// download finishes elsewhere and posts back to the main looper; if none arrives, install
		// stays null and the next line throws.
		for (int i = 0; i < 200 && install == null; i++) {
			Thread.sleep(50);
			ShadowLooper.idleMainLooper();
			install = shadowOf(catalogue).getNextStartedActivity();
		}
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		File apk = new File(install.getData().getPath());
		// The downloaded file must match, byte for byte, the reader-2.apk the server served from
		// update.root.
		assertArrayEquals(Files.readAllBytes(new File(System.getProperty("update.root"), "app/reader/reader-2.apk").toPath()),
				Files.readAllBytes(apk.toPath()));
	}

	@Test
	public void checkUpdateAtReadPageStartOffersTheNewerVersion() throws Exception {
		server = UpdateServer.startFromSettings();
		Robolectric.buildActivity(ReadPage.class).setup();
		BookSetup.idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);

		AlertDialog notice = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("1、题目答案区显示更清楚；2、夜间模式更护眼。", shadowOf(notice).getMessage().toString());
		notice.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		// Pressing the positive button must start the download, shown as a progress dialog.
		assertTrue(ShadowDialog.getLatestDialog() instanceof ProgressDialog);
	}

	@Test
	public void checkUpdateFindingNoNewerVersionSaysNothing() throws Exception {
		// Writes a version file with versionCode 1 at the path the server serves, so the app finds
		// no newer version.
		File version = new File(folder.getRoot(), "app/reader/MobileAppVersiondxb.xml");
		version.getParentFile().mkdirs();
		Files.write(version.toPath(), ("<update><versionCode>1</versionCode>"
				+ "<downloadUrl>http://update.example/app/reader/reader-1.apk</downloadUrl>"
				+ "<upDateLog>当前版本</upDateLog></update>").getBytes("UTF-8"));
		// Serves from the temporary folder instead of update.root, on the same proxy port.
		server = new UpdateServer(Integer.getInteger("http.proxyPort"), folder.getRoot());

		UpdateManager manager = new UpdateManager(Robolectric.buildActivity(ReadPage.class).setup().get());
		manager.checkUpdate();
		BookSetup.idleUntil(() -> manager.info != null);
		// Once info arrives, waits and idles again so a dialog posted late would show before
		// asserting none did.
		Thread.sleep(500);
		ShadowLooper.idleMainLooper();

		assertEquals(1, manager.info.versionCode);
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void updateButtonWithoutNetworkToasts() {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// With no active network, the click must toast and open no dialog.
		shadowOf(cm).setActiveNetworkInfo(null);

		openCatalogue().findViewById(R.id.top_right).performClick();

		assertEquals("连接网络失败，请检查网络设置", ShadowToast.getTextOfLatestToast());
		assertNull(ShadowDialog.getLatestDialog());
	}
}
