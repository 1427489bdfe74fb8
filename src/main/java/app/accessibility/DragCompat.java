/*
 * Thin wrappers for requesting drop permissions on an activity and for comparing a LocaleList.
 */
package app.accessibility;

import android.app.Activity;
import android.os.LocaleList;
import android.view.DragEvent;

public final class DragCompat {

    public static void requestDragPermissions(Activity activity, DragEvent dragEvent) {
        activity.requestDragAndDropPermissions(dragEvent);
    }

    public static boolean localeEquals(Object obj, LocaleList localeList) {
        // Equality is decided by LocaleList.equals, so obj may be of any type.
        return localeList.equals(obj);
    }
}
