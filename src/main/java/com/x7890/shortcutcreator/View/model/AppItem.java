/*
 * Wraps one installed application for listing and search. The constructor takes only package name
 * and flags from ApplicationInfo. load fills in the label, icon, update time and two lowercase
 * text blobs of activity names and labels, one for exported and one for non-exported activities,
 * and then marks the item loaded. The matching methods compare a lowercased query against these
 * precomputed fields, so activity text is only searchable after load has succeeded.
 */
package com.x7890.shortcutcreator.View.model;

import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;

import com.x7890.shortcutcreator.storage.BitmapUtil;

public class AppItem {

    public ApplicationInfo applicationInfo;
    public Bitmap icon = null;
    public String packageName = "";
    public String lowerPackageName = "";
    public String label = "";
    public String lowerLabel = "";
    public String lowerExportedActivities = "";
    public String lowerHiddenActivities = "";
    public int flags;
    public long lastUpdateTime = 0;
    public boolean loaded = false;

    /**
     * The pm argument is not used here. The package name and flags are copied so the item can be
     * sorted and searched by package before load.
     */
    public AppItem(PackageManager pm, ApplicationInfo appInfo) {
        applicationInfo = appInfo;
        packageName = applicationInfo.packageName;
        lowerPackageName = packageName.toLowerCase();
        flags = applicationInfo.flags;
    }

    /**
     * Does its work once; after a successful load it returns at once. On any exception loaded
     * stays false, so a later call retries, and fields set before the failure keep their new
     * values.
     */
    public void load(PackageManager pm) {
        if (loaded) return;

        try {
            label = applicationInfo.loadLabel(pm).toString();
            lowerLabel = label.toLowerCase();
            icon = BitmapUtil.fromDrawable(applicationInfo.loadIcon(pm));
            PackageInfo packageInfo = pm.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
            lastUpdateTime = packageInfo.lastUpdateTime;
            StringBuilder exportedBuilder = new StringBuilder();
            StringBuilder hiddenBuilder = new StringBuilder();
            if (packageInfo.activities != null) {
                // Each activity adds its class name and its label, each followed by a newline, to
                // either the exported or the hidden blob, so a query can match a fragment of
                // either.
                for (ActivityInfo activity : packageInfo.activities) {
                    if (activity.exported) {
                        exportedBuilder.append(activity.name);
                        exportedBuilder.append('\n');
                        exportedBuilder.append(activity.loadLabel(pm));
                        exportedBuilder.append('\n');
                    }
                    else {
                        hiddenBuilder.append(activity.name);
                        hiddenBuilder.append('\n');
                        hiddenBuilder.append(activity.loadLabel(pm));
                        hiddenBuilder.append('\n');
                    }
                }
            }
            lowerExportedActivities = exportedBuilder.toString().toLowerCase();
            lowerHiddenActivities = hiddenBuilder.toString().toLowerCase();

            loaded = true;
        }
        catch (Exception ignored) {
        }
    }

    /**
     * Before load, lowerLabel is empty, so a non-empty query can only match the package name.
     */
    public boolean matches(String query) {
        final String lowerQuery = query.toLowerCase();
        return lowerPackageName.contains(lowerQuery) || lowerLabel.contains(lowerQuery);
    }

    /**
     * Non-exported activity text is searched only when detailed is true. Package name, label and
     * exported activity text are searched on every call.
     */
    public boolean matchesDetailed(String query, boolean detailed) {
        final String lowerQuery = query.toLowerCase();
        if (lowerPackageName.contains(lowerQuery) || lowerLabel.contains(lowerQuery) || lowerExportedActivities.contains(lowerQuery)) {
            return true;
        }
        if (detailed && lowerHiddenActivities.contains(lowerQuery)) {
            return true;
        }
        return false;
    }

}
