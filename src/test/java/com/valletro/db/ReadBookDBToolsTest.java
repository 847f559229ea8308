/*
 * Exercises the reading database helper under Robolectric, covering bookcase rows, notes, messages
 * and book types, each on the database of a fresh test application. One test hand-builds a version
 * 1 file, which must upgrade to exactly the schema a fresh version 2 database has and keep its
 * rows.
 */
package com.valletro.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import com.valletro.modle.BookCaseMenuItemModle;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ReadBookDBToolsTest {
	private final Context context = RuntimeEnvironment.getApplication();
	/**
	 * One helper per test instance; JUnit creates a new instance for every test method.
	 */
	private final ReadBookDBTools db = new ReadBookDBTools(context);

	private void addBook(String account, String bookId, String name, String pic, String flag) {
		// Only account, book id, name, cover and flag vary; the last three arguments stay the same
		// for every book these tests add.
		db.addBookCaseBook(account, bookId, name, pic, flag, "0", "100", "2");
	}

	@Test
	public void bookcaseAddsABookUpdatesItAndMarksItDownloaded() {
		// With flag "1" the book is not reported as downloaded; downLoadBookOk later sets the flag
		// to "0", after which it is.
		addBook("0", "7212", "旧书名", "", "1");
		assertTrue(db.isHaveBookID("7212", "0"));
		assertEquals("1", db.getBookFlag("7212", "0"));
		assertEquals("数学", db.readTypeName("7212"));

		// A second add with the same book id and account updates the existing row instead of
		// adding another, so the count stays 1 and the new name wins.
		addBook("0", "7212", "新书名", "/cover.png", "1");
		assertEquals(1, db.getAllBookCount("0"));
		assertEquals("新书名", db.readBookName("7212"));
		assertFalse(db.isBookDowned("7212"));

		assertTrue(db.downLoadBookOk("0", "7212", "/cover2.png", "下载后的书名"));
		assertEquals("0", db.getBookFlag("7212", "0"));
		assertTrue(db.isBookDowned("7212"));
		// Re-adding a downloaded book with flag "1" keeps its flag at "0", so this refresh does
		// not undo the download.
		addBook("0", "7212", "下载后的书名", "", "1");
		assertEquals("0", db.getBookFlag("7212", "0"));
		// A book id with no row reports false.
		assertFalse(db.downLoadBookOk("0", "9999", null, "没有的书"));
	}

	@Test
	public void updatingABookLeavesOtherAccountsRowsAlone() {
		// The same book id under two accounts; updating the row of account "0" must neither touch
		// nor duplicate the u1 row.
		addBook("u1", "7212", "书", "", "0");
		addBook("0", "7212", "书", "", "0");
		addBook("0", "7212", "书的新名字", "", "0");
		assertEquals(1, db.getAllBookCount("u1"));
		assertEquals(1, db.getAllBookCount("0"));
	}

	@Test
	public void readBooksAreListedByReadTimeAndDeletedBooksLeaveTheDeletableList() throws Exception {
		addBook("0", "1", "一", "/1.png", "0");
		addBook("0", "2", "二", "/2.png", "0");
		addBook("0", "3", "三", "/3.png", "0");
		// upReadTime stamps only existing rows; book 4 was never added, hence false.
		assertTrue(db.upReadTime("0", "1", "100"));
		assertTrue(db.upReadTime("0", "3", "200"));
		assertFalse(db.upReadTime("0", "4", "300"));
		JSONArray read = db.qureatReadBook("0");
		assertEquals(2, read.length());
		// Only books with a read time are listed, the later time (200) before the earlier (100);
		// book 2 has no read time.
		assertEquals("3", read.getJSONObject(0).getString("book_id"));
		assertEquals("/3.png", read.getJSONObject(0).getString("book_pic"));
		assertEquals("1", read.getJSONObject(1).getString("book_id"));

		// The last argument caps the result size: with 10 all three books come back, with 1 only
		// one.
		assertEquals(3, db.qureyAllDeleteBook("0", 0, 10).length());
		assertEquals(1, db.qureyAllDeleteBook("0", 0, 1).length());
		// Setting the flag to 3 takes book 2 off the deletable list, leaving books 1 and 3 in that
		// order.
		db.changeBookFlageTo3("2", "0");
		JSONArray deletable = db.qureyAllDeleteBook("0", 0, 10);
		assertEquals(2, deletable.length());
		assertEquals("三", deletable.getJSONObject(1).getString("book_name"));
	}

	@Test
	public void unsyncedBooksAreHandedToTheAccount() {
		addBook("0", "1", "一", "", "0");
		addBook("0", "2", "二", "", "0");
		addBook("u1", "3", "三", "", "0");
		// Only rows of the unsynced account "0" are listed; book 3 belongs to u1.
		ArrayList<String> ids = db.qureatAllNoWIFIBookIDs();
		assertEquals(Arrays.asList("1", "2"), ids);
		// Moves the listed rows to account u2, so account "0" has none left and u1 keeps its own
		// row.
		db.changebookid0ToUserAccount("u2", ids);
		assertEquals(2, db.getAllBookCount("u2"));
		assertEquals(1, db.getAllBookCount("u1"));
		assertTrue(db.qureatAllNoWIFIBookIDs().isEmpty());
	}

	@Test
	public void notesAreKeptOncePerAccountListedCountedReadAndDeleted() throws Exception {
		assertTrue(db.addArticle("0", "笔记", "7212", "物理", "a1", "标题一", "内容一"));
		// The same article id under the same account is refused, but another account may store it.
		assertFalse(db.addArticle("0", "笔记", "7212", "物理", "a1", "标题一", "内容一"));
		assertTrue(db.addArticle("u1", "笔记", "7212", "物理", "a1", "标题一", "内容一"));
		assertTrue(db.addArticle("0", "摘抄", "7212", "物理", "a2", "标题二", "内容二"));
		assertTrue(db.addArticle("0", "摘抄", "8000", "化学", "a3", "标题三", "内容三"));

		// Counts by book id across all accounts: a1 under "0", a1 under u1 and a2; a3 belongs to
		// book 8000.
		assertEquals(3, db.qureadAllArticle("7212").size());
		JSONArray mine = db.getPersonalAllArticles("0", "7212");
		assertEquals(2, mine.length());
		assertEquals("标题二", mine.getJSONObject(1).getString("article_title"));
		// Per book-name counts for account "0": 化学 with one note and 物理 with two, with 物理 second
		// and the count given as a string.
		JSONArray counts = db.getBookNameHaveHowCount("0");
		assertEquals(2, counts.length());
		assertEquals("物理", counts.getJSONObject(1).getString("book_name"));
		assertEquals("2", counts.getJSONObject(1).getString("count"));
		// Content comes back as a JSON string, and an unknown id gives an empty object.
		assertEquals("{\"article_content\":\"内容三\"}", db.getArticleContent("a3"));
		assertEquals("{}", db.getArticleContent("a9"));

		assertTrue(db.deleteArticle("0", "a2"));
		// Deleting a note that is already gone reports false.
		assertFalse(db.deleteArticle("0", "a2"));
		assertEquals(1, db.getPersonalAllArticles("0", "7212").length());
	}

	@Test
	public void unsyncedNotesAreHandedToTheAccount() {
		db.addArticle("0", "笔记", "7212", "物理", "a1", "标题一", "内容一");
		db.addArticle("u1", "笔记", "7212", "物理", "a2", "标题二", "内容二");
		// Only notes still under account "0" are listed; a2 already belongs to u1.
		ArrayList<String> ids = db.qureatArticleIDs();
		assertEquals(Arrays.asList("a1"), ids);
		db.change0ToUserAccount("u1", ids);
		assertTrue(db.qureatArticleIDs().isEmpty());
		// After the move, u1 holds both its own note and the one handed over.
		assertEquals(2, db.getPersonalAllArticles("u1", "7212").length());
	}

	@Test
	public void messagesAreAddedOnceListedAndMarkedReadWhenRead() throws Exception {
		assertFalse(db.isHaveNewMessage());
		assertTrue(db.addMessage("2026-12-31", "通知一", "标题一", "1"));
		// A second message with id "1" is refused.
		assertFalse(db.addMessage("2026-12-31", "通知一", "标题一", "1"));
		assertTrue(db.addMessage("2027-01-31", "通知二", "标题二", "2"));
		assertTrue(db.isHaveNewMessage());

		JSONArray all = db.getAllHaveMessage();
		assertEquals(2, all.length());
		// Message "2" is listed before message "1".
		assertEquals("2", all.getJSONObject(0).getString("message_id"));

		// Reading a message marks it read, and the new-message flag clears only after both
		// messages are read.
		assertEquals("通知一", db.querySingleMessage("1").getString("notice"));
		assertTrue(db.isHaveNewMessage());
		assertEquals("标题二", db.querySingleMessage("2").getString("title"));
		assertFalse(db.isHaveNewMessage());
	}

	@Test
	public void bookTypesAreSeededAndGiveTheParentOfATypeCode() {
		ArrayList<BookCaseMenuItemModle> types = db.selectAllBookCaseMenuItem();
		// Eleven types are seeded when the database is created, starting with 全部 under type id "0"
		// and ending with 学法.
		assertEquals(11, types.size());
		assertEquals("全部", types.get(0).type_name);
		assertEquals("0", types.get(0).type_id);
		assertEquals("学法", types.get(10).type_name);
		// Gives the parent type id of a type code; an unknown code maps to "0".
		assertEquals("1", db.selectPartentTypeItem("5909"));
		assertEquals("9", db.selectPartentTypeItem("5908"));
		assertEquals("10", db.selectPartentTypeItem("5918"));
		assertEquals("0", db.selectPartentTypeItem("1234"));
	}

	private static ArrayList<String> columns(SQLiteDatabase database, String table) {
		ArrayList<String> names = new ArrayList<String>();
		Cursor cursor = database.rawQuery("pragma table_info(" + table + ")", null);
		while (cursor.moveToNext()) {
			names.add(cursor.getString(1));
		}
		cursor.close();
		return names;
	}

	@Test
	public void upgradeFromVersion1RebuildsTheTablesAndKeepsTheirRows() {
		// Full version 1 definitions for the two tables whose rows are read back through the
		// helper. The other four old tables get just enough columns for one row each.
		String bookType = "create table book_type (id integer primary key,type_name text,type_id text,type_id_1 text,type_id_2 text, type_id_3 text,type_id_4 text)";
		String bookContent = "create table book_content (id integer primary key,book_self_id text,tit_name text,book_id text,book_name text,type text,type_id text,title text,aId text,parent_name text,page_size text,knowledge text ,body text ,subject_type text ,subject_content text , subject_answer text ,subject_analysis text,client_id text,subject_direct text,parent_id text,answer_count text,subject_knowledge text ,subject_opation text , childSub text)";
		// Same database name the helper opens, so its next access finds this version 1 file and
		// upgrades it.
		File path = context.getDatabasePath("kxx_read");
		path.getParentFile().mkdirs();
		SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(path, null);
		old.execSQL("create table bookcase (id integer primary key, user_account text, book_id text)");
		old.execSQL("create table article (id integer primary key, article_id text)");
		old.execSQL("create table message (id integer primary key, title text)");
		old.execSQL("create table authority_message (id text)");
		old.execSQL("insert into bookcase (user_account, book_id) values ('0', '7212')");
		old.execSQL("insert into article (article_id) values ('a1')");
		old.execSQL("insert into message (title) values ('旧消息')");
		old.execSQL("insert into authority_message (id) values ('1')");
		old.execSQL(bookType);
		old.execSQL("insert into book_type (type_name, type_id) values ('旧分类', '99')");
		old.execSQL(bookContent);
		old.execSQL("insert into book_content (book_self_id, tit_name, book_id) values ('0', '101', '7212')");
		// Version 1 makes the version 2 helper take its upgrade path instead of creating the
		// tables.
		old.setVersion(1);
		old.close();

		// The first query triggers the upgrade. Only the old type row comes back, so types are not
		// seeded again during an upgrade.
		ArrayList<BookCaseMenuItemModle> types = db.selectAllBookCaseMenuItem();
		assertEquals(1, types.size());
		assertEquals("旧分类", types.get(0).type_name);
		assertEquals(1, db.getAllContentCountOfBookID("7212"));
		assertTrue(db.isHaveBookID("7212", "0"));

		SQLiteDatabase upgraded = SQLiteDatabase.openDatabase(path.getPath(), null, SQLiteDatabase.OPEN_READONLY);
		// A new database built by the helper at version 2 gives the reference schema.
		SQLiteDatabase fresh = new KxxDBHelper(context, "fresh", null, 2).getReadableDatabase();
		assertEquals(2, upgraded.getVersion());
		for (String table : new String[] { "bookcase", "article", "message", "authority_message", "book_type", "book_content" }) {
			// Each upgraded table must have the fresh column list in the same order and still hold
			// its single old row.
			assertEquals(table, columns(fresh, table), columns(upgraded, table));
			assertEquals(table, 1, DatabaseUtils.queryNumEntries(upgraded, table));
		}
		upgraded.close();
		fresh.close();
	}
}
