package au.com.soltedex.tidetimesau.data;

/**
 * Where the events of a Statistic lie in a location's data: each pair is a day index and an event
 * index within that day.
 */
public class StatisticIndexes
{
    public int year;
    /**
     * For each event of Statistic, Index1 is the day index and Index2 the event index within that
     * day.
     */
    public int highestTideIndex1;
    public int highestTideIndex2;
    public int lowestTideIndex1;
    public int lowestTideIndex2;
    public int highestSpring1Index1;
    public int highestSpring1Index2;
    public int highestSpring2Index1;
    public int highestSpring2Index2;
    public int lowestNeap1Index1;
    public int lowestNeap1Index2;
    public int lowestNeap2Index1;
    public int lowestNeap2Index2;
}
