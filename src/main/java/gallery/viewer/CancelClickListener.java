/*
 * Empty button handler; the alert dialog dismisses itself on any button press.
 */
package gallery.viewer;

import android.content.DialogInterface;

public final class CancelClickListener implements DialogInterface.OnClickListener {
    @Override
    public final void onClick(DialogInterface dialog, int id) {
    }
}
