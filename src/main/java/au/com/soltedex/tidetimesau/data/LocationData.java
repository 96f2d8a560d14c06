package au.com.soltedex.tidetimesau.data;

import java.util.ArrayList;

/**
 * The tide data of a location.
 */
public class LocationData
{
    /**
     * Whole metres: the lowest event height rounded down and the highest rounded up, e.g. -0.3 and
     * 2.1 give -1 and 3.
     */
    public int minimumTideHeight;
    public int maximumTideHeight;
    public ArrayList<Day> days = new ArrayList<>();
    /**
     * Built from the location's statistic indexes, which point into days and their events.
     */
    public ArrayList<Statistic> statistics = new ArrayList<>();
}
