/*
 * Wraps an AccessibilityNodeInfo and exposes the given node unchanged through a public final
 * field.
 */
package app.accessibility;

import android.view.accessibility.AccessibilityNodeInfo;

public final class NodeInfoCompat {
    public final AccessibilityNodeInfo info;

    public NodeInfoCompat(AccessibilityNodeInfo accessibilityNodeInfo) {
        info = accessibilityNodeInfo;
    }
}
