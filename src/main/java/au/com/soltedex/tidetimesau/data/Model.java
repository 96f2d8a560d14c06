/*
 * Loads the tide station list from a raw XML resource into regions, an all-locations list and
 * favourites, then reads per-location tide data from XML asset files. load walks the station list
 * with DOM, and getLocationData2 streams a location file through a SAX reader whose TweetsHandler
 * builds days and events, applies a secondary location's time and height offsets, and turns stored
 * statistic indexes into events. onLocationChanged fills each location's distance and bearing and
 * reorders nearestLocations nearest first. The reader and handler are built once and keep
 * per-parse state, so only one getLocationData2 call may run at a time. Read or parse failures are
 * rethrown as AssertionError.
 */
package au.com.soltedex.tidetimesau.data;

import android.content.Context;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.os.Trace;

import au.com.soltedex.tidetimesau.Application;
import au.com.soltedex.tidetimesau.R;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.Random;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.apache.commons.io.IOUtils;
import org.threeten.bp.Instant;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;

/**
 * The domain model.
 */
public class Model
{
    /**
     * Raw resource holding every region and location, read by load.
     */
    private static final int TIDAL_LOCATION_LIST_ID = R.raw.aa_tides_au;
    /**
     * Scale applied to the metres from distanceTo in onLocationChanged; at 1 the value is
     * unchanged.
     */
    final static private float DISTANCE_MULTIPLIER = 1f;
    /**
     * Scale applied to each event height parsed by TweetsHandler; at 1 heights stay in metres as
     * stored.
     */
    final static private float HEIGHT_MULTIPLIER = 1f;

    /**
     * Replaced on each load, in file order.
     */
    public ArrayList<Region> regions = new ArrayList<>();
    /**
     * Every location of every region, in file order after load and nearest first after
     * onLocationChanged.
     */
    public ArrayList<Location> nearestLocations = new ArrayList<>();
    /**
     * Filled by load in the order of the given favourite ids; load appends to this list rather
     * than replacing it.
     */
    public ArrayList<Location> favourites = new ArrayList<>();
    public android.location.Location mLastKnownLocation = null;
    public Region mSelectedRegion = null;
    public Location mSelectedLocation = null;
    public LocationData mSelectedLocationData = null;
    public Instant mSelectedLocationDataMaximumDate = null;

    /**
     * Shared by every getLocationData2 call; reset at the start of each parse.
     */
    private TweetsHandler handler;
    private XMLReader reader;

    /**
     * Builds a SAX reader once and attaches the handler so later parses reuse both; throws if the
     * platform parser cannot be configured.
     */
    public Model() throws Exception
    {
        SAXParserFactory spf = SAXParserFactory.newInstance();
        SAXParser sp = spf.newSAXParser();
        reader = sp.getXMLReader();
        handler = new TweetsHandler();
        reader.setContentHandler(handler);
    }

    /**
     * Reads the station list, building Region and Location objects and linking each location to
     * its region, then resolves favourite ids to loaded locations.
     */
    public void load(ArrayList<String> favouriteIds)
    {
        // Keyed by id so the favourite order follows favouriteIds and a repeated id collapses to
        // one entry; each value stays null until a location with that id is read.
        LinkedHashMap<String, Location> favourites = new LinkedHashMap<>();
        for (String favouriteId : favouriteIds)
        {
            favourites.put(favouriteId, null); // Initial. Will reference a location if found.
        }

        InputStream inputStream = null;

        try
        {
            // New lists so that reloading does not duplicate regions or locations.
            regions = new ArrayList<>();
            nearestLocations = new ArrayList<>();

            Context context = Application.getContext();
            Resources resources = context.getResources();
            inputStream = resources.openRawResource(TIDAL_LOCATION_LIST_ID);
            DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
            DocumentBuilder dBuilder = dbFactory.newDocumentBuilder();
            Document document = dBuilder.parse(inputStream);
            Element rootElement = document.getDocumentElement();
            // Only the first country and first regions element are read; if either is absent,
            // get(0) throws and the load ends in AssertionError.
            ArrayList<Element> countryElements = getChildElementsByTagName(rootElement, "country");
            Element countryElement = countryElements.get(0);
            ArrayList<Element> regionsElements = getChildElementsByTagName(countryElement, "regions");
            Element regionsElement = regionsElements.get(0);
            ArrayList<Element> regionElements = getChildElementsByTagName(regionsElement, "region");
            for (int regionIndex = 0; regionIndex < regionElements.size(); regionIndex++)
            {
                Element regionElement = regionElements.get(regionIndex);
                Region region = new Region();
                region.id = regionElement.getAttribute("id");
                region.name = regionElement.getAttribute("name");
                region.abbreviation = regionElement.getAttribute("abbreviation");
                regions.add(region);
                ArrayList<Element> locationsElements = getChildElementsByTagName(regionElement, "locations");
                Element locationsElement = locationsElements.get(0);
                ArrayList<Element> locationElements = getChildElementsByTagName(locationsElement, "location");
                for (int locationIndex = 0; locationIndex < locationElements.size(); locationIndex++)
                {
                    Element locationElement = locationElements.get(locationIndex);
                    Location location = new Location();
                    location.id = locationElement.getAttribute("id");
                    location.name = locationElement.getAttribute("name");
                    location.latitude = Float.parseFloat(locationElement.getAttribute("latitude"));
                    location.latitudeText = locationElement.getAttribute("latitude_text");
                    location.longitude = Float.parseFloat(locationElement.getAttribute("longitude"));
                    location.longitudeText = locationElement.getAttribute("longitude_text");
                    location.message = locationElement.getAttribute("message");
                    location.warning = locationElement.getAttribute("warning");
                    // Primary only when the attribute is exactly "T"; a missing attribute reads as
                    // an empty string and so gives false.
                    location.primary = locationElement.getAttribute("primary").equals("T");

                    if (!location.primary)
                    {
                        // A secondary location without offset_from_id keeps a null offsetFromId
                        // and zero offsets, so getLocationData2 reads its own file for it.
                        if (locationElement.hasAttribute("offset_from_id"))
                        {
                            location.offsetFromId = locationElement.getAttribute("offset_from_id");
                            location.timeOffsetForLow = Float.parseFloat(locationElement.getAttribute("time_offset_for_low"));
                            location.timeOffsetForHigh = Float.parseFloat(locationElement.getAttribute("time_offset_for_high"));
                            location.heightOffsetForLow = Float.parseFloat(locationElement.getAttribute("height_offset_for_low"));
                            location.heightOffsetForHigh = Float.parseFloat(locationElement.getAttribute("height_offset_for_high"));
                        }
                    }

                    // A platform Location with an empty provider name, kept so onLocationChanged
                    // can call distanceTo and bearingTo.
                    location.location = new android.location.Location("");
                    location.location.setLatitude(location.latitude);
                    location.location.setLongitude(location.longitude);
                    location.region = region;
                    ArrayList<Element> statisticsElements = getChildElementsByTagName(locationElement, "statistics");
                    Element statisticsElement = statisticsElements.get(0);
                    ArrayList<Element> statisticElements = getChildElementsByTagName(statisticsElement, "statistic");
                    // Each statistic stores only day and event positions; TweetsHandler.getResult
                    // resolves them against the days it builds.
                    for (int statisticIndex = 0; statisticIndex < statisticElements.size(); statisticIndex++)
                    {
                        Element statisticElement = statisticElements.get(statisticIndex);
                        StatisticIndexes statisticIndexes = new StatisticIndexes();
                        statisticIndexes.year = Integer.parseInt(statisticElement.getAttribute("y"));
                        statisticIndexes.highestTideIndex1 = Integer.parseInt(statisticElement.getAttribute("h1"));
                        statisticIndexes.highestTideIndex2 = Integer.parseInt(statisticElement.getAttribute("h2"));
                        statisticIndexes.lowestTideIndex1 = Integer.parseInt(statisticElement.getAttribute("l1"));
                        statisticIndexes.lowestTideIndex2 = Integer.parseInt(statisticElement.getAttribute("l2"));
                        statisticIndexes.highestSpring1Index1 = Integer.parseInt(statisticElement.getAttribute("hs11"));
                        statisticIndexes.highestSpring1Index2 = Integer.parseInt(statisticElement.getAttribute("hs12"));
                        statisticIndexes.highestSpring2Index1 = Integer.parseInt(statisticElement.getAttribute("hs21"));
                        statisticIndexes.highestSpring2Index2 = Integer.parseInt(statisticElement.getAttribute("hs22"));
                        statisticIndexes.lowestNeap1Index1 = Integer.parseInt(statisticElement.getAttribute("ln11"));
                        statisticIndexes.lowestNeap1Index2 = Integer.parseInt(statisticElement.getAttribute("ln12"));
                        statisticIndexes.lowestNeap2Index1 = Integer.parseInt(statisticElement.getAttribute("ln21"));
                        statisticIndexes.lowestNeap2Index2 = Integer.parseInt(statisticElement.getAttribute("ln22"));
                        location.statisticIndexes.add(statisticIndexes);
                    }
                    region.locations.add(location);
                    // Every location is added here as well as to its region, so onLocationChanged
                    // covers all regions.
                    nearestLocations.add(location);
                    // Only ids already in the map are filled, so unknown location ids never become
                    // favourites.
                    if (favourites.containsKey(location.id))
                        favourites.put(location.id, location);
                }
            }

            // Map values come back in favourite-id order, giving the order of this.favourites.
            for (Location favourite : favourites.values())
            {
                // A null favourite is a favourite id without a matching location. Ignore.
                if (favourite != null)
                {
                    this.favourites.add(favourite);
                }
            }
        }
        catch (Exception ex)
        {
            throw new AssertionError("Unexpected error reading 'aa_tides_xx.xml'.");
        }
        finally
        {
            // The stream may still be null if opening the resource failed; closeQuietly ignores
            // that and any close error.
            IOUtils.closeQuietly(inputStream);
        }
    }

    public void getLocation(Location location)
    {
        ;
    }

    /**
     * DOM reader for a location file, read straight from location.id with no offsets applied and
     * at most five days kept. Computes the same height range as the SAX path but no statistics.
     */
    public LocationData getLocationData(Location location)
    {
        Trace.beginSection("Model:getLocationData");
        LocationData locationData = new LocationData();
        InputStream inputStream = null;

        try
        {
            Context context = Application.getContext();
            inputStream = context.getAssets().open("locations" + "/" + location.id + ".xml");
            DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
            DocumentBuilder dBuilder = dbFactory.newDocumentBuilder();
            Document document = dBuilder.parse(inputStream);
            Element dsElement = document.getDocumentElement();
            ArrayList<Element> dsElements = getChildElementsByTagName(dsElement, "ds");
            Element dElement = dsElements.get(0);
            ArrayList<Element> dElements = getChildElementsByTagName(dElement, "d");

            // Start beyond any real height so the first event sets both extremes.
            float maximumTideHeight = -999999.9f;
            float minimumTideHeight = 999999.9f;

            // For each day, at most the first 5.
            for (int dIndex = 0; dIndex < dElements.size() && dIndex < 5; dIndex++)
            {
                Element day = dElements.get(dIndex);
                Day gbDay = new Day();
                // The day start in epoch seconds; the times below are second offsets from it,
                // added by instant.
                long epochSeconds = Long.parseLong(day.getAttribute("d")); // Reference (offset from) to UTC epoch.
                gbDay.date = Instant.ofEpochSecond(epochSeconds); // Reference (derived offset to) UTC epoch to UTC epoch.

                gbDay.morningAstronomicalTwilight = instant(day, "atr", epochSeconds); // Astronomical morning twilight.
                gbDay.morningNauticalTwilight = instant(day, "ntr", epochSeconds); // Nautical morning twilight.
                gbDay.morningTwilight = instant(day, "ctr", epochSeconds); // Civil morning twilight.
                gbDay.eveningAstronomicalTwilight = instant(day, "ats", epochSeconds); // Astronomical evening twilight.
                gbDay.eveningNauticalTwilight = instant(day, "nts", epochSeconds); // Nautical evening twilight.
                gbDay.eveningTwilight = instant(day, "cts", epochSeconds); // Civil evening twilight.
                gbDay.sunrise = instant(day, "sr", epochSeconds);
                gbDay.sunset = instant(day, "ss", epochSeconds);
                gbDay.moonrise = instant(day, "mr", epochSeconds);
                gbDay.moonset = instant(day, "ms", epochSeconds);

                // Previous and next phase of moon.
                gbDay.previousMoonDate = Instant.ofEpochSecond(Long.parseLong(day.getAttribute("pmed"))); // Epoch UTC.
                // Unlike the other times, the moon phase dates are absolute epoch seconds and not
                // offsets from the day.
                gbDay.nextMoonDate = Instant.ofEpochSecond(Long.parseLong(day.getAttribute("nmed"))); // Epoch UTC.
                gbDay.previousMoonEvent = Integer.parseInt(day.getAttribute("pme"));
                gbDay.nextMoonEvent = Integer.parseInt(day.getAttribute("nme"));

                ArrayList<Element> esElements = getChildElementsByTagName(day, "es");
                Element esElement = esElements.get(0);
                ArrayList<Element> eElements = getChildElementsByTagName(esElement, "e");

                // For each event.
                for (int eIndex = 0; eIndex < eElements.size(); eIndex++)
                {
                    Element event = eElements.get(eIndex);
                    Event gbEvent = new Event();
                    // With d = 1000 and t = 3600 the event falls at 4600 epoch seconds.
                    gbEvent.date = instant(event, "t", epochSeconds); // Time, in seconds, offset from the day.
                    gbEvent.name = event.getAttribute("hl"); // h/l.
                    gbEvent.height = Float.parseFloat(event.getAttribute("h")); // Height, in metres, of the event.

                    // Min/max values for the location (not just this day).
                    if (gbEvent.height < minimumTideHeight)
                        minimumTideHeight = gbEvent.height;
                    if (gbEvent.height > maximumTideHeight)
                        maximumTideHeight = gbEvent.height;

                    gbDay.events.add(gbEvent);
                }
                locationData.days.add(gbDay);
            }
            // Widened to whole metres for the chart range: a lowest tide of -0.3 gives -1 and a
            // highest of 2.1 gives 3.
            locationData.minimumTideHeight = (int) Math.floor(minimumTideHeight);
            locationData.maximumTideHeight = (int) Math.ceil(maximumTideHeight);
        }
        catch (Exception ex)
        {
            throw new AssertionError("Unexpected error reading 'locations/LOCATION_ID.xml'.");
        }
        finally
        {
            IOUtils.closeQuietly(inputStream);
        }

        Trace.endSection();
        return locationData;
    }

    /**
     * Adds a stored second offset to the day start. DOM returns an empty string for a missing
     * attribute, so that case gives null; a value that is not an integer throws
     * NumberFormatException.
     */
    private Instant instant(Element element, String attributeName, long epochSeconds)
    {
        String value = element.getAttribute(attributeName);
        Instant instant = null;
        // A missing attribute is returned as an empty string.
        if (value != null && !value.isEmpty())
        {
            instant = Instant.ofEpochSecond(epochSeconds + Integer.parseInt(value));
        }
        return instant;
    }

    /**
     * Stores the device position and refreshes the distance and bearing of every location, then
     * sorts the list used for nearest-location display.
     */
    public void onLocationChanged(android.location.Location lastKnownLocation)
    {
        mLastKnownLocation = lastKnownLocation;
        for (Location location : nearestLocations)
        {
            // distanceTo gives metres; getFormattedDistanceAndBearing later divides by 1000 for
            // kilometres.
            location.distanceToLastKnownLocation = DISTANCE_MULTIPLIER * location.location.distanceTo(lastKnownLocation);
            // bearingTo reports the station-to-device bearing between -180 and 180 degrees; adding
            // 180 moves it into 0 to 360, pointing roughly the opposite way.
            location.bearingToLastKnownLocation = 180f + location.location.bearingTo(lastKnownLocation);
        }

        // Nearest first.
        Collections.sort(nearestLocations, new Comparator<Location>()
        {
            @Override
            public int compare(Location object1, Location object2)
            {
                if (object1.distanceToLastKnownLocation < object2.distanceToLastKnownLocation)
                    return -1;
                if (object1.distanceToLastKnownLocation > object2.distanceToLastKnownLocation)
                    return +1;
                return 0;
            }
        });
    }

    /**
     * Collects only direct element children with the exact tag name, skipping text and comment
     * nodes; unlike getElementsByTagName it does not search deeper descendants. Returns an empty
     * list when none match.
     */
    private static ArrayList<Element> getChildElementsByTagName(Element parentElement, String tagName)
    {
        ArrayList<Element> elements = new ArrayList<>();
        NodeList nodeList = parentElement.getChildNodes();
        for (int nodeListIndex = 0; nodeListIndex < nodeList.getLength(); nodeListIndex++)
        {
            org.w3c.dom.Node node = nodeList.item(nodeListIndex);
            if (node.getNodeType() == org.w3c.dom.Node.ELEMENT_NODE)
            {
                Element element = (Element) node;
                if (element.getTagName().equals(tagName))
                    elements.add(element);
            }
        }
        return elements;
    }

    /**
     * SAX reader for a location file that applies offsets and builds statistics, then drops
     * trailing days later than maximumDate; a null maximumDate keeps every day.
     */
    public LocationData getLocationData2(Location location, Instant maximumDate)
    {
        Trace.beginSection("Model:getLocationData2");
        String locationId = "";
        LocationData locationData;
        InputStream inputStream = null;

        try
        {
            // Must come before setting location, because reset clears it.
            handler.reset();
            handler.location = location;
            AssetManager assetManager = Application.getContext().getAssets();
            // An offset location uses the data of the location it is offset from.
            locationId = (!location.primary && location.offsetFromId != null) ? location.offsetFromId : location.id;
            inputStream = assetManager.open("locations" + "/" + locationId + ".xml");
            // Drives startDocument and startElement on the handler for every element of the file.
            reader.parse(new InputSource(inputStream));
            // Also resolves location.statisticIndexes into events, so out-of-range indexes throw
            // here and become an AssertionError.
            locationData = handler.getResult();
        }
        catch (Exception ex)
        {
            throw new AssertionError("Unexpected error reading 'locations/" + locationId + ".xml'.");
        }
        finally
        {
            IOUtils.closeQuietly(inputStream);
        }

        Trace.endSection();

        if (maximumDate != null)
        {
            // Drop the days after the maximum date.
            for (int dayIndex = locationData.days.size() - 1; dayIndex >= 0 && locationData.days.get(dayIndex).date.isAfter(maximumDate); dayIndex--)
                locationData.days.remove(dayIndex);
        }
        return locationData;
    }


    /**
     * The XML handler for data for a location.
     */
    private static class TweetsHandler extends DefaultHandler
    {
        /**
         * Static, so one generator serves every handler instance.
         */
        private static Random mRandom = new Random();
        public Location location; // The location of the data stream.
        private LocationData locationData;
        /**
         * Target for shifted events that move before the current day.
         */
        private Day previousDay; // In general, the day yesterday.
        private Day day; // In general, the day today.
        private ArrayList<Event> carriedOverEvents = new ArrayList<>(); // For offset tide stations: The events that fall on the following day.
        /**
         * Start of the current day; every event time inside it is an offset from this value.
         */
        private long epochSeconds; // In general, the epoch seconds for today.
        /**
         * Start beyond any real height so the first event sets both extremes; reset restores them
         * between parses.
         */
        private float minimumTideHeight = 999999.9f;
        private float maximumTideHeight = -999999.9f;

        /**
         * Clears all per-parse state, including events carried over from a previous file, so each
         * parse starts empty.
         */
        public void reset()
        {
            location = null;
            locationData = null;
            previousDay = null;
            day = null;
            carriedOverEvents = new ArrayList<>();
            epochSeconds = 0;
            minimumTideHeight = 999999.9f;
            maximumTideHeight = -999999.9f;
        }

        /**
         * Rounds the height range out to whole metres and turns each stored pair of day index and
         * event index into an Event. The indexes address the day and event lists as built here, so
         * for a secondary location they count events after any moves between days. Only valid
         * after a parse with location set.
         */
        public LocationData getResult()
        {
            locationData.minimumTideHeight = (int) Math.floor(minimumTideHeight);
            locationData.maximumTideHeight = (int) Math.ceil(maximumTideHeight);
            for (StatisticIndexes statisticIndex : location.statisticIndexes)
            {
                Statistic statistic = new Statistic();
                statistic.year = statisticIndex.year;
                statistic.highestTide = locationData.days.get(statisticIndex.highestTideIndex1).events.get(statisticIndex.highestTideIndex2);
                statistic.lowestTide = locationData.days.get(statisticIndex.lowestTideIndex1).events.get(statisticIndex.lowestTideIndex2);
                statistic.highestSpring1 = locationData.days.get(statisticIndex.highestSpring1Index1).events.get(statisticIndex.highestSpring1Index2);
                statistic.highestSpring2 = locationData.days.get(statisticIndex.highestSpring2Index1).events.get(statisticIndex.highestSpring2Index2);
                statistic.lowestNeap1 = locationData.days.get(statisticIndex.lowestNeap1Index1).events.get(statisticIndex.lowestNeap1Index2);
                statistic.lowestNeap2 = locationData.days.get(statisticIndex.lowestNeap2Index1).events.get(statisticIndex.lowestNeap2Index2);
                locationData.statistics.add(statistic);
            }

            return locationData;
        }

        /**
         * A fresh result for each parse; it is not cleared by reset.
         */
        public void startDocument() throws SAXException
        {
            locationData = new LocationData();
        }

        /**
         * Create an instant.
         * @param attributes The attributes for an 'e' or 'd' XML element.
         * @param name The name of the timespan attribute for the instant.
         * @param epochSeconds The time, in seconds, to which the timespan is added.
         * @return An instant relative to 'd epoch seconds', or null if the attribute is missing.
         */
        private Instant instant(Attributes attributes, String name, long epochSeconds)
        {
            // SAX getValue returns null for a missing attribute, unlike DOM's empty string, so
            // only null is tested here.
            Instant instant = null;
            String value = attributes.getValue(name);
            if (value != null)
            {
                instant = Instant.ofEpochSecond(epochSeconds + Integer.parseInt(value));
            }
            return instant;
        }

        public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException
        {
            if (qName.equals("d"))
            {
                // Keeping the prior day lets a shifted event that lands before this day's start
                // join the prior day.
                previousDay = day;

                day = new Day();

                // Events carried over from the last day come first in this day's list, ahead of
                // its own events.
                if (!location.primary)
                {
                    for (Event event : carriedOverEvents)
                        day.events.add(event);

                    carriedOverEvents.clear();
                }

                // Also the base for every 'e' element inside this day.
                epochSeconds = Long.parseLong(attributes.getValue("d")); // The day in UTC epoch seconds.
                day.date = Instant.ofEpochSecond(epochSeconds);

                day.morningAstronomicalTwilight = instant(attributes, "atr", epochSeconds); // Astronomical morning twilight.
                day.morningNauticalTwilight = instant(attributes, "ntr", epochSeconds); // Nautical morning twilight.
                day.morningTwilight = instant(attributes, "ctr", epochSeconds); // Civil morning twilight.
                day.eveningAstronomicalTwilight = instant(attributes, "ats", epochSeconds); // Astronomical evening twilight.
                day.eveningNauticalTwilight = instant(attributes, "nts", epochSeconds); // Nautical evening twilight.
                day.eveningTwilight = instant(attributes, "cts", epochSeconds); // Civil evening twilight.
                day.sunrise = instant(attributes, "sr", epochSeconds);
                day.sunset = instant(attributes, "ss", epochSeconds);
                day.moonrise = instant(attributes, "mr", epochSeconds);
                day.moonset = instant(attributes, "ms", epochSeconds);

                // Previous and next phase of moon.
                long previousMoonEpochSeconds = Long.parseLong(attributes.getValue("pmed")); // Epoch UTC.
                day.previousMoonDate = Instant.ofEpochSecond(previousMoonEpochSeconds);
                day.previousMoonEvent = Integer.parseInt(attributes.getValue("pme"));
                long nextMoonEpochSeconds = Long.parseLong(attributes.getValue("nmed")); // Epoch UTC.
                day.nextMoonDate = Instant.ofEpochSecond(nextMoonEpochSeconds);
                day.nextMoonEvent = Integer.parseInt(attributes.getValue("nme"));

                // One day in ten shows an animal, mostly a fish.
                if (nextRandomInt(1, 10) == 1)
                {
                    int animalIndex = nextRandomInt(1, 18);
                    if (animalIndex >= 1 && animalIndex <= 3)
                        day.displayedAnimal = Day.AnimalType.Bird;
                    else
                        day.displayedAnimal = Day.AnimalType.Fish;
                }
                else
                    day.displayedAnimal = Day.AnimalType.None;

                // Added at the start tag, so the 'e' children parsed next go straight into a day
                // already in the result.
                locationData.days.add(day);
            }
            else if (qName.equals("e"))
            {
                Event gbEvent = new Event();
                // Uses epochSeconds and day from the latest 'd' element, so each 'e' must sit
                // inside a 'd'.
                gbEvent.date = instant(attributes, "t", epochSeconds); // Time, in seconds, offset from the day.
                gbEvent.name = attributes.getValue("hl"); // h/l.
                gbEvent.height = Float.parseFloat(attributes.getValue("h")) * HEIGHT_MULTIPLIER; // Height, in metres, of the event.

                if (location.primary)
                    day.events.add(gbEvent);
                else
                {
                    // Apply the offsets of the location. The adjusted event may then fall on
                    // the previous or the following day.
                    if (gbEvent.name.equals("h"))
                    {
                        // Offsets are in minutes, turned into whole seconds: 12.5 minutes becomes
                        // 750 seconds and -30 becomes -1800.
                        gbEvent.date = gbEvent.date.plusSeconds(Math.round(location.timeOffsetForHigh * 60d));
                        gbEvent.height += location.heightOffsetForHigh;
                    }
                    else
                    {
                        gbEvent.date = gbEvent.date.plusSeconds(Math.round(location.timeOffsetForLow * 60d));
                        gbEvent.height += location.heightOffsetForLow;
                    }

                    // Example: a day starting at 86400 with an event at t = 600 and a -30 minute
                    // offset gives 85200, before the day start, so it goes to the previous day,
                    // after that day's own events. On the first day it is not added to any day.
                    if (gbEvent.date.getEpochSecond() < day.date.getEpochSecond())
                    {
                        // The event falls before this day: it belongs to the previous day.
                        if (previousDay != null) // Null for the first day of the data.
                            previousDay.events.add(gbEvent);
                    }
                    else
                    {
                        // An event on or after the following day is carried over to that day.
                        // Otherwise it belongs to this day.
                        if (gbEvent.date.getEpochSecond() >= day.date.plusSeconds(24 * 60 * 60).getEpochSecond())
                            carriedOverEvents.add(gbEvent);
                        else
                            day.events.add(gbEvent);
                    }
                }

                // Min/max values for the location (not just this day), after the location's height
                // offset.
                if (gbEvent.height < minimumTideHeight)
                    minimumTideHeight = gbEvent.height;
                if (gbEvent.height > maximumTideHeight)
                    maximumTideHeight = gbEvent.height;
            }
        }

        /**
         * nextInt(n) gives 0 to n-1, so adding minimum gives minimum to maximum inclusive: (1, 10)
         * yields 1 to 10.
         */
        private static int nextRandomInt(int minimum, int maximum)
        {
            // Between minimum and maximum inclusive.
            return mRandom.nextInt((maximum - minimum) + 1) + minimum;
        }

        /**
         * No end-tag work is needed, because each day is complete once the next 'd' start tag
         * arrives.
         */
        public void endElement(String uri, String localName, String qName) throws SAXException
        {

        }

    }
}
