package au.com.soltedex.tidetimesau.data;

import java.util.ArrayList;

import org.threeten.bp.Duration;
import org.threeten.bp.Instant;

public class TideUtils {

    /**
     * Finds previous and next events (low and high tide) for the target date,
     * and the interpolated tide height at that date.
     * <p>
     * locationData.days : list of Day
     * day.events        : list of Event (date, name "h"/"l", height)
     * <p>
     * -> in case of missing events at previous/next time, use events of
     * previous/next day to get 2nd closest events
     */
    public static HeightEventsEvents getHeightPreviousEventsAndNextEventsForDate(Instant targetDate, LocationData locationData, int targetDaysArrayIndex) {
        float interpolatedHeight = 0;
        Event nextHighEvent = null;
        Event nextLowEvent = null;
        Event previousHighEvent = null;
        Event previousLowEvent = null;

        Event previousEvent = null;
        Event secondPreviousEvent = null;
        Event nextEvent = null;
        Event secondNextEvent = null;

        // Find correct next/previous time HIGH/LOW days for target date
        Day targetDay = locationData.days.get(targetDaysArrayIndex);
        // This branch reads the day before targetDaysArrayIndex. On the first day the search below
        // finds the next events, the previous events stay null and the height stays 0.
        if (targetDate.isBefore(targetDay.events.get(0).date) && targetDaysArrayIndex > 0) {
            // If targetDate is earlier than the 1st event of the target day, use the last two entries of the previous day for events before, and the first two events of the target day for events after
            Day previousDay = locationData.days.get(targetDaysArrayIndex - 1);
            previousEvent = previousDay.events.get(previousDay.events.size() - 1);// last event of previous day
            if (previousDay.events.size() > 1) {
                secondPreviousEvent = previousDay.events.get(previousDay.events.size() - 2);// 2nd to last event of previous day
            } else {
                secondPreviousEvent = null;
            }
            nextEvent = targetDay.events.get(0);
            if (targetDay.events.size() > 1) {
                secondNextEvent = targetDay.events.get(1);
            } else {
                secondNextEvent = null;
            }
        } else if (targetDate.isAfter(targetDay.events.get(targetDay.events.size() - 1).date) || targetDate.equals(targetDay.events.get(targetDay.events.size() - 1).date)) {
            // If targetDate is at or after the last event of the target day, use its last two entries for events before, and the first two events of the next day for events after
            previousEvent = targetDay.events.get(targetDay.events.size() - 1);// last event of target day
            if (targetDay.events.size() > 1) {
                secondPreviousEvent = targetDay.events.get(targetDay.events.size() - 2);// 2nd to last event of target day
            } else {
                secondPreviousEvent = null;
            }
            // On the last day there is no next event. The next events stay null and the height
            // stays 0.
            if (locationData.days.size() > targetDaysArrayIndex + 1) {
                Day nextDay = locationData.days.get(targetDaysArrayIndex + 1);// 1st entry on next day, and 2nd entry of next day if present
                nextEvent = nextDay.events.get(0);
                if (nextDay.events.size() > 1) {
                    secondNextEvent = nextDay.events.get(1);
                } else {
                    secondNextEvent = null;
                }
            } else {
                nextEvent = null;
                secondNextEvent = null;
            }
        } else {
            previousEvent = null;
            for (int index = 0; index < targetDay.events.size(); index++) {
                Event event = targetDay.events.get(index);
                // An event exactly at targetDate counts as previous, so the next event is always
                // strictly later.
                if (event.date.isBefore(targetDate) || event.date.equals(targetDate)) {
                    previousEvent = event;
                    continue;
                } else {
                    // first event after targetDate; the 2nd closest events may come from adjacent days
                    if (index >= 2) {
                        secondPreviousEvent = targetDay.events.get(index - 2);
                    } else {
                        // get from previous day if available
                        if (targetDaysArrayIndex - 1 >= 0) {
                            Day previousDay = locationData.days.get(targetDaysArrayIndex - 1);
                            // With the first event after targetDate at index 0 or 1, the last
                            // event of the previous day is the second-closest earlier event.
                            secondPreviousEvent = previousDay.events.get(previousDay.events.size() - 1);
                        } else {
                            secondPreviousEvent = null;
                        }
                    }
                    if (index + 1 < targetDay.events.size()) {
                        secondNextEvent = targetDay.events.get(index + 1);
                    } else {
                        // use first event of next day
                        if (targetDaysArrayIndex + 1 < locationData.days.size()) {
                            Day nextDay = locationData.days.get(targetDaysArrayIndex + 1);
                            // The first event after targetDate is the last of the day, so the
                            // second-closest later event is the first event of the next day.
                            secondNextEvent = nextDay.events.get(0);
                        }
                    }
                    nextEvent = event;
                    break;
                }
            }
        }

        if (previousEvent != null && nextEvent != null) {
            // Cosine interpolation between the two events. The span is in whole seconds, held as a
            // float so the ratio below is fractional. Example: a high of 2.0 then a low of 0.5 six
            // hours later. At three hours the ratio is 0.5, cos(pi/2) is 0 and the factor is 0.5,
            // giving 1.25.
            float span = Duration.between(previousEvent.date, nextEvent.date).getSeconds();
            if (previousEvent.height >= nextEvent.height) {
                float differenceHeight = previousEvent.height - nextEvent.height;
                // The factor falls from 1 at previousEvent to 0 at nextEvent, so a falling tide
                // starts at the previous height and ends at the next.
                float factor = ((float) Math.cos((Duration.between(previousEvent.date, targetDate).getSeconds() / span) * Math.PI) + 1.0f) / 2.0f;
                interpolatedHeight = nextEvent.height + factor * differenceHeight;
            } else {
                float differenceHeight = nextEvent.height - previousEvent.height;
                // Adding PI makes the factor rise from 0 at previousEvent to 1 at nextEvent, so a
                // rising tide starts at the previous height. Without it the curve would run
                // backwards.
                float factor = ((float) Math.cos((Duration.between(previousEvent.date, targetDate).getSeconds() / span) * Math.PI + Math.PI) + 1.0f) / 2.0f;
                interpolatedHeight = previousEvent.height + factor * differenceHeight;
            }
        }

        // Store high/low time days appropriate to tide direction
        HeightEventsEvents heightEventsEvents = new HeightEventsEvents();
        heightEventsEvents.height = interpolatedHeight;
        // The second-closest event is taken to be the other kind of event from the closest one, so
        // it fills the opposite slot.
        if (previousEvent != null && previousEvent.name.equals("h")) {
            previousHighEvent = previousEvent;
            previousLowEvent = secondPreviousEvent;
        } else {
            previousHighEvent = secondPreviousEvent;
            previousLowEvent = previousEvent;
        }
        heightEventsEvents.previousHighEvent = previousHighEvent;
        heightEventsEvents.previousLowEvent = previousLowEvent;
        // With no nextEvent, both next events are returned as null.
        if (nextEvent != null) {
            if (nextEvent.name.equals("h")) {
                nextHighEvent = nextEvent;
                nextLowEvent = secondNextEvent;
            } else {
                nextHighEvent = secondNextEvent;
                nextLowEvent = nextEvent;
            }
        }
        heightEventsEvents.nextHighEvent = nextHighEvent;
        heightEventsEvents.nextLowEvent = nextLowEvent;

        return heightEventsEvents;
    }

    /**
     * Round height to 2 decimal places.
     */
    public static float round(float height) {
        // Example: 2.034 becomes 203.4, rounds to 203, and divides back to 2.03.
        return Math.round(height * 100f) / 100f;
    }

    /**
     * Round height to 2 decimal places, and return as String
     *
     * @return e.g. "2.03"
     */
    public static String roundAndFormat(float height) {
        // String.format with no Locale uses the default locale, so the decimal separator can
        // differ from ".".
        return String.format("%.2f", round(height));
    }

}
