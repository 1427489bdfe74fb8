package app.accessibility;

import android.graphics.Path;
import android.view.View;

public abstract class AccessibilityPathProvider {
    /**
     * The implementations shown draw one straight segment from (pixels1, pixels2) to (pixels3,
     * pixels4).
     */
    public abstract Path createPath(float pixels1, float pixels2, float pixels3, float pixels4);

    public abstract View getView(int id);

    public abstract boolean isAvailable();
}
