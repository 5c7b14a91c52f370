/*
 * Tests for the model types: how ResolvedActivity.resolve fills in an installed or a missing
 * activity, how AppItem search treats activities that are not exported, and the sort orders in
 * AppComparators and ActivityComparators. The apps for the comparator test are built by hand
 * without a package manager, so only their package, label and update time matter.
 */
package com.x7890.shortcutcreator.View.model;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import com.x7890.shortcutcreator.CollectionListActivity;
import com.x7890.shortcutcreator.RootOpenActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class ModelTest {

    Context context = RuntimeEnvironment.getApplication();
    PackageManager packageManager = context.getPackageManager();

    @Test
    public void resolveFillsAnInstalledActivity() {
        ResolvedActivity item = new ResolvedActivity(context.getPackageName(), CollectionListActivity.class.getName());

        // resolve gives true for this app's own list screen, which is installed and exported.
        assertTrue(item.resolve(packageManager, null));
        assertTrue(item.exported);
        assertFalse(item.requiresRoot);
        assertEquals("快捷方式收藏", item.label);
        assertNotNull(item.icon);
        assertTrue(item.matches("CollectionList"));
        assertTrue(item.matches("快捷"));
        // matches checks the class name and the label; the package name, which contains readboy,
        // is not searched.
        assertFalse(item.matches("readboy"));
        assertEquals(context.getPackageName() + "/" + CollectionListActivity.class.getName(), item.describe());
    }

    @Test
    public void resolveDefaultsAMissingActivity() {
        ResolvedActivity item = new ResolvedActivity("com.gone", "com.gone.Main");

        // A missing activity gives false and the defaults that resolve sets: not exported, root
        // needed, new task, empty label and URI, ACTION_VIEW and a placeholder icon.
        assertFalse(item.resolve(packageManager, null));
        assertFalse(item.exported);
        assertTrue(item.requiresRoot);
        assertTrue(item.flagNewTask);
        assertEquals("", item.label);
        assertEquals("", item.dataUri);
        assertEquals(Intent.ACTION_VIEW, item.action);
        assertNotNull(item.icon);
        ResolvedActivity nothing = new ResolvedActivity("", "");
        nothing.resolve(packageManager, null);
        // With no package, class or URI, describe falls back to 未知目标.
        assertEquals("未知目标", nothing.describe());
    }

    @Test
    public void appItemSearchesHiddenActivitiesOnlyWhenDetailed() {
        AppItem app = new AppItem(packageManager, context.getApplicationInfo());
        // load has to run before the detailed search, and it sets loaded.
        app.load(packageManager);

        assertTrue(app.loaded);
        assertTrue(app.matches("快捷方式"));
        // A lower-case activity name matches, so detailed search ignores case; RootOpenActivity is
        // found only when the flag is true, which covers activities that are not exported.
        assertTrue(app.matchesDetailed("collectionlistactivity", false));
        assertFalse(app.matchesDetailed(RootOpenActivity.class.getSimpleName(), false));
        assertTrue(app.matchesDetailed(RootOpenActivity.class.getSimpleName(), true));
    }

    static AppItem app(String packageName, String label, long lastUpdateTime) {
        ApplicationInfo info = new ApplicationInfo();
        info.packageName = packageName;
        // A null package manager is enough here because the comparators read only the fields set
        // below.
        AppItem app = new AppItem(null, info);
        app.label = label;
        app.lastUpdateTime = lastUpdateTime;
        return app;
    }

    static List<String> sortedPackages(List<AppItem> apps, Comparator<AppItem> comparator) {
        List<AppItem> sorted = new ArrayList<>(apps);
        Collections.sort(sorted, comparator);
        List<String> names = new ArrayList<>();
        for (AppItem app : sorted) {
            names.add(app.packageName);
        }
        return names;
    }

    @Test
    public void comparatorsOrderAppsAndActivities() {
        // Labels apple, mango and Zoo sort as c, b, a, so Zoo comes first and label order is
        // case-sensitive; update times 3, 1 and 2 give a, c, b in ascending order.
        List<AppItem> apps = Arrays.asList(app("b", "apple", 3), app("a", "mango", 1), app("c", "Zoo", 2));

        assertEquals(Arrays.asList("a", "b", "c"), sortedPackages(apps, new AppComparators.PackageNameComparator()));
        assertEquals(Arrays.asList("c", "b", "a"), sortedPackages(apps, new AppComparators.PackageNameDescComparator()));
        assertEquals(Arrays.asList("c", "b", "a"), sortedPackages(apps, new AppComparators.LabelComparator()));
        assertEquals(Arrays.asList("a", "b", "c"), sortedPackages(apps, new AppComparators.LabelDescComparator()));
        assertEquals(Arrays.asList("a", "c", "b"), sortedPackages(apps, new AppComparators.LastUpdatedComparator()));
        assertEquals(Arrays.asList("b", "c", "a"), sortedPackages(apps, new AppComparators.LastUpdatedDescComparator()));

        ResolvedActivity hidden = new ResolvedActivity("p", "Hidden");
        hidden.exported = false;
        ResolvedActivity exported = new ResolvedActivity("p", "Exported");
        exported.exported = true;
        List<ResolvedActivity> activities = new ArrayList<>(Arrays.asList(hidden, exported));
        // Exported entries sort before hidden ones.
        Collections.sort(activities, new ActivityComparators.ExportedFirstComparator());
        assertEquals(Arrays.asList(exported, hidden), activities);
    }
}
