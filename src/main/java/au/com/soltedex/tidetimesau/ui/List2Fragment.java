/*
 * Shows the locations of the region selected in the shared model as a list that the toolbar search
 * view can filter. newInstance puts the last selected location ID and a level-one flag into the
 * arguments, and onCreate reads them once. The first onCreateView builds the list and toolbar,
 * then scrolls to the last selected location and reports it. Taps come back from the adapter
 * through onLocationClicked, which drops rapid repeats and passes the rest to the host activity.
 * onAttach throws if that activity does not implement OnFragmentInteractionListener.
 */
package au.com.soltedex.tidetimesau.ui;

import android.app.Activity;
import android.app.SearchManager;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import au.com.soltedex.tidetimesau.Application;
import au.com.soltedex.tidetimesau.R;
import au.com.soltedex.tidetimesau.data.Location;

/**
 * A fragment representing a list of Items.
 * <p />
 * Activities containing this fragment MUST implement the {@link OnFragmentInteractionListener}
 * interface.
 */
public class List2Fragment extends Fragment {

  // the fragment initialization parameters
  private static final String ARG_PARAM_LAST_SELECTED_LOCATION_ID = "ARG_PARAM_LAST_SELECTED_LOCATION_ID";
  private static final String ARG_PARAM_LEVEL_ONE = "ARG_PARAM_LEVEL_ONE";
  /**
   * Stays null when there are no arguments, and then no location is scrolled to or reported.
   */
  private String mParamLastSelectedLocationId = null;
  /**
   * False gives the toolbar a back arrow and the region name as its title; true leaves out both.
   */
  private boolean mParamLevelOne = false;

  /**
   * Set in onAttach and cleared in onDetach; onLocationClicked and showLastSelectedLocation call
   * it without a null check.
   */
  private OnFragmentInteractionListener mListener;

  /**
   * Set only by the first onCreateView; the search listener filters through it.
   */
  private List2FragmentRecyclerViewAdapter mAdapter;
  /**
   * Kept so showLastSelectedLocation can scroll the list to a position.
   */
  private LinearLayoutManager mLinearLayoutManager;
  
  // Set once onCreate has run, so repeated calls keep the first initialisation.
  private boolean onCreateAlreadyCalled = false;

  // The view built by the first onCreateView call, returned again on later calls.
  private View mView = null;
  /**
   * Makes sure the view, adapter and search listener are built once per instance.
   */
  private boolean onCreateViewAlreadyCalled = false;
  /**
   * Minimum gap in milliseconds between two taps that are passed on.
   */
  private static final long CLICK_TIME_INTERVAL = 1000;
  private SearchView searchView;
  /**
   * Starts at construction time, so a tap within one second of the fragment being created is also
   * dropped.
   */
  private long mLastClickTime = System.currentTimeMillis();
  
  // required empty public constructor
  public List2Fragment() {
  }

  // return a new instance of fragment
  public static List2Fragment newInstance() {
    // With no arguments, the location ID stays null and the level-one flag stays false, so the
    // back arrow is shown and nothing is scrolled to.
    return new List2Fragment();
  }

  // return a new instance of fragment
  public static List2Fragment newInstance(String lastSelectedLocationID, boolean levelOne) {
    List2Fragment fragment = new List2Fragment();
    Bundle args = new Bundle();
    args.putString(ARG_PARAM_LAST_SELECTED_LOCATION_ID, lastSelectedLocationID);
    args.putBoolean(ARG_PARAM_LEVEL_ONE, levelOne);
    fragment.setArguments(args);
    return fragment;
  }
  
  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    
    // Returning after super.onCreate keeps the values read from the arguments the first time.
    if(onCreateAlreadyCalled) {
      return;
    }
    onCreateAlreadyCalled = true;

    if (getArguments() != null) {
      mParamLastSelectedLocationId = getArguments().getString(ARG_PARAM_LAST_SELECTED_LOCATION_ID);
      mParamLevelOne = getArguments().getBoolean(ARG_PARAM_LEVEL_ONE);
    }
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    // Later calls return the first view unchanged, with its adapter, filter and scroll position,
    // and ignore the new container.
    if(onCreateViewAlreadyCalled) {
      return mView;
    }
    onCreateViewAlreadyCalled = true;
    
    View view = inflater.inflate(R.layout.fragment_list, container, false);
    mView = view;
    
    RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.scroll_view);
    Context context = view.getContext();
    recyclerView.setLayoutManager(mLinearLayoutManager = new LinearLayoutManager(context));
    recyclerView.setAdapter(mAdapter = new List2FragmentRecyclerViewAdapter(this));

    Toolbar toolbar = (Toolbar) view.findViewById(R.id.toolbar);
    
    // Only non-level-one lists get a back arrow, which pops the fragment back stack.
    if(!mParamLevelOne) {
      toolbar.setNavigationIcon(R.drawable.ic_white_baseline_arrow_back_24px);
      toolbar.setNavigationOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
          // The keyboard is hidden before popping, so it does not stay open over the previous
          // screen.
          hideKeyboard();
          ((MainActivity)getActivity()).getSupportFragmentManager().popBackStack();
        }
      });
      
      // Needs mSelectedRegion to be set before the fragment is shown; MainPresenter sets it in
      // onRegionClicked.
      toolbar.setTitle(Application.getModel().mSelectedRegion.name);
    }

    toolbar.inflateMenu(R.menu.list2);
    Menu menu = toolbar.getMenu();
    // Styles the same search item that is set up again below.
    formatSearch(menu);

    SearchManager searchManager = (SearchManager) getActivity().getSystemService(Context.SEARCH_SERVICE);
    MenuItem mi = menu.findItem(R.id.menu_action_search);

    searchView = (SearchView) mi.getActionView();
    searchView.setSearchableInfo(searchManager.getSearchableInfo(getActivity().getComponentName()));
    searchView.setMaxWidth(Integer.MAX_VALUE);
    searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
      @Override
      public boolean onQueryTextSubmit(String query) {
        // Submit and text change both filter, so the list narrows as each character is typed, and
        // an empty query brings back the whole region.
        mAdapter.getFilter().filter(query);
        return false;
      }

      @Override
      public boolean onQueryTextChange(String newText) {
        mAdapter.getFilter().filter(newText);
        return false;
      }
    });
    
    // Runs last because it needs mLinearLayoutManager, which is created above.
    showLastSelectedLocation(mParamLastSelectedLocationId);
    
    return view;
  }

  @Override
  public void onAttach(Context context) {
    super.onAttach(context);
    // The host activity must implement the listener, or attaching fails with a RuntimeException.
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

  /**
   * Collapses the search view to an icon and makes its text, hint, search icon and close icon
   * white by finding the appcompat child views by ID.
   */
  private void formatSearch(Menu menu) {
    MenuItem searchItem = menu.findItem(R.id.menu_action_search);

    SearchView searchView = (SearchView) searchItem.getActionView();
    // Assumes current activity is the searchable activity
    searchView.setSearchableInfo(((SearchManager) getActivity().getSystemService(Context.SEARCH_SERVICE))
        .getSearchableInfo(getActivity().getComponentName()));
    searchView.setIconifiedByDefault(true);

    int searchImgId = R.id.search_src_text;
    EditText searchPlate = (EditText) searchView.findViewById(searchImgId);
    searchPlate.setTextColor(getResources().getColor(R.color.white));
    searchPlate.setHintTextColor(getResources().getColor(R.color.white));

    searchImgId = R.id.search_button; // explicit layout ID of the search icon
    ImageView searchIcon = (ImageView) searchView.findViewById(searchImgId);
    searchIcon.setColorFilter(getContext().getResources().getColor(R.color.white));

    searchImgId = R.id.search_close_btn; // explicit layout ID of the x icon
    ImageView closeIcon = (ImageView) searchView.findViewById(searchImgId);
    closeIcon.setColorFilter(getContext().getResources().getColor(R.color.white));

    searchView.setQueryHint(getResources().getString(R.string.menu_action_search_hint));
  }

  private void hideKeyboard() {
    InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Activity.INPUT_METHOD_SERVICE);
    //Find the currently focused view, so we can grab the correct window token from it.
    View view = getActivity().getCurrentFocus();
    //If no view currently has focus, create a new one, just so we can grab a window token from it
    if (view == null) {
      view = new View(Application.getContext());
    }
    imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
  }

  /**
   * This interface must be implemented by activities that contain this
   * fragment to allow an interaction in this fragment to be communicated
   * to the activity and potentially other fragments contained in that
   * activity.
   */
  public interface OnFragmentInteractionListener {
    void onLocationClicked(Location location);
    void onLastSelectedLocationClicked(Location location);
  }

  /**
   * Example: taps at 5000 and 5600 ms give a gap of 600, which is under 1000, so the second is
   * dropped; a tap at 6100 is 1100 after the last accepted one and goes through. Dropped taps do
   * not move mLastClickTime.
   */
  public void onLocationClicked(Location location) {
    long clickTime = System.currentTimeMillis();
    if (clickTime - mLastClickTime < CLICK_TIME_INTERVAL){
      return;
    }
    mLastClickTime = clickTime;
    
    mListener.onLocationClicked(location);
  }
  
  /**
   * Searches the region's full list in order, so the index matches the adapter only while no
   * filter is applied, which holds when this runs from the first onCreateView. Example: the ID
   * matches the third location, so the index is 2.
   */
  private void showLastSelectedLocation(String lastSelectedLocationId) {
    if(lastSelectedLocationId == null) {
      return;
    }
    
    int index = -1;
    Location lastSelectedLocation = null;
    
    for(Location l : Application.getModel().mSelectedRegion.locations) {
      ++index;
      if(l.id.equals(lastSelectedLocationId)) {
        lastSelectedLocation = l;
        break;
      }
    }
    
    // If no location has the ID, nothing scrolls and the host is not told.
    if(lastSelectedLocation != null) {
      mLinearLayoutManager.scrollToPosition(index);
      
      mListener.onLastSelectedLocationClicked(lastSelectedLocation);
    }
  }
  
  @Override
  public Animation onCreateAnimation(int transit, boolean enter, int nextAnim) {
    // When FragmentUtils turns animations off, an empty animation with zero duration makes the
    // transition instant.
    if(FragmentUtils.sDisableFragmentAnimations) {
      Animation a = new Animation() {};
      a.setDuration(0);
      return a;
    }

    return super.onCreateAnimation(transit, enter, nextAnim);
  }
}
