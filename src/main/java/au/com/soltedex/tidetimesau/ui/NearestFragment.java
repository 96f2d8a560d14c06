/*
 * Shows the nearest locations in a list and hands a tapped one to the host activity. The adapter
 * is made with the fragment and set on each created view, so lists passed to displayLocations
 * always reach that one adapter. Taps come back through onLocationClicked, which drops rapid
 * repeats.
 */
package au.com.soltedex.tidetimesau.ui;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import au.com.soltedex.tidetimesau.R;
import au.com.soltedex.tidetimesau.data.Location;

import java.util.ArrayList;

/**
 * Shows the locations nearest to the last location fix, with their distance and bearing; a tap
 * opens the location.
 */
public class NearestFragment extends Fragment {

    private static final long CLICK_TIME_INTERVAL = 1000;

    private OnFragmentInteractionListener mListener;

    private NearestFragmentRecyclerViewAdapter mAdapter = new NearestFragmentRecyclerViewAdapter(this);

    /**
     * Starts at construction time, so a tap within the first second after the fragment is made is
     * dropped too.
     */
    private long mLastClickTime = System.currentTimeMillis();

    public NearestFragment() {
    }

    public static NearestFragment newInstance() {

        return new NearestFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_nearest, container, false);

        RecyclerView recycler = (RecyclerView) view.findViewById(R.id.scroll_view);

        recycler.setLayoutManager(new LinearLayoutManager(view.getContext()));

        recycler.setAdapter(mAdapter);

        return view;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof OnFragmentInteractionListener) {
            // The host must implement the interface, or attach throws.
            mListener = (OnFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    public void displayLocations(ArrayList<Location> locations) {

        mAdapter.displayLocations(locations);
    }

    /**
     * Taps closer together than CLICK_TIME_INTERVAL are dropped.
     */
    public void onLocationClicked(Location location) {

        long now = System.currentTimeMillis();

        // Example: with the last accepted tap at 10,000 ms, a tap at 10,600 ms gives 600 < 1000
        // and is ignored without moving the reference; one at 11,000 ms passes and becomes the new
        // reference.
        if (now - mLastClickTime < CLICK_TIME_INTERVAL)
            return;

        mLastClickTime = now;

        mListener.onLocationClicked(location);
    }

    public interface OnFragmentInteractionListener {
        void onLocationClicked(Location location);
    }
}
