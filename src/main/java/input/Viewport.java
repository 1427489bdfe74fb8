package input;

/**
 * Maps curve units to view pixels: origin in pixels, scale in pixels per unit.
 */
public final class Viewport {
    public int originX;
    public int originY;
    public float scale;
}
