/*
 * A shared single-thread executor that runs its tasks one at a time, in order.
 */
package media;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

public final class WallpaperExecutors {
    public static final Executor background = Executors.newSingleThreadExecutor();
}
