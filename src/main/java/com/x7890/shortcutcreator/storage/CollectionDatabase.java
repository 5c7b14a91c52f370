/*
 * Stores a list of ResolvedActivity items as rows of one SQLite table, with each field under a
 * fixed column name. The constructor opens a writable connection through CollectionDbHelper, which
 * creates or upgrades the schema. saveCollection and loadCollection use that connection, and close
 * releases it, so close must be called last. Boolean fields are stored as text through
 * BooleanUtils, and the icon is stored as a blob through BitmapUtil.
 */
package com.x7890.shortcutcreator.storage;

import android.content.ContentValues;
import android.content.Context;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.x7890.shortcutcreator.View.model.ResolvedActivity;

import java.util.ArrayList;
import java.util.List;

public class CollectionDatabase {
	Context context;

	SQLiteDatabase database;

	public CollectionDatabase(Context context, String name) {
		this.context = context;
		database = new CollectionDbHelper(context, name).getWritableDatabase();
	}

	public void saveCollection(List<ResolvedActivity> collection) {
		// Every existing row is deleted first, so afterwards the table holds only the given items;
		// an empty list leaves the table empty.
		database.delete("collection", null, null);
		int size = collection.size();

		for (int i = 0; i < size; i ++) {
			ResolvedActivity item = collection.get(i);

			//保存到数据库
			ContentValues values = new ContentValues();
			values.put("package", item.packageName);
			values.put("activity", item.className);
			values.put("label", item.label);
			values.put("exported", BooleanUtils.booleanToString(item.exported));
			values.put("icon", BitmapUtil.encode(item.icon));
			values.put("dataUri", item.dataUri);
			values.put("extras", item.extraData);
			values.put("useRoot", BooleanUtils.booleanToString(item.requiresRoot));
			values.put("flagNewTask", BooleanUtils.booleanToString(item.flagNewTask));
			values.put("iaction", item.action);

			database.insert("collection", null, values);
		}
	}

	public List<ResolvedActivity> loadCollection(PackageManager packageManager) {
		List<ResolvedActivity> collection = new ArrayList<>();

		// No selection, grouping or ordering is passed, so every row of the table is read.
		Cursor cursor = database.query("collection", null, null, null, null, null, null, null);

		while (cursor.moveToNext()) {
			String packageName = cursor.getString(cursor.getColumnIndex("package"));
			String className = cursor.getString(cursor.getColumnIndex("activity"));
			ResolvedActivity act = new ResolvedActivity(packageName, className);
			act.label = cursor.getString(cursor.getColumnIndex("label"));
			act.exported = BooleanUtils.parseBoolean(cursor.getString(cursor.getColumnIndex("exported")));
			act.icon = BitmapUtil.decode(cursor.getBlob(cursor.getColumnIndex("icon")));
			act.dataUri = cursor.getString(cursor.getColumnIndex("dataUri"));
			act.extraData = cursor.getString(cursor.getColumnIndex("extras"));
			act.requiresRoot = BooleanUtils.parseBoolean(cursor.getString(cursor.getColumnIndex("useRoot")));
			act.flagNewTask = BooleanUtils.parseBoolean(cursor.getString(cursor.getColumnIndex("flagNewTask")));
			act.action = cursor.getString(cursor.getColumnIndex("iaction"));

			// The boolean that resolve returns is ignored here, so each stored row is returned
			// even if it does not resolve; parseCollection, by contrast, keeps only items that
			// resolve.
			act.resolve(packageManager, null);

			collection.add(act);
		}

		cursor.close();
		return collection;
	}

	public void close() {
		database.close();
	}
}
