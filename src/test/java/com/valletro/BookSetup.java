/*
 * Test helpers that launch WelcomePage under Robolectric and wait for its worker thread. They
 * alternate sleeping with draining the main looper, so results the worker posts to the UI thread
 * get run.
 */
package com.valletro;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;

import com.valletro.fist.WelcomePage;

import java.util.concurrent.Callable;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;

/**
 * 测试用：像启动器一样打开WelcomePage，并等它的工作线程
 */
public class BookSetup {

	/** 打开WelcomePage，返回它启动的下一个页面(等待至多timeoutMillis) */
	public static Intent startWelcomePage(long timeoutMillis) throws InterruptedException {
		WelcomePage welcome = Robolectric.buildActivity(WelcomePage.class).setup().get();
		long end = System.currentTimeMillis() + timeoutMillis;
		Intent next;
		// Polls every 50 ms until an activity start is recorded, and returns null if timeoutMillis
		// passes first.
		while ((next = shadowOf(welcome).getNextStartedActivity()) == null
				&& System.currentTimeMillis() < end) {
			Thread.sleep(50);
			ShadowLooper.idleMainLooper();
		}
		return next;
	}

	/** 检查更新在子线程联网：空转主线程，直到它的结果到了(至多10秒) */
	public static void idleUntil(Callable<Boolean> done) throws Exception {
		// 200 rounds of 50 ms cap the wait near 10 seconds; it returns without failing even if
		// done never holds.
		for (int i = 0; i < 200 && !done.call(); i++) {
			Thread.sleep(50);
			ShadowLooper.idleMainLooper();
		}
	}

	/** 存储卡已挂载时第一次启动：装好书，返回ReadPage的Intent */
	public static Intent installBook() throws InterruptedException {
		// Installation needs mounted storage; WelcomePageTest shows that an unmounted state leads
		// to a toast and no start.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		return startWelcomePage(20000);
	}
}
