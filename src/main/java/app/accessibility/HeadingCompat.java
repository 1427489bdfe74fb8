/*
 * Flags a view as an accessibility heading; it always passes true and never clears the flag.
 */
package app.accessibility;

import android.view.View;

public final class HeadingCompat {

    public static void setHeading(View view) {
        view.setAccessibilityHeading(true);
    }
}
