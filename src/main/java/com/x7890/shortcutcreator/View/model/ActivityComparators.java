/*
 * Orders ResolvedActivity entries so that exported ones come first. The arguments are swapped in
 * Boolean.compare to put true first, and entries with equal flags compare as equal.
 */
package com.x7890.shortcutcreator.View.model;

import java.util.Comparator;

public class ActivityComparators {

    public static class ExportedFirstComparator implements Comparator<ResolvedActivity> {

        public final int compareExported(ResolvedActivity c1, ResolvedActivity c2) {
            return Boolean.compare(c2.exported, c1.exported);
        }

        @Override
        public int compare(ResolvedActivity p1, ResolvedActivity p2) {
            return compareExported(p1, p2);
        }

    }

}
