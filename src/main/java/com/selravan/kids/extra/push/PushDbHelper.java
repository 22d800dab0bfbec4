/*
 * Creates and upgrades the SQLite file push.db at schema version 5, through one shared helper
 * instance. The file holds nine push-message tables plus a chat table. Each push-message table has
 * userid, terminalid, isread, time and date columns beside its own fields. A fresh install gets
 * every table from onCreate. An older file gets only the tables it lacks from onUpgrade, so both
 * paths end with the same ten tables.
 */
package com.selravan.kids.extra.push;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class PushDbHelper extends SQLiteOpenHelper{
	/**
	 * Lazily built shared helper; the first Context passed to getInstance is the one it keeps.
	 */
	private static PushDbHelper instance;
	private PushDbHelper(Context context) {
		// Version 5; raising it makes SQLiteOpenHelper call onUpgrade on existing files, and
		// onCreate must then build the same tables the upgrade path reaches.
		super(context, "push.db", null, 5);
	}
	public static PushDbHelper getInstance(Context context){
		if(instance==null)
			instance=new PushDbHelper(context);
		return instance;
	}
	
	
	@Override
	public void onCreate(SQLiteDatabase db) {
		// Runs only when push.db does not exist yet and creates all ten tables at the current
		// schema in one pass.
		String sql="CREATE TABLE authpass( _id integer primary key autoincrement,userid text,terminalid text,isread integer, ispass integer,imei text ,time text,date text)";
		db.execSQL(sql);
		sql="CREATE TABLE authphone( _id integer primary key autoincrement,userid text,terminalid text,isread integer, isauth integer,imei text ,time text,logid text,phone text,date text)";
		db.execSQL(sql);
		sql="CREATE TABLE ownerchange( _id integer primary key autoincrement,userid text,terminalid text,isread integer,imei text ,time text,date text)";
		db.execSQL(sql);
		sql="CREATE TABLE kickuser( _id integer primary key autoincrement,userid text,terminalid text,isread integer,imei text ,time text,date text)";
		db.execSQL(sql);
		sql="CREATE TABLE ischager( _id integer primary key autoincrement,userid text,terminalid text,isread integer,userterminalname text,ischager integer ,time text,date text)";
		db.execSQL(sql);
		sql="CREATE TABLE islowbat( _id integer primary key autoincrement,userid text,terminalid text,isread integer,userterminalname text,islowbat integer ,time text,date text)";
		db.execSQL(sql);
		sql="CREATE TABLE pushfencing( _id integer primary key autoincrement,userid text,terminalid text,isread integer,origilng integer,origilat integer, "
				+ " userterminalname text,notice integer ,time text,pushdesc text,fencingid text,fencingname text,date text)";
		db.execSQL(sql);
		sql="CREATE TABLE sosmsg( _id integer primary key autoincrement,userid text,terminalid text,isread integer,userterminalname text,origilng integer ,origilat integer,pushdesc text ,time text,date text)";
		db.execSQL(sql);
		sql="CREATE TABLE chat( _id integer primary key autoincrement,fromid text,toid text,time text,content text,status integer,isread integer,duration integer,type integer)";
		db.execSQL(sql);
		sql="CREATE TABLE detachnotice( _id integer primary key autoincrement,userid text,terminalid text,isread integer,userterminalname text,isdetached integer ,time text,date text,origilng integer,origilat integer)";
		db.execSQL(sql);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Adds only the tables newer than oldVersion, cumulatively: from 1 or 2, kickuser, chat
		// and detachnotice are created; from 3, chat and detachnotice; from 4, only detachnotice.
		if(oldVersion<4){
			if(oldVersion<3){
				String sql="CREATE TABLE kickuser( _id integer primary key autoincrement,userid text,terminalid text,isread integer,imei text ,time text,date text)";
				db.execSQL(sql);
			}
			String sql="CREATE TABLE chat( _id integer primary key autoincrement,fromid text,toid text,time text,content text,status integer,isread integer,duration integer,type integer)";
			db.execSQL(sql);
		}
		// Unconditional because every oldVersion that reaches here (1 to 4) lacks detachnotice;
		// the CREATE has no IF NOT EXISTS, so it fails on a file that already has this table.
		String sql="CREATE TABLE detachnotice( _id integer primary key autoincrement,userid text,terminalid text,isread integer,userterminalname text,isdetached integer ,time text,date text,origilng integer,origilat integer)";
		db.execSQL(sql);
	}
}
