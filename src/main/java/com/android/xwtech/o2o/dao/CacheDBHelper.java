package com.android.xwtech.o2o.dao;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The cache database that DBManager opens for DataType.Cache. Nothing stores anything in it yet,
 * so it has no tables.
 */
public class CacheDBHelper extends SQLiteOpenHelper {

	private static final String DB_NAME = "cache.db";
	private static final int DB_VERSION = 1;

	public CacheDBHelper(Context context) {
		super(context, DB_NAME, null, DB_VERSION);
	}

	/**
	 * Left empty. Tables added later need a DB_VERSION bump and onUpgrade code, since onCreate
	 * runs only for a new file.
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}
}
