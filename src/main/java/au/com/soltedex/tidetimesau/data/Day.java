package au.com.soltedex.tidetimesau.data;

import android.graphics.PointF;

import java.util.ArrayList;

import org.threeten.bp.Instant;

/**
 * The data for a day of tide prediction for a location.
 */
public class Day
{
    public enum AnimalType
    {
        None,
        Bird,
        Fish
    }

    /**
     * Set only by the XML handler in Model: one day in ten gets an animal, and a bird is picked
     * for 3 of 18 draws, a fish otherwise.
     */
    public AnimalType displayedAnimal;
    public int animalDrawableId;
    public boolean flipAnimal;
    public volatile PointF animalPoint;
    public Instant date;
    /**
     * The twilight, sun and moon instants are null when the day's XML has no attribute for them.
     */
    public Instant morningAstronomicalTwilight; // Reference to UTC epoch.
    public Instant morningNauticalTwilight;     // Reference to UTC epoch.
    public Instant morningTwilight;             // Reference to UTC epoch.
    public Instant eveningAstronomicalTwilight; // Reference to UTC epoch.
    public Instant eveningNauticalTwilight;     // Reference to UTC epoch.
    public Instant eveningTwilight;             // Reference to UTC epoch.
    public Instant sunrise;                     // Reference to UTC epoch.
    public Instant sunset;                      // Reference to UTC epoch.
    public Instant moonrise;                    // Reference to UTC epoch.
    public Instant moonset;                     // Reference to UTC epoch.
    public Instant previousMoonDate;            // Reference to UTC epoch.
    public int previousMoonEvent;
    public Instant nextMoonDate;                // Reference to UTC epoch.
    public int nextMoonEvent;
    /**
     * For an offset location this list can also hold events moved in from the next or previous day
     * after the time offset.
     */
    public ArrayList<Event> events = new ArrayList<>();
}
