package au.com.soltedex.tidetimesau.data;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;

/**
 * Describes a location.
 */
public class Location
{
    public String id = "";
    public String name = "";
    public float latitude = 0;
    public String latitudeText = "";
    public float longitude = 0;
    public String longitudeText = "";
    public String message = "";
    public String warning = "";
    public boolean primary = false;
    public String offsetFromId = null;
    /**
     * Only read from the XML for a non-primary location with offset_from_id; stays 0 otherwise.
     */
    public float timeOffsetForLow = 0; // Minutes offset for low tide events.
    public float timeOffsetForHigh = 0; // Minutes offset for high tide events.
    public float heightOffsetForLow = 0; // Metres offset for low tide events.
    public float heightOffsetForHigh = 0; // Metres offset for high tide events.
    /**
     * Set by Model.onLocationChanged; 0 until a location fix arrives.
     */
    public float distanceToLastKnownLocation = 0; // In meters.
    public float bearingToLastKnownLocation = 0; // In degrees.
    public ArrayList<StatisticIndexes> statisticIndexes = new ArrayList<>();
    public Region region = null; // By reference.
    public android.location.Location location;

    static private String DISTANCE_UNIT = " km, ";
    /**
     * Three decimals: 12345 m shows as "12.345 km, ".
     */
    private static NumberFormat mFormatter = new DecimalFormat("#0.000");

    public String getFormattedDistanceAndBearing()
    {
        // Distance is stored in metres and shown in kilometres.
        return mFormatter.format(distanceToLastKnownLocation / 1000d) + DISTANCE_UNIT + mFormatter.format(bearingToLastKnownLocation) + "°";
    }

    public String toString()
    {
        return id + ", " + name;
    }
}
