/*
 * Supplies the selected region's locations to the list, each shown as a name with a green or red
 * pin. The list starts as the region's own list, and the filter swaps it for a list of locations
 * whose names contain the query, ignoring case. Tapping a row hides the keyboard and passes the
 * location to List2Fragment.onLocationClicked, which drops rapid repeats.
 */
package au.com.soltedex.tidetimesau.ui;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Filter;
import android.widget.Filterable;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import au.com.soltedex.tidetimesau.Application;
import au.com.soltedex.tidetimesau.R;
import au.com.soltedex.tidetimesau.data.Location;
import au.com.soltedex.tidetimesau.data.Model;

import java.util.ArrayList;

public class List2FragmentRecyclerViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>
    implements Filterable {

  private final List2Fragment mListener;
  private final Model mModel;

  /**
   * Holds the model's list itself, not a copy; filtering replaces this reference and never edits
   * the region's list.
   */
  private ArrayList<Location> mLocationsFiltered;
  
  /**
   * Loaded once in the constructor; green marks primary locations and red marks the others.
   */
  private Drawable mPrimaryLocationGlyph;
  private Drawable mSecondaryLocationGlyph;
  
  public List2FragmentRecyclerViewAdapter(List2Fragment listener) {
    mListener = listener;

    mModel = Application.getModel();
    mLocationsFiltered = mModel.mSelectedRegion.locations;

    mPrimaryLocationGlyph = ContextCompat.getDrawable(Application.getContext(),
        R.drawable.ic_green_baseline_location_on_24px);
    mSecondaryLocationGlyph = ContextCompat.getDrawable(Application.getContext(),
        R.drawable.ic_red_baseline_location_on_24px);
  }

  @Override
  public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    View view = LayoutInflater
        .from(parent.getContext())
        .inflate(R.layout.fragment_recycler_view_item, parent, false);

    RecyclerViewViewHolderItem<Location> viewHolderItem = new RecyclerViewViewHolderItem<Location>((ConstraintLayout) view); 
    // Locations show only a title and a pin, so the subtitle view is removed.
    viewHolderItem.removeSubTitleTextView();
    return viewHolderItem;
  }

  @Override
  public void onBindViewHolder(RecyclerView.ViewHolder origHolder, int position) {
    final RecyclerViewViewHolderItem<Location> holder = (RecyclerViewViewHolderItem<Location>)origHolder;
    holder.mItem = mLocationsFiltered.get(position);
    holder.mTitleTextView.setText(holder.mItem.name);
    holder.mGlyph.setImageDrawable(holder.mItem.primary ? mPrimaryLocationGlyph : mSecondaryLocationGlyph);

    // A new listener is set on each bind, and it reads holder.mItem when tapped, so a recycled row
    // reports the item it shows at that time.
    holder.mView.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        if (null != mListener) {
          hideKeyboard();
          mListener.onLocationClicked(holder.mItem);
        }
      }
    });
  }

  private void hideKeyboard() {
    InputMethodManager imm = (InputMethodManager) mListener.getActivity().getSystemService(Activity.INPUT_METHOD_SERVICE);
    //Find the currently focused view, so we can grab the correct window token from it.
    View view = mListener.getActivity().getCurrentFocus();
    //If no view currently has focus, create a new one, just so we can grab a window token from it
    if (view == null) {
      view = new View(Application.getContext());
    }
    imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
  }

  @Override
  public int getItemCount() {
    return mLocationsFiltered.size();
  }

  @Override
  public Filter getFilter() {
    return new Filter() {
      @Override
      protected FilterResults performFiltering(CharSequence charSequence) {
        // Reads mSelectedRegion each time, so results always come from the region that is
        // currently selected.
        String charString = charSequence.toString();
        // performFiltering runs on a worker thread, so only publishResults, on the UI thread,
        // assigns mLocationsFiltered.
        ArrayList<Location> locationsFiltered;

        // An empty query gives back the region's own list, which restores every location.
        if (charString.isEmpty()) {
          locationsFiltered = mModel.mSelectedRegion.locations;
        } else {
          ArrayList<Location> filteredList = new ArrayList<>();
          for (Location location : mModel.mSelectedRegion.locations) {

            // Matching ignores case, e.g. "bay" matches a location named "Sandy Bay".
            if (location.name.toLowerCase().contains(charString.toLowerCase())) {
              filteredList.add(location);
            }
          }

          locationsFiltered = filteredList;
        }

        FilterResults filterResults = new FilterResults();
        filterResults.values = locationsFiltered;
        return filterResults;
      }

      @Override
      protected void publishResults(CharSequence charSequence, FilterResults filterResults) {
        // Assigned on the UI thread, then notifyDataSetChanged redraws all rows, because item
        // count and positions may both change.
        mLocationsFiltered = (ArrayList<Location>) filterResults.values;
        notifyDataSetChanged();
      }
    };
  }
}
