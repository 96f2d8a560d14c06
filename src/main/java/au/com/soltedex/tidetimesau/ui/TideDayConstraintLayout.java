package au.com.soltedex.tidetimesau.ui;

import android.content.Context;
import android.util.AttributeSet;

import androidx.constraintlayout.widget.ConstraintLayout;

import au.com.soltedex.tidetimesau.data.LocationData;

/**
 * The page of one day of the tide screen; it knows which day of which data it shows.
 */
public class TideDayConstraintLayout extends ConstraintLayout {
    /**
     * Set by the code that builds the page; mDayIndex is an index into mLocationData's days.
     */
    public LocationData mLocationData;
    public int mDayIndex;

    public TideDayConstraintLayout(Context context) {
        super(context);
    }

    /**
     * Needed to inflate this view from a layout file.
     */
    public TideDayConstraintLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
