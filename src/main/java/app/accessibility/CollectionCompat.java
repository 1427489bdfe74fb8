/*
 * Static factories for AccessibilityNodeInfo collection descriptors, built through the platform
 * obtain methods.
 */
package app.accessibility;

import android.view.accessibility.AccessibilityNodeInfo;

public final class CollectionCompat {

    public static AccessibilityNodeInfo.CollectionInfo createCollectionInfo(int rowCount, int columnCount) {
        // The collection is always non-hierarchical, with selection mode 0 (none).
        return AccessibilityNodeInfo.CollectionInfo.obtain(rowCount, columnCount, false, 0);
    }

    public static AccessibilityNodeInfo.CollectionItemInfo createCollectionItemInfo(int rowIndex, int rowSpan, int columnIndex, int columnSpan, boolean heading) {
        // The item is always reported as not selected.
        return AccessibilityNodeInfo.CollectionItemInfo.obtain(rowIndex, rowSpan, columnIndex, columnSpan, heading, false);
    }
}
