package au.com.soltedex.tidetimesau.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import au.com.soltedex.tidetimesau.Application;
import au.com.soltedex.tidetimesau.Globals;
import au.com.soltedex.tidetimesau.R;
import au.com.soltedex.tidetimesau.data.Day;
import au.com.soltedex.tidetimesau.data.Event;
import au.com.soltedex.tidetimesau.data.LocationData;

import java.util.ArrayList;
import java.util.concurrent.ThreadLocalRandom;

import org.threeten.bp.Duration;
import org.threeten.bp.LocalDateTime;
import org.threeten.bp.ZoneOffset;
import org.threeten.bp.format.DateTimeFormatter;

public class ChartView extends View
{
    private Context mContext;

    // Paint objects
    private Paint mPaint = new Paint();
    private Thread mThread;

    public Bitmap mBitmap;

    // Colours
    private int iOSLightGreyColor;
    private int iOSMediumGreyColor;
    private int timeBandLabelColor;
    private int iOSTideBorderColor;
    private int iOSTideFillColor;
    private int iOSHighTideColor;
    private int iOSLowTideColor;

    public ChartView(Context context)
    {
        super(context);
        init(context);
    }

    public ChartView(Context context, @Nullable AttributeSet attrs)
    {
        super(context, attrs);
        init(context);
    }

    public ChartView(Context context, @Nullable AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    public ChartView(Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes)
    {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context);
    }

    private void init(Context context)
    {
        mContext = context;

        // The layout editor cannot resolve colours through Application.getContext, so
        // initialisation stops here and onDraw also skips drawing.
        if (isInEditMode())
            return;

        // The bitmap will be drawn on a worker thread as soon as a Location / Day is selected
        // so that the UI thread won't be blocked.

        // Initialize colours
        iOSLightGreyColor = ContextCompat.getColor(Application.getContext(), R.color.colorIOSLightGreyColor);
        iOSMediumGreyColor = ContextCompat.getColor(Application.getContext(), R.color.colorIOSMediumGreyColor);
        timeBandLabelColor = ContextCompat.getColor(Application.getContext(), R.color.colorTideChartTimeBandLabel);
        iOSTideBorderColor = ContextCompat.getColor(Application.getContext(), R.color.colorIOSTideBorder);
        iOSTideFillColor = ContextCompat.getColor(Application.getContext(), R.color.colorIOSTideFill);
        iOSHighTideColor = ContextCompat.getColor(Application.getContext(), R.color.colorIOSHighTide);
        iOSLowTideColor = ContextCompat.getColor(Application.getContext(), R.color.colorIOSLowTide);
    }

    /**
     * Starts a new worker that renders the chart for one Day into an offscreen bitmap and posts it
     * back to the view. Calling this again cancels the previous render.
     */
    public void setLocationData(LocationData locationData, int dayIndex, int width, int height)
    {
        // A running worker is only asked to stop. It notices this at the isInterrupted checks
        // between drawing stages and then returns without posting its bitmap, so a stale chart
        // never replaces a newer one.
        if (mThread != null)
            mThread.interrupt();
        Runnable runnable = new Runnable()
        {
            final LocationData finalLocationData = locationData;
            final int finalDayIndex = dayIndex;

            final int finalWidth = width;     // size of chart view in pixels
            final int finalHeight = height;

            // Room for 144 ten-minute samples per day times 3, so a day can be joined to its
            // neighbours plus the two closing points. Each call to setLocationData builds a new
            // Runnable, so this buffer belongs to one worker.
            private PointF[] mPoints = new PointF[144*3];
            private int mPointIndex = 0;

            // Shared by all text measurements in this Runnable. This is only valid because each
            // Runnable draws on a single thread.
            private final Rect tempTextBoundsRect = new Rect();

            private DateTimeFormatter formatter = DateTimeFormatter.ofPattern("HH:mm");

            @Override
            public void run()
            {
                for (int i=0; i<mPoints.length; i++)
                    mPoints[i] = new PointF();

                // RGB_565 has no alpha channel. This works because the whole canvas is painted
                // opaque white first.
                Bitmap bitmap = Bitmap.createBitmap(finalWidth, finalHeight, Bitmap.Config.RGB_565);
                Canvas canvas = new Canvas(bitmap);

                Paint paint = new Paint();
                paint.setAntiAlias(true);

                // Fill the canvas with white
                paint.setColor(Color.WHITE);
                paint.setStyle(Paint.Style.FILL);
                canvas.drawPaint(paint);

                float TimeBandHeight = Globals.getTimeBandHeight();         // The height of the top time band
                float TimeBandTextHeight = Globals.getTimeBandTextHeight();
                float TimeBandTextOffsetX = Globals.getTimeBandTextOffsetX();


                float GridTopAndBottomBandHeight = Globals.getGridTopAndBottomBandHeight();
                float TextHeight = Globals.getGridTextHeight();

                // Draw the top time band
                paint.setColor(iOSLightGreyColor);    // the background colour of the time band
                canvas.drawRect(0, 0, finalWidth, TimeBandHeight, paint);

                if (Thread.currentThread().isInterrupted())
                {
                    return;
                }

                // Draw the borders for the time band
                paint.setColor(iOSMediumGreyColor);
                paint.setStrokeWidth(Utils.dpToPxF(1));
                // Six bands of 4 hours each cover the 24 hours, and they line up with the labels
                // below.
                int TimeBandIntervalCount = 6;
                for (int i = 0; i < TimeBandIntervalCount + 1; i++)    // add 1 more to finish at the right edge of the screen
                {  // 7 lines = 6 bands
                    float w = finalWidth / (float) TimeBandIntervalCount;
                    float x = w * i;
                    canvas.drawLine(x, 0, x, TimeBandHeight, paint);
                }

                if (Thread.currentThread().isInterrupted())
                {
                    return;
                }

                // Draw the time band labels
                String[] timeBandLabels = { "00:00", "04:00", "08:00", "12:00", "16:00", "20:00" };
                paint.setTextSize(TimeBandTextHeight);    // set the size of the text painted on the time band
                paint.setColor(timeBandLabelColor);  // set the color of the text painted on the time band
                float w = finalWidth / (float) TimeBandIntervalCount;
                for (int i = 0; i < timeBandLabels.length; i++)
                {
                    // Each label sits at the left edge of its band, shifted by the text offset.
                    float x = w * i + TimeBandTextOffsetX;
                    float y = TimeBandHeight / 2f;
                    drawTextCentredY(canvas, paint, timeBandLabels[i], x, y);
                }

                if (Thread.currentThread().isInterrupted())
                {
                    return;
                }

                int minHeight = finalLocationData.minimumTideHeight;
                int maxHeight = finalLocationData.maximumTideHeight;

                // Draw the grid
                float height = finalHeight - TimeBandHeight - GridTopAndBottomBandHeight * 2f;     // The height of the tide like grid
                // One unit per whole step between the minimum and maximum tide height. The loop
                // below draws max - min + 1 lines, including both the top and bottom grid edges.
                float heightInt = height / (float)(maxHeight - minHeight); // the height of each individual unit of tide

                paint.setColor(iOSLightGreyColor);    // Grid line colour
                for (int i = 0; i < maxHeight - minHeight + 1; i++)
                {
                    float y = heightInt * i + (TimeBandHeight + GridTopAndBottomBandHeight);
                    canvas.drawLine(0, y, finalWidth, y, paint);
                }

                if (Thread.currentThread().isInterrupted())
                {
                    return;
                }

                // These are the same 7 vertical dividers as the time band, extended down through
                // the grid.
                for (int i = 0; i < TimeBandIntervalCount + 1; i++)
                {
                    float hourInt = finalWidth / (float) TimeBandIntervalCount;
                    float x = hourInt * i;
                    canvas.drawLine(x, TimeBandHeight, x, finalHeight, paint);
                }

                if (Thread.currentThread().isInterrupted())
                {
                    return;
                }

                // Draw the tide chart (process all the intervals in the selected Day)
                mPointIndex = 0;

                // finalDayIndex must be a valid index into days, and each Day's events list is
                // read at index 0 and at its last index. An empty events list on a neighbouring
                // Day would throw here.
                Day day = finalLocationData.days.get(finalDayIndex);    // The Day selected by the user

                for (int i=0; i<day.events.size(); i++)
                {
                    if (i == 0)     // i.e. first Event of this Day
                    {
                        // The first Day has no previous Day, so its curve starts at its own first
                        // Event.
                        if (finalDayIndex != 0)
                        {
                            // Not the very first Day for this location i.e. there is a Day before this Day
                            // We need to add the last intervals at beginning in order to make a continuous join
                            ArrayList<Event> prevEvents = finalLocationData.days.get(finalDayIndex-1).events;   // get the Events from the previous Day
                            Event event = prevEvents.get(prevEvents.size() - 1);   // get last Event from the previous Day

                            addPoints(event, day.events.get(i), day, finalWidth, height, minHeight, maxHeight);
                        }
                    }

                    if (i != day.events.size() - 1)
                    {
                        addPoints(day.events.get(i), day.events.get(i + 1), day, finalWidth, height, minHeight, maxHeight);
                    }
                    else    // last Event of this Day
                    {
                        // On the last Day, the curve ends at the day's final Event instead of
                        // joining the next Day.
                        if (finalDayIndex != finalLocationData.days.size() - 1)
                        {
                            // Not the very last Day for this location i.e. there is a Day after this Day
                            // We need to add the first intervals at end in order to make a continuous join
                            ArrayList<Event> nextEvents = finalLocationData.days.get(finalDayIndex+1).events;   // get the Events from the next Day
                            addPoints(day.events.get(i), nextEvents.get(0), day, finalWidth, height, minHeight, maxHeight);
                        }
                    }
                }

                if (day.displayedAnimal == Day.AnimalType.Bird)
                {
                    float animalSize = Utils.dpToPxF(48);

                    // The position is computed only once per Day and stored on it, so revisiting
                    // the Day shows the same animal in the same place.
                    if (day.animalPoint == null)
                    {
                        // Start at index 1; the search stops at the first in-range point without enough space above it
                        int validPointCount = 0;
                        PointF[] validPoints = new PointF[mPoints.length];
                        for (int i=1; i<mPointIndex; i++)
                        {
                            if (mPoints[i].x > 0 + animalSize / 2 && mPoints[i].x < finalWidth - animalSize / 2)   // X value must be within range of the screen
                            {
                                // Check that there is 48dp space above the point i.e. that it's empty
                                if (animalSize <= height - mPoints[i].y + GridTopAndBottomBandHeight)
                                {
                                    validPoints[validPointCount] = mPoints[i];
                                    validPointCount++;
                                }
                                else
                                {
                                    break;
                                }
                            }
                        }

                        if (validPointCount > 0)  // if there was at least 1 valid point
                        {
                            int selectedPointIndex = nextRandomInt(0, validPointCount - 1);
                            PointF pt = validPoints[selectedPointIndex];

                            float x = pt.x - animalSize / 2;
                            // y stays in upward chart coordinates here. Adding animalSize makes
                            // the flip below land on the top edge of the bitmap. The per-drawable
                            // subtraction then lowers each bird by a fraction of its size.
                            float y = pt.y + animalSize;

                            int birdId = getRandomBirdDrawableId();

                            if (birdId == R.drawable.bird_01)
                            {
                                y -= animalSize / 5f;
                            } else if (birdId == R.drawable.bird_02)
                            {
                                y -= animalSize / 4f;
                            } else if (birdId == R.drawable.bird_03)
                            {
                                y -= animalSize / 5f;
                            }

                            // The point is set last: a worker that sees it also sees the drawable.
                            day.animalDrawableId = birdId;
                            day.flipAnimal = (nextRandomInt(0, 1) == 0);
                            day.animalPoint = new PointF(x, height - y + (TimeBandHeight + GridTopAndBottomBandHeight));
                        }
                        else
                        {
                            // Negative coordinates are treated as "no place found" by the >= -1
                            // check below. The empty result is kept, so the search is not retried.
                            day.animalPoint = new PointF(-99.9f, -99.9f);      // sentinel to avoid getting random position the next time this Day is viewed
                        }
                    }

                    // The sentinel fails this test, so no animal is drawn for a Day where none
                    // fits.
                    if (day.animalPoint != null && day.animalPoint.x >= -1 && day.animalPoint.y >= -1)
                    {
                        Bitmap animal = BitmapFactory.decodeResource(getResources(), day.animalDrawableId);
                        if (day.flipAnimal)
                        {
                            Matrix matrix = new Matrix();
                            matrix.preScale(-1.0f, 1.0f);   // horizontal flip

                            animal = Bitmap.createBitmap(animal, 0, 0, animal.getWidth(), animal.getHeight(), matrix, true);
                        }
                        canvas.drawBitmap(animal, new Rect(0, 0, animal.getWidth(), animal.getHeight()),
                                new RectF(day.animalPoint.x, day.animalPoint.y, day.animalPoint.x + animalSize, day.animalPoint.y + animalSize), null);
                    }
                }
                else if (day.displayedAnimal == Day.AnimalType.Fish)
                {
                    float animalSize = Utils.dpToPxF(48);

                    if (day.animalPoint == null)
                    {
                        // Get all the valid places for the fish
                        int validPointCount = 0;
                        PointF[] validPoints = new PointF[mPoints.length];
                        for (int i=1; i<mPointIndex; i++)
                        {
                            PointF point = mPoints[i];
                            // The fish needs animalSize of room to its right, so its left edge
                            // must start at least animalSize before the right border.
                            if (point.x > 0 && point.x < finalWidth - animalSize)   // x value must be within range of the screen
                            {
                                int j = i;
                                boolean valid = true;
                                // Every sample across the fish's width must be at least animalSize
                                // - GridTopAndBottomBandHeight above the grid bottom. Otherwise
                                // the fish would stick out below the chart. The scan relies on
                                // mPoints being in increasing x order.
                                while (j < mPointIndex && mPoints[j].x <= point.x + animalSize)
                                {
                                    if (animalSize > mPoints[j].y + GridTopAndBottomBandHeight)
                                    {
                                        valid = false;
                                        break;
                                    }
                                    j++;
                                }
                                if (valid)
                                {
                                    validPoints[validPointCount] = point;
                                    validPointCount++;
                                }
                            }
                        }

                        if (validPointCount > 0)  // if there was at least 1 valid point
                        {
                            int selectedPointIndex = nextRandomInt(0, validPointCount - 1);
                            float x = validPoints[selectedPointIndex].x;

                            float y = 1000000;
                            // Finds the lowest curve height across the fish's width. This is the
                            // highest the fish's top may sit and still stay under the water
                            // surface.
                            for (int i=1; i<mPointIndex; i++)
                            {
                                PointF pt = mPoints[i];
                                if (pt.x >= x)
                                {
                                    if (pt.x <= x + animalSize)
                                    {
                                        if (pt.y < y)
                                            y = pt.y;
                                    }
                                    else
                                    {
                                        break;  // no need to look further
                                    }
                                }
                            }

                            // This simplifies to animalSize - GridTopAndBottomBandHeight, the
                            // lowest top position that keeps the fish above the bottom edge. For
                            // example, a size of 96px with a 20px band gives 76.
                            float maxY1 = y - ((y + GridTopAndBottomBandHeight) - animalSize);
                            int maxY1Int = (int)Math.round(Math.floor(y));  // whole-pixel bounds for the random position
                            int maxY2Int = (int)Math.round(Math.ceil(maxY1));

                            if (maxY2Int <= maxY1Int)   // if maxY2Int > maxY1Int, then there is no location left to place this fish
                            {
                                // Picks a random top height between the lowest allowed top and the
                                // water surface, then flips it into canvas coordinates.
                                y = nextRandomInt(maxY2Int, maxY1Int);
                                y = height - y + (TimeBandHeight + GridTopAndBottomBandHeight);

                                day.animalDrawableId = getRandomFishDrawableId();
                                day.flipAnimal = (nextRandomInt(0, 1) == 0);

                                day.animalPoint = new PointF(x, y);
                            }
                            else
                            {
                                day.animalPoint = new PointF(-99.9f, -99.9f);      // sentinel to avoid getting random position the next time this Day is viewed
                            }
                        }
                        else
                        {
                            day.animalPoint = new PointF(-99.9f, -99.9f);      // sentinel to avoid getting random position the next time this Day is viewed
                        }
                    }

                    if (day.animalPoint != null && day.animalPoint.x >= -1 && day.animalPoint.y >= -1)
                    {
                        Bitmap animal = BitmapFactory.decodeResource(getResources(), day.animalDrawableId);
                        if (day.flipAnimal)
                        {
                            Matrix matrix = new Matrix();
                            matrix.preScale(-1.0f, 1.0f);   // horizontal flip

                            animal = Bitmap.createBitmap(animal, 0, 0, animal.getWidth(), animal.getHeight(), matrix, true);
                        }
                        canvas.drawBitmap(animal, new Rect(0, 0, animal.getWidth(), animal.getHeight()),
                                new RectF(day.animalPoint.x, day.animalPoint.y, day.animalPoint.x + animalSize, day.animalPoint.y + animalSize), null);
                    }
                }

                // In chart coordinates this is 50dp below the zero line. After the flip it lands
                // under the bottom edge of the view, so the fill reaches the bottom with no
                // visible closing stroke.
                float negativeOverlapSize = -Utils.dpToPxF(50);     // puts the closing points below the bottom of the chart

                // Add an extra point below the last point so the fill reaches the bottom edge
                mPoints[mPointIndex].x = mPoints[mPointIndex-1].x;
                mPoints[mPointIndex].y = negativeOverlapSize;
                mPointIndex++;

                // Add an extra point below the first point
                mPoints[mPointIndex].x = mPoints[0].x;
                mPoints[mPointIndex].y = negativeOverlapSize;
                mPointIndex++;

                if (Thread.currentThread().isInterrupted())
                {
                    return;
                }

                // Draw the filled polygon
                // Convert the points into a Path
                Path path = new Path();
                // Points are built with y measured upward from the lowest tide height. Here they
                // are flipped into canvas coordinates and pushed down past the time band and top
                // grid band. The first point is converted on its own because it starts the path
                // with moveTo.
                mPoints[0].y = (height - mPoints[0].y) + (TimeBandHeight + GridTopAndBottomBandHeight);   // Flip the y and add top Grid band
                path.moveTo(mPoints[0].x, mPoints[0].y);    // Start the fill shape at the 0th point
                for (int i=1; i<mPointIndex; i++)
                {
                    mPoints[i].y = (height - mPoints[i].y) + (TimeBandHeight + GridTopAndBottomBandHeight);   // Flip the y
                    path.lineTo(mPoints[i].x, mPoints[i].y);
                }
                path.close();

                paint.setAntiAlias(true);
                paint.setColor(iOSTideFillColor);
                paint.setStyle(Paint.Style.FILL);
                canvas.drawPath(path, paint);

                // Draw the outline of the polygon
                paint.setStrokeWidth(Utils.dpToPxF(1));    // border thickness of the outline
                paint.setColor(iOSTideBorderColor);
                paint.setStyle(Paint.Style.STROKE);
                canvas.drawPath(path, paint);

                if (Thread.currentThread().isInterrupted())
                {
                    return;
                }

                // Draw the labels for the points in the tide chart
                paint.setTextSize(TextHeight); // set the size of the text painted on the tide chart e.g. high tide height, low tide time, etc.
                paint.setStyle(Paint.Style.FILL);

                for (int i=0; i<day.events.size(); i++)
                {
                    if (i == 0)     // i.e. first Event of this Day
                    {
                        if (finalDayIndex != 0)
                        {
                            // Not the very first Day for this location i.e. there is a Day before this Day
                            // Also label the last Event of the previous Day
                            ArrayList<Event> prevEvents = finalLocationData.days.get(finalDayIndex-1).events;   // get the Events from the previous Day
                            Event event = prevEvents.get(prevEvents.size() - 1);   // get last Event from the previous Day

                            PointF pt = eventToPoint(event, day, finalWidth, height, minHeight, maxHeight);
                            pt.y = (height - pt.y) + 2 * TimeBandHeight;    // Flip the y

                            drawEventLabel(event, pt, canvas, paint);
                        }
                    }

                    Event event = day.events.get(i);
                    PointF pt = eventToPoint(event, day, finalWidth, height, minHeight, maxHeight);
                    pt.y = (height - pt.y) + 2 * TimeBandHeight;    // Flip the y and move down

                    drawEventLabel(event, pt, canvas, paint);

                    if (i == day.events.size() - 1)
                    {
                        if (finalDayIndex != finalLocationData.days.size() - 1)
                        {
                            ArrayList<Event> nextEvents = finalLocationData.days.get(finalDayIndex+1).events;
                            Event event2 = nextEvents.get(0);
                            // The next Day's first Event is positioned relative to this Day, so
                            // its x falls beyond the right edge and the label may be cut off.
                            PointF pt2 = eventToPoint(event2, day, finalWidth, height, minHeight, maxHeight);
                            pt2.y = (height - pt2.y) + 2 * TimeBandHeight;    // Flip the y and move down

                            drawEventLabel(event2, pt2, canvas, paint);
                        }
                    }
                }

                if (Thread.currentThread().isInterrupted())
                {
                    return;
                }

                // mBitmap is only assigned on the UI thread through post, so onDraw never sees it
                // change halfway through a frame.
                post(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        mBitmap = bitmap;
                        invalidate();
                    }
                });
            }

            private int getRandomBirdDrawableId()
            {
                int result;

                int r = nextRandomInt(1, 3);  // 1, 2, or 3
                if (r == 1)
                {
                    result = R.drawable.bird_01;
                } else if (r == 2)
                    result = R.drawable.bird_02;
                else if (r == 3)
                    result = R.drawable.bird_03;
                else
                    result = R.drawable.bird_01;

                return result;
            }

            private int getRandomFishDrawableId()
            {
                int result;

                int r = nextRandomInt(1, 15);  // 1 - 15
                if (r == 1)
                {
                    result = R.drawable.fish_01;
                } else if (r == 2)
                    result = R.drawable.fish_02;
                else if (r == 3)
                    result = R.drawable.fish_03;
                else if (r == 4)
                    result = R.drawable.fish_04;
                else if (r == 5)
                    result = R.drawable.fish_05;
                else if (r == 6)
                    result = R.drawable.fish_06;
                else if (r == 7)
                    result = R.drawable.fish_07;
                else if (r == 8)
                    result = R.drawable.fish_08;
                else if (r == 9)
                    result = R.drawable.fish_09;
                else if (r == 10)
                    result = R.drawable.fish_10;
                else if (r == 11)
                    result = R.drawable.fish_11;
                else if (r == 12)
                    result = R.drawable.fish_12;
                else if (r == 13)
                    result = R.drawable.fish_13;
                else if (r == 14)
                    result = R.drawable.fish_14;
                else if (r == 15)
                    result = R.drawable.fish_15;
                else
                    result = R.drawable.fish_14;

                return result;
            }

            // Both bounds are inclusive. For example, (1, 3) returns 1, 2 or 3.
            private int nextRandomInt(int min, int max)
            {
                // ThreadLocalRandom is used because this runs on the worker thread.
                return ThreadLocalRandom.current().nextInt(max - min + 1) + min;
            }

            /**
             * Adds the points of the tide curve between two Events. Uses cosine interpolation with time intervals of 10 minutes.
             */
            private void addPoints(Event e1, Event e2, Day day, float width, float height, float minHeight, float maxHeight)
            {
                // Pixels per second of the day. For example, a width of 1080px gives 0.0125px per
                // second, so 4 hours (14400s) is 180px, which matches one time band column.
                float width24h = width / (24 * 60 * 60f);  // The width of 24 hours divided by the number of seconds in a day
                // Pixels per unit of tide height. For example, a grid height of 300px with heights
                // from 0 to 3 gives 100px per unit.
                float heightInt = height / (maxHeight - minHeight);

                float numSeconds = Duration.between(e1.date, e2.date).getSeconds();
                // For each completed interval, i.e. the areas between the extremes (high tides and low tides),
                // we take the time duration and divide it into 10 minute chunks. Then we apply the height
                // offset from the extremes to create smooth transitions.

                // Emulate the smooth tidal curve by using the cosine function with 10 minute samples.
                // 10 minute interval = 600 seconds
                long interval = 600;

                // Round to nearest 10 minute interval (600 seconds)
                // But be sure to take at least 2 points into the loop below.
                int ticks = Math.round(numSeconds / interval);
                if (ticks <= 1)
                    ticks = 2;

                float e1Height = e1.height;
                float e2Height = e2.height;

                if (e1Height >= e2Height)
                {
                    //            a * cos(t) + b
                    //          y = cos(x)
                    // where:
                    //     x = time in seconds from the beginning of this complete interval
                    //     x range is from 0 to numSeconds
                    //     y has a range of [-1, 1]
                    // but we want y to have a range of [0, 1], so the equation becomes:
                    //     y = (cos(x) + 1) / 2
                    // then we scale by a, add the y offset of the start and end points, b,
                    // and convert height to a Y value (multiply by heightInt)

                    float a = e1.height - e2.height;    // a value for the cosine interpolation equation
                    float b = e2.height;                // b value for the cosine interpolation equation
                    for (int i = 0; i < ticks; i++)
                    {
                        float xx = width24h * (Duration.between(day.date, e1.date.plusSeconds(i * interval)).getSeconds()); // the time in seconds from the start of this Day

                        // The phase goes from 0 toward PI, so (x + 1) / 2 falls from 1 toward 0.
                        // The first sample is therefore exactly e1.height, and the curve descends
                        // toward e2.
                        float x = (float)Math.cos(Math.PI * ((i * interval) / numSeconds));

                        float yy = (b + a * ((x + 1) / 2));
                        float y = (yy - minHeight) * heightInt;

                        mPoints[mPointIndex].x = xx;
                        mPoints[mPointIndex].y = y;
                        mPointIndex++;
                    }
                }
                else
                {
                    float a = e2.height - e1.height;
                    float b = e1.height;
                    for (int i = 0; i < ticks; i++)
                    {
                        float xx = width24h * (Duration.between(day.date, e1.date.plusSeconds(i * interval)).getSeconds()); // the time in seconds from the start of this Day

                        // Adding PI makes the cosine run from -1 toward 1, so the curve rises from
                        // e1.height toward the higher e2.
                        float x = (float)Math.cos(Math.PI * ((i * interval) / numSeconds) + Math.PI);

                        float yy = (b + a * ((x + 1) / 2));
                        float y = (yy - minHeight) * heightInt;

                        mPoints[mPointIndex].x = xx;
                        mPoints[mPointIndex].y = y;
                        mPointIndex++;
                    }
                }

                // Add last point at end of interval
                float x = width24h * (Duration.between(day.date, e2.date).getSeconds());  // the time in seconds from the start of this Day
                float y = (e2.height - minHeight) * heightInt;

                mPoints[mPointIndex].x = x;
                mPoints[mPointIndex].y = y;
                mPointIndex++;
            }

            /**
             * Converts an Event into a PointF for Canvas drawing.
             */
            private PointF eventToPoint(Event e, Day d, float width, float height, float minHeight, float maxHeight)
            {
                float width24h = width / (24 * 60 * 60f);  // The width of 24 hours divided by the number of seconds in a day
                float heightInt = height / (maxHeight - minHeight);

                float x = width24h * (Duration.between(d.date, e.date).getSeconds()); // the time in seconds from the start of this Day
                float y = (e.height - minHeight) * heightInt;

                return new PointF(x, y);
            }
            // Labels for a high tide are stacked above the point, with the height nearest the
            // point and the time above it. Labels for a low tide are stacked below, with the time
            // nearest the point and the height beneath it. In both cases each string is centred
            // horizontally on x.
            private void drawEventLabel(Event event, PointF pt, Canvas canvas, Paint paint)
            {
                float x = pt.x;
                float y = pt.y;

                float pointLabelGap = Utils.dpToPxF(4);          // gap between the point and the nearest label
                float labelGap = Utils.dpToPxF(3);          // gap between the two labels

                // Draw the labels for the points in the tide chart
                if (event.name.equals("h"))     // if HIGH tide
                {
                    paint.setColor(iOSHighTideColor);

                    String label = event.getFormattedHeight();

                    paint.getTextBounds(label, 0, label.length(), tempTextBoundsRect);
                    canvas.drawText(label, x - tempTextBoundsRect.exactCenterX(), y - pointLabelGap, paint);

                    // The instant is formatted at UTC offset with no zone conversion. The clock
                    // time shown is the instant's UTC wall time.
                    String dateTime = LocalDateTime.ofInstant(event.date, ZoneOffset.UTC).format(formatter);
                    paint.getTextBounds(dateTime, 0, dateTime.length(), tempTextBoundsRect);
                    canvas.drawText(dateTime, x - tempTextBoundsRect.exactCenterX(), y - pointLabelGap - tempTextBoundsRect.height() - labelGap, paint);
                }
                else    // if LOW tide
                {
                    paint.setColor(iOSLowTideColor);

                    String dateTime = LocalDateTime.ofInstant(event.date, ZoneOffset.UTC).format(formatter);
                    paint.getTextBounds(dateTime, 0, dateTime.length(), tempTextBoundsRect);
                    float dateTimeHeight = tempTextBoundsRect.height();
                    canvas.drawText(dateTime, x - tempTextBoundsRect.exactCenterX(), y + dateTimeHeight + pointLabelGap, paint);

                    String label = event.getFormattedHeight();
                    paint.getTextBounds(label, 0, label.length(), tempTextBoundsRect);
                    canvas.drawText(label, x - tempTextBoundsRect.exactCenterX(), y + dateTimeHeight + pointLabelGap + tempTextBoundsRect.height() + labelGap, paint);
                }
            }

            private void drawTextCentredY(Canvas canvas, Paint paint, String text, float x, float y)
            {
                paint.getTextBounds(text, 0, text.length(), tempTextBoundsRect);
                // exactCenterY is the vertical centre of the text bounds relative to the baseline.
                // Subtracting it centres the text vertically on y.
                canvas.drawText(text, x, y - tempTextBoundsRect.exactCenterY(), paint);
            }
        };

        mThread = new Thread(runnable);
        // Clearing the bitmap before the new worker starts makes onDraw show plain white until the
        // new chart is posted.
        mBitmap = null;
        invalidate();   // Invalidate the old bitmap
        mThread.start();
    }

    @Override
    protected void onDraw(Canvas canvas)
    {
        super.onDraw(canvas);

        if (isInEditMode())
            return;

        if (mBitmap == null)    // Draw a blank white view if the bitmap is not ready
        {
            mPaint.setAntiAlias(true);
            mPaint.setColor(Color.WHITE);
            mPaint.setStyle(Paint.Style.FILL);
            canvas.drawPaint(mPaint);
            return;
        }

        // The bitmap is drawn unscaled at the origin. The width and height passed to
        // setLocationData should match the view's size.
        canvas.drawBitmap(mBitmap, 0, 0, mPaint);
    }
}
