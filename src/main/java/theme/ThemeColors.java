/*
 * Looks up three colour resources through Context.getColor, which resolves each against the given
 * context's theme.
 */
package theme;

import android.content.Context;

import design.swirl.agogpreview.R;

public final class ThemeColors {

    public static int getBaseColor(Context context) {
        return context.getColor(R.color.see_through_white);
    }

    public static int getTextColor(Context context) {
        return context.getColor(R.color.see_through_black);
    }

    public static int resolveColor(Context context) {
        return context.getColor(R.color.transparent_grey);
    }
}
