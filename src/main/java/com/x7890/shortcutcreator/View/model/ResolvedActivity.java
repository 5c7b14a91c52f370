/*
 * Describes one saved launch target: a package and activity class, or a data URI with an intent
 * action, plus its label, icon and launch options. Fields left null are filled by resolve, which
 * looks the activity up in the package manager only when a field needs it. resolve then sets
 * defaults for the rest and refreshes the lowercase copies used by matches. describe gives a
 * one-line summary for messages, preferring package and class, then the data URI.
 */
package com.x7890.shortcutcreator.View.model;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;

import com.x7890.shortcutcreator.storage.BitmapUtil;

import java.util.UUID;

public class ResolvedActivity {

    public String packageName = null;
    public String className = null;
    public String lowerClassName = null;
    public String label = null;
    public String lowerLabel = null;
    public Boolean exported = null;
    public Bitmap icon = null;
    /**
     * Random per instance, so two entries with the same target still get distinct ids.
     */
    public UUID uuid = UUID.randomUUID();
    public String dataUri = null;
    public String extraData = null;
    public Boolean requiresRoot = null;
    public Boolean flagNewTask = null;
    public String action = null;

    /**
     * className must be non-null here because its lowercase copy is taken at once. Other fields
     * stay null until resolve runs.
     */
    public ResolvedActivity(String packageName, String className) {
        this.packageName = packageName;
        this.className = className;
        this.lowerClassName = this.className.toLowerCase();
    }

    public ResolvedActivity(PackageManager pm, ActivityInfo info) {
        resolve(pm, info);
    }

    /**
     * Returns the declared activity whose name equals className exactly. Returns null when
     * className is empty, when the package or class is not found, or when the lookup throws.
     */
    public ActivityInfo resolveInfo(PackageManager pm) {
        try {
            if (className != null && className.length() != 0) {
                PackageInfo packageInfo = pm.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
                if (packageInfo.activities != null) {
                    for (ActivityInfo activityInfo : packageInfo.activities) {
                        if (className.equals(activityInfo.name)) {
                            return activityInfo;
                        }
                    }
                }
            }
        }
        catch (Exception ignored) {
        }

        return null;
    }

    public void updateLowerCase() {
        lowerClassName = className.toLowerCase();
        lowerLabel = label.toLowerCase();
    }

    /**
     * Returns false if any of these could not be resolved: the exported flag, the label, the icon,
     * or the package or class name when there is no data URI. Once activityInfo is given or found,
     * it is reused for every later field.
     */
    public boolean resolve(PackageManager pm, ActivityInfo activityInfo) {
        boolean result = true;

        if (exported == null) {
            if (activityInfo == null) {
                activityInfo = resolveInfo(pm);
            }

            if (activityInfo == null) {
                // An unresolvable activity counts as not exported, which later makes requiresRoot
                // default to true.
                exported = false;
                result = false;
            }
            else {
                exported = activityInfo.exported;
            }
        }

        if (packageName == null || packageName.equals("")) {
            if (activityInfo == null) {
                activityInfo = resolveInfo(pm);
            }

            if (activityInfo == null) {
                packageName = "";
                // A null dataUri means there is no fallback target, so the entry fails here.
                // dataUri is defaulted to empty only further down, after these checks.
                if (dataUri == null) {
                    result = false;
                }
            }
            else {
                packageName = activityInfo.packageName;
            }
        }

        if (className == null || className.equals("")) {
            if (activityInfo == null) {
                activityInfo = resolveInfo(pm);
            }

            if (activityInfo == null) {
                className = "";
                if (dataUri == null) {
                    result = false;
                }
            }
            else {
                className = activityInfo.name;
            }
        }

        if (label == null || label.equals("")) {
            if (activityInfo == null) {
                activityInfo = resolveInfo(pm);
            }

            if (activityInfo == null) {
                label = "";
                result = false;
            }
            else {
                label = activityInfo.loadLabel(pm).toString();
            }
        }

        if (icon == null) {
            if (activityInfo == null) {
                activityInfo = resolveInfo(pm);
            }

            if (activityInfo == null) {
                // Unresolvable entries get the default icon instead of staying null.
                icon = BitmapUtil.defaultIcon();
                result = false;
            }
            else {
                icon = BitmapUtil.fromDrawable(activityInfo.loadIcon(pm));
            }
        }

        if (dataUri == null) {
            dataUri = "";
        }

        if (extraData == null) {
            extraData = "";
        }

        if (requiresRoot == null) {
            // exported is non-null here because the first block sets it whenever it was missing.
            requiresRoot = !exported;
        }

        if (flagNewTask == null) {
            flagNewTask = true;
        }

        if (action == null) {
            action = Intent.ACTION_VIEW;
        }

        // Runs last so that matches sees the resolved class name and label.
        updateLowerCase();

        return result;
    }

    /**
     * Case-insensitive substring match on class name or label; an empty query matches every entry.
     */
    public boolean matches(String query) {
        final String lowerQuery = query.toLowerCase();
        return lowerClassName.contains(lowerQuery) || lowerLabel.contains(lowerQuery);
    }

    /**
     * Example: package p with class p.Main gives p/p.Main. An entry with an empty class name but a
     * data URI gives the URI, and one with neither gives a fixed fallback text.
     */
    public String describe() {
        if (packageName.length() > 0 && className.length() > 0) {
            return packageName + "/" + className;
        }
        else if (dataUri.length() > 0) {
            return dataUri;
        }
        else {
            return "未知目标";
        }
    }

}
