/*
 * A provider whose createPath builds a new Path with one straight segment from start to end, while
 * getView always returns null and isAvailable always false.
 */
package app.accessibility;

import android.graphics.Path;
import android.view.View;

public final class PathProviderV extends AccessibilityPathProvider {
    @Override
    public Path createPath(float startX, float startY, float endX, float endY) {
        Path path = new Path();
        path.moveTo(startX, startY);
        path.lineTo(endX, endY);
        return path;
    }

    @Override
    public View getView(int id) {
        return null;
    }

    @Override
    public boolean isAvailable() {
        return false;
    }
}
