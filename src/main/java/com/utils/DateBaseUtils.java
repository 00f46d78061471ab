/*
 * SQLiteOpenHelper for the local notice store: opening the database creates the message table the
 * first time.
 */
package com.utils;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/** 保存推送公告的本地数据库(message 表) */
public class DateBaseUtils extends SQLiteOpenHelper {

	public DateBaseUtils(Context context, String name,
			SQLiteDatabase.CursorFactory factory, int version) {
		super(context, name, factory, version);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// Runs only when the database file does not exist yet. All columns except the
		// autoincrement key are text.
		db.execSQL("create table message(_id integer primary key autoincrement,content text,name text,time text)");
	}

	/**
	 * Empty, so raising the version number leaves the existing table as it is.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}
}
