/*
 * Opens one of two SQLite databases and reads region names and ids from its sw_region table, where
 * each row links to a parent region through p_id. The constructor picks the helper and opens the
 * database. The query methods share that one handle, and close releases both.
 */
package com.android.xwtech.o2o.dao;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;

public class DBManager {

	private SQLiteOpenHelper helper;
	private SQLiteDatabase db;
	private Context context;

	public DBManager(Context context, DataType dataType) {
		this.context = context;

		// Cache opens through getWritableDatabase; any other type uses the internal helper through
		// getReadableDatabase.
		if (dataType == DataType.Cache) {
			helper = new CacheDBHelper(context);
			db = helper.getWritableDatabase();
		} else {
			helper = new InternalDBHelper(context);
			db = helper.getReadableDatabase();
		}

	}

	/**
	 * 按父级 ID 查询地区名称
	 * @param parentId
	 * @return
	 */
	public List<String> queryAddress(int parentId) {
		List<String> list = new ArrayList<String>();
		try {
			
			String sql = "select * from sw_region where p_id = ?";
			
			Cursor cursor = db.rawQuery(sql, new String[] { String.valueOf(parentId) });
			while(cursor.moveToNext()){
				list.add(cursor.getString(cursor.getColumnIndex("r_name")));
			}
			cursor.close();
			
		} catch (Exception e) {
			e.printStackTrace();
		} 

		return list;
	}
	
	
	/**
	 * 反向查询
	 * @param name
	 * @param num
	 * @return
	 */
	public int reverseQuery(String name,int num){
		String sql = "select * from sw_region where r_name = ? ";
		int rid = 0;
		try{
			Cursor cur = db.rawQuery(sql,new String[]{name});
			// A num of 1 takes the first row with this name; any other value takes the last. With
			// no match rid stays 0, because the read on an empty cursor ends in the catch.
			if (num==1){
				cur.moveToNext();
				rid = cur.getInt(cur.getColumnIndex("r_id"));
			}else{
				while(cur.moveToNext()){
					rid = cur.getInt(cur.getColumnIndex("r_id"));
				}
			}
			cur.close();
		}catch(Exception e ){
			e.printStackTrace();
		}
		return rid;
	}


	/**
	 * 
	 * @Description 根据Rid获取地址
	 * @param rid
	 * @return
	 */
	public String queryAddressByRid(int rid) {
		String sql = "select * from sw_region where r_id = ?";
		Cursor cur = db.rawQuery(sql, new String[] { String.valueOf(rid) });
		String address = null;
		// When several rows share one id the last name wins; with no row the result is null.
		while (cur.moveToNext()) {
			address = cur.getString(cur.getColumnIndex("r_name"));
		}
		cur.close();
		return address;
	}

	public synchronized void close() {
		helper.close();
		db.close();
	}

	public enum DataType {
		Cache, Internal
	}
}
