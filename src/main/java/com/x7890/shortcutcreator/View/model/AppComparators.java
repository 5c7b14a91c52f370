/*
 * Provides comparators for AppItem in ascending and descending pairs, by package name, by label
 * and by last update time. Each descending variant swaps the arguments of the ascending comparison
 * rather than negating its result. Label and package ordering use plain String.compareTo, so they
 * are case-sensitive. Labels stay empty and update times stay zero until AppItem.load succeeds, so
 * unloaded items sort together.
 */
package com.x7890.shortcutcreator.View.model;

import java.util.Comparator;

public class AppComparators {

    public static class PackageNameComparator implements Comparator<AppItem> {

        public final int comparePackageName(AppItem c1, AppItem c2) {
            return c1.packageName.compareTo(c2.packageName);
        }

        @Override
        public int compare(AppItem p1, AppItem p2) {
            return comparePackageName(p1, p2);
        }

    }

    public static class PackageNameDescComparator implements Comparator<AppItem> {

        public final int comparePackageNameDesc(AppItem c1, AppItem c2) {
            return c2.packageName.compareTo(c1.packageName);
        }

        @Override
        public int compare(AppItem p1, AppItem p2) {
            return comparePackageNameDesc(p1, p2);
        }

    }

    public static class LabelComparator implements Comparator<AppItem> {

        public final int compareLabel(AppItem c1, AppItem c2) {
            // Compares raw labels rather than lowerLabel, so uppercase letters sort before
            // lowercase ones.
            return c1.label.compareTo(c2.label);
        }

        @Override
        public int compare(AppItem p1, AppItem p2) {
            return compareLabel(p1, p2);
        }

    }

    public static class LabelDescComparator implements Comparator<AppItem> {

        public final int compareLabelDesc(AppItem c1, AppItem c2) {
            return c2.label.compareTo(c1.label);
        }

        @Override
        public int compare(AppItem p1, AppItem p2) {
            return compareLabelDesc(p1, p2);
        }

    }

    public static class LastUpdatedComparator implements Comparator<AppItem> {

        public final int compareLastUpdated(AppItem c1, AppItem c2) {
            // Long.compare avoids the overflow that subtracting two long times and narrowing the
            // result to int could cause.
            return Long.compare(c1.lastUpdateTime, c2.lastUpdateTime);
        }

        @Override
        public int compare(AppItem p1, AppItem p2) {
            return compareLastUpdated(p1, p2);
        }

    }

    public static class LastUpdatedDescComparator implements Comparator<AppItem> {

        public final int compareLastUpdatedDesc(AppItem c1, AppItem c2) {
            return Long.compare(c2.lastUpdateTime, c1.lastUpdateTime);
        }

        @Override
        public int compare(AppItem p1, AppItem p2) {
            return compareLastUpdatedDesc(p1, p2);
        }

    }

}
