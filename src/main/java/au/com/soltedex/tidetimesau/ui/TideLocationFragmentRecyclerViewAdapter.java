/*
 * Feeds one page per day of a location's tide data into a RecyclerView. The item count is the
 * number of days, and each bound holder's chart gets the whole data set plus the position as its
 * day index, the screen width in pixels and a 150 dp height. setLocationData swaps the data
 * without notifying, and setLocations only calls notifyDataSetChanged, so a refresh takes both
 * calls.
 */
package au.com.soltedex.tidetimesau.ui;

import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import au.com.soltedex.tidetimesau.R;
import au.com.soltedex.tidetimesau.data.Location;
import au.com.soltedex.tidetimesau.data.LocationData;

import java.util.ArrayList;

public class TideLocationFragmentRecyclerViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>
{
    /**
     * The initial empty instance is replaced by the constructor's argument.
     */
    private     LocationData        locationData = new LocationData();
    private final TideLocationFragment    mListener;
    private int                       mDisplayMetricsWidthPixels;
    private int                       mHeight;

    public TideLocationFragmentRecyclerViewAdapter(TideLocationFragment listener, LocationData lData) {
        mListener = listener;

        locationData = lData;

        // Screen width is read once here from system metrics and reused for every bind.
        mDisplayMetricsWidthPixels = Resources.getSystem().getDisplayMetrics().widthPixels;
        mHeight = Utils.dpToPx(150);
    }

    public void setLocationData(LocationData lData)
    {
        locationData = lData;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        // Inflated without a parent, so the layout root's own params are not applied; the view
        // holder sets its own.
        ConstraintLayout view = (ConstraintLayout) LayoutInflater.from(parent.getContext()).inflate(R.layout.fragment_tide_day, null, false);
        return new TideLocationRecyclerViewViewHolderItem(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position)
    {
        TideLocationRecyclerViewViewHolderItem holderItem = (TideLocationRecyclerViewViewHolderItem) holder;

        holderItem.mChart.setLocationData(locationData, position, mDisplayMetricsWidthPixels, mHeight);

        holderItem.mView.mLocationData = locationData;
        // The day view keeps the same data and day index as the chart.
        holderItem.mView.mDayIndex = position;
    }

    @Override
    public int getItemCount()
    {
        return locationData.days.size();
    }

    public void setLocations(ArrayList<Location> locations) {
        notifyDataSetChanged();
    }
}
