/*
 * Shows the shared favourites list in a RecyclerView, removes an entry when the user swipes it,
 * and passes taps on an entry to the host activity. The adapter calls back onLocationClicked,
 * which drops clicks that come less than a second apart and then forwards the rest to the listener
 * captured in onAttach. A swipe removes the entry from Application.getModel().favourites, notifies
 * the adapter and saves the favourites. favouriteAdded and favouriteRemoved let other code refresh
 * the list after changing that same shared list; they use mRecycler, so onCreateView must have run
 * first.
 */
package au.com.soltedex.tidetimesau.ui;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import au.com.soltedex.tidetimesau.Application;
import au.com.soltedex.tidetimesau.R;
import au.com.soltedex.tidetimesau.data.Location;
import au.com.soltedex.tidetimesau.data.Model;

public class FavouritesFragment extends Fragment {

    /**
     * Minimum gap, in milliseconds, between two clicks that are passed on to the listener.
     */
    private static final long CLICK_TIME_INTERVAL = 1000;

    /**
     * Host activity, set in onAttach and cleared in onDetach.
     */
    private OnFragmentInteractionListener mListener;

    private RecyclerView mRecycler;

    /**
     * Starts at construction time, so a click within the first second after the fragment is
     * created is also ignored.
     */
    private long mLastClickTime = System.currentTimeMillis();

    public FavouritesFragment() {
    }

    public static FavouritesFragment newInstance() {
        FavouritesFragment fragment = new FavouritesFragment();

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        ConstraintLayout layout = (ConstraintLayout)inflater.inflate(R.layout.fragment_favourites, container, false);

        mRecycler = (RecyclerView)layout.findViewById(R.id.scroll_view);

        Context context = layout.getContext();

        mRecycler.setLayoutManager(new LinearLayoutManager(context));

        FavouritesFragmentRecyclerViewAdapter adapter = new FavouritesFragmentRecyclerViewAdapter(this);

        mRecycler.setAdapter(adapter);

        SwipeToDeleteCallback swipeToDeleteCallback = new SwipeToDeleteCallback(layout.getContext()) {

            @Override
            public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {

                // Position is read when the swipe ends. The model is changed before
                // notifyItemRemoved because the adapter's count comes straight from
                // favourites.size(), and the two must agree when the RecyclerView updates.
                int position = viewHolder.getAdapterPosition();

                Model model = Application.getModel();

                model.favourites.remove(position);

                mRecycler.getAdapter().notifyItemRemoved(position);

                // Saved after the model and the UI are updated, so the stored list matches what is
                // shown.
                Application.saveFavourites();
            }
        };

        ItemTouchHelper itemTouchHelper = new ItemTouchHelper(swipeToDeleteCallback);

        itemTouchHelper.attachToRecyclerView(mRecycler);

        return layout;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must implement the listener; otherwise attaching fails with a RuntimeException.
        if (context instanceof OnFragmentInteractionListener) {
            mListener = (OnFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Dropped so the fragment stops holding a reference to the detached activity.
        mListener = null;
    }

    public void onLocationClicked(Location location) {

        //Prevent rapid successive user clicks
        long now = System.currentTimeMillis();

        // Example: last click at 10000 and now 10400 gives 400 < 1000, so the click is ignored and
        // the timestamp is kept; now 11000 gives exactly 1000, so the click passes and becomes the
        // new last click.
        if (now - mLastClickTime < CLICK_TIME_INTERVAL)
            return;

        mLastClickTime = now;

        mListener.onLocationClicked(location);
    }

    /**
     * Implemented by the host activity, as checked in onAttach.
     */
    public interface OnFragmentInteractionListener {
        void onLocationClicked(Location location);
    }

    public void favouriteAdded() {
        // Refreshes the whole list, because the caller has already changed the shared list and
        // gives no position.
        mRecycler.getAdapter().notifyDataSetChanged();
    }

    public void favouriteRemoved() {
        mRecycler.getAdapter().notifyDataSetChanged();
    }
}
