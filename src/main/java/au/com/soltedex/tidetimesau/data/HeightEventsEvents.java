/*
 * Holds a reference height with the high and low events before and after it, and words how far
 * each event lies above or below that height. Each getter passes one of the four events to a
 * shared helper.
 */
package au.com.soltedex.tidetimesau.data;

/**
 * The previous high, low, next high and next low event for a given height.
 */
public class HeightEventsEvents
{
    public float height;
    public Event previousHighEvent = null;
    public Event previousLowEvent = null;
    public Event nextHighEvent = null;
    public Event nextLowEvent = null;

    public String getFormattedDeltaForPreviousHighEvent()
    {
        return getFormattedDelta(previousHighEvent);
    }

    public String getFormattedDeltaForPreviousLowEvent()
    {
        return getFormattedDelta(previousLowEvent);
    }

    public String getFormattedDeltaForNextHighEvent()
    {
        return getFormattedDelta(nextHighEvent);
    }

    public String getFormattedDeltaForNextLowEvent()
    {
        return getFormattedDelta(nextLowEvent);
    }

    private String getFormattedDelta(Event event)
    {
        // Both heights are rounded before subtracting, so the wording follows the rounded values.
        // The event must be set, because its height is read.
        float value = TideUtils.round(event.height) - TideUtils.round(height);
        if (value > 0)
            return Event.getFormattedHeight(value) + " higher";
        // A negative difference is negated so the formatted amount is positive: an event at 1.2
        // against a height of 1.5 gives about 0.3 lower.
        if (value < 0)
            return Event.getFormattedHeight(-value) + " lower";
        return "The same";
    }
}
