/*
 * Supplies fixed pixel sizes for the time band and grid text. Each size is computed once from a dp
 * value through Utils.dpToPxF and cached in a static field. The tip SKUs and the Volley timeout
 * multiplier are plain shared constants.
 */
package au.com.soltedex.tidetimesau;

import au.com.soltedex.tidetimesau.ui.Utils;

public class Globals
{
	public static final String TIP_SKU_01 = "au_tides_tip_01";
	public static final String TIP_SKU_02 = "au_tides_tip_02";
	public static final String TIP_SKU_03 = "au_tides_tip_03";
	
	public static final int VOLLEY_DEFAULT_TIMEOUT_MS_MULTIPLIER = 12;
	
	private Globals() {}
	
	public static float getTimeBandHeight()
	{
		if (mTimeBandHeight < 0)
			mTimeBandHeight = Utils.dpToPxF(25);
		
		return mTimeBandHeight;
	}
	
	public static float getTimeBandTextHeight()
	{
		if (mTimeBandTextHeight < 0)
			mTimeBandTextHeight = Utils.dpToPxF(12);
			
		return mTimeBandTextHeight;
	}
	
	public static float getTimeBandTextOffsetX()
	{
		if (mTimeBandTextOffsetX < 0)
			mTimeBandTextOffsetX = Utils.dpToPxF(2);
			
		return mTimeBandTextOffsetX;
	}
	
	public static float getGridTopAndBottomBandHeight()
	{
		if (mGridTopAndBottomBandHeight < 0)
			mGridTopAndBottomBandHeight = Utils.dpToPxF(26);
		
		return mGridTopAndBottomBandHeight;
	}
	
	public static float getGridTextHeight()
	{
		if (mGridTextHeight < 0)
			mGridTextHeight = Utils.dpToPxF(13);
			
		return mGridTextHeight;
	}
	
	/**
	 * A negative value marks a size that has not been computed yet. After the first getter call,
	 * the cached value is returned for the life of the process.
	 */
	private static float mTimeBandHeight = -999.999f;
	private static float mTimeBandTextHeight = -999.999f;
	private static float mTimeBandTextOffsetX = -999.999f;
	private static float mGridTopAndBottomBandHeight = -999.999f;
	private static float mGridTextHeight = -999.999f;
}
