/*
 * Builds a background that shows a darker shade of the colour while pressed and the plain colour
 * otherwise.
 */
package au.com.soltedex.tidetimesau.ui;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;

public class Drawables {
    private Drawables() {
    }

    /**
     * A drawable of the given colour that shows a darker shade while pressed.
     */
    public static Drawable getSelectableDrawableFor(int color) {
        float[] hsv = new float[3];
        Color.colorToHSV(color, hsv);
        // Darkens by scaling brightness, e.g. a value of 1.0 becomes 0.85; hue, saturation and
        // alpha stay.
        hsv[2] *= 0.85f;

        StateListDrawable drawable = new StateListDrawable();
        drawable.addState(new int[]{android.R.attr.state_pressed}, new ColorDrawable(Color.HSVToColor(Color.alpha(color), hsv)));
        // Added last because the empty state set matches any state and the first matching entry
        // wins.
        drawable.addState(new int[]{}, new ColorDrawable(color));
        return drawable;
    }
}
