package app.accessibility;

import android.graphics.Path;
import android.view.View;

public final class PathProviderQ extends AccessibilityPathProvider {
    @Override
    public Path createPath(float pixels1, float pixels2, float pixels3, float pixels4) {
        // Returns a new Path on every call, holding a single line between the two points.
        Path path = new Path();
        path.moveTo(pixels1, pixels2);
        path.lineTo(pixels3, pixels4);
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
