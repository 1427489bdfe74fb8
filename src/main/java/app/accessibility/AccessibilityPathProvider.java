package app.accessibility;

import android.graphics.Path;
import android.view.View;

public abstract class AccessibilityPathProvider {
    /**
     * The implementations shown draw one straight segment from (startX, startY) to (endX,
     * endY).
     */
    public abstract Path createPath(float startX, float startY, float endX, float endY);

    public abstract View getView(int id);

    public abstract boolean isAvailable();
}
