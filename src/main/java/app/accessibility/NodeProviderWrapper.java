/*
 * Holds an AccessibilityNodeProvider in a field typed Object, so readers must cast it back.
 */
package app.accessibility;

import android.view.accessibility.AccessibilityNodeProvider;

public final class NodeProviderWrapper {
    public final Object provider;

    public NodeProviderWrapper(AccessibilityNodeProvider accessibilityNodeProvider) {
        provider = accessibilityNodeProvider;
    }
}
