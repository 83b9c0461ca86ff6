package com.android.xwtech.o2o.dao;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.android.xwtech.o2o.R;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;

/**
 * The region data that ships with the app: sw_region(r_id, p_id, r_name), where provinces have
 * p_id 1. It is filled once, when the database is created, from res/raw/sw_region.csv (lines
 * r_id,p_id,r_name); the ids are the server's region ids.
 */
public class InternalDBHelper extends SQLiteOpenHelper {

	private static final String DB_NAME = "internal.db";
	private static final int DB_VERSION = 1;

	/**
	 * Kept for onCreate, which opens the raw resource.
	 */
	private Context context;

	public InternalDBHelper(Context context) {
		super(context, DB_NAME, null, DB_VERSION);
		this.context = context;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// Created before any insert. Any exception from here on fails onCreate and aborts it.
		db.execSQL("create table sw_region (r_id integer primary key, p_id integer not null, r_name text not null)");
		String sql = "insert into sw_region (r_id, p_id, r_name) values (?, ?, ?)";
		try {
			// The CSV is read as UTF-8, so the file must be saved that way or r_name is garbled.
			BufferedReader reader = new BufferedReader(new InputStreamReader(
					context.getResources().openRawResource(R.raw.sw_region), StandardCharsets.UTF_8));
			try {
				String line;
				while ((line = reader.readLine()) != null) {
					// Limit 3 keeps commas inside the name. Example: "35,1,a,b" gives r_name
					// "a,b". A line with fewer than three fields throws.
					String[] values = line.split(",", 3);
					// A non-numeric id throws NumberFormatException. A repeated r_id breaks the
					// primary key and execSQL throws, failing the whole creation.
					db.execSQL(sql, new Object[] { Integer.valueOf(values[0]), Integer.valueOf(values[1]),
							values[2] });
				}
			} finally {
				reader.close();
			}
		} catch (IOException e) {
			// onCreate fails, so the next open tries again
			throw new RuntimeException(e);
		}
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}
}
