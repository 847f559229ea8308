/*
 * Keeps a SQLite database of per-account bookcase rows, article notes, messages with a read flag,
 * a book_type tree and book_content sections, and answers every query or write as one method call.
 * Each method asks the helper for the database, runs its statement, and returns a plain value,
 * list or JSON result. Any Error or Exception is caught and printed, and a fallback such as false,
 * null, "", "0" or an empty collection is returned, or nothing for void methods. Rows whose
 * user_account is '0' belong to no account yet; separate methods list those rows and then move
 * them to a real account. Several writers first call a reader on the same helper, such as
 * addArticle with isHaveArticle and addBookCaseBook with isHaveBookId and isBookDowned, and
 * querySingleMessage calls upDataMessageReadFlage.
 */
package com.valletro.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.valletro.modle.BookCaseMenuItemModle;
import com.valletro.modle.ReadModle;
import com.valletro.tools.AppConstans;
import com.valletro.tools.AppContext;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class ReadBookDBTools implements AppConstans {
	private KxxDBHelper dbOpenHelp;

	public ReadBookDBTools(Context context) {
		// Passes the name kxx_read and version 2 to the helper, so every method below reads and
		// writes the tables of that one database.
		dbOpenHelp = new KxxDBHelper(context, "kxx_read", null, 2);
	}

	// 是否有此书
	public boolean isHaveBookID(String book_id, String userAccount) {
		try {
			SQLiteDatabase db = dbOpenHelp.getReadableDatabase();
			// book_id must match exactly, while user_account goes through like, which ignores
			// ASCII case and treats % or _ in the account as wildcards; a null argument becomes
			// the text "null" through String.valueOf.
			String sql_where = "book_id = ? and user_account like ?";
			Cursor row = db.query("bookcase", new String[] { "book_id" },
					sql_where, new String[] { String.valueOf(book_id), String.valueOf(userAccount) }, null, null, null, null);
			// One row is enough for true. The argument order is (book_id, account), the reverse of
			// isHaveBookId further down, which also matches the id with like.
			if (row.moveToNext()) {
				row.close();
				db.close();
				return true;
			}
		} catch (Error e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Reached both when no row matches and when the query throws, so the caller sees either
		// case as "not in the bookcase".
		return false;
	}

	// 获取此书的标识
	public String getBookFlag(String book_id, String userAccount) {
		try {
			SQLiteDatabase db = dbOpenHelp.getReadableDatabase();
			String sql_where = "book_id = ? and user_account like ?";
			Cursor row = db.query("bookcase", new String[] { "book_flag" },
					sql_where, new String[] { String.valueOf(book_id), String.valueOf(userAccount) }, null, null, null, null);
			// Gives book_flag of the first matching row, for example the '0' that downLoadBookOk
			// writes or the '3' that changeBookFlageTo3 writes; a missing row and a stored NULL
			// both come back as null.
			if (row.moveToNext()) {
				String book_flag = row.getString(0);
				row.close();
				db.close();
				return book_flag;
			}
		} catch (Error e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	// 将未保存在云端的书籍查询出来
	public ArrayList<String> qureatAllNoWIFIBookIDs() {
		ArrayList<String> list_all = new ArrayList<String>();
		try {
			SQLiteDatabase db = dbOpenHelp.getReadableDatabase();
			// '0' in user_account marks a row tied to no account. changebookid0ToUserAccount
			// rewrites those rows, so this list has to be read before that call; afterwards no row
			// keeps '0' unless the new account is itself '0'.
			String where_sql = "select  book_id from bookcase where user_account like '0' ";
			Cursor cursor = db.rawQuery(where_sql, null);
			while (cursor.moveToNext()) {
				String get_book_id = cursor.getString(0);
				// A NULL id is listed as the text "null", so the list keeps one entry per row; for
				// example, ids 12 and NULL give ["12", "null"].
				if (get_book_id == null) {
					get_book_id = "null";
				}
				list_all.add(get_book_id);
			}
			cursor.close();
			db.close();
			return list_all;
		} catch (Error e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		// If a failure happens partway through the cursor, the ids read before it are still
		// returned.
		return list_all;
	}

	// 根据ID保存读到那一页了
	public boolean insertReadPage(String book_id, String page,
			String userAccount) {
		try {
			SQLiteDatabase db = dbOpenHelp.getReadableDatabase();
			// Only updates and never creates a row, so the book must already be in this account's
			// bookcase (addBookCaseBook); otherwise the result is false.
			String sql_where = "book_id = ? and user_account like ?";
			ContentValues values = new ContentValues();
			values.put("read_page", page);
			int row = db.update("bookcase", values, sql_where,
					new String[] { String.valueOf(book_id), String.valueOf(userAccount) });
			// True when at least one row changed. If an account holds duplicate rows for the book,
			// all of them get the page.
			if (row > 0) {
				return true;
			}
			db.close();
		} catch (Error e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	// 根据ID从数据库中查询读到那一页了
	public String getReadPage(String book_id, String userAccount) {
		try {
			SQLiteDatabase db = dbOpenHelp.getReadableDatabase();
			String sql_where = "book_id = ? and user_account like ?";
			Cursor row = db.query("bookcase", new String[] { "read_page" },
					sql_where, new String[] { String.valueOf(book_id), String.valueOf(userAccount) }, null, null, null, null);
			// Returns read_page of the first matching row, which is null if it was never set; a
			// missing row or an error returns the empty string instead.
			if (row.moveToNext()) {
				String read_page = row.getString(0);
				row.close();
				return read_page;
			}
		} catch (Error e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return "";
	}

	// 联网成功后，更新所有未保存到账号的书
	public void changebookid0ToUserAccount(String userAccount,
			ArrayList<String> allbookIds) {
		try {
			SQLiteDatabase db = dbOpenHelp.getReadableDatabase();
			ContentValues cv = new ContentValues();
			cv.put("user_account", userAccount);
			// One statement reassigns every bookcase row still under '0', whatever book it holds;
			// qureatAllNoWIFIBookIDs lists those rows beforehand.
			db.update("bookcase", cv, "user_account like '0'", null);
			db.close();
		} catch (Error e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// 查询账号下所有的书籍
	public int getAllBookCount(String userAccount) {
		int count = 0;
		try {
			SQLiteDatabase db = dbOpenHelp.getReadableDatabase();
			// Counts every row for the account whatever its book_flag, so books flagged '3' are
			// counted even though qureyAllDeleteBook leaves them out.
			Cursor c = db.query("bookcase", new String[] { "*" }, "user_account like ?", new String[] { String.valueOf(userAccount) }, null, null, null);
			count = c.getCount();
			c.close();
			db.close();
		} catch (Error e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}

		// 0 when the account has no rows or the query failed.
		return count;
	}

	// 查询自己的书籍分别收藏的多少个
	public JSONArray getBookNameHaveHowCount(String userAccount) {
		JSONArray jsonArr = new JSONArray();
		try {
			SQLiteDatabase db = dbOpenHelp.getReadableDatabase();

			// Groups the account's article rows by book_name and counts each group. book_id comes
			// from one row of the group, so two books with the same name merge into one entry. The
			// account is compared with = here, not like.
			String str = "select   book_id , book_name , count(id) from article where user_account=? group by book_name";
			Cursor row = db.rawQuery(str, new String[] { String.valueOf(userAccount) });
			while (row.moveToNext()) {
				String book_id = row.getString(0);
				String book_name = row.getString(1);
				// The count is read as text, so the JSON holds "4" rather than 4.
				String count = row.getString(2);
				JSONObject object = new JSONObject();
				object.put("book_id", book_id);
				object.put("book_name", book_name);
				object.put("count", count);
				jsonArr.put(object);

				AppContext.sysOutMessage(object.toString());
			}
			row.close();
			db.close();
			return jsonArr;
		} catch (Error e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return jsonArr;
	}

	// 是否有此article
	public boolean isHaveArticle(String userAccount, String articleId) {
		try {
			SQLiteDatabase db = dbOpenHelp.getReadableDatabase();
			// Both columns go through like. A null article id arrives as "null" and matches only a
			// row storing that text.
			String sql_where = "user_account like ? and article_id like ?";
			Cursor row = db.query("article", new String[] { "*" }, sql_where,
					new String[] { String.valueOf(userAccount), String.valueOf(articleId) }, null, null, null, null);
			// Any count above zero means present; addArticle relies on this so that an account
			// never gets a second row for the same article id.
			if (0 < row.getCount()) {
				db.close();
				return true;
			} else {
				db.close();
				return false;
			}
		} catch (Error e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	// 插入article的方法
	public boolean addArticle(String userAccount, String typeName,
			String bookId, String bookName, String articleId,
			String articleTitle, String articleContent) {
		try {
			// The insert runs only when isHaveArticle finds nothing, so repeating the call with
			// the same account and article id returns false and keeps the stored title and
			// content.
			if (!isHaveArticle(userAccount, articleId)) {
				SQLiteDatabase db = dbOpenHelp.getReadableDatabase();
				ContentValues cv = new ContentValues();
				cv.put("user_account", userAccount);
				cv.put("type_name", typeName);
				cv.put("book_id", bookId);
				cv.put("book_name", bookName);
				cv.put("article_id", articleId);
				cv.put("article_title", articleTitle);
				cv.put("article_content", articleContent);
				// insert returns the new row id, or -1 on failure, so only a positive id counts as
				// success.
				if (0 < db.insert("article",
						"user_account,type_name,book_id,book_name,"
								+ "article_id,article_title,article_content", cv)) {
					db.close();
					return true;
				} else {
					db.close();
				}

			}
		} catch (Error e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	// 移除article
	public boolean deleteArticle(String userAccount, String articleId) {
		try {
			SQLiteDatabase db = dbOpenHelp.getReadableDatabase();
			// delete returns the number of rows removed; true when at least one matched both the
			// account and the article id.
			if (0 < db.delete("article", "user_account like ? and article_id like ?", new String[] { String.valueOf(userAccount), String.valueOf(articleId) })) {
				db.close();
				return true;
			} else {
				db.close();
			}
		} catch (Error e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	// 将未保存在云端的Article查询出来
	public ArrayList<String> qureatArticleIDs() {
		ArrayList<String> list_all = new ArrayList<String>();
		try {
			SQLiteDatabase db = dbOpenHelp.getReadableDatabase();
			// Same '0' convention as the bookcase: these are notes that change0ToUserAccount has
			// not yet moved to an account.
			String where_sql = "select  article_id from article where user_account like '0'";
			Cursor cursor = db.rawQuery(where_sql, null);
			while (cursor.moveToNext()) {
				String get_book_id = cursor.getString(0);
				// A NULL id becomes "null" so that each row still yields exactly one entry.
				if (get_book_id == null) {
					get_book_id = "null";
				}
				list_all.add(get_book_id);
			}
			cursor.close();
			db.close();
			return list_all;
		} catch (Error e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return list_all;
	}

	// 查询某个用户在某本书中的所有article
	public JSONArray getPersonalAllArticles(String account, String send_book_id) {
		JSONArray all = new JSONArray();
		try {
			SQLiteDatabase db = dbOpenHelp.getReadableDatabase();
			// Seven columns are selected in a fixed order, and the getString indexes 0 to 6 below
			// follow it; adding or moving a column means renumbering them.
			Cursor cursor = db.query(
					"article",
					new String[] { "user_account", "type_name", "book_id",
							"book_name", "article_title", "article_id",
							"article_content" }, "book_id like ? and user_account like ?",
					new String[] { String.valueOf(send_book_id), String.valueOf(account) }, null, null, null);
			while (cursor.moveToNext()) {
				String user_account = cursor.getString(0);
				String type_name = cursor.getString(1);
				String book_id = cursor.getString(2);
				String book_name = cursor.getString(3);
				String article_title = cursor.getString(4);
				String article_id = cursor.getString(5);
				String article_content = cursor.getString(6);

				JSONObject value = new JSONObject();
				// Appending "" turns a NULL column into the text "null". article_id alone is put
				// as it is, and org.json drops a key whose value is null, so a row with a NULL id
				// has no article_id key.
				value.put("user_account", user_account + "");
				value.put("type_name", type_name + "");
				value.put("book_id", book_id + "");
				value.put("book_name", book_name + "");
				value.put("article_title", article_title + "");
				value.put("article_id", article_id);
				value.put("article_content", article_content + "");
				all.put(value);

			}
			db.close();
			return all;
		} catch (Error e) {

			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return all;
	}

	// 将未保存云端的articlecontent 更新
	public void change0ToUserAccount(String userAccount,
			ArrayList<String> allArticleIds) {
		try {
			SQLiteDatabase db = dbOpenHelp.getReadableDatabase();
			ContentValues cv = new ContentValues();
			cv.put("user_account", userAccount);
			// Reassigns every article row under '0' in one statement; call qureatArticleIDs first
			// if those ids are needed.
			db.update("article", cv, "user_account like '0'", null);
			db.close();
		} catch (Error e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// 根据书籍的id 查询所有的摘抄和笔记
	public ArrayList<Map<String, Object>> qureadAllArticle(String book_id) {
		ArrayList<Map<String, Object>> all = new ArrayList<Map<String, Object>>();
		try {
			SQLiteDatabase db = dbOpenHelp.getReadableDatabase();
			// Filters by book only, so the notes of every account for that book come back, unlike
			// getPersonalAllArticles.
			Cursor cursor = db.query(
					"article",
					new String[] { "type_name", "book_id", "book_name",
							"article_title", "article_id", "article_content" },
					"book_id like ?", new String[] { String.valueOf(book_id) }, null, null, null);

			while (cursor.moveToNext()) {
				String type_name = cursor.getString(0);
				String get_book_id = cursor.getString(1);
				String book_name = cursor.getString(2);
				String article_title = cursor.getString(3);
				String article_id = cursor.getString(4);
				String article_content = cursor.getString(5);

				// Values are stored raw, so a NULL column becomes a null map value rather than the
				// text "null".
				Map<String, Object> map = new HashMap<String, Object>();
				map.put("type_name", type_name);
				map.put("book_id", get_book_id);
				map.put("book_name", book_name);
				map.put("article_title", article_title);
				map.put("article_id", article_id);
				map.put("article_content", article_content);
				all.add(map);
			}
			db.close();
			return all;
		} catch (Error e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return all;
	}

	// 查询阅读过的所有书籍
	public JSONArray qureatReadBook(String userAccount) {
		JSONArray all_book = new JSONArray();
		try {
			SQLiteDatabase db = dbOpenHelp.getReadableDatabase();
			// The ordering is appended to the selection text, so the built statement ends with
			// order by read_time desc; the last orderBy argument has to stay null or the statement
			// would get a second ORDER BY. book_flag '0' keeps only rows that downLoadBookOk has
			// marked.
			Cursor cursor = db.query(
					"bookcase",
					new String[] { "book_id", "book_pic", "read_time" },
					"user_account like ? and book_flag like '0' order by read_time desc",
					new String[] { String.valueOf(userAccount) }, null, null, null);
			while (cursor.moveToNext()) {
				String book_id;
				// For each of the three columns, a NULL or the literal text "null" becomes "0".
				if (cursor.getString(0) != null
						&& !cursor.getString(0).equals("null")) {
					book_id = cursor.getString(0);
				} else {
					book_id = "0";
				}
				String book_pic;
				if (cursor.getString(1) != null
						&& !cursor.getString(1).equals("null")) {
					book_pic = cursor.getString(1);
				} else {
					book_pic = "0";
				}
				String read_time;
				if (cursor.getString(2) != null && !cursor.getString(2).equals("null")) {
					read_time = cursor.getString(2) + "";
				} else {
					read_time = "0";
				}
				// A book with no read_time is skipped, so only books that upReadTime has stamped
				// appear; for example, rows (7, pic, NULL) and (8, pic, "123") yield only book 8.
				if (!"0".equals(read_time)) {
					JSONObject value = new JSONObject();
					value.put("book_id", book_id);
					value.put("book_pic", book_pic);
					value.put("read_time", read_time);
					all_book.put(value);
				}
			}
			db.close();
			return all_book;
		} catch (Error e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return all_book;
	}

	// 查询可以删除的所有书籍
	public JSONArray qureyAllDeleteBook(String userAccount, int pageStart, int pageEnd) {
		JSONArray allDeleteBookArr = new JSONArray();
		try {
			SQLiteDatabase db = dbOpenHelp.getReadableDatabase();
			// The limit is glued onto the selection, so SQLite reads it as LIMIT offset,count:
			// pageStart rows are skipped and at most pageEnd rows follow. For example, 10 and 20
			// return rows 11 to 30. Rows flagged '3' are left out.
			Cursor cursor = db.query("bookcase", new String[] { "book_id",
					"book_name", "book_pic" }, "user_account like ? and book_flag not like '3' limit " + pageStart + "," + pageEnd,
					new String[] { String.valueOf(userAccount) }, null, null, null);
			while (cursor.moveToNext()) {
				String book_id = cursor.getString(0);
				String book_name = cursor.getString(1);
				String book_pic = cursor.getString(2);

				JSONObject value = new JSONObject();
				// Appending "" turns a NULL column into "null" in the JSON.
				value.put("book_id", book_id + "");
				value.put("book_name", book_name + "");
				value.put("book_pic", book_pic + "");
				allDeleteBookArr.put(value);

			}
			db.close();
			return allDeleteBookArr;
		} catch (Error e) {

			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return allDeleteBookArr;
	}

	// 插入message 数据
	public boolean addMessage(String over_time, String notice, String title,
			String message_id) {
		try {
			// The insert is skipped when any row already has this message_id, so a repeat call
			// returns false and the first stored copy stays.
			if (!this.isHaveMessage(message_id)) {
				SQLiteDatabase db = dbOpenHelp.getReadableDatabase();
				ContentValues values = new ContentValues();
				// read_flage is not set here, so a new message counts as unread for
				// isHaveNewMessage only if the table stores '0' for it.
				values.put("over_time", over_time);
				values.put("notice", notice);
				values.put("title", title);
				values.put("message_id", message_id);
				if (0 < db
						.insert("message",
								"over_time , notice , title , message_id",
								values)) {
					db.close();
					return true;
				} else {
					db.close();
				}
			}
		} catch (Error e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	// 是否有此message
	public boolean isHaveMessage(String messageId) {
		try {
			SQLiteDatabase db = dbOpenHelp.getReadableDatabase();
			// like matching applies, so a null id is searched as the text "null".
			Cursor row = db.query("message", new String[] { "*" },
					"message_id like ?", new String[] { String.valueOf(messageId) }, null, null,
					null);
			if (0 < row.getCount()) {
				db.close();
				return true;
			} else {
				db.close();
			}
		} catch (Error e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	// 是否有未读的消息
	public boolean isHaveNewMessage() {
		try {
			SQLiteDatabase db = dbOpenHelp.getReadableDatabase();
			// Unread means read_flage '0'; once upDataMessageReadFlage sets it to '1', the message
			// no longer counts.
			Cursor row = db.query("message", new String[] { "*" },
					"read_flage like '0'", null, null, null, null);
			if (0 < row.getCount()) {
				db.close();
				return true;

			} else {
				db.close();
			}
		} catch (Error e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	// 查询所有的消息
	public JSONArray getAllHaveMessage() {
		JSONArray arr = new JSONArray();
		try {
			SQLiteDatabase db = dbOpenHelp.getReadableDatabase();
			// Rows are ordered by message_id descending, and each row becomes an object with
			// over_time, notice, title and message_id.
			Cursor row = db.query("message", new String[] { "over_time",
					"notice", "title", "message_id", "summary" }, null, null,
					null, null, "message_id desc");
			while (row.moveToNext()) {
				String over_time = row.getString(0);
				String notice = row.getString(1);
				String title = row.getString(2);
				String message_id = row.getString(3);

				JSONObject item = new JSONObject();
				item.put("over_time", over_time);
				item.put("notice", notice);
				item.put("title", title);
				item.put("message_id", message_id);

				arr.put(item);

			}
			db.close();
			return arr;
		} catch (Error e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return arr;
	}

	// 根据message_id 查询指定的消息
	public JSONObject querySingleMessage(String selete_message_id) {
		JSONObject arr = new JSONObject();
		try {
			SQLiteDatabase db = dbOpenHelp.getReadableDatabase();
			Cursor row = db.query("message", new String[] { "over_time",
					"notice", "title", "message_id", "summary" },
					"message_id like ?", new String[] { String.valueOf(selete_message_id) }, null,
					null, null);
			// Each matching row overwrites the same keys, so the last one wins. With no match the
			// result is an empty object and the read flag is left alone.
			while (row.moveToNext()) {
				String over_time = row.getString(0);
				String notice = row.getString(1);
				String title = row.getString(2);
				String message_id = row.getString(3);

				arr.put("over_time", over_time);
				arr.put("notice", notice);
				arr.put("title", title);
				arr.put("message_id", message_id);
				// Reading a message marks it read: read_flage becomes '1' on every row with this
				// id, so isHaveNewMessage stops counting it.
				this.upDataMessageReadFlage(selete_message_id);
			}
			db.close();
			return arr;
		} catch (Error e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return arr;
	}

	// 更新此消息中的已读标识
	public void upDataMessageReadFlage(String updata_message_id) {
		try {
			SQLiteDatabase db = dbOpenHelp.getReadableDatabase();
			ContentValues values = new ContentValues();
			values.put("read_flage", "1");
			db.update("message", values, "message_id like ?",
					new String[] { String.valueOf(updata_message_id) });
			db.close();
		} catch (Error e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Looks up notes by article id across all accounts and returns JSON text holding only
	 * article_content. When several rows match, the last wins; a NULL body gives "null", and no
	 * match or an error gives {}.
	 */
	public String getArticleContent(String articleId) {
		JSONObject value = new JSONObject();
		try {
			SQLiteDatabase db = dbOpenHelp.getReadableDatabase();
			Cursor cursor = db.query(
					"article",
					new String[] { "user_account", "type_name", "book_id",
							"book_name", "article_title", "article_id",
							"article_content" },
					"article_id like ?", new String[] { String.valueOf(articleId) }, null, null,
					null);
			while (cursor.moveToNext()) {
				String user_account = cursor.getString(0);
				String type_name = cursor.getString(1);
				String book_id = cursor.getString(2);
				String book_name = cursor.getString(3);
				String article_title = cursor.getString(4);
				String article_id = cursor.getString(5);
				String article_content = cursor.getString(6);

				value.put("article_content", article_content + "");
			}
			db.close();
			return value.toString();
		} catch (Error e) {

			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return value.toString();
	}

	// 是否有此消息的Id
	public boolean isHaveAuthorityMessage(int AuthorityMessagId) {
		try {
			SQLiteDatabase db = dbOpenHelp.getReadableDatabase();
			// The int id is concatenated into the SQL text; being an int, it can add only digits
			// and a minus sign.
			Cursor cursor = db.query("authority_message",
					new String[] { "id" }, "id like '" + AuthorityMessagId
							+ "'", null, null, null, null);
			int count = cursor.getCount();
			// Returns false when the id is already stored and true when it is not, which is the
			// opposite sense of the other isHave methods.
			if (count > 0) {
				return false;
			}
			db.close();
		} catch (Error e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}

		// An exception also ends here, so a failed query gives true.
		return true;
	}

	// 查询类型的父类型ID
	public String selectPartentTypeItem(String type_id) {
		String par_type_id = "0";
		try {
			AppContext.sysLogMessage("查询父类型", "type_id:" + type_id);
			SQLiteDatabase db = dbOpenHelp.getReadableDatabase();
			// A type counts as a child when its id appears in any of the four columns type_id_1 to
			// type_id_4 of a book_type row; that row's type_id is returned as the parent.
			String sql_select = "select type_id from book_type where type_id_1 like ?"
					+ " or type_id_2 like ?"
					+ " or type_id_3 like ?"
					+ " or type_id_4 like ?";
			String type_id_arg = String.valueOf(type_id);
			Cursor cursor = db.rawQuery(sql_select, new String[] { type_id_arg, type_id_arg, type_id_arg, type_id_arg });
			if (cursor.moveToFirst()) {
				// The loop runs to the last match, so when rows A and B both list the child id,
				// B's type_id is returned.
				do {
					par_type_id = cursor.getString(0);
					// A NULL or literal "null" parent becomes "0", the same value returned when
					// nothing matches.
					if ("null".equals(par_type_id) || par_type_id == null) {
						par_type_id = "0";
					}
				} while (cursor.moveToNext());
			}
			cursor.close();
			db.close();
		} catch (Error e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		AppContext.sysLogMessage("查询父类型", "type_id = " + type_id + "return id =" + par_type_id);
		return par_type_id;
	}

	// 查询所有的书城的子item列表
	public ArrayList<BookCaseMenuItemModle> selectAllBookCaseMenuItem() {
		ArrayList<BookCaseMenuItemModle> arr_items = new ArrayList<BookCaseMenuItemModle>();
		try {
			SQLiteDatabase db = dbOpenHelp.getReadableDatabase();
			// Reads every book_type row with no filter or order and builds one menu item per row,
			// passing the name first and then the id.
			String sql_selete = "select type_name,type_id from book_type";
			Cursor cursor = db.rawQuery(sql_selete, null);
			if (cursor.moveToFirst()) {
				do {
					String type_name = cursor.getString(0);
					String type_id = cursor.getString(1);
					arr_items.add(new BookCaseMenuItemModle(type_name, type_id));
				} while (cursor.moveToNext());
			}
			db.close();
		} catch (Error e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return arr_items;
	}

	// 是否有此书籍的id
	public boolean isHaveBookId(String userAccount, String bookId) {
		try {
			SQLiteDatabase db = dbOpenHelp.getReadableDatabase();
			// The argument order is (account, book id), and both go through like; isHaveBookID
			// above takes the reverse order and matches the id exactly.
			String sql_select_db = "select * from bookcase where user_account like ? and book_id like ?";
			Cursor cursor = db.rawQuery(sql_select_db, new String[] { String.valueOf(userAccount), String.valueOf(bookId) });
			int count = cursor.getCount();
			cursor.close();
			if (count > 0) {
				return true;
			}
		} catch (Error e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	// 是否有此书籍已经下载
	public boolean isBookDowned(String bookId) {
		try {
			SQLiteDatabase db = dbOpenHelp.getReadableDatabase();
			// Ignores the account: true when any account holds this book with flag '0'.
			String sql_select_db = "select * from bookcase where book_id like ?  and " + " book_flag like '0'";
			Cursor cursor = db.rawQuery(sql_select_db, new String[] { String.valueOf(bookId) });
			int count = cursor.getCount();
			cursor.close();
			if (count > 0) {
				return true;
			}
		} catch (Error e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	// 添加初始化书籍列表
	public void addBookCaseBook(String user_account, String book_id,
			String book_name, String book_pic, String book_flag,
			String down_load_url, String book_size, String book_type_id) {

		try {
			AppContext.sysLogMessage("添加书本addBookCaseBook",
					"book_pic = " + book_pic + "  book_id = " + book_id
							+ "  book_flag = " + book_flag + "  book_name = "
							+ book_name + " book_type_id = " + book_type_id
							+ " down_load_url = " + down_load_url);

			SQLiteDatabase db = dbOpenHelp.getReadableDatabase();
			// Inserts a new row when this account lacks the book, and rewrites the existing row
			// otherwise.
			if (!isHaveBookId(user_account, book_id)) {
				ContentValues values = new ContentValues();
				values.put("user_account", user_account);
				values.put("book_id", book_id);
				values.put("book_name", book_name);
				// book_pic must not be null, because equals on null throws; the catch prints the
				// trace and nothing is written. An empty string leaves the picture column out, so
				// in the update branch the stored picture stays.
				if (!book_pic.equals("")) {
					values.put("book_pic", book_pic);
				}
				values.put("book_flag", book_flag);
				values.put("down_load_url", down_load_url);
				values.put("book_size", book_size);
				values.put("book_type_id", book_type_id);
				db.insert(
						"bookcase",
						"user_account,book_id,book_name,book_pic,book_flag,down_load_url,book_size,book_type_id",
						values);
			} else {
				// 判断书籍是否已经下载
				if (isBookDowned(book_id)) {

					AppContext.sysLogMessage("添加书本addBookCaseBook", "book_id = "
							+ book_id + " 已经下载");

					book_flag = "0";
				}
				ContentValues values = new ContentValues();
				values.put("user_account", user_account);
				values.put("book_id", book_id);
				values.put("book_name", book_name);
				if (!book_pic.equals("")) {
					values.put("book_pic", book_pic);
				}
				values.put("book_flag", book_flag);
				values.put("down_load_url", down_load_url);
				values.put("book_size", book_size);
				values.put("book_type_id", book_type_id);
				// Updates every row matching the account and book through like, the same test
				// isHaveBookId used to choose this branch.
				db.update("bookcase", values, "user_account like ? and book_id like ?", new String[] { String.valueOf(user_account), String.valueOf(book_id) });
			}
			db.close();

		} catch (Error e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// 下载完成
	public boolean downLoadBookOk(String userAccount, String book_id,
			String ico_path, String bookName) {
		try {
			SQLiteDatabase db = dbOpenHelp.getReadableDatabase();
			String sql_where = "book_id = ? and user_account like ?";
			ContentValues values = new ContentValues();
			// Flag '0' is what isBookDowned and qureatReadBook look for.
			values.put("book_flag", "0");
			values.put("book_name", bookName);
			// A null icon path keeps the stored picture.
			if (ico_path != null) {
				values.put("book_pic", ico_path);
			}
			int row = db.update("bookcase", values, sql_where,
					new String[] { String.valueOf(book_id), String.valueOf(userAccount) });
			// Only changes existing rows; false when the account has no such book.
			if (row > 0) {
				return true;
			}
			db.close();
		} catch (Error e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	// 更新此书的阅读时间
	public boolean upReadTime(String userAccount, String book_id, String str_time) {
		try {
			SQLiteDatabase db = dbOpenHelp.getReadableDatabase();
			ContentValues values = new ContentValues();
			// read_time is stored as given; qureatReadBook orders by it and leaves out rows
			// without it, so a book shows up there only after this call.
			values.put("read_time", str_time);
			int row = db.update("bookcase", values, "user_account like ? and book_id like ?", new String[] { String.valueOf(userAccount), String.valueOf(book_id) });
			if (row > 0) {
				db.close();
				return true;
			}
			db.close();
		} catch (Error e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	// 更改本书籍的标识为 3 删除
	public void changeBookFlageTo3(String book_id, String userAccount) {
		try {
			SQLiteDatabase db = dbOpenHelp.getReadableDatabase();
			ContentValues values = new ContentValues();
			// The row is kept with flag '3': qureyAllDeleteBook skips it and qureatReadBook keeps
			// only '0', while getAllBookCount and isHaveBookId still see it.
			values.put("book_flag", "3");
			db.update("bookcase", values, "user_account like ? and book_id like ?", new String[] { String.valueOf(userAccount), String.valueOf(book_id) });
			db.close();
		} catch (Error e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// 添加一个书中Item
	public void addBookContenItem(String book_self_id, String tit_name,
			String book_id, String book_name, String type, String typeId,
			String title, String aId, String parent_name, String page_size,
			String knowledge, String body, String subjectType,
			String subjectContent, String subjectOpation, String subjectAnswer,
			String subjectAnalysis, String clientId, String subjectDirect,
			String parentID, String answerCount, String subjectKnowledge,
			String childSub) {
		try {
			AppContext.sysOutMessage("book_self_id = " + book_self_id);
			SQLiteDatabase db = dbOpenHelp.getReadableDatabase();
			// The same values serve both the update branch and the insert branch, so a new column
			// only needs to be added once here.
			ContentValues values = new ContentValues();
			values.put("book_self_id", book_self_id);
			values.put("tit_name", tit_name);
			values.put("book_id", book_id);
			values.put("book_name", book_name);
			values.put("type", type);
			values.put("type_id", typeId);
			values.put("title", title);
			values.put("aId", aId);
			values.put("parent_name", parent_name);
			values.put("page_size", page_size);
			values.put("knowledge", knowledge);
			values.put("body", body);
			values.put("subject_type", subjectType);
			values.put("subject_content", subjectContent);
			values.put("subject_opation", subjectOpation);
			values.put("subject_answer", subjectAnswer);
			values.put("subject_analysis", subjectAnalysis);
			values.put("client_id", clientId);
			values.put("subject_direct", subjectDirect);
			values.put("parent_id", parentID);
			values.put("answer_count", answerCount);
			values.put("subject_knowledge", subjectKnowledge);
			values.put("childSub", childSub);

			// Upsert keyed on tit_name alone across all books: an existing row with this tit_name
			// is overwritten, including its book_id, and otherwise a new row is inserted.
			Cursor cursor = db.rawQuery("select book_id from book_content where tit_name like ?", new String[] { String.valueOf(tit_name) });
			if (cursor.getCount() > 0) {
				cursor.close();
				db.update("book_content", values, "tit_name like ?", new String[] { String.valueOf(tit_name) });
			} else {
				cursor.close();
				db.insert(
						"book_content",
						"book_self_id,tit_name,book_id,book_name,type,type_id,"
								+ "title,aId,parent_name,page_size,knowledge,body,"
								+ "subject_type,subject_content,subject_answer,"
								+ "subject_analysis,client_id,subject_direct,"
								+ "parent_id,answer_count,subject_knowledge,"
								+ "subject_opation,childSub", values);
			}

			db.close();
		} catch (Error e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// 根据id 查询书籍的name
	public String readBookName(String book_id) {
		// Returned when no bookcase row has this id or the query fails.
		String read_book_name = "未知";
		try {
			SQLiteDatabase db = dbOpenHelp.getReadableDatabase();
			String sqlReadBookName = "select book_name from bookcase where book_id like ?";
			Cursor cursor = db.rawQuery(sqlReadBookName, new String[] { String.valueOf(book_id) });
			// Runs to the last matching row, so when several accounts hold the book, the last name
			// read wins.
			if (cursor.moveToFirst()) {
				do {
					read_book_name = cursor.getString(0);
				} while (cursor.moveToNext());
			}
			db.close();
		} catch (Error e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return read_book_name;
	}

	// 根据 tit_name 查询此节的内容
	public ReadModle readBookContenOfBookId(String tit_name) {
		ReadModle modle = null;
		try {
			SQLiteDatabase db = dbOpenHelp.getReadableDatabase();
			// The column order of this select fixes the getString indexes 0 to 21 below. The
			// ReadModle call then takes book_self_id first and subjectOpation before
			// subjectAnswer, which differs from the read order, so keep both in step when editing.
			String sql_tit_coutent = "select  book_id,book_name,type,type_id,title,aId,parent_name,"
					+ "page_size,knowledge,body,subject_type,subject_content,subject_answer,"
					+ "subject_analysis,client_id,subject_direct,parent_id,answer_count,"
					+ "subject_knowledge,subject_opation,childSub,book_self_id "
					+ "from book_content where tit_name like ?";

			Cursor cursor = db.rawQuery(sql_tit_coutent, new String[] { String.valueOf(tit_name) });
			if (cursor.moveToFirst()) {
				// The last matching row wins; null is returned when none matches or the query
				// fails.
				do {
					String book_id = cursor.getString(0);
					String book_name = cursor.getString(1);
					String type = cursor.getString(2);
					String typeId = cursor.getString(3);
					String title = cursor.getString(4);
					String aId = cursor.getString(5);
					String parent_name = cursor.getString(6);
					String page_size = cursor.getString(7);
					String knowledge = cursor.getString(8);
					String body = cursor.getString(9);
					String subjectType = cursor.getString(10);
					String subjectContent = cursor.getString(11);
					String subjectAnswer = cursor.getString(12);
					String subjectAnalysis = cursor.getString(13);
					String clientId = cursor.getString(14);
					String subjectDirect = cursor.getString(15);
					String parentID = cursor.getString(16);
					String answerCount = cursor.getString(17);
					String subjectKnowledge = cursor.getString(18);
					String subjectOpation = cursor.getString(19);
					String childSub = cursor.getString(20);
					String book_self_id = cursor.getString(21);
					modle = new ReadModle(book_self_id, book_id, book_name,
							type, typeId, title, aId, parent_name, page_size,
							knowledge, body, subjectType, subjectContent,
							subjectOpation, subjectAnswer, subjectAnalysis,
							clientId, subjectDirect, parentID, answerCount,
							subjectKnowledge, childSub);

				} while (cursor.moveToNext());
			}
			db.close();
		} catch (Error e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return modle;
	}

	// 得到此书所有内容条目的数目
	public int getAllContentCountOfBookID(String book_id) {
		int count = 0;
		try {
			SQLiteDatabase db = dbOpenHelp.getReadableDatabase();
			// Counts book_content rows for the book; 0 when there are none or on error.
			String sql_tit_coutent = "select * from book_content where book_id like ?";
			Cursor cursor = db.rawQuery(sql_tit_coutent, new String[] { String.valueOf(book_id) });
			count = cursor.getCount();
			cursor.close();
		} catch (Error e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return count;
	}

	// 根据book_id 和 book_self_id 查询此节的内容
	public ReadModle readBookContenOfBookIdAndSelfId(String in_book_id, String book_self_id) {
		ReadModle modle = null;
		try {
			SQLiteDatabase db = dbOpenHelp.getReadableDatabase();
			// Same column list and index layout as readBookContenOfBookId, but filtered by
			// book_self_id and book id instead of tit_name.
			String sql_tit_coutent = "select  book_id,book_name,type,type_id,title,aId,parent_name,"
					+ "page_size,knowledge,body,subject_type,subject_content,subject_answer,"
					+ "subject_analysis,client_id,subject_direct,parent_id,answer_count,"
					+ "subject_knowledge,subject_opation,childSub,book_self_id "
					+ "from book_content where book_self_id like ?"
					+ " and book_id like ?";

			Cursor cursor = db.rawQuery(sql_tit_coutent, new String[] { String.valueOf(book_self_id), String.valueOf(in_book_id) });
			if (cursor.moveToFirst()) {
				do {
					String book_id = cursor.getString(0);
					String book_name = cursor.getString(1);
					String type = cursor.getString(2);
					String typeId = cursor.getString(3);
					String title = cursor.getString(4);
					String aId = cursor.getString(5);
					String parent_name = cursor.getString(6);
					String page_size = cursor.getString(7);
					String knowledge = cursor.getString(8);
					String body = cursor.getString(9);
					String subjectType = cursor.getString(10);
					String subjectContent = cursor.getString(11);
					String subjectAnswer = cursor.getString(12);
					String subjectAnalysis = cursor.getString(13);
					String clientId = cursor.getString(14);
					String subjectDirect = cursor.getString(15);
					String parentID = cursor.getString(16);
					String answerCount = cursor.getString(17);
					String subjectKnowledge = cursor.getString(18);
					String subjectOpation = cursor.getString(19);
					String childSub = cursor.getString(20);
					String get_book_self_id = cursor.getString(21);
					modle = new ReadModle(get_book_self_id, book_id, book_name,
							type, typeId, title, aId, parent_name, page_size,
							knowledge, body, subjectType, subjectContent,
							subjectOpation, subjectAnswer, subjectAnalysis,
							clientId, subjectDirect, parentID, answerCount,
							subjectKnowledge, childSub);

				} while (cursor.moveToNext());
			}
			db.close();
		} catch (Error e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return modle;
	}

	// 根据书籍的id 查询所有的书的tit_name
	public ArrayList<String> readTitCountOfBookId(String book_id) {
		ArrayList<String> tit_arr = new ArrayList<String>();
		try {
			SQLiteDatabase db = dbOpenHelp.getReadableDatabase();
			// Returns the tit_name of every row for the book, not a count, in whatever order
			// SQLite yields, since no order by is given.
			String sql_tit_all = "select tit_name from book_content where book_id like ?";
			Cursor cursor = db.rawQuery(sql_tit_all, new String[] { String.valueOf(book_id) });
			if (cursor.moveToFirst()) {
				do {
					tit_arr.add(cursor.getString(0));
				} while (cursor.moveToNext());
			}
			db.close();
		} catch (Error e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return tit_arr;
	}

	// 根据book_id 和 book_self_id 查询此节的名字
	public String readTitleNameOfBoolidAndSelfID(String book_id, String self_id) {

		try {
			SQLiteDatabase db = dbOpenHelp.getReadableDatabase();
			String sql_tit_all = "select tit_name from book_content where book_id like ? and book_self_id like ?";
			Cursor cursor = db.rawQuery(sql_tit_all, new String[] { String.valueOf(book_id), String.valueOf(self_id) });
			if (cursor.moveToFirst()) {
				// self_id doubles as the result: it is replaced by the first tit_name found, so
				// with no match the caller gets its own self_id back; for example, ("9", "4") with
				// no row returns "4".
				self_id = cursor.getString(0);
			} else {
				db.close();
			}
		} catch (Error e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return self_id;
	}

	// 根据book_id 和 tit_name 查询此节的book_self_id
	public String readBookGetPageFromTit_id(String book_id, String tit_name) {
		try {
			SQLiteDatabase db = dbOpenHelp.getReadableDatabase();
			String sql_tit_all = "select book_self_id from book_content where book_id like ? and tit_name like ?";
			Cursor cursor = db.rawQuery(sql_tit_all, new String[] { String.valueOf(book_id), String.valueOf(tit_name) });
			// Returns the first matching book_self_id; "0" means no match or an error.
			if (cursor.moveToFirst()) {
				return cursor.getString(0);
			}
			db.close();
		} catch (Error e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return "0";
	}

	// 根据book_id 和 page 查询此页的typeid
	public String readBookGetTypeidByBookidAndPage(String book_id, String page) {
		try {
			SQLiteDatabase db = dbOpenHelp.getReadableDatabase();
			// page is compared with the book_self_id column; "0" is returned on a miss.
			String sql_tit_all = "select type_id from book_content where book_id like ? and book_self_id like ?";
			Cursor cursor = db.rawQuery(sql_tit_all, new String[] { String.valueOf(book_id), String.valueOf(page) });
			if (cursor.moveToFirst()) {
				return cursor.getString(0);
			}
			db.close();
		} catch (Error e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return "0";
	}

	// 根据book_id 和 后一个 type 查询此页
	public String readBookGetPageByNextTypeid(String book_id, String type_id) {
		try {
			SQLiteDatabase db = dbOpenHelp.getReadableDatabase();
			// Gives the book_self_id of the first section of this book with the given type_id, or
			// "0" when there is none.
			String sql_tit_all = "select book_self_id from book_content where book_id like ? and type_id like ?";
			Cursor cursor = db.rawQuery(sql_tit_all, new String[] { String.valueOf(book_id), String.valueOf(type_id) });
			if (cursor.moveToFirst()) {
				return cursor.getString(0);
			}
			db.close();
		} catch (Error e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return "0";
	}

	// 根据book_id 和 父一个 type 查询此页
	public String readBookGetPageByTopTypeid(String book_id, String type_id) {
		try {
			SQLiteDatabase db = dbOpenHelp.getReadableDatabase();
			// Same query as readBookGetPageByNextTypeid; only the fallback differs, "-1" here
			// versus "0" there.
			String sql_tit_all = "select book_self_id from book_content where book_id like ? and type_id like ?";
			Cursor cursor = db.rawQuery(sql_tit_all, new String[] { String.valueOf(book_id), String.valueOf(type_id) });
			if (cursor.moveToFirst()) {
				return cursor.getString(0);
			}
			db.close();
		} catch (Error e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return "-1";
	}

	// 根据book_id查询type name
	public String readTypeName(String book_id) {
		String type_name = "";
		try {
			SQLiteDatabase db = dbOpenHelp.getReadableDatabase();
			// Two steps: first book_type_id from the bookcase, then that type's type_name from
			// book_type.
			String sql_book_type_id = "select book_type_id from bookcase where book_id like ?";
			Cursor cursor = db.rawQuery(sql_book_type_id, new String[] { String.valueOf(book_id) });
			if (cursor.moveToFirst()) {
				// The inner query runs for each bookcase row with this book id; the last name
				// found wins, and "" comes back if either step finds nothing.
				do {
					String book_type_id = cursor.getString(0);
					String sql_type_name = "select type_name from book_type where type_id like ?";
					Cursor cursor1 = db.rawQuery(sql_type_name, new String[] { String.valueOf(book_type_id) });
					if (cursor1.moveToFirst()) {
						do {
							type_name = cursor1.getString(0);
						} while (cursor1.moveToNext());
					}
					cursor1.close();
				} while (cursor.moveToNext());
			}
			cursor.close();
			db.close();
		} catch (Error e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return type_name;
	}
}
