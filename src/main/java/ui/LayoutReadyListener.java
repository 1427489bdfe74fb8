package ui;

import android.view.View;
import android.view.ViewTreeObserver;

/**
 * Runs the task once, on the first global layout of root.
 */
public final class LayoutReadyListener implements ViewTreeObserver.OnGlobalLayoutListener {
    private final View root;
    private final Runnable task;

    public LayoutReadyListener(View root, Runnable task) {
        this.root = root;
        this.task = task;
    }

    @Override
    public void onGlobalLayout() {
        root.getViewTreeObserver().removeOnGlobalLayoutListener(this);
        task.run();
    }
}
