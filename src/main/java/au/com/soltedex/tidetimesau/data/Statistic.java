package au.com.soltedex.tidetimesau.data;

/**
 * The yearly statistics of a location: the highest and lowest tide, and the two events of the
 * highest spring range and of the lowest neap range.
 */
public class Statistic
{
    public int year;
    public Event highestTide;
    public Event lowestTide;
    /**
     * Each range lies between its two events, one low and one high.
     */
    public Event highestSpring1;
    public Event highestSpring2;
    public Event lowestNeap1;
    public Event lowestNeap2;
}
