/*
 * Resolves the mid grey and white resource colors through Context.getColor, which needs API 23 or
 * later.
 */
package app.accessibility;

import android.content.Context;

import design.swirl.agogpreview.R;

public final class ColorCompat {

    public static int getMidGreyColor(Context context) {
        return context.getColor(R.color.mid_grey);
    }

    public static int getWhiteColor(Context context) {
        return context.getColor(R.color.white);
    }
}
