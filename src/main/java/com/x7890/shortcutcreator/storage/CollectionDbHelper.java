/*
 * Creates and migrates the single collection table at schema version 4. A new database is given
 * the version-1 columns and then runs every upgrade step, so a fresh install and an upgraded one
 * end with the same columns.
 */
package com.x7890.shortcutcreator.storage;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class CollectionDbHelper extends SQLiteOpenHelper {
	public CollectionDbHelper(Context context, String name) {
		super(context, name, null, 4);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("create table collection(package text,activity text)");
		onUpgrade(db, 1, 4);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// No case ends in break, so an old version runs its own step and every later one: from
		// version 2 it runs the case 2 and case 3 steps. Any other oldVersion matches no case and
		// changes nothing.
		switch (oldVersion) {
			case 1:
				db.execSQL("alter table collection add column label text");
				db.execSQL("alter table collection add column exported text");
				db.execSQL("alter table collection add column icon blob");
			case 2:
				db.execSQL("alter table collection add column dataUri text");
				db.execSQL("alter table collection add column extras text");
				db.execSQL("alter table collection add column useRoot text");
				db.execSQL("alter table collection add column actionView text");
				db.execSQL("alter table collection add column flagNewTask text");
			case 3:
				db.execSQL("alter table collection add column iaction text");
				// Rows whose actionView is 'true' get the VIEW action; every other row, including
				// rows where actionView is null, gets MAIN.
				db.execSQL("update collection set iaction = case when actionView = 'true' then 'android.intent.action.VIEW' else 'android.intent.action.MAIN' end");

				// 去掉actionView字段
				db.execSQL("create temporary table tmp(package text,activity text,label text,exported text,icon blob,dataUri text,extras text,useRoot text,flagNewTask text,iaction text)");
				// tmp holds every column except actionView. collection is then dropped, recreated
				// with tmp's column order and refilled from tmp, which removes actionView while
				// keeping every row and its values in matching positions.
				db.execSQL("insert into tmp select package,activity,label,exported,icon,dataUri,extras,useRoot,flagNewTask,iaction from collection");
				db.execSQL("drop table collection");
				db.execSQL("create table collection(package text,activity text,label text,exported text,icon blob,dataUri text,extras text,useRoot text,flagNewTask text,iaction text)");
				db.execSQL("insert into collection select package,activity,label,exported,icon,dataUri,extras,useRoot,flagNewTask,iaction from tmp");
				db.execSQL("drop table tmp");
		}
	}
}
