/*
 * Defines the schema of six SQLite tables and brings it to version 2. Both onCreate and onUpgrade
 * go through newVersion2UpData, which handles the tables in a fixed order. A flag picks between
 * creating a table outright and the upgrade path. On the upgrade path, bookcase, article, message
 * and authority_message are each renamed to temp_ plus the name, recreated, refilled by
 * copyTempRows, and then the temporary copy is dropped. book_type is created and seeded with fixed
 * rows, and book_content is created empty. Failures in those two are caught and printed, while
 * failures in the other four reach the caller.
 */
package com.valletro.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.Arrays;
import java.util.List;

public class KxxDBHelper extends SQLiteOpenHelper {

	/**
	 * The name, cursor factory and version come from the caller; the version passed here decides
	 * whether onCreate or onUpgrade runs against an existing file.
	 */
	public KxxDBHelper(Context context, String name, SQLiteDatabase.CursorFactory factory,
			int version) {
		super(context, name, factory, version);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// A fresh database has none of the tables, so false makes every helper issue a plain
		// create with no rename, copy or drop.
		newVersion2UpData(db, false);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Only the target version is checked, so the version-2 path runs for any old version
		// whenever newVersion is 2, and any other target leaves the schema as it is.
		switch (newVersion) {
		case 2:
			// On upgrade the tables that already exist are renamed, created again, their rows copied
			// back and the renamed copy dropped. book_type and book_content go through their create
			// methods unchanged, so their create statements meet an existing table.
			newVersion2UpData(db, true);
			break;
		default:
			break;
		}
	}

	/**
	 * 更新到数据库版本2,同时数据更新，或者直接添加表
	 * @param db 
	 * @param isUpData 是否数据更新
	 */
	private void newVersion2UpData(SQLiteDatabase db, boolean isUpData) {
		// 建立图书类型数据库
		creteBookTypeDB(db);

		// 建立图书书架数据库
		upDataBookDBToVersion2(db, isUpData);

		// 建立图书内容数据库
		createBookContent(db);

		// 建立文章记录数据库
		upDataArticleDBToVersion2(db, isUpData);

		// 建立消息记录数据库
		upDataMessageDBToVersion2(db, isUpData);

		// 更新权威消息数据库到版本2
		upDataAuthorityMessageDBToVersion2(db, isUpData);
	}

	// 更新权威消息数据库到版本2
	private void upDataAuthorityMessageDBToVersion2(SQLiteDatabase db,
			boolean isUpData) {
		// The rename has to come first: it keeps the existing rows and frees the name for the new
		// create. It requires authority_message to exist; otherwise the alter throws, and since
		// nothing here catches it, the upgrade stops.
		if (isUpData) {
			// 先保存数据
			String sql_create_temp_book_db = "alter table authority_message rename to temp_authority_message";
			db.execSQL(sql_create_temp_book_db);

			// 根据新版本创建权威消息数据库
			String sql_create_authority_message = "create table authority_message (id text , source text , goodpost text , uname text ,userphoto blod , ftime text ,cilck text , brief text)";
			db.execSQL(sql_create_authority_message);

			// Runs after the create and before the drop, because dropping temp_authority_message
			// first would lose its rows.
			copyTempRows(db, "authority_message");

			// 删除临时数据
			String drop_temp_book = "drop table if exists temp_authority_message";
			db.execSQL(drop_temp_book);

		} else {
			// 创建权威消息表
			String sql_create_authority_message = "create table authority_message (id text , source text , goodpost text , uname text ,userphoto blod , ftime text ,cilck text , brief text)";
			db.execSQL(sql_create_authority_message);
		}
	}

	// 更新消息记录数据库到版本2
	private void upDataMessageDBToVersion2(SQLiteDatabase db, boolean isUpData) {
		// Same rename, create, copy, drop sequence as the authority_message upgrade, applied to
		// message.
		if (isUpData) {
			// 先保存数据
			String sql_create_temp_book_db = "alter table message rename to temp_message";
			db.execSQL(sql_create_temp_book_db);

			// 根据新版本创建消息记录数据库
			String sql_create_message_db = "create table message (id integer primary key,over_time text,notice text,title text ,read_flage text default 0,message_type text default 0 , message_id text , summary text)";
			db.execSQL(sql_create_message_db);

			// Columns missing from the old table take the new defaults. For example, an old
			// message table without message_type gets 0 in every copied row, and one without
			// summary gets null.
			copyTempRows(db, "message");

			// 删除临时数据
			String drop_temp_book = "drop table if exists temp_message";
			db.execSQL(drop_temp_book);

		} else {
			// 创建消息记录表
			String sql_create_message_db = "create table message (id integer primary key,over_time text,notice text,title text ,read_flage text default 0,message_type text default 0 , message_id text , summary text)";
			db.execSQL(sql_create_message_db);
		}
	}

	// 更新文章记录数据库至版本2
	private void upDataArticleDBToVersion2(SQLiteDatabase db, boolean isUpData) {
		// Same sequence for article; its create declares no defaults, so any column new in this
		// version is null on copied rows.
		if (isUpData) {
			// 先保存数据
			String sql_create_temp_book_db = "alter table article rename to temp_article";
			db.execSQL(sql_create_temp_book_db);

			// 根据新版本创建文章记录数据库
			String sql_create_article_db = "CREATE TABLE article (id INTEGER PRIMARY KEY,user_account TEXT, type_name text,book_id TEXT, book_name text,article_title text , article_id text ,article_content text)";
			db.execSQL(sql_create_article_db);

			copyTempRows(db, "article");

			// 删除临时数据
			String drop_temp_book = "drop table if exists temp_article";
			db.execSQL(drop_temp_book);

		} else {
			// 创建文章记录表
			String sql_create_article_db = "CREATE TABLE article (id INTEGER PRIMARY KEY,user_account TEXT, type_name text,book_id TEXT, book_name text,article_title text , article_id text ,article_content text)";
			db.execSQL(sql_create_article_db);
		}
	}

	// 更新书架数据库到版本2
	private void upDataBookDBToVersion2(SQLiteDatabase db, boolean isUpData) {
		if (isUpData) {
			// 先保存数据
			String sql_create_temp_book_db = "alter table bookcase rename to temp_bookcase";
			db.execSQL(sql_create_temp_book_db);

			// 根据新版本创建书架数据库
			String sql_create_book_db = "create table bookcase (id integer primary key,user_account text, book_id text, book_name text ,book_pic text ,book_flag text default 0,read_page text , read_time text , down_load_url text ,  book_size text , book_type_id text)";
			db.execSQL(sql_create_book_db);

			// When the old table has id, its values are copied across, so the integer primary keys
			// keep their numbers rather than being reassigned.
			copyTempRows(db, "bookcase");

			// 删除临时数据
			String drop_temp_book = "drop table if exists temp_bookcase";
			db.execSQL(drop_temp_book);

		} else {
			// 创建图书书架表
			String sql_create_book_db = "create table bookcase (id integer primary key,user_account text, book_id text, book_name text ,book_pic text ,book_flag text default 0,read_page text , read_time text , down_load_url text ,  book_size text , book_type_id text)";
			db.execSQL(sql_create_book_db);
		}
	}

	/**
	 * 把先保存在临时表里的数据拷回新表：只拷两张表都有的列
	 * @param db
	 * @param table 新表名，临时表为temp_加表名
	 */
	private void copyTempRows(SQLiteDatabase db, String table) {
		// A query with limit 0 returns no rows but still reports the column names, which is all
		// this method needs from each table.
		Cursor newTable = db.rawQuery("select * from " + table + " limit 0", null);
		List<String> newColumns = Arrays.asList(newTable.getColumnNames());
		newTable.close();
		Cursor tempTable = db.rawQuery("select * from temp_" + table + " limit 0", null);
		String columns = "";
		// Keeps the temporary table's column order, matched by exact string equality. For example,
		// temp columns id,user_account,book_id against a new table that also has book_type_id give
		// the list id,user_account,book_id.
		for (String column : tempTable.getColumnNames()) {
			if (newColumns.contains(column)) {
				columns += (columns.length() == 0 ? "" : ",") + column;
			}
		}
		tempTable.close();
		// The same list names both the target and the source columns, so values line up by name.
		// At least one shared column is needed: with none, the list is empty and execSQL throws on
		// the statement.
		db.execSQL("insert into " + table + " (" + columns + ") select " + columns + " from temp_" + table);
	}

	/**
	 * 创建图书类型目录数据库
	 * 
	 * @param db
	 */
	private void creteBookTypeDB(SQLiteDatabase db) {
		// The create is inside the try as well. If book_type already exists, the create throws,
		// the catch prints the error and none of the seed rows below are inserted, so an upgrade
		// leaves the old rows as they were.
		try {
			// 创建表
			String sql_book_type_db = "create table book_type (id integer primary key,type_name text,type_id text,type_id_1 text,type_id_2 text, type_id_3 text,type_id_4 text)";
			db.execSQL(sql_book_type_db);
			// One ContentValues is reused for every row; each row sets all six columns, so values
			// left from the previous row are always overwritten. id is never set, so SQLite
			// assigns it, starting at 1 in a new table.
			ContentValues values = new ContentValues();
			values.put("type_name", "全部");
			values.put("type_id", "0");
			values.put("type_id_1", "-1");
			values.put("type_id_2", "-1");
			values.put("type_id_3", "-1");
			values.put("type_id_4", "-1");
			// The second argument is used only when values is empty, which never happens here.
			// insert reports a failure by returning -1 rather than throwing, and the result is not
			// checked.
			db.insert("book_type",
					"type_name,type_id_1,type_id_2,type_id_3,type_id_4", values);

			values.put("type_name", "语文");
			values.put("type_id", "1");
			values.put("type_id_1", "-1");
			// For type_id 1 to 9, type_id_2 is 5899 plus type_id and type_id_3 is 5908 plus
			// type_id; for example, type_id 1 gives 5900 and 5909.
			values.put("type_id_2", "5900");
			values.put("type_id_3", "5909");
			values.put("type_id_4", "-1");
			db.insert("book_type",
					"type_name,type_id_1,type_id_2,type_id_3,type_id_4", values);
			values.clear();

			values.put("type_name", "数学");
			values.put("type_id", "2");
			values.put("type_id_1", "-1");
			values.put("type_id_2", "5901");
			values.put("type_id_3", "5910");
			values.put("type_id_4", "-1");
			db.insert("book_type",
					"type_name,type_id_1,type_id_2,type_id_3,type_id_4", values);
			values.clear();

			values.put("type_name", "英语");
			values.put("type_id", "3");
			values.put("type_id_1", "-1");
			values.put("type_id_2", "5902");
			values.put("type_id_3", "5911");
			values.put("type_id_4", "-1");
			db.insert("book_type",
					"type_name,type_id_1,type_id_2,type_id_3,type_id_4", values);
			values.clear();

			values.put("type_name", "物理");
			values.put("type_id", "4");
			values.put("type_id_1", "-1");
			values.put("type_id_2", "5903");
			values.put("type_id_3", "5912");
			values.put("type_id_4", "-1");
			db.insert("book_type",
					"type_name,type_id_1,type_id_2,type_id_3,type_id_4", values);
			values.clear();

			values.put("type_name", "化学");
			values.put("type_id", "5");
			values.put("type_id_1", "-1");
			values.put("type_id_2", "5904");
			values.put("type_id_3", "5913");
			values.put("type_id_4", "-1");
			db.insert("book_type",
					"type_name,type_id_1,type_id_2,type_id_3,type_id_4", values);
			values.clear();

			values.put("type_name", "生物");
			values.put("type_id", "6");
			values.put("type_id_1", "-1");
			values.put("type_id_2", "5905");
			values.put("type_id_3", "5914");
			values.put("type_id_4", "-1");
			db.insert("book_type",
					"type_name,type_id_1,type_id_2,type_id_3,type_id_4", values);
			values.clear();

			values.put("type_name", "历史");
			values.put("type_id", "7");
			values.put("type_id_1", "-1");
			values.put("type_id_2", "5906");
			values.put("type_id_3", "5915");
			values.put("type_id_4", "-1");
			db.insert("book_type",
					"type_name,type_id_1,type_id_2,type_id_3,type_id_4", values);
			values.clear();

			values.put("type_name", "地理");
			values.put("type_id", "8");
			values.put("type_id_1", "-1");
			values.put("type_id_2", "5907");
			values.put("type_id_3", "5916");
			values.put("type_id_4", "-1");
			db.insert("book_type",
					"type_name,type_id_1,type_id_2,type_id_3,type_id_4", values);
			values.clear();

			values.put("type_name", "政治");
			values.put("type_id", "9");
			values.put("type_id_1", "-1");
			values.put("type_id_2", "5908");
			values.put("type_id_3", "5917");
			values.put("type_id_4", "-1");
			db.insert("book_type",
					"type_name,type_id_1,type_id_2,type_id_3,type_id_4", values);
			values.clear();

			// The last row sets all four type_id_N columns to the same value instead of -1.
			values.put("type_id", "10");
			values.put("type_name", "学法");
			values.put("type_id_1", "5918");
			values.put("type_id_2", "5918");
			values.put("type_id_3", "5918");
			values.put("type_id_4", "5918");
			db.insert("book_type",
					"type_name,type_id_1,type_id_2,type_id_3,type_id_4", values);

		} catch (Error error) {
			// Because Error is caught as well as Exception, any throwable from this block is
			// printed and does not leave onCreate or onUpgrade.
			error.printStackTrace();
		} catch (Exception exception) {
			exception.printStackTrace();
		}
	}

	/**
	 * 创建图书内容数据库
	 * 
	 * @param db
	 */
	private void createBookContent(SQLiteDatabase db) {
		// As with book_type, an existing book_content table makes the create throw and the catch
		// absorb it, so existing content rows stay as they are.
		try {
			// 创建表
			String sql_book_type_db = "create table book_content (id integer primary key,book_self_id text,tit_name text,book_id text,book_name text,type text,type_id text,title text,aId text,parent_name text,page_size text,knowledge text ,body text ,subject_type text ,subject_content text , subject_answer text ,subject_analysis text,client_id text,subject_direct text,parent_id text,answer_count text,subject_knowledge text ,subject_opation text , childSub text)";
			db.execSQL(sql_book_type_db);
		} catch (Error error) {
			error.printStackTrace();
		} catch (Exception exception) {
			exception.printStackTrace();
		}
	}
}
