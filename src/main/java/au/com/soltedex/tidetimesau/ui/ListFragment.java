package au.com.soltedex.tidetimesau.ui;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import au.com.soltedex.tidetimesau.Application;
import au.com.soltedex.tidetimesau.R;
import au.com.soltedex.tidetimesau.data.Region;

/**
 * The list of regions, shown as the list tab when the data has more than one region.
 * <p />
 * Activities containing this fragment MUST implement the {@link OnFragmentInteractionListener}
 * interface.
 */
public class ListFragment extends Fragment {

  private static final String ARG_PARAM_LAST_SELECTED_REGION_ID = "ARG_PARAM_LAST_SELECTED_REGION_ID";
  /**
   * Milliseconds between accepted taps.
   */
  private static final long CLICK_TIME_INTERVAL = 1000;

  private OnFragmentInteractionListener mListener;
  /**
   * Starts at creation, so a tap within the first second after the fragment is made is dropped
   * too.
   */
  private long mLastClickTime = System.currentTimeMillis();

  // required empty public constructor
  public ListFragment() {
  }

  // return a new instance of fragment
  public static ListFragment newInstance(String lastSelectedRegionId) {
    ListFragment fragment = new ListFragment();
    Bundle args = new Bundle();
    args.putString(ARG_PARAM_LAST_SELECTED_REGION_ID, lastSelectedRegionId);
    fragment.setArguments(args);
    return fragment;
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View view = inflater.inflate(R.layout.fragment_list, container, false);

    RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.scroll_view);
    recyclerView.setLayoutManager(new LinearLayoutManager(view.getContext()));
    recyclerView.setAdapter(new ListFragmentRecyclerViewAdapter(this));

    // The view of a tab root is made once, so the last selected region is opened on the first
    // start of the list tab only.
    showLastSelectedRegion(getArguments().getString(ARG_PARAM_LAST_SELECTED_REGION_ID));

    return view;
  }

  @Override
  public void onAttach(Context context) {
    super.onAttach(context);
    // A host without the interface fails at attach, not at the first tap.
    if (context instanceof OnFragmentInteractionListener) {
      mListener = (OnFragmentInteractionListener) context;
    } else {
      throw new RuntimeException(context.toString() + " must implement OnFragmentInteractionListener");
    }
  }

  @Override
  public void onDetach() {
    super.onDetach();
    mListener = null;
  }

  public interface OnFragmentInteractionListener {
    void onRegionClicked(Region region);
    void onLastSelectedRegionClicked(Region region);
  }

  public void onRegionClicked(Region region) {
    long clickTime = System.currentTimeMillis();
    // Drops a second tap within one second of the last one.
    if (clickTime - mLastClickTime < CLICK_TIME_INTERVAL) {
      return;
    }
    mLastClickTime = clickTime;

    mListener.onRegionClicked(region);
  }

  /**
   * Opens the region with the id; a null id, or one no region has, opens nothing.
   */
  private void showLastSelectedRegion(String lastSelectedRegionId) {
    if (lastSelectedRegionId == null) {
      return;
    }

    // The first region with a matching id wins.
    for (Region region : Application.getModel().regions) {
      if (region.id.equals(lastSelectedRegionId)) {
        // Called from onCreateView, which runs after onAttach has set mListener.
        mListener.onLastSelectedRegionClicked(region);
        return;
      }
    }
  }

  @Override
  public Animation onCreateAnimation(int transit, boolean enter, int nextAnim) {
    // A zero-length animation makes the transition end at once while a tab's fragments are popped.
    if (FragmentUtils.sDisableFragmentAnimations) {
      Animation a = new Animation() {};
      a.setDuration(0);
      return a;
    }

    return super.onCreateAnimation(transit, enter, nextAnim);
  }
}
