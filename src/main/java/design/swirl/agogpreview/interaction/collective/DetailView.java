/*
 * Draws a strip of image tiles laid out by parallel per-slot arrays. fillSlots copies items from
 * the shared ViewRefresher list into the slots. onDraw walks drawOrder and paints each slot's
 * bitmap into its rectangle, adds a label and an optional frame to the focus slot, and then an
 * optional overlay bitmap. hitTest walks the same drawOrder backwards, so the tile painted last
 * wins. The slot arrays and drawOrder are public and are not allocated here, so they must be set,
 * and be large enough, before fillSlots, onDraw or hitTest run.
 */
package design.swirl.agogpreview.interaction.collective;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Build;
import android.provider.MediaStore;
import android.util.AttributeSet;
import android.view.View;

import app.settings.CurveProfile;
import app.settings.HandednessSettings;

import design.swirl.agogpreview.R;

import java.util.List;

import gallery.ImageItem;
import gallery.ViewRefresher;
import theme.ThemeColors;

public class DetailView extends View implements FrameChoreographer.RenderListener, FrameChoreographer.PointerListener, ViewRefresher.Listener {

    /**
     * Static, so every DetailView shares this stroke paint for the focus frame.
     */
    public static final Paint focusPaint = new Paint() {{
        setStyle(Style.STROKE);
        setColor(Color.WHITE);
    }};

    /**
     * Also static: setLabelColor on any one instance recolours the labels of every DetailView.
     */
    public static final Paint labelPaint = new Paint() {{
        setTextAlign(Paint.Align.CENTER);
        setColor(Color.WHITE);
    }};

    public int slotCount, focusIndex;
    public float minFocusWidth = 384.0f;
    public boolean markFocusFrame = false;

    /**
     * Indexed by slot. slotIndices holds the list index shown in each slot, or -1 when the slot is
     * empty.
     */
    public ImageItem[] slotItems;
    public int[] slotIndices;
    public int[] lefts, tops, rights, bottoms;
    /**
     * Holds slot numbers in paint order. Entries drawn later cover earlier ones, and hitTest
     * relies on this.
     */
    public int[] drawOrder;
    /**
     * Only the first visibleCount entries of drawOrder are drawn or hit-tested. With zero, onDraw
     * paints nothing and hitTest returns -1.
     */
    public int visibleCount, viewWidth, viewHeight, labelX, labelY;
    public float textSizeDp;
    public final Rect tileRect = new Rect();

    public final Rect startBounds = new Rect();
    public final Rect endBounds = new Rect();
    public final Rect overlayRect = new Rect();
    public Bitmap overlayBitmap;
    public ImageItem overlayItem;
    public boolean showOverlay = false;

    public DetailView(Context context, AttributeSet attr) {
        super(context, attr);

        // In the layout editor the hardware layer and the HandednessSettings size are skipped.
        // onSizeChanged supplies the size later.
        if (!isInEditMode()) {
            setLayerType(View.LAYER_TYPE_HARDWARE, null);
            viewWidth = HandednessSettings.maxViewWidth;
            viewHeight = HandednessSettings.maxViewHeight;
            CurveProfile.setViewWidth(viewWidth);
            CurveProfile.setViewHeight(viewHeight);
        }
    }

    /**
     * Slot equals index minus offset. For example, offset -2 and end 3 fill five slots: slots 0
     * and 1 get -1 and null, and slots 2 to 4 get items 0 to 2. The arrays need at least end minus
     * offset entries. A redraw is requested even when the range is empty.
     */
    public final void fillSlots(int offset, int end) {
        for (int index = offset; index < end; index++) {
            int slot = index - offset;
            // The list is re-read on every pass. A null list counts as empty, so every slot in the
            // range is cleared.
            List<ImageItem> items = ViewRefresher.Holder.instance.items;
            if (index < 0 || index >= (items != null ? items.size() : 0)) {
                // Outside the strip's range.
                slotIndices[slot] = -1;
                slotItems[slot] = null;
            } else {
                slotIndices[slot] = index;
                slotItems[slot] = items.get(index);
            }
        }
        refresh();
    }

    @Override
    public final void onDraw(Canvas canvas) {
        if (isInEditMode() || visibleCount == 0) {
            return;
        }
        for (int position = 0; position < visibleCount; position++) {
            int slot = drawOrder[position];
            ImageItem item = slotItems[slot];
            // Empty slots are skipped entirely, so even a focus slot with no item gets no label or
            // frame.
            if (item == null) {
                continue;
            }
            int left = lefts[slot];
            int top = tops[slot];
            int right = rights[slot];
            int bottom = bottoms[slot];
            Rect tile = tileRect;
            tile.set(left, top, right, bottom);
            boolean isFocus = slot == focusIndex;
            // The focus tile, or any tile strictly wider than minFocusWidth, asks for the mini kind.
            // Others ask for the micro kind, so a tile exactly 384 px wide still gets micro.
            int quality = isFocus || (tile.right - tile.left > minFocusWidth) ? MediaStore.Images.Thumbnails.MINI_KIND : MediaStore.Images.Thumbnails.MICRO_KIND;
            Bitmap image = item.getBitmap(quality);
            // A bitmap that is not loaded yet leaves the tile blank, but the label and frame below
            // are still drawn.
            if (image != null) {
                canvas.drawBitmap(image, null, tile, null);
            }
            if (!isFocus) {
                continue;
            }
            String label = item.label;
            // Falling back to a space keeps drawText supplied with a string when the item has no
            // label.
            if (label == null) {
                label = " ";
            }
            // The label goes at the fixed labelX and labelY, not relative to the tile.
            canvas.drawText(label, labelX, labelY, labelPaint);
            if (markFocusFrame) {
                canvas.drawRect(tile, focusPaint);
            }
        }
        // When showOverlay is true, both overlayBitmap and overlayItem must be non-null.
        if (showOverlay) {
            canvas.drawBitmap(overlayBitmap, null, overlayRect, null);
            // A 96-px-wide overlay is swapped for overlayItem's mini bitmap once there is one.
            // The swap only shows on the next draw, because this frame already used the old bitmap.
            if (overlayBitmap.getWidth() == 96) {
                Bitmap full = overlayItem.getBitmap(MediaStore.Images.Thumbnails.MINI_KIND);
                if (full != null) overlayBitmap = full;
            }
        }
    }

    @Override
    public final void onSizeChanged(int w, int h, int oldW, int oldH) {
        viewWidth = w;
        viewHeight = h;
        CurveProfile.setViewWidth(viewWidth);
        CurveProfile.setViewHeight(viewHeight);
        if (!isInEditMode()) {
            CurveProfile.getInstance(HandednessSettings.getDisplayConfiguration()).updatePoints();
        }
    }

    /**
     * Tests from the top of the draw order down and returns the first slot whose rectangle
     * contains the point, edges included, or -1.
     */
    public final int hitTest(float x, float y) {
        for (int position = visibleCount - 1; position >= 0; position--) {
            int slot = drawOrder[position];
            // drawOrder must be a permutation of 0 to visibleCount-1. Any other value throws here
            // instead of reading the wrong tile.
            if (slot < 0 || slot >= visibleCount) {
                throw new IndexOutOfBoundsException("Draw order should just shuffle the indices.");
            }
            if (lefts[slot] <= x && x <= rights[slot] && tops[slot] <= y && y <= bottoms[slot]) {
                return slot;
            }
        }
        return -1;
    }

    public final void setLabelColor(int color) {
        int baseColor;
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            baseColor = getResources().getColor(R.color.see_through_white);
        } else {
            baseColor = ThemeColors.getBaseColor(getContext().getApplicationContext());
        }
        // The colours are combined by bitwise OR, not blended, so every bit set in either value
        // ends up set.
        labelPaint.setColor(color | baseColor);
    }

    /**
     * invalidate may only be called on the UI thread, so other threads go through postInvalidate.
     * Threads are told apart by the name "main".
     */
    public final void refresh() {
        if (Thread.currentThread().getName().equals("main")) {
            invalidate();
        } else {
            postInvalidate();
        }
    }

    /**
     * Drops the zoom overlay.
     */
    public final void clearSelection() {
        showOverlay = false;
        refresh();
    }

    /**
     * The frame appears around the focus tile on the next draw while this flag is true.
     */
    public void setMarkFocusFrameAsSelectable(boolean selectable) {
        this.markFocusFrame = selectable;
        refresh();
    }
}
