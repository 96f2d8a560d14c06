/*
 * Binds each entry of the shared Model.favourites list to a row that shows the location's name and
 * a pin glyph chosen by its primary flag. Rows reuse the generic RecyclerViewViewHolderItem with
 * its subtitle removed. Taps go back to the owning FavouritesFragment, which throttles them and
 * forwards them. The item count is read live from the list, so whoever changes the list must
 * notify the adapter.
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
import au.com.soltedex.tidetimesau.data.Model;

public class FavouritesFragmentRecyclerViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private final FavouritesFragment mListener;

    private final Model mModel;

    private Drawable mPrimaryLocationGlyph;

    private Drawable mSecondaryLocationGlyph;

    /**
     * Both glyphs are loaded once from the application context and reused for every row.
     */
    public FavouritesFragmentRecyclerViewAdapter(FavouritesFragment listener) {
        mListener = listener;

        mModel = Application.getModel();

        mPrimaryLocationGlyph = ContextCompat.getDrawable(Application.getContext(), R.drawable.ic_green_baseline_location_on_24px);

        mSecondaryLocationGlyph = ContextCompat.getDrawable(Application.getContext(), R.drawable.ic_red_baseline_location_on_24px);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        ConstraintLayout layout = (ConstraintLayout)LayoutInflater.from(parent.getContext()).inflate(R.layout.fragment_recycler_view_item, parent, false);

        RecyclerViewViewHolderItem holder = new RecyclerViewViewHolderItem<Location>(layout);

        // Favourite rows show only a title, so the subtitle view is taken out.
        holder.removeSubTitleTextView();

        return holder;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        final RecyclerViewViewHolderItem<Location> locationHolder = ((RecyclerViewViewHolderItem<Location>)holder);

        // The location is stored on the holder, so the click listener sends whatever is bound when
        // the click happens. A recycled holder is rebound here and gets a new listener.
        locationHolder.mItem = mModel.favourites.get(position);

        locationHolder.mTitleTextView.setText(locationHolder.mItem.name);

        // Primary locations get the green pin drawable; all others get the red one.
        locationHolder.mGlyph.setImageDrawable(locationHolder.mItem.primary ? mPrimaryLocationGlyph : mSecondaryLocationGlyph);

        locationHolder.mView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Forwards to the fragment, which applies its one-second click throttle.
                if (null != mListener) {
                    mListener.onLocationClicked(locationHolder.mItem);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return mModel.favourites.size();
    }
}
