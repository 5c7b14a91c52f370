/*
 * Pins a launcher shortcut for one collection entry. The list calls start, which writes the entry
 * to a temporary database and then launches this activity. onCreate loads the entry back, builds
 * the shortcut intent and requests the pin, and finishes whether or not that worked. The shortcut
 * intent opens the component directly, views a bare data URI, or goes through RootOpenActivity
 * when the entry needs root.
 */
package com.x7890.shortcutcreator;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.pm.ShortcutInfoCompat;
import android.support.v4.content.pm.ShortcutManagerCompat;
import android.support.v4.graphics.drawable.IconCompat;

import com.x7890.shortcutcreator.View.model.ResolvedActivity;
import com.x7890.shortcutcreator.storage.CollectionDatabase;
import com.x7890.shortcutcreator.storage.CollectionRepository;
import com.x7890.shortcutcreator.storage.DialogUtils;

import java.util.Collections;
import java.util.List;

/**
 * Asks the launcher to pin a shortcut of one collected entry. It has no layout and finishes at once.
 */
public class CreateShortcutActivity extends Activity {

    /**
     * The entry is handed over through the temporary database, which the started activity reads
     * and deletes. No editor screen exists, so index is not used.
     */
    public static void start(Activity activity, ResolvedActivity item, int index) {
        // The temp database holds only this one entry, so onCreate always takes item 0.
        CollectionDatabase database = new CollectionDatabase(activity, "collectiontmp");
        database.saveCollection(Collections.singletonList(item));
        // Closed before the activity starts, so onCreate opens the database afresh and sees the
        // finished write.
        database.close();
        activity.startActivity(new Intent(activity, CreateShortcutActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        List<ResolvedActivity> collection = CollectionRepository.loadTempCollection(this, getPackageManager());
        // An empty load gives a failure toast; the activity still finishes below.
        if (collection.isEmpty()) {
            DialogUtils.showToast(this, "创建失败:没有要创建的收藏");
        }
        else {
            createShortcut(collection.get(0));
        }
        finish();
    }

    void createShortcut(ResolvedActivity item) {
        Intent intent;
        // A launcher can't start an activity that is not exported, so such entries open as root.
        if (item.requiresRoot) {
            intent = RootOpenActivity.createIntent(this, item.packageName, item.className);
        }
        else if (item.className.equals("")) {
            intent = new Intent().setData(Uri.parse(item.dataUri));
        }
        else {
            intent = new Intent().setClassName(item.packageName, item.className);
        }
        // The saved action is set on all three kinds of intent, including the RootOpenActivity
        // one.
        intent.setAction(item.action);
        if (item.flagNewTask) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }

        // The id is the uuid of the item from the temp load; per StorageTest, a load makes uuids
        // anew, so each pin request carries a fresh id. An empty label falls back to 未知名称.
        ShortcutInfoCompat shortcut = new ShortcutInfoCompat.Builder(this, item.uuid.toString())
                .setShortLabel(item.label.equals("") ? "未知名称" : item.label)
                .setIcon(IconCompat.createWithBitmap(item.icon))
                .setIntent(intent)
                .build();
        // requestPinShortcut is called only when pinning is supported, and a false return from it
        // also ends in the failure toast.
        if (ShortcutManagerCompat.isRequestPinShortcutSupported(this) && ShortcutManagerCompat.requestPinShortcut(this, shortcut, null)) {
            DialogUtils.showToast(this, "已请求创建快捷方式:" + shortcut.getShortLabel());
        }
        else {
            DialogUtils.showToast(this, "创建失败:启动器不支持创建快捷方式");
        }
    }
}
