/*
 * Runs the app end to end. It starts a local update server, installs the bundled book through
 * WelcomePage, opens the reading page it leads to and prints its title, page count and current
 * page. It then waits for the update notice and prints its message. The server is stopped in
 * finally even when a step fails.
 */
package com.valletro;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.widget.TextView;

import com.valletro.read.ReadPage;

import net.ycf218.re17b1c9.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import updateserver.UpdateServer;

/**
 * 启动应用：Robolectric像宿主一样打开WelcomePage，更新服务由本机的替身回答，
 * 然后打印阅读页显示的内容。运行：mvn -q test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
	@Test
	public void start() throws Exception {
		UpdateServer server = UpdateServer.startFromSettings();
		try {
			Intent next = BookSetup.installBook();
			System.out.println("== WelcomePage 打开了 " + next.getComponent().getShortClassName() + "，book_id=" + next.getStringExtra("book_id"));
			ReadPage reader = Robolectric.buildActivity(ReadPage.class, next).setup().get();
			ViewPager pager = (ViewPager) reader.findViewById(R.id.read_page_viewpager);
			System.out.println("== 阅读页标题：" + ((TextView) reader.findViewById(R.id.read_page_tt)).getText()
					+ "，共 " + pager.getAdapter().getCount() + " 页，当前第 " + (pager.getCurrentItem() + 1) + " 页");
			// The notice comes from a worker thread, so the main looper is drained until the
			// dialog is recorded.
			BookSetup.idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
			System.out.println("== 更新提示：" + shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		} finally {
			server.stop();
		}
	}
}
