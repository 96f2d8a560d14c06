package au.com.soltedex.tidetimesau.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import au.com.soltedex.tidetimesau.Application;

import java.util.Locale;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.threeten.bp.Instant;

/** The DOM loader; the SAX handler's offsets, day cut, statistics; TideUtils. */
@RunWith(RobolectricTestRunner.class)
public class TideDataTest {

    private static final long DAY_0 = 1796083200; // 1 Dec 2026, local midnight written as UTC

    /** Pelican Reach, 1-5 Dec 2026; 1 Dec: h 02:54 1.77, l 09:05 0.45, h 15:18 1.69, l 21:30 0.47. */
    private final LocationData mFiveDays = Application.getModel().getLocationData(location("TQ1001"));

    @Test
    public void getLocationDataReadsTheFirstFiveDaysWithTheirExtremes() {
        assertEquals(5, mFiveDays.days.size());
        // Minimum and maximum are whole metres, rounded outward from the lowest low and the
        // highest high.
        assertEquals("0 2", mFiveDays.minimumTideHeight + " " + mFiveDays.maximumTideHeight);
        // Times are epoch seconds, e.g. 1796093659 - DAY_0 = 10459 s, 02:54:19.
        assertEquals("h 1796093659 1.77, l 1796115911 0.45, h 1796138329 1.69, l 1796160606 0.47", events(mFiveDays.days.get(0)));
        assertNull(mFiveDays.days.get(1).moonset); // no ms attribute that day
    }

    @Test
    public void theHeightFollowsACosineBetweenHighAndLowBothWays() {
        // 16022 = 10459 + (32711 - 10459) / 4; 0.45 + 1.32 × (1 + cos 45°) / 2 = 1.577.
        assertEquals(1.577f, at(0, 16022).height, 0.001f); // a quarter of the way down from 1.77 to 0.45
        // 38315 = 32711 + (55129 - 32711) / 4, rounded down; 0.45 + 1.24 × (1 - cos 45°) / 2 =
        // 0.632.
        assertEquals(0.632f, at(0, 38315).height, 0.001f); // a quarter of the way up from 0.45 to 1.69
        // 32711 s is the time of the low itself.
        assertEquals(0.45f, at(0, 32711).height, 0.001f);  // at the low itself
    }

    @Test
    public void theSlotsHoldTheNearestHighsAndLowsEitherSideAcrossMidnight() {
        // previous high, previous low, next high, next low as day.index
        assertEquals("0.0 0.1 0.2 0.3", slots(at(0, 12 * 3600)));
        assertEquals("0.2 0.1 1.0 0.3", slots(at(0, 16 * 3600))); // the next low is the day's last event
        assertEquals("1.0 0.3 1.2 1.1", slots(at(1, 5 * 3600)));  // the previous high is the day's first event
        assertEquals("0.2 0.3 1.0 1.1", slots(at(0, 23 * 3600))); // after the day's last event
        assertEquals("0.2 0.3 1.0 1.1", slots(at(1, 3600)));      // before the day's first event
        assertEquals("4.2 4.1 -", slots(at(4, 20 * 3600)));       // no day after the last
        // Before the first event both previous slots are empty, so the two names are the next high
        // and low.
        assertEquals("0.0 0.1", slots(at(0, 3600)));              // no day before the first
    }

    @Test
    public void eventsCompareHigherLowerOrTheSameAtTwoDecimals() {
        HeightEventsEvents found = at(0, 12 * 3600);
        // 1.6949 rounds to 1.69, the next high's height; each text tells how the event stands
        // against it: 1.77 is 0.08 m higher, 0.45 is 1.24 m lower.
        found.height = 1.6949f;

        assertEquals("0.08 m higher", found.getFormattedDeltaForPreviousHighEvent());
        assertEquals("1.24 m lower", found.getFormattedDeltaForPreviousLowEvent());
        assertEquals("The same", found.getFormattedDeltaForNextHighEvent()); // 1.69
    }

    @Test
    public void offsetStationsShiftTimesAndHeightsAndMoveEventsAcrossDays() {
        // Mangrove Point: high -75 min +0.12 m, low -70 min +0.05 m; Curlew Inlet: high +35 min -0.10 m, low +40 min -0.03 m.
        LocationData earlier = Application.getModel().getLocationData2(location("TQ1002"), null);
        LocationData later = Application.getModel().getLocationData2(location("TQ1003"), null);

        assertEquals("l 1797050595 0.28, h 1797072767 2.31, l 1797095373 0.24, h 1797117529 2.32", events(earlier.days.get(11)));
        // 1796513833 - DAY_0 - 4 × 86400 = 85033 s, 23:37 on day 4; the primary low 70 min later,
        // 89233 s, falls after midnight and moves back a day.
        assertEquals("l 1796513833 0.56", str(earlier.days.get(4).events.get(3)));
        assertEquals("h 1797034589 2.23, l 1797057195 0.20, h 1797079367 2.09, l 1797101973 0.16", events(later.days.get(11)));
        // 1796431054 - DAY_0 - 4 × 86400 = 2254 s, 00:37 on day 4; the primary low 40 min earlier
        // is at -146 s, the evening before, and moves forward a day.
        assertEquals("l 1796431054 0.51", str(later.days.get(4).events.get(0)));

        // Bluegum Bay's lows are 0.20 m lower, so its range reaches below the lowest primary low of 0.13 m.
        LocationData lower = Application.getModel().getLocationData2(location("TN2002"), null);
        // The lowest low becomes 0.13 - 0.20 = -0.07 m, which the minimum rounds down to -1.
        assertEquals("-1 3", lower.minimumTideHeight + " " + lower.maximumTideHeight);
    }

    @Test
    public void daysAfterTheMaximumDateAreCutButStatisticsStay() {
        // Forty days after DAY_0; days 0 to 40 are kept, 41 in all.
        Instant tenthOfJanuary = Instant.ofEpochSecond(DAY_0 + 40 * 86400);

        LocationData cut = Application.getModel().getLocationData2(location("TQ1001"), tenthOfJanuary);
        // A time later within the same last day keeps the same 41 days.
        LocationData noon = Application.getModel().getLocationData2(location("TQ1001"), tenthOfJanuary.plusSeconds(43200));

        assertEquals(41, cut.days.size());
        assertEquals(41, noon.days.size());
        // The second year's highest tide is about 157 days after DAY_0, beyond the cut, yet it is
        // still there.
        assertEquals("h 1809686431 2.36", str(cut.statistics.get(1).highestTide));
    }

    @Test
    public void statisticsAreTheEventsTheIndexesNameInTheShiftedDays() {
        LocationData wattle = Application.getModel().getLocationData2(location("TN2001"), null);

        Statistic s = wattle.statistics.get(0);
        // The highest spring range here runs from the year's lowest tide to its highest.
        assertEquals("h 1798245617 2.43, l 1798222731 0.16, l 1798222731 0.16, h 1798245617 2.43, l 1797641383 0.59, "
                + "h 1797664277 1.56", Stream.of(s.highestTide, s.lowestTide, s.highestSpring1, s.highestSpring2,
                s.lowestNeap1, s.lowestNeap2).map(TideDataTest::str).collect(Collectors.joining(", ")));
        assertEquals("l 1812262853 0.15", str(wattle.statistics.get(1).lowestTide));
    }

    private HeightEventsEvents at(int day, long seconds) {
        // day indexes mFiveDays; seconds count from that day's midnight.
        return TideUtils.getHeightPreviousEventsAndNextEventsForDate(
                Instant.ofEpochSecond(DAY_0 + day * 86400 + seconds), mFiveDays, day);
    }

    private String slots(HeightEventsEvents found) {
        StringBuilder names = new StringBuilder();
        // Names each slot's event as day.index by finding it in the five days.
        for (Event event : new Event[] {found.previousHighEvent, found.previousLowEvent, found.nextHighEvent, found.nextLowEvent})
            for (int d = 0; d < 5; d++)
                if (mFiveDays.days.get(d).events.contains(event))
                    names.append(d).append('.').append(mFiveDays.days.get(d).events.indexOf(event)).append(' ');
        // Only a missing next high is marked, with "-"; any other empty slot just leaves its name
        // out.
        return (names + (found.nextHighEvent == null ? "-" : "")).trim();
    }

    private static Location location(String id) {
        // nearestLocations holds every location, so any id can be found there.
        return Application.getModel().nearestLocations.stream().filter(l -> l.id.equals(id)).findFirst().get();
    }

    private static String str(Event event) {
        // Locale.ROOT keeps the decimal point a '.' whatever the default locale.
        return event.name + " " + event.date.getEpochSecond() + " " + String.format(Locale.ROOT, "%.2f", event.height);
    }

    private static String events(Day day) {
        return day.events.stream().map(TideDataTest::str).collect(Collectors.joining(", "));
    }
}
