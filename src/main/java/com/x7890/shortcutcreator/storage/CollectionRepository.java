/*
 * Static entry points that each open a CollectionDatabase by file name for a single operation and
 * close it again, plus lookup by uuid within an in-memory list.
 */
package com.x7890.shortcutcreator.storage;

import android.content.Context;
import android.content.pm.PackageManager;

import com.x7890.shortcutcreator.View.model.ResolvedActivity;

import java.util.List;

public class CollectionRepository {
	public static boolean isSameItem(ResolvedActivity first, ResolvedActivity second) {
		return first.uuid.equals(second.uuid);
	}

	public static int indexOf(List<ResolvedActivity> collection, ResolvedActivity item) {
		// Returns the position of the first element with the same uuid, or -1 when nothing matches
		// or the list is empty.
		for (int i = 0; i < collection.size(); i ++) {
			if (isSameItem(collection.get(i), item)) {
				return i;
			}
		}
		return -1;
	}

	public static void saveCollection(Context context, List<ResolvedActivity> collection) {
		CollectionDatabase database = new CollectionDatabase(context, "collection");
		database.saveCollection(collection);
		database.close();
	}

	public static List<ResolvedActivity> loadCollection(Context context, PackageManager packageManager) {
		CollectionDatabase database = new CollectionDatabase(context, "collection");
		List<ResolvedActivity> collection = database.loadCollection(packageManager);
		database.close();
		return collection;
	}

	// 读取临时数据库中的收藏，读取后删除该数据库
	public static List<ResolvedActivity> loadTempCollection(Context context, PackageManager packageManager) {
		CollectionDatabase database = new CollectionDatabase(context, "collectiontmp");
		List<ResolvedActivity> collection = database.loadCollection(packageManager);
		database.close();
		// If collectiontmp did not exist, opening it creates an empty one and the result is an
		// empty list; after reading, the file is deleted.
		context.deleteDatabase("collectiontmp");
		return collection;
	}
}
