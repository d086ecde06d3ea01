/*
 * Keeps the local SQLite database gamedata.db with four tables: game info, game domains, game IPs,
 * and per-check results keyed by time. Insert methods open a writable database and close it at
 * once. Query methods open one, keep it in the shared db field and return a cursor, which the
 * caller closes before closing the helper. Delete methods reuse that field, reopening it when it
 * is null or closed. Clean methods drop and recreate a table, and update methods write through a
 * database they do not keep.
 */
package com.tencent.msdk.gamecheck;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DBHelper extends SQLiteOpenHelper {
	private static final String DB_NAME = "gamedata.db";
	private static final String TBL_INFO = "gameinfo";
	private static final String TBL_DOMAIN = "gamedomain";
	private static final String TBL_IP = "gameip";
	private static final String TBL_RESULT = "gameresult";
	
	/**
	 * Holds the last database opened by a query, a delete or onCreate, and close() closes it. Each
	 * of those calls overwrites it, so it holds only the most recent handle.
	 */
	private SQLiteDatabase db;

	private static final String CREATE_TBL_INFO = " create table  gameinfo("
			+"_id integer primary key autoincrement, "
			+"name text, "
			+"IsStop integer, "
			+"qqid text, "
			+"weixinid text, "
			+"ccid text) ";
	private static final String CREATE_TBL_DOMAIN = " create table  gamedomain("
			+"_id integer primary key autoincrement, "
			+"name text, "
			+"domain text, "
			+"area text, "
			+"IsStop integer, "
			+"qqid text, "
			+"weixinid text, "
			+"ccid text) ";
	private static final String CREATE_TBL_IP = " create table  gameip("
			+ "_id integer primary key autoincrement, "
			+ "name text, " + "domain text, "
			+ "area text, "
			+ "IsStop integer, "
			+ "qqid text, "
			+ "weixinid text, "
			+ "ccid text, " 
			+ "ip text, " 
			+ "port text, " 
			+ "serverIsp text, " 
			+ "isp text, " 
			+ "yys text, "
			+ "telnetimeout integer, "
			+ "retrytelnet integer, " 
			+ "andretryping integer, " 
			+ "lossrate integer, " 
			+ "pingtimeout integer, " 
			+ "mdefault text) ";
	/**
	 * Each row is one diagnostic run identified by time. CheckSingleResult finds rows by time and
	 * reads columns such as networkState, checkDomain, crossNet and connectResult.
	 */
	private static final String CREATE_TBL_RESULT = " create table  gameresult("
			+ "_id integer primary key autoincrement, "
			+ "name text, " 
			+ "time long, " 
			+ "localIP text, "
			+ "country text, "
			+ "province text, " 
			+ "city text, " 
			+ "provider text, " 
			+ "ldns text, "
			+ "networkState text, " 
			+ "osVersion text, " 
			+ "availableMemory long, " 
			+ "totalMemory long, " 
			+ "ccid text, " 
			+ "IsStop integer, " 
			+ "checkDomain text, " 
			+ "checkDomainIp text, "
			+ "defaultIp text, " 
			+ "defaultPort integer, " 
			+ "mqqid text, " 
			+ "wxappid text, " 
			+ "serverProvider text, " 
			+ "crossNet text, "
			+ "checkServer text, " 
			+ "downloadDomain text, " 
			+ "pingMsdk text, " 
			+ "pingMsdkIp text, " 
			+ "socketGameSucc integer, " 
			+ "socketGameCount integer, " 
			+ "socketGameDelay long, " 
			+ "pingServerSucc integer, "
			+ "pingServerDelay long, " 
			+ "alert text, " 
			+ "connectResult text) ";

	/**
	 * Passes schema version 2 to SQLiteOpenHelper, which calls onCreate only when the file has no
	 * tables yet. The constructor is package-private, so only classes in this package can build a
	 * helper.
	 */
	DBHelper(Context c) {
		super(c, DB_NAME, null, 2);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// Stores the handle SQLiteOpenHelper passes in, so a later delete can reuse it while it is
		// still open.
		this.db = db;
		db.execSQL(CREATE_TBL_INFO);
		db.execSQL(CREATE_TBL_DOMAIN);
		db.execSQL(CREATE_TBL_IP);
		db.execSQL(CREATE_TBL_RESULT);
	}

	/**
	 * An existing database at an older version keeps its tables and columns unchanged; only its
	 * stored version number moves up.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

	}

	public void insertInfo(ContentValues values) {
		// getWritableDatabase returns the helper's cached database while that database is open.
		// Closing it here therefore also closes any handle a query left in db, and the next call
		// opens a fresh one.
		SQLiteDatabase db = getWritableDatabase();
		db.insert(TBL_INFO, null, values);
		db.close();

	}

	public void insertDomain(ContentValues values) {
		SQLiteDatabase db = getWritableDatabase();
		db.insert(TBL_DOMAIN, null, values);
		db.close();

	}

	public void insertIp(ContentValues values) {
		SQLiteDatabase db = getWritableDatabase();
		db.insert(TBL_IP, null, values);
		db.close();

	}

	public void insertResult(ContentValues values) {
		SQLiteDatabase db = getWritableDatabase();
		db.insert(TBL_RESULT, null, values);
		db.close();
	}

	/**
	 * Returns every row of the table; the caller owns the cursor.
	 */
	public Cursor queryInfo() {
		db = getWritableDatabase();
		Cursor c = db.query(TBL_INFO, null, null, null, null, null, null);
		return c;
	}

	public Cursor queryDomain() {
		db = getWritableDatabase();
		Cursor c = db.query(TBL_DOMAIN, null, null, null, null, null, null);
		return c;
	}
	
	/**
	 * Matches name exactly; Android's query rejects a null bind argument with
	 * IllegalArgumentException.
	 */
	public Cursor queryDomain(String name) {
		db = getWritableDatabase();
		Cursor c = db.query(TBL_DOMAIN, null, "name=?", new String[]{name}, null, null, null);
		return c;
	}
	
	public Cursor queryIp() {
		db = getWritableDatabase();
		Cursor c = db.query(TBL_IP, null, null, null, null, null, null);
		return c;
	}
	
	public Cursor queryIp(String name) {
		db = getWritableDatabase();
		Cursor c = db.query(TBL_IP, null, "name=?", new String[]{name}, null, null, null);
		return c;
	}
	
	public Cursor queryResult() {
		db = getWritableDatabase();
		Cursor c = db.query(TBL_RESULT, null, null, null, null, null, null);
		return c;
	}

	public Cursor getSingleFromInfo(String name) {
		db = getWritableDatabase();
		Cursor c = db.query(TBL_INFO, null, "name=?", new String[]{name}, null, null, null);
		return c;
	}
	
	public Cursor getSingleFromDomain(String name) {
		db = getWritableDatabase();
		Cursor c = db.query(TBL_DOMAIN, null, "name=?", new String[]{name}, null, null, null);
		return c;
	}
	
	/**
	 * Returns only four columns, for rows that match name, domain and ip all at once.
	 */
	public Cursor getSingleFromIp(String name,String domain, String ip) {
			db = getWritableDatabase();
			Cursor c = db.query(TBL_IP, new String[]{"name","domain","ip","serverIsp"}
			, "name=? and domain=? and ip=?", new String[]{name,domain,ip}, null, null, null);
			return c;
	}
	
	/**
	 * Runs the same name query on gameip as queryIp(String).
	 */
	public Cursor getNameFromIp(String name) {
		db = getWritableDatabase();
		Cursor c = db.query(TBL_IP, null, "name=?", new String[]{name}, null, null, null);
		return c;
	}

	public Cursor getSingleFromResult(String name) {
		db = getWritableDatabase();
		Cursor c = db.query(TBL_RESULT, null, "name=?", new String[]{name}, null, null, null);
		return c;
	}
	
	/**
	 * The time column is declared long, which gives it numeric affinity in SQLite. A numeric
	 * string such as "1500" therefore still matches a stored 1500.
	 */
	public Cursor queryFromResult(String time) {
		db = getWritableDatabase();
		Cursor c = db.query(TBL_RESULT, null, "time=?", new String[]{time}, null, null, null);
		return c;
	}

	public void delFromInfo(int id) {
		// Reuses the database opened by an earlier query or onCreate, opening one when none is
		// held or the held one has been closed.
		if (null == db || !db.isOpen()) {
			db = getWritableDatabase();
		}
		// _id is the autoincrement primary key, so this deletes at most one row, and an unknown id
		// deletes nothing.
		db.delete(TBL_INFO, "_id=?", new String[]{String.valueOf(id)});

	}

	public void delFromDomain(int id) {
		if (null == db || !db.isOpen()) {
			db = getWritableDatabase();
		}
		db.delete(TBL_DOMAIN, "_id=?", new String[]{String.valueOf(id)});
	}
	
	public void delFromDomain(String name) {
		if (null == db || !db.isOpen()) {
			db = getWritableDatabase();
		}
		// Removes every row with that name, not just the first.
		db.delete(TBL_DOMAIN, "name=?", new String[]{name});
	}
	
	public void delFromInfo(String name) {
		if (null == db || !db.isOpen()) {
			db = getWritableDatabase();
		}
		db.delete(TBL_INFO, "name=?", new String[]{name});
	}
	
	public void delFromIp(String name) {
		if (null == db || !db.isOpen()) {
			db = getWritableDatabase();
		}
		db.delete(TBL_IP, "name=?", new String[]{name});
	}	
	public void delFromIp(int id) {
		if (null == db || !db.isOpen()) {
			db = getWritableDatabase();
		}
		db.delete(TBL_IP, "_id=?", new String[]{String.valueOf(id)});
	}

	public void delFromResult(int id) {
		if (null == db || !db.isOpen()) {
			db = getWritableDatabase();
		}
		db.delete(TBL_RESULT, "_id=?",  new String[]{String.valueOf(id)});
	}
	
	public void cleanInfoTab(){
		// Each getWritableDatabase call returns the same open database, so the drop, the create
		// and the close all act on one handle. The drop and create empty the table while keeping
		// its schema.
		getWritableDatabase().execSQL("DROP TABLE IF EXISTS "+TBL_INFO);
		getWritableDatabase().execSQL(CREATE_TBL_INFO);
		getWritableDatabase().close();
	}
	
	public void cleanDomainTab(){
		// Works like cleanInfoTab, for the domain table.
		getWritableDatabase().execSQL("DROP TABLE IF EXISTS "+TBL_DOMAIN);
		getWritableDatabase().execSQL(CREATE_TBL_DOMAIN);
		getWritableDatabase().close();
	}
	
	public void cleanIpTab(){
		// Works like cleanInfoTab, for the IP table.
		getWritableDatabase().execSQL("DROP TABLE IF EXISTS "+TBL_IP);
		getWritableDatabase().execSQL(CREATE_TBL_IP);
		getWritableDatabase().close();
	}

	public void cleanResultTab(){
		// Works like cleanInfoTab, for the result table, so any cursor from queryFromResult must
		// be read before this runs.
		getWritableDatabase().execSQL("DROP TABLE IF EXISTS "+TBL_RESULT);
		getWritableDatabase().execSQL(CREATE_TBL_RESULT);
		getWritableDatabase().close();
	}

	public void updateInfo(ContentValues values,String[] arrs) {
		// arrs supplies the bind value for the single placeholder, the name, and every row with
		// that name is changed. The database opened here is not stored in db.
		String whereClause = "name = ? " ;
		getWritableDatabase().update(TBL_INFO, values, whereClause, arrs);
	}
	public void updateDomain(ContentValues values,String[] arrs) {
		String whereClause = "name = ? ";
		getWritableDatabase().update(TBL_DOMAIN, values, whereClause, arrs);
	}
	public void updateIp(ContentValues values,String[] arrs) {
		String whereClause = "name = ? " ;
		getWritableDatabase().update(TBL_IP, values, whereClause, arrs);
	}
	public void updateResult(ContentValues values,String[] arrs) {
		// Matches rows by time, the same key queryFromResult uses.
		String whereClause = "time = ? " ;
		getWritableDatabase().update(TBL_RESULT, values, whereClause, arrs);
	}
	@Override
	public void close() {
		// db stays null when no query, delete or onCreate has run on this instance.
		if (null != db) {
			db.close();
		}
		// Also closes the database that update calls open without keeping it in db.
		super.close();
	}
}
