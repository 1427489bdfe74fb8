package marks;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * The marks of the strip: type 1 where a year starts, type 2 where a month starts, type 5 at the
 * tiles.
 */
public final class MarkSet {
    public static final int[] markTypes = {1, 2, 5};
    public boolean enabled;
    public final List<Mark> typeOneMarks = new ArrayList<>();
    public final List<Mark> typeTwoMarks = new ArrayList<>();
    public final List<Mark> typeFiveMarks = new ArrayList<>();
    public final AtomicBoolean itemSelected = new AtomicBoolean();
}
