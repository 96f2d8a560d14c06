/*
 * Groups locations under an identifier, name and abbreviation; Model fills its location list while
 * loading.
 */
package au.com.soltedex.tidetimesau.data;

import java.util.ArrayList;

/**
 * Describes a region.
 */
public class Region
{
    public String id = "";
    public String name = "";
    public String abbreviation = "";
    public ArrayList<Location> locations = new ArrayList<>();

    public String toString()
    {
        return id + ", " + name;
    }
}
