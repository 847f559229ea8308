/*
 * Checks WelcomePage as the launcher activity. On a first start it unpacks the bundled book into
 * external storage, imports its pages into the database and opens ReadPage for book 7212. A later
 * start skips unpacking, an unfinished import is done again, and without mounted storage it only
 * shows a toast.
 */
package com.valletro.fist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.os.Environment;

import org.robolectric.RuntimeEnvironment;

import com.valletro.BookSetup;
import com.valletro.db.ReadBookDBTools;
import com.valletro.modle.ReadModle;
import com.valletro.read.ReadPage;

import java.io.File;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class WelcomePageTest {
	/**
	 * Folder the book is unpacked into; its 7212 subfolder holds the pages and the cover.
	 */
	private final File bookDir = new File(Environment.getExternalStorageDirectory(), "KXX_7212/book_download");

	@Test
	public void firstStartInstallsTheBundledBookAndOpensTheReader() throws Exception {
		Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
		assertEquals(WelcomePage.class.getName(), launcher.getComponent().getClassName());

		Intent next = BookSetup.installBook();

		assertEquals(ReadPage.class.getName(), next.getComponent().getClassName());
		assertEquals("7212", next.getStringExtra("book_id"));
		// A .nomedia file is present, and the zip itself is gone after unpacking.
		assertTrue(new File(bookDir, ".nomedia").exists());
		assertFalse(new File(bookDir, "7212.zip").exists());

		ReadBookDBTools db = new ReadBookDBTools(RuntimeEnvironment.getApplication());
		JSONObject book = db.qureyAllDeleteBook("0", 0, 10).getJSONObject(0);
		assertEquals("高一物理同步学习", book.getString("book_name"));
		assertEquals(new File(bookDir, "7212/cover.png").getPath(), book.getString("book_pic"));
		assertEquals("物理", db.readTypeName("7212"));

		// Four pages with self ids "0" to "3"; their type, chapter name and page size P1 to P4
		// come from the bundled data.
		assertEquals(4, db.getAllContentCountOfBookID("7212"));
		String[] aIds = { "101", "102", "201", "202" };
		String[] types = { "1", "0", "0", "3" };
		String[] parents = { "第一章 运动的描述", "第一章 运动的描述", "第二章 匀变速直线运动", "第二章 匀变速直线运动" };
		for (int i = 0; i < 4; i++) {
			ReadModle page = db.readBookContenOfBookIdAndSelfId("7212", i + "");
			assertEquals(aIds[i], page.aId);
			assertEquals(types[i], page.type);
			assertEquals(parents[i], page.parent_name);
			assertEquals("P" + (i + 1), page.page_size);
		}
		// The question set on the last page keeps its two sub-questions as a JSON array string.
		JSONArray childSub = new JSONArray(db.readBookContenOfBookIdAndSelfId("7212", "3").childSub);
		assertEquals(2, childSub.length());
		assertEquals("2021", childSub.getJSONObject(0).getString("aId"));
	}

	@Test
	public void laterStartGoesStraightToTheReader() throws Exception {
		BookSetup.installBook();
		// Deleting one unpacked page file shows whether the second start unpacks again, and the
		// file must stay missing.
		File page = new File(bookDir, "7212/1/101.tit");
		assertTrue(page.delete());

		Intent next = BookSetup.startWelcomePage(20000);

		assertEquals(ReadPage.class.getName(), next.getComponent().getClassName());
		assertFalse("a later start unpacks the book again", page.exists());
	}

	@Test
	public void aStartAfterAnUnfinishedImportImportsTheBook() throws Exception {
		// A cleared first-start flag plus an existing book folder stand for an import that stopped
		// midway, and the start must still import all four pages.
		RuntimeEnvironment.getApplication().getSharedPreferences("test", Context.MODE_PRIVATE)
				.edit().putBoolean("isfirsttime", false).commit();
		assertTrue(bookDir.mkdirs());

		assertNotNull(BookSetup.installBook());

		assertEquals(4, new ReadBookDBTools(RuntimeEnvironment.getApplication())
				.getAllContentCountOfBookID("7212"));
	}

	@Test
	public void withoutStorageItToastsAndStays() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);

		Intent next = BookSetup.startWelcomePage(3000);
		// Runs anything posted after the last poll, such as the toast.
		ShadowLooper.idleMainLooper();

		assertNull(next);
		assertNotNull(ShadowToast.getLatestToast());
		assertFalse(bookDir.exists());
		assertEquals(0, new ReadBookDBTools(RuntimeEnvironment.getApplication())
				.getAllContentCountOfBookID("7212"));
	}
}
