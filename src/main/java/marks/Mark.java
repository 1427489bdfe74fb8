package marks;

/**
 * A tick, with or without a label, at position 0..1 along the items. tickType 1 is a full tick,
 * 2 a short one and 3 an accent.
 */
public final class Mark {
    public final float position;
    public final boolean drawTick;
    public final int tickType;
    public final boolean drawLabel;
    public final String label;

    public Mark(float position, boolean drawTick, int tickType, boolean drawLabel, String label) {
        this.position = position;
        this.drawTick = drawTick;
        this.tickType = tickType;
        this.drawLabel = drawLabel;
        this.label = label;
    }
}
