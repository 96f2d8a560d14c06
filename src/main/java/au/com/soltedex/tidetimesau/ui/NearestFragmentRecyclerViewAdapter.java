/*
 * Lists locations for NearestFragment, one item row per location, showing its name and its
 * formatted distance and bearing, with a green or red glyph for primary or secondary locations.
 * displayLocations swaps in a whole new list and rebinds every row. Tapping a row passes the
 * location bound to it back to the fragment.
 */
package au.com.soltedex.tidetimesau.ui;

import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import au.com.soltedex.tidetimesau.Application;
import au.com.soltedex.tidetimesau.R;
import au.com.soltedex.tidetimesau.data.Location;

import java.util.ArrayList;

public class NearestFragmentRecyclerViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    //-----------------------------------------------------------------------------------------------
    // Member variables

    private final NearestFragment mListener;

    /**
     * Loaded once in the constructor and shared by every row, not loaded again on each bind.
     */
    private Drawable mPrimaryLocationGlyph;
    private Drawable mSecondaryLocationGlyph;

    /**
     * Public and replaced as a whole by displayLocations; getItemCount and onBindViewHolder read
     * it directly.
     */
    public ArrayList<Location> mLocations = new ArrayList<>();

    public NearestFragmentRecyclerViewAdapter(NearestFragment listener) {

        mListener = listener;

        // Uses the application context, so the adapter can be built before a fragment context is
        // at hand.
        mPrimaryLocationGlyph = ContextCompat.getDrawable(Application.getContext(), R.drawable.ic_green_baseline_location_on_24px);
        mSecondaryLocationGlyph = ContextCompat.getDrawable(Application.getContext(), R.drawable.ic_red_baseline_location_on_24px);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        ConstraintLayout view = (ConstraintLayout) LayoutInflater.from(parent.getContext()).inflate(R.layout.fragment_recycler_view_item, parent, false);
        return new RecyclerViewViewHolderItem<>(view);
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {

        // Every holder comes from onCreateViewHolder above, so the cast to an item holder always
        // holds.
        final RecyclerViewViewHolderItem<Location> locationHolder = (RecyclerViewViewHolderItem<Location>)holder;
        // The position is below mLocations.size(), since getItemCount reports that size.
        locationHolder.mItem = mLocations.get(position);

        locationHolder.mTitleTextView.setText(locationHolder.mItem.name);
        locationHolder.mSubTitleTextView.setText(locationHolder.mItem.getFormattedDistanceAndBearing());
        // This adapter never calls removeGlyph, so mGlyph is still present on these holders.
        locationHolder.mGlyph.setImageDrawable(locationHolder.mItem.primary ? mPrimaryLocationGlyph : mSecondaryLocationGlyph);

        // The listener reads mItem when tapped, not when bound, so a recycled holder reports the
        // location it currently shows.
        locationHolder.mView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (null != mListener) {

                    mListener.onLocationClicked(locationHolder.mItem);
                }
            }
        });
    }

    @Override
    public int getItemCount() {

        return mLocations.size();
    }

    public void displayLocations(ArrayList<Location> nearestLocations) {

        // Keeps the caller's list object itself, so later changes the caller makes to it appear at
        // the next rebind.
        mLocations = nearestLocations;
        // Rebinds every visible row, since a whole new list gives no finer change information.
        notifyDataSetChanged();
    }
}
