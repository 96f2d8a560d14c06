/*
 * Lists every region in the shared model by name only and sends taps to
 * ListFragment.onRegionClicked. Binding and counting read mModel.regions directly, so the list
 * always matches the model, and no filtering is done.
 */
package au.com.soltedex.tidetimesau.ui;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import au.com.soltedex.tidetimesau.Application;
import au.com.soltedex.tidetimesau.R;
import au.com.soltedex.tidetimesau.data.Model;
import au.com.soltedex.tidetimesau.data.Region;

public class ListFragmentRecyclerViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
  private final ListFragment mListener;
  private final Model mModel;

  public ListFragmentRecyclerViewAdapter(ListFragment listener) {
    mListener = listener;

    mModel = Application.getModel();
  }

  @Override
  public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    View view = LayoutInflater
        .from(parent.getContext())
        .inflate(R.layout.fragment_recycler_view_item, parent, false);

    RecyclerViewViewHolderItem<Region> viewHolderItem = new RecyclerViewViewHolderItem<Region>((ConstraintLayout) view); 
    // With the pin and subtitle removed, only the title is left.
    viewHolderItem.removeGlyph();
    viewHolderItem.removeSubTitleTextView();
    return viewHolderItem;
  }

  @Override
  public void onBindViewHolder(RecyclerView.ViewHolder origHolder, int position) {
    final RecyclerViewViewHolderItem<Region> holder = (RecyclerViewViewHolderItem<Region>)origHolder;
    holder.mItem = mModel.regions.get(position);
    holder.mTitleTextView.setText(holder.mItem.name);

    // Reads holder.mItem when tapped, so a recycled row reports the region it shows at that time.
    holder.mView.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        if (null != mListener) {
          mListener.onRegionClicked(holder.mItem);
        }
      }
    });
  }

  @Override
  public int getItemCount() {
    return mModel.regions.size();
  }
}
