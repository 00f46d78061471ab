/*
 * SQLiteOpenHelper for the comment and reply reminder store: on first open it creates the comment2
 * table, which holds one row per reminder.
 */
package com.utils;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/** 保存评论和回复提醒的本地数据库(comment2 表，object 为接收者的 objectId) */
public class DateBaseUtils1 extends SQLiteOpenHelper {

	public DateBaseUtils1(Context context, String name,
			SQLiteDatabase.CursorFactory factory, int version) {
		super(context, name, factory, version);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// Runs only when the file is new. isread is a text column, so read state is stored as a
		// string, not a number.
		db.execSQL("create table comment2(_id integer primary key autoincrement,name text,content text,time text,url text,"
				+ "authorname text,title text,isread text,object text,objectid text)");
	}

	/**
	 * Empty: a higher version number changes nothing in an existing database.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}
}
