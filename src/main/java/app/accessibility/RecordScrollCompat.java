/*
 * Static pass-throughs to an AccessibilityRecord's maximum horizontal and vertical scroll offsets
 * with no checks of their own; the setters write the given value as it is, so callers own any
 * range rules.
 */
package app.accessibility;

import android.view.accessibility.AccessibilityRecord;

public final class RecordScrollCompat {

    public static int getMaxScrollX(AccessibilityRecord accessibilityRecord) {
        return accessibilityRecord.getMaxScrollX();
    }

    public static int getMaxScrollY(AccessibilityRecord accessibilityRecord) {
        return accessibilityRecord.getMaxScrollY();
    }

    public static void setMaxScrollX(AccessibilityRecord accessibilityRecord, int maxScrollX) {
        accessibilityRecord.setMaxScrollX(maxScrollX);
    }

    public static void setMaxScrollY(AccessibilityRecord accessibilityRecord, int maxScrollY) {
        accessibilityRecord.setMaxScrollY(maxScrollY);
    }
}
