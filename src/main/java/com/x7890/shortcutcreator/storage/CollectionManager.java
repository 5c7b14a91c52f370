/*
 * Reads favorites from the old SharedPreferences format and moves them into the SQLite collection.
 * The old value is one string of space-separated package/activity entries, with "---" meaning
 * nothing is stored, and parseCollection turns it into resolved ResolvedActivity items.
 * showUpdateDialog offers the move only when old data exists. syncCollection merges the old items
 * with those already in the database, saves the result and wipes the preferences.
 */
package com.x7890.shortcutcreator.storage;

import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.support.v7.app.AlertDialog;

import com.x7890.shortcutcreator.View.model.ResolvedActivity;

import java.util.ArrayList;
import java.util.List;

public class CollectionManager {
    public static ResolvedActivity parseComponent(String text) {
        if (text == null) {
            return null;
        }
        text = text.trim();
        if (text.length() == 0) {
            return null;
        }
        if ("---".equals(text)) {
            return null;
        }

        // String.split drops trailing empty parts, so "a/" gives one part and "a/b/c" gives three,
        // and both are rejected; "/b" gives ["", "b"] and is accepted with an empty package name.
        String[] items = text.split("/");

        if (items.length != 2) {
            return null;
        }

        String packageName = items[0];
        String activityName = items[1];

        return new ResolvedActivity(packageName, activityName);
    }

    public static List<ResolvedActivity> parseCollection(String text, PackageManager packageManager) {
        // A run of spaces yields empty strings, which parseComponent turns into null and the loop
        // skips; only entries whose resolve call returns true are kept.
        String[] items = text.split(" ");
        List<ResolvedActivity> collection = new ArrayList<>();

        for (String itemText : items) {
            ResolvedActivity item = parseComponent(itemText);
            if (item!=null&&item.resolve(packageManager, null)) {
                collection.add(item);
            }
        }

        return collection;
    }

    /**
     * The old preference items go before the items already in the database. The database is written
     * before the settings are cleared, so an exception while saving leaves the old preference data
     * in place.
     */
    public static void syncCollection(Context context, PackageManager packageManager) {
        //将SharedPreferences中的收藏导入数据库，然后清除设置
        List<ResolvedActivity> collection = loadCollection(context, packageManager);
        collection.addAll(CollectionRepository.loadCollection(context, packageManager));
        CollectionRepository.saveCollection(context, collection);
        clearSettings(context);
    }

    public static boolean hasCollection(Context context) {
        // Any stored value other than "---", even an empty string, counts as old data.
        return !"---".equals(getCollectionSetting(context));
    }

    public static List<ResolvedActivity> loadCollection(Context context, PackageManager packageManager) {
        return parseCollection(getCollectionSetting(context), packageManager);
    }

    public static void showUpdateDialog(final Context context) {
        // 提示更新
        if (CollectionManager.hasCollection(context)) {
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setTitle("数据更新");
            builder.setMessage("本地收藏数据储存方式改变，由SharedPreferences迁移到SQLiteDatabase，需要更新，否则不会显示旧的收藏");

            builder.setNegativeButton("暂不更新", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    DialogUtils.showToast(context, "取消更新:旧的收藏不会显示，若需显示请更新");
                }
            });
            builder.setPositiveButton("立即更新", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    PackageManager packageManager = context.getPackageManager();
                    if (packageManager == null) {
                        DialogUtils.showToast(context, "更新失败:获取应用包管理器失败");
                        return;
                    }

                    // After the sync, clearSettings removes the key, so hasCollection becomes
                    // false and this dialog is not offered again.
                    CollectionManager.syncCollection(context, packageManager);

                    DialogUtils.showToast(context, "更新成功，请刷新列表以重新加载");
                }
            });

            AlertDialog dialog = builder.create();
            DialogUtils.applyDialogBackground(context, dialog);
            dialog.show();
        }
    }

    public static String getCollectionSetting(Context context) {
        // 读取旧的shared preferences收藏
        SharedPreferences preferences = context.getSharedPreferences("settings", Context.MODE_PRIVATE);
        // "---" is returned when the key is missing, and hasCollection and parseComponent both
        // treat it as "no data".
        return preferences.getString("collection", "---");
    }

    public static void clearSettings(Context context) {
        SharedPreferences.Editor editor = context.getSharedPreferences("settings", Context.MODE_PRIVATE).edit();
        // clear removes every key in the settings file, not only collection; commit writes the
        // change before it returns.
        editor.clear();
        editor.commit();
    }
}
