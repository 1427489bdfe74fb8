/*
 * A text span whose click calls performAction on bridge's info with the stored actionId and a
 * Bundle holding spanId.
 */
package app.accessibility;

import android.os.Bundle;
import android.text.style.ClickableSpan;
import android.view.View;

public final class ActionClickableSpan extends ClickableSpan {
    public final int spanId;
    public final NodeInfoCompat bridge;
    public final int actionId;

    @Override
    public final void onClick(View view) {
        // The clicked view is not used; only the span id, under this fixed key, goes with the
        // action.
        Bundle arguments = new Bundle();
        arguments.putInt("ACCESSIBILITY_CLICKABLE_SPAN_ID", spanId);
        bridge.info.performAction(actionId, arguments);
    }

    public ActionClickableSpan(int spanId, NodeInfoCompat bridge, int actionId) {
        this.spanId = spanId;
        this.bridge = bridge;
        this.actionId = actionId;
    }
}
