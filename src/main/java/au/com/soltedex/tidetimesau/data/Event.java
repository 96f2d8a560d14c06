package au.com.soltedex.tidetimesau.data;

import org.threeten.bp.Instant;
import org.threeten.bp.LocalDateTime;
import org.threeten.bp.ZoneOffset;
import org.threeten.bp.format.DateTimeFormatter;

/**
 * A high/low tide event.
 */
public class Event
{
    public Instant date; // Reference to UTC epoch.
    /**
     * Any value other than "h", including a missing one, is treated as low by getFormattedHL.
     */
    public String name; // "h" for high, otherwise low.
    public float height;
    /**
     * Height is always shown in metres; the unit carries a leading space so it can be appended
     * straight after the number.
     */
    static private String HEIGHT_UNIT = " m";

    public String getFormattedHL()
    {
        return (name.equals("h")) ? "High" : "Low";
    }

    public String getFormattedHeight()
    {
        return TideUtils.roundAndFormat(height) + HEIGHT_UNIT;
    }

    /**
     * Return the given {@code value} as height.
     *
     * @param value The value in meters.
     * @return The given {@code value} rounded and formatted as height in meters.
     */
    static public String getFormattedHeight(float value)
    {
        return TideUtils.roundAndFormat(value) + HEIGHT_UNIT;
    }

    public String toString()
    {
        // Prints the raw height, not the rounded one, so it can differ from getFormattedHeight.
        return date.toString() + " : " + height + HEIGHT_UNIT + " : " + name;
    }

    public String getFormattedHeightAndDateTime(DateTimeFormatter timeFormatter)
    {
        // The instant is shown as a UTC wall clock, so the formatter output is UTC, not device
        // local time.
        return getFormattedHeight() + " : " + LocalDateTime.ofInstant(date, ZoneOffset.UTC).format(timeFormatter);
    }
}
