/*
 * Draws a touch cursor over the tide chart: a vertical line from a notched top handle down to the
 * point matching a tide height, a ringed disc there, and a rounded label showing that height. A
 * caller passes the height and the chart's minimum and maximum through setHeight, which stores
 * them and triggers onDraw. onDraw rebuilds the whole picture each time from those values and the
 * band sizes in Globals. Colours are looked up once in init; in the layout editor, init and onDraw
 * both skip their work.
 */
package au.com.soltedex.tidetimesau.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.Region;
import android.util.AttributeSet;
import android.view.View;

import androidx.core.content.ContextCompat;

import au.com.soltedex.tidetimesau.Application;
import au.com.soltedex.tidetimesau.Globals;
import au.com.soltedex.tidetimesau.R;
import au.com.soltedex.tidetimesau.data.Event;

/**
 * Displays a vertical cursor plus height value, for showing touched point on graph by user.
 */
public class ChartCursorView extends View {
    private Context mContext;
    private Paint mPaint = new Paint();
    /**
     * Before setHeight is called, these defaults give a 0 to 1 metre range with the disc halfway
     * up.
     */
    private float mHeight = 0.5f;
    private int mMinimumTideHeight = 0, mMaximumTideHeight = 1;
    /**
     * Reused by drawTextCentredXY so that text measuring does not allocate during drawing.
     */
    private Rect tempTextBoundsRect = new Rect();
    private int iOSLightGreyColor;
    private int iOSMediumGreyColor;
    private int iOSDarkGreyColor;
    private int timeBandLabelColor;

    public ChartCursorView(Context context) {
        super(context);
        init(context);
    }

    public ChartCursorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public ChartCursorView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    public ChartCursorView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context);
    }

    /**
     * In edit mode the colour ints stay 0, which is harmless because onDraw returns before using
     * them.
     */
    private void init(Context context) {
        mContext = context;
        if (!isInEditMode()) {
            iOSLightGreyColor = ContextCompat.getColor(Application.getContext(), R.color.colorIOSLightGreyColor);
            iOSMediumGreyColor = ContextCompat.getColor(Application.getContext(), R.color.colorIOSMediumGreyColor);
            iOSDarkGreyColor = ContextCompat.getColor(Application.getContext(), R.color.colorIOSDarkGreyColor);
            timeBandLabelColor = ContextCompat.getColor(Application.getContext(), R.color.colorTideChartTimeBandLabel);
        }
    }

    /**
     * Set height of disc, for reference by canvas drawing.
     *
     * @param height Height of disc, drawn relative to the minimum and maximum tide heights.
     */
    public void setHeight(float height, int minimumTideHeight, int maximumTideHeight) {
        mHeight = height;
        mMinimumTideHeight = minimumTideHeight;
        mMaximumTideHeight = maximumTideHeight;
        // Schedules a redraw so that the cursor moves to the new height.
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if (isInEditMode()) {
            return;
        }

        int width = getWidth();
        int height = getHeight();
        float timeBandHeight = Globals.getTimeBandHeight();
        float gridTopAndBottomBandHeight = Globals.getGridTopAndBottomBandHeight();
        float gridTextHeight = Globals.getGridTextHeight();
        // This is the space left for the tide range once the time band and the top and bottom grid
        // bands are removed.
        float gridHeight = height - (timeBandHeight) - (gridTopAndBottomBandHeight * 2);
        float ppmTide = (gridHeight / (mMaximumTideHeight - mMinimumTideHeight)); // pixels per metre of tide range
        // Higher tides map to smaller y, so they sit further up. Example: view height 300, time
        // band 40 and grid bands 20 give gridHeight 220; a range of 0 to 2 gives 110 px per metre;
        // a height of 0.5 gives y = 40 + 20 + (220 − 55) = 225.
        float y = timeBandHeight + gridTopAndBottomBandHeight + (gridHeight - ((mHeight - mMinimumTideHeight) * ppmTide));

        mPaint.setAntiAlias(true);
        mPaint.setStyle(Paint.Style.FILL);

        // Calculate widths & heights
        float heightOfSmallCircularHandle = Utils.dpToPxF(8.0f);
        float heightOfDiamond = Utils.dpToPxF(17.0f);
        float leftOfDiamond = (width - heightOfDiamond) / 2.0f;
        float rightOfDiamond = leftOfDiamond + heightOfDiamond;

        float circleRadiusPx = heightOfSmallCircularHandle;
        Path path = new Path();

        // Clip away a circle on the right side of the top handle
        path.addCircle(rightOfDiamond, heightOfSmallCircularHandle, circleRadiusPx, Path.Direction.CCW);
        canvas.clipPath(path, Region.Op.DIFFERENCE);
        // Clip away a circle on the left side of the top handle
        path.reset();
        path.addCircle(leftOfDiamond, heightOfSmallCircularHandle, circleRadiusPx, Path.Direction.CCW);
        canvas.clipPath(path, Region.Op.DIFFERENCE);

        mPaint.setColor(iOSDarkGreyColor);
        // After the clipping, this rectangle shows concave notches on both sides and forms the
        // handle at the top.
        canvas.drawRect(leftOfDiamond, 0, rightOfDiamond, heightOfSmallCircularHandle, mPaint);
        // This stroke width also applies to the two lines and to the STROKE outlines of the disc
        // and the label.
        mPaint.setStrokeWidth(Utils.dpToPxF(1.0f));

        // Vertical line
        canvas.drawLine(width / 2.0f, 0, width / 2.0f, y, mPaint);

        // Horizontal line
        canvas.drawLine(width / 2.0f, y, width / 2.0f + Utils.dpToPxF(20), y, mPaint);

        // Tick handle disc at tide height
        path.reset();
        float circleRadiusBottomPx = Utils.dpToPxF(4.0f);
        path.addCircle(width / 2.0f, y, circleRadiusBottomPx, Path.Direction.CCW);
        // The disc is filled white first and then outlined in dark grey along the same path.
        mPaint.setColor(Color.WHITE);
        mPaint.setStyle(Paint.Style.FILL);
        canvas.drawPath(path, mPaint);
        mPaint.setColor(iOSDarkGreyColor);
        mPaint.setStyle(Paint.Style.STROKE);
        canvas.drawPath(path, mPaint);

        // Tide height label
        mPaint.setColor(iOSLightGreyColor);
        mPaint.setStyle(Paint.Style.FILL);

        // The label box starts 20 dp right of the centre, where the horizontal line ends, and is
        // centred vertically on y.
        float labelWidth = Utils.dpToPxF(50.0f);
        float labelHeight = Utils.dpToPxF(18.0f);
        float cornerRadius = Utils.dpToPxF(4.0f);
        canvas.drawRoundRect(width / 2.0f + Utils.dpToPxF(20),
                y - labelHeight / 2.0f,
                width / 2.0f + Utils.dpToPxF(20) + labelWidth,
                y - labelHeight / 2.0f + labelHeight,
                cornerRadius,
                cornerRadius, mPaint);
        mPaint.setColor(iOSDarkGreyColor);
        mPaint.setStyle(Paint.Style.STROKE);
        canvas.drawRoundRect(width / 2.0f + Utils.dpToPxF(20),
                y - labelHeight / 2.0f,
                width / 2.0f + Utils.dpToPxF(20) + labelWidth,
                y - labelHeight / 2.0f + labelHeight,
                cornerRadius,
                cornerRadius, mPaint);

        mPaint.setTextSize(gridTextHeight);
        mPaint.setColor(timeBandLabelColor);
        mPaint.setStyle(Paint.Style.FILL);
        drawTextCentredXY(canvas, mPaint, Event.getFormattedHeight(mHeight), (width / 2.0f + Utils.dpToPxF(20) + labelWidth / 2.0f), y);

    }

    /**
     * drawText positions text by its baseline, and the measured bounds are given relative to that
     * baseline. Subtracting the bounds' exact centre therefore puts the middle of the glyphs at
     * cx, cy.
     */
    private void drawTextCentredXY(Canvas canvas, Paint paint, String text, float cx, float cy) {
        paint.getTextBounds(text, 0, text.length(), tempTextBoundsRect);
        canvas.drawText(text, cx - tempTextBoundsRect.exactCenterX(), cy - tempTextBoundsRect.exactCenterY(), paint);
    }

}
