/*
 * Draws a horizontal track with ticks and labels for the marks in the shared ViewRefresher
 * MarkSet, plus a knob placed along the track by a progress ratio. onSizeChanged derives all
 * geometry from the view size: origin, track length, knob radius, label placement and the vertical
 * span of each tick type. onDraw reads that geometry every frame. setTint recolours the paints,
 * and setProgress moves the knob from any thread through postInvalidate.
 */
package design.swirl.agogpreview.interaction.collective;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;

import design.swirl.agogpreview.R;

import java.util.List;

import theme.ThemeColors;
import gallery.ViewRefresher;
import marks.Mark;
import marks.MarkSet;

public class OverView extends View {
    public float originX, originY;
    public float trackLength, knobRadius, labelY, labelOffset;
    public float progress;
    public final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final Paint tickPaint = new Paint(), accentPaint = new Paint(), knobPaint = new Paint();
    /**
     * tickLines[t] holds the top and bottom y of tick type t. Type 1 spans the full height, type 2
     * the upper quarter and type 3 the lower quarter. onSizeChanged leaves index 0 at {0, 0}.
     */
    public final float[][] tickLines = new float[4][2];

    public OverView(Context context, AttributeSet attr) {
        super(context, attr);
    }

    @Override
    public final void onDraw(Canvas canvas) {
        if (!isInEditMode()) {
            // Only types 1, 2 and 5 map to a list. A disabled state, or any other type, draws
            // nothing for that type.
            for (int type : MarkSet.markTypes) {
                MarkSet state = ViewRefresher.Holder.instance.state;
                List<Mark> marks = !state.enabled ? null
                        : type == 1 ? state.typeOneMarks
                        : type == 2 ? state.typeTwoMarks
                        : type == 5 ? state.typeFiveMarks
                        : null;
                if (marks == null || marks.isEmpty()) {
                    continue;
                }
                for (Mark mark : marks) {
                    // Example: originX 20, trackLength 900 and position 0.5 give x = 470.
                    float x = originX + trackLength * mark.position;
                    if (mark.drawTick) {
                        int tickType = mark.tickType;
                        // Tick types outside 1 to 3 fall back to tickLines[0]. Only type 3 uses
                        // the accent paint.
                        float[] tickLine = tickType > 0 && tickType < 4 ? tickLines[tickType] : tickLines[0];
                        Paint paint = tickType == 3 ? accentPaint : tickPaint;
                        canvas.drawLine(x, tickLine[0], x, tickLine[1], paint);
                    }
                    if (mark.drawLabel) {
                        canvas.drawText(mark.label, x + labelOffset, labelY, textPaint);
                    }
                }
            }
        }
        // The knob is drawn even in the layout editor, where the marks are skipped.
        canvas.drawCircle(originX + progress * trackLength, originY, knobRadius, knobPaint);
    }

    @Override
    public final void onSizeChanged(int w, int h, int oldW, int oldH) {
        // For 1000 x 200: sideInset 5, trackInset 990, offsetTop 1, tickHeight 5, origin (7.5,
        // 3.5), trackLength 985 and knobRadius 1.9. The track then ends at x 992.5.
        int sideInset = (int) (w * 0.005f);
        int trackInset = w - sideInset * 2;
        int offsetTop = (int) (h * 0.005f);
        int tickHeight = (int) (h * 0.025f);
        originY = offsetTop + tickHeight / 2.0f;
        originX = sideInset + tickHeight / 2.00f;

        trackLength = trackInset - tickHeight;
        knobRadius = tickHeight * 0.38f;
        float[] fullTick = tickLines[1];
        float tickTop = offsetTop;
        fullTick[0] = tickTop;
        float tickBottom = offsetTop + tickHeight;
        fullTick[1] = tickBottom;
        float[] topTick = tickLines[2];
        topTick[0] = tickTop;
        float thirdTickLength = 0.75f;
        float thirdTickBottom = tickHeight;
        topTick[1] = tickBottom - thirdTickBottom * thirdTickLength;
        float[] bottomTick = tickLines[3];
        bottomTick[0] = tickTop + thirdTickBottom * thirdTickLength;
        bottomTick[1] = tickBottom;
        labelY = tickBottom - tickHeight * 0.15f;
        labelOffset = 0.015f * trackInset;
        float lineWidth = 0.005f * trackInset;
        tickPaint.setStrokeWidth(lineWidth);
        // A stroke width of zero draws a one-pixel hairline at any scale.
        accentPaint.setStrokeWidth(0.0f);
        textPaint.setTextSize(0.92f * tickHeight);
    }

    public final void setTint(int color) {
        int textColor;
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            tickPaint.setColor(getResources().getColor(R.color.see_through_white) | color);
            accentPaint.setColor(getResources().getColor(R.color.see_through_white) | color);
            textColor = getResources().getColor(R.color.see_through_black);
        } else {
            Context appCtx = getContext().getApplicationContext();
            tickPaint.setColor(color | ThemeColors.getBaseColor(appCtx));
            accentPaint.setColor(color | ThemeColors.getBaseColor(appCtx));
            textColor = ThemeColors.getTextColor(appCtx);
        }
        // OR-ing with the base colours means bits set in the tint can only be added, never
        // removed.
        textPaint.setColor(color | textColor);
        invalidate();
    }

    public final void setProgress(float ratio) {
        // Values outside 0 to 1 throw before the knob moves.
        if (ratio < 0.0d || ratio > 1.0d) {
            throw new IllegalArgumentException("Argument must be between 0 and 1.");
        }
        progress = ratio;
        postInvalidate();
    }
}
