/*
 * Exposes this layout's translation as a fraction of its own width or height. For example, width
 * 400 with translationX 100 reads as 0.25, and setting 0.5 moves it 200 pixels.
 */
package design.swirl.agogpreview.interaction.individual;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

public class SwiperRelativeLayout extends RelativeLayout {

    public SwiperRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public float getXFraction() {
        // Before layout a zero size reads as 0 instead of dividing by zero.
        return this.getWidth() == 0 ? 0 : this.getTranslationX() / this.getWidth();
    }

    public float getYFraction() {
        return this.getHeight() == 0 ? 0 : this.getTranslationY() / this.getHeight();
    }

    public void setXFraction(float xFraction) {
        this.setTranslationX(xFraction * this.getWidth());
    }

    public void setYFraction(float yFraction) {
        this.setTranslationY(yFraction * this.getHeight());
    }
}
