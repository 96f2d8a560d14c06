/*
 * Hosts the app's five bottom-navigation tabs (favourites, nearest, map, list, more) as fragments
 * in one content frame, and switches between them by showing one and hiding the rest. Navigation
 * selections and fragment clicks go to a presenter, which calls back into the show methods here.
 * Fragments pushed on top of a tab are kept per tab: on a tab switch they are saved into that
 * tab's stack and popped, and the new tab's saved stack is pushed back. Detail screens such as a
 * tide location, statistics or tips are added to the root view with back-stack entries. The
 * activity also starts billing for three tip SKUs that hide the ad banner, starts location updates
 * and an ad-configuration download after short delays, and may prompt for a Play review.
 */
package au.com.soltedex.tidetimesau.ui;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.view.MenuItem;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.Lifecycle;

import au.com.soltedex.tidetimesau.Application;
import au.com.soltedex.tidetimesau.Globals;
import au.com.soltedex.tidetimesau.IAPHelper;
import au.com.soltedex.tidetimesau.R;
import au.com.soltedex.tidetimesau.data.Region;

import com.android.billingclient.api.BillingClient.BillingResponseCode;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.play.core.review.ReviewInfo;
import com.google.android.play.core.review.ReviewManager;
import com.google.android.play.core.review.ReviewManagerFactory;
import com.google.android.play.core.tasks.Task;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.util.ArrayList;
import java.util.List;
import java.util.Stack;

import org.threeten.bp.Instant;

/**
 * Implements the view interface the presenter calls back into and the billing purchase listener.
 * It also implements each fragment's interaction interface, and those methods forward to the
 * presenter.
 */
public class MainActivity extends AppCompatActivity implements IMainView, PurchasesUpdatedListener,
        NearestFragment.OnFragmentInteractionListener,
        ListFragment.OnFragmentInteractionListener,
        List2Fragment.OnFragmentInteractionListener,
        MapFragment.OnFragmentInteractionListener,
        TideLocationFragment.OnFragmentInteractionListener,
        FavouritesFragment.OnFragmentInteractionListener,
        StatisticsFragment.OnFragmentInteractionListener,
        MoreFragment.OnFragmentInteractionListener {

    /**
     * Null until onCreate attaches a MainPresenter; the navigation listeners and fragment
     * callbacks all dereference it.
     */
    private IMainPresenter mPresenter = null;
    private FavouritesFragment mFavouritesFragment;
    private MapFragment mMapFragment;
    private NearestFragment mNearestFragment;
    private ListFragment mListFragment;
    /**
     * Only one of mListFragment and mList2Fragment is created, depending on the region count, so
     * always reach the list tab through getListFragment.
     */
    private List2Fragment mList2Fragment;
    /**
     * Points at the latest TideLocationFragment. The back-stack listener reassigns it to the last
     * TideLocationFragment still in the fragment manager, or to null when there is none.
     */
    private TideLocationFragment mTideLocationFragment;
    private MoreFragment mMoreFragment;
    private BottomNavigationView mBottomNavigationView;
    /**
     * Holds one saved stack per tab, indexed 0 favourites, 1 nearest, 2 map, 3 list, 4 more. The
     * same order is used in saveAndRemoveExtraFragments, the show methods and
     * getIndexFromBottomNavigationViewId.
     */
    private ArrayList<Stack<FragmentTagPair>> mExtraFragmentStacks = new ArrayList<Stack<FragmentTagPair>>();
    /**
     * Set in onCreate and cleared in onDestroy only by the same instance, so it tracks the most
     * recently created activity.
     */
    private static MainActivity mMainActivity;
    /**
     * Replaced with a new helper on every onCreate and shared through getIAPHelper.
     */
    private static IAPHelper mIAPHelper;
    /**
     * Decides the list tab's type: above 1 gives a region list, otherwise the single region's
     * location list.
     */
    private int mRegionsCount = 0;
    /**
     * Request codes passed to requestPermissions and matched in onRequestPermissionsResult.
     */
    private final int MY_PERMISSION_ACCESS_COARSE_LOCATION = 1;
    private final int MY_PERMISSION_ACCESS_FINE_LOCATION = 2;
    /**
     * Null until the delayed registerForLocationUpdates runs, which is why onResume and onPause
     * check it.
     */
    private LocationService mLocationService = null;
    private ConstraintLayout mAdViewHolder;
    private AdView mAdView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Saved state is intentionally not passed on, so fragments are always created afresh.
        super.onCreate(null);

        // Records whether the system offered saved state, even though that state is discarded just
        // above.
        FirebaseCrashlytics.getInstance().log("MainActivity.onCreate savedInstanceState " + (savedInstanceState != null ? "is not null" : "is null"));

        // getInstance returns whichever instance ran onCreate most recently, until it is destroyed.
        mMainActivity = this;

        // The helper gets this activity as its context. The SKU strings set up here are the same
        // ones checked at startup to decide whether to show ads.
        mIAPHelper = new IAPHelper(this);
        ArrayList<String> skuList = new ArrayList<>();
        skuList.add("au_tides_tip_01");
        skuList.add("au_tides_tip_02");
        skuList.add("au_tides_tip_03");
        mIAPHelper.setupBillingClient(skuList);

        // Read once here; later calls to getListFragment depend on this value not changing.
        mRegionsCount = Application.getModel().regions.size();

        // Exactly five stacks must exist, because the show methods restore by fixed indices 0 to
        // 4.
        mExtraFragmentStacks.add(new Stack<FragmentTagPair>());
        mExtraFragmentStacks.add(new Stack<FragmentTagPair>());
        mExtraFragmentStacks.add(new Stack<FragmentTagPair>());
        mExtraFragmentStacks.add(new Stack<FragmentTagPair>());
        mExtraFragmentStacks.add(new Stack<FragmentTagPair>());

        setContentView(R.layout.activity_main);

        mBottomNavigationView = findViewById(R.id.navigation);
        mBottomNavigationView.setOnNavigationItemSelectedListener(mOnNavigationItemSelectedListener);
        mBottomNavigationView.setOnNavigationItemReselectedListener(mOnNavigationItemReselectedListener);

        // The region id goes to the multi-region list and the location id goes to the
        // single-region list, so each can reopen the user's last choice.
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(Application.getContext());
        String lastSelectedRegionId = sharedPref.getString("LAST_SELECTED_REGION_ID", null);
        String lastSelectedLocationId = sharedPref.getString("LAST_SELECTED_LOCATION_ID", null);

        mFavouritesFragment = FavouritesFragment.newInstance();
        mNearestFragment = NearestFragment.newInstance();
        mMapFragment = MapFragment.newInstance();
        // With one region, that region is selected in the model here, since there is no region
        // list to pick from; this branch needs at least one region.
        if (mRegionsCount > 1) {
            mListFragment = ListFragment.newInstance(lastSelectedRegionId);
        } else {
            Application.getModel().mSelectedRegion = Application.getModel().regions.get(0);
            mList2Fragment = List2Fragment.newInstance(lastSelectedLocationId, true);
        }
        mMoreFragment = MoreFragment.newInstance("MoreFragment", "");

        // The five tabs are added first and in one transaction, so they occupy positions 0 to 4 of
        // getFragments. Any fragment at position 5 or later is treated as an extra pushed on top
        // of a tab. All five start visible until a tab is selected below.
        getSupportFragmentManager().beginTransaction()
                .disallowAddToBackStack()
                .add(R.id.content_frame, mMoreFragment, "more")
                .add(R.id.content_frame, getListFragment(), "list")
                .add(R.id.content_frame, mMapFragment, "map")
                .add(R.id.content_frame, mNearestFragment, "nearest")
                .add(R.id.content_frame, mFavouritesFragment, "favourites")
                .commit();

        // Attached after the tab fragments exist, so any view callback the presenter makes can
        // reach them.
        mPresenter = new MainPresenter();
        mPresenter.attach(this);
        mPresenter.onViewInitialized();

        // Registered after the initial add, which uses no back stack and so does not fire it.
        getSupportFragmentManager().addOnBackStackChangedListener(mOnBackStackChangedListener);

        // The Handler is bound to the main looper, so the permission request and service creation
        // run on the UI thread about two seconds after creation.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            public void run() {
                registerForLocationUpdates();
            }
        }, 2000);

        mAdViewHolder = findViewById(R.id.ad_holder);
        mAdView = findViewById(R.id.adView);
        // Buying any one of the three tips removes the banner. In that case the ads SDK is never
        // initialised and no ad is requested.
        if (Utils.getIsTipPurchased("au_tides_tip_01") ||
            Utils.getIsTipPurchased("au_tides_tip_02") ||
            Utils.getIsTipPurchased("au_tides_tip_03")) {
            mAdViewHolder.setVisibility(View.GONE);
        } else {
            AdListener adListener = new AdListener() {
                @Override
                public void onAdLoaded() {
                    // Code to be executed when an ad finishes loading.
                    FirebaseCrashlytics.getInstance().log("MainActivity.onAdLoaded");
                }

                @Override
                public void onAdOpened() {
                    // Code to be executed when the ad is displayed.
                    FirebaseCrashlytics.getInstance().log("MainActivity.onAdOpened");
                }

                @Override
                public void onAdClosed() {
                    // Code to be executed when the user has done something which has caused the ad to be dismissed.
                    FirebaseCrashlytics.getInstance().log("MainActivity.onAdClosed");
                }
            };
            mAdView.setAdListener(adListener);
            // The ad is requested only after initialisation completes, from the completion
            // callback.
            MobileAds.initialize(this, new OnInitializationCompleteListener() {
                @Override
                public void onInitializationComplete(InitializationStatus initializationStatus) {
                    AdRequest adRequest = new AdRequest.Builder().build();
                    mAdView.loadAd(adRequest);
                }
            });
        }

        // Fires the selection listener, which asks the presenter to show the list tab; this is
        // what hides the other four tabs after the initial add.
        mBottomNavigationView.setSelectedItemId(R.id.navigation_list);

        // A second delayed task on a new main-thread handler fetches the ad provider configuration
        // about two seconds after creation.
        handler = new Handler();
        handler.postDelayed(new Runnable() {
            public void run() {
                updateAdProviderConfiguration();
            }
        }, 2000);
    }

    @Override
    protected void onStart() {
        super.onStart();
        FirebaseCrashlytics.getInstance().log("MainActivity.onStart");
    }

    @Override
    protected void onRestoreInstanceState(@Nullable Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        FirebaseCrashlytics.getInstance().log("MainActivity.onRestoreInstanceState");
    }

    @Override
    protected void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        FirebaseCrashlytics.getInstance().log("MainActivity.onSaveInstanceState");
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        FirebaseCrashlytics.getInstance().log("MainActivity.onRestart");
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Resumes location updates only if the delayed registration has already created the
        // service.
        if (mLocationService != null) {
            mLocationService.resume();
        }
        FirebaseCrashlytics.getInstance().log("MainActivity.onResume");
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (mLocationService != null) {
            mLocationService.pause();
        }
        FirebaseCrashlytics.getInstance().log("MainActivity.onPause");
    }

    @Override
    protected void onStop() {
        super.onStop();
        FirebaseCrashlytics.getInstance().log("MainActivity.onStop");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A newer activity may already have replaced the static reference, and that reference is
        // left in place.
        if (mMainActivity == this)
            mMainActivity = null;
        FirebaseCrashlytics.getInstance().log("MainActivity.onDestroy");
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        FirebaseCrashlytics.getInstance().log("MainActivity.onAttachedToWindow");
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // The request codes match those passed in registerForLocationUpdates.
        switch (requestCode) {
            case MY_PERMISSION_ACCESS_COARSE_LOCATION: {

                if (grantResults.length > 0) {
                    if (grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                    }
                }

                break;
            }

            case MY_PERMISSION_ACCESS_FINE_LOCATION: {

                if (grantResults.length > 0) {
                    if (grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                    }
                }

                break;
            }
        }
    }

    /**
     * The service is created whether or not either permission was granted at this point, and
     * resumed if the activity still is; otherwise onResume resumes it.
     */
    private void registerForLocationUpdates() {
        // Only one request can be shown at a time, so both permissions are asked for together.
        if (ContextCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {

            // When coarse access is missing, both permissions are requested under the coarse
            // request code.
            ActivityCompat.requestPermissions(this,
                    new String[]{android.Manifest.permission.ACCESS_COARSE_LOCATION, android.Manifest.permission.ACCESS_FINE_LOCATION},
                    MY_PERMISSION_ACCESS_COARSE_LOCATION);
        } else if (ContextCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {

            // Reached only when coarse access is granted but fine access is not.
            ActivityCompat.requestPermissions(this,
                    new String[]{android.Manifest.permission.ACCESS_FINE_LOCATION},
                    MY_PERMISSION_ACCESS_FINE_LOCATION);
        }
        // Permission requests are answered asynchronously, so the service is created before the
        // user has replied.
        mLocationService = new LocationService(this);
        // Covers the case where the two-second delay ends while the activity is paused; onResume
        // resumes it later.
        if (getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.RESUMED))
            mLocationService.resume();
    }

    /**
     * Moves the fragments above the five tabs into their tab's saved stack and pops them off. For
     * example, with fragments [more, list, map, nearest, favourites, help, tips_on_more_tab], the
     * stack holds help then tips_on_more_tab, index 4 is chosen because of "help", stack 4 is
     * replaced, and everything from the "help" entry upward is popped. The tab is chosen from the
     * first extra fragment's tag, because by now the navigation selection already names the new
     * tab.
     */
    private void saveAndRemoveExtraFragments() {
        List<Fragment> fragments;
        FragmentManager fragmentManager = getSupportFragmentManager();
        fragments = fragmentManager.getFragments();
        if (fragments.size() > 5) {
            // Built in manager order, so the lowest extra fragment is at the bottom and
            // restoreExtraFragments re-adds them in the same order.
            Stack<FragmentTagPair> currentExtraFragmentStack = new Stack<>();
            for (int i = 5; i < fragments.size(); i++) {
                Fragment fragment = fragments.get(i);
                currentExtraFragmentStack.add(new FragmentTagPair(fragment, fragment.getTag()));
            }
            String tag = fragments.get(5).getTag();
            int currentExtraFragmentStackIndex = -1;
            // Prefix matches let "list2" map to the list tab and "help" or "tips_on_more_tab" map
            // to the more tab.
            if (tag.startsWith("favourites")) {
                currentExtraFragmentStackIndex = 0;
            } else if (fragments.get(5).getTag().startsWith("nearest")) {
                currentExtraFragmentStackIndex = 1;
            } else if (fragments.get(5).getTag().startsWith("map")) {
                currentExtraFragmentStackIndex = 2;
            } else if (fragments.get(5).getTag().startsWith("list")) {
                currentExtraFragmentStackIndex = 3;
            } else if (fragments.get(5).getTag().startsWith("more") ||
                    fragments.get(5).getTag().startsWith("help") ||
                    fragments.get(5).getTag().startsWith("tips_on_more_tab")) {
                currentExtraFragmentStackIndex = 4;
            }
            // Overwrites whatever was previously saved for that tab.
            mExtraFragmentStacks.set(currentExtraFragmentStackIndex, currentExtraFragmentStack);

            // The flag is set true only for this pop and reset straight after.
            // popBackStackImmediate first runs pending transactions, so the caller's show/hide
            // commit is applied before the pop.
            FragmentUtils.sDisableFragmentAnimations = true;
            // Pops the most recent back-stack entry named by that tag and all entries above it,
            // which removes every saved fragment.
            fragmentManager.popBackStackImmediate(tag, FragmentManager.POP_BACK_STACK_INCLUSIVE);
            FragmentUtils.sDisableFragmentAnimations = false;
        }
    }



    /**
     * Each tab item only informs the presenter; the actual fragment switch happens when the
     * presenter calls the matching show method.
     */
    private BottomNavigationView.OnNavigationItemSelectedListener mOnNavigationItemSelectedListener = new BottomNavigationView.OnNavigationItemSelectedListener() {

        @Override
        public boolean onNavigationItemSelected(@NonNull MenuItem item) {
            switch (item.getItemId()) {
                case R.id.navigation_nearest:
                    mPresenter.onShowNearest();
                    break;

                case R.id.navigation_list:
                    mPresenter.onShowList();
                    break;

                case R.id.navigation_favourites:
                    mPresenter.onShowFavourites();
                    break;

                case R.id.navigation_map:
                    mPresenter.onShowMap();
                    break;

                case R.id.navigation_more:
                    mPresenter.onShowMore();
                    break;
            }

            // Returning true lets the view mark the tapped item as selected.
            return true;
        }
    };

    /**
     * Tapping the current tab again pops every fragment above the tab's own fragment without
     * saving it. For example, with help and tips pushed on the more tab, both are discarded and
     * the more tab's root is shown.
     */
    private BottomNavigationView.OnNavigationItemReselectedListener mOnNavigationItemReselectedListener = new BottomNavigationView.OnNavigationItemReselectedListener() {

        @Override
        public void onNavigationItemReselected(@NonNull MenuItem item) {
            FirebaseCrashlytics.getInstance().log("BottomNavigationView.OnNavigationItemReselectedListener.onNavigationItemReselected");

            FragmentManager fragmentManager = getSupportFragmentManager();
            List<Fragment> fragments = fragmentManager.getFragments();

            if (fragments.size() > 5) {
                FirebaseCrashlytics.getInstance().log("BottomNavigationView.OnNavigationItemReselectedListener.onNavigationItemReselected (fragments.size() > 5) is true");
                // Get rid of the Fragments which are on top of the fragment determined by the
                // currently selected BottomNavigationView item
                fragmentManager.popBackStackImmediate(fragments.get(5).getTag(), FragmentManager.POP_BACK_STACK_INCLUSIVE);
            }
        }
    };

    private Fragment getListFragment() {
        return (mRegionsCount > 1) ? mListFragment : mList2Fragment;
    }

    /**
     * Re-adds each saved fragment, from bottom to top, in its own transaction with a back-stack
     * entry named by its tag, so Back pops them in the original order. Entering uses the "none"
     * animation so they reappear in place. The saved stack is not cleared here; the back-stack
     * listener drops each pair once its fragment is back in the manager.
     */
    private void restoreExtraFragments(int index) {
        Stack<FragmentTagPair> extraFragmentStack = mExtraFragmentStacks.get(index);
        if (extraFragmentStack.size() > 0) {
            for (FragmentTagPair fragmentTagPair : extraFragmentStack) {
                FragmentManager fragmentManager = getSupportFragmentManager();
                FragmentTransaction ft = fragmentManager.beginTransaction();
                ft.setCustomAnimations(R.anim.none, R.anim.slide_right, R.anim.none, R.anim.slide_right);
                ft.add(R.id.content_frame, fragmentTagPair.mFragment, fragmentTagPair.mTag);
                ft.addToBackStack(fragmentTagPair.mTag);
                ft.commit();
            }
        }
    }

    /**
     * Saving must come before restoring; otherwise the restored fragments would sit at position 5
     * and be saved straight back out.
     */
    @Override
    public void showFavourites() {
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction ft = fragmentManager.beginTransaction();
        ft.disallowAddToBackStack();
        ft.show(mFavouritesFragment)
                .hide(mNearestFragment)
                .hide(mMapFragment)
                .hide(getListFragment())
                .hide(mMoreFragment)
                .commit();

        saveAndRemoveExtraFragments();
        restoreExtraFragments(0);
    }

    @Override
    public void showNearest() {
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction ft = fragmentManager.beginTransaction();
        ft.disallowAddToBackStack();
        ft.show(mNearestFragment)
                .hide(mFavouritesFragment)
                .hide(mMapFragment)
                .hide(getListFragment())
                .hide(mMoreFragment)
                .commit();

        saveAndRemoveExtraFragments();
        restoreExtraFragments(1);
    }

    @Override
    public void showMap() {
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction ft = fragmentManager.beginTransaction();
        ft.disallowAddToBackStack();
        ft.show(mMapFragment)
                .hide(mFavouritesFragment)
                .hide(mNearestFragment)
                .hide(getListFragment())
                .hide(mMoreFragment)
                .commit();

        saveAndRemoveExtraFragments();
        restoreExtraFragments(2);
        // Called each time the map tab is shown, after its fragment has been made visible.
        mMapFragment.initialiseMap();
    }

    @Override
    public void showList() {
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction ft = fragmentManager.beginTransaction();
        ft.disallowAddToBackStack();
        ft.show(getListFragment())
                .hide(mFavouritesFragment)
                .hide(mNearestFragment)
                .hide(mMapFragment)
                .hide(mMoreFragment)
                .commit();

        saveAndRemoveExtraFragments();
        restoreExtraFragments(3);
    }

    @Override
    public void showMore() {
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction ft = fragmentManager.beginTransaction();
        ft.disallowAddToBackStack();
        ft.show(mMoreFragment)
                .hide(mFavouritesFragment)
                .hide(mNearestFragment)
                .hide(mMapFragment)
                .hide(getListFragment())
                .commit();

        saveAndRemoveExtraFragments();
        restoreExtraFragments(4);
    }

    /**
     * The location is cached in Utils before the presenter handles it.
     */
    @Override
    public void onLocationChanged(Location location) {
        Utils.setLastKnownLocation(location);
        mPresenter.onLocationChanged(location);
    }

    @Override
    public void showNearestLocations(ArrayList<au.com.soltedex.tidetimesau.data.Location> locations) {
        mNearestFragment.displayLocations(locations);
    }

    @Override
    public void showLocation(Instant instant)
    {
        showLocationInternal(instant);
        PromptForReviewIfRequired();
    }

    /**
     * Only when Utils says a prompt is due, a review flow is requested asynchronously. On success
     * it is launched over this activity; if the request fails, nothing is shown.
     */
    private void PromptForReviewIfRequired() {
        if (Utils.shouldPromptForReview()) {
            ReviewManager manager = ReviewManagerFactory.create(this);
            Task<ReviewInfo> request = manager.requestReviewFlow();
            request.addOnCompleteListener(task -> {
                if (task.isSuccessful()) {
                    // We can get the ReviewInfo object
                    ReviewInfo reviewInfo = task.getResult();
                    Task<Void> flow = manager.launchReviewFlow(this, reviewInfo);
                    flow.addOnCompleteListener(task_ -> {
                        // The flow has finished; its result is not used.
                    });
                }
            });
        }
    }

    /**
     * Added to root_view rather than the tab content frame, with back-stack name "location". The
     * instant is set on the new fragment before its transaction is committed.
     */
    private void showLocationInternal(Instant instant) {
        mTideLocationFragment = TideLocationFragment.newInstance();
        mTideLocationFragment.mMaximumDate = instant;
        getSupportFragmentManager().beginTransaction()
                .setCustomAnimations(R.anim.slide_left, R.anim.slide_right, R.anim.slide_left, R.anim.slide_right)
                .add(R.id.root_view, mTideLocationFragment, "location")
                .addToBackStack("location")
                .commit();
    }

    @Override
    public void showLastSelectedLocation(Instant instant) {
        showLastSelectedLocationInternal(instant);
        PromptForReviewIfRequired();
    }

    /**
     * Same as showLocationInternal except that it enters with no animation, so the restored last
     * location appears in place rather than sliding in.
     */
    private void showLastSelectedLocationInternal(Instant instant)
    {
        mTideLocationFragment = TideLocationFragment.newInstance();
        mTideLocationFragment.mMaximumDate = instant;
        getSupportFragmentManager().beginTransaction()
                .setCustomAnimations(R.anim.none, R.anim.slide_right, R.anim.none, R.anim.slide_right)
                .add(R.id.root_view, mTideLocationFragment, "location")
                .addToBackStack("location")
                .commit();
    }

    @Override
    public void showStatistics() {
        // Uses a new fragment on each call, pushed on root_view with its own back-stack entry.
        StatisticsFragment statisticsFragment = StatisticsFragment.newInstance();
        getSupportFragmentManager().beginTransaction()
                .setCustomAnimations(R.anim.slide_left, R.anim.slide_right, R.anim.slide_left, R.anim.slide_right)
                .add(R.id.root_view, statisticsFragment, "statistics")
                .addToBackStack("statistics")
                .commit();
    }

    @Override
    public void showRegion() {
        // Goes into the tab content frame with tag "list2", which the prefix match files under the
        // list tab when switching tabs.
        List2Fragment list2Fragment = List2Fragment.newInstance();
        getSupportFragmentManager().beginTransaction()
                .setCustomAnimations(R.anim.slide_left, R.anim.slide_right, R.anim.slide_left, R.anim.slide_right)
                .add(R.id.content_frame, list2Fragment, "list2")
                .addToBackStack("list2")
                .commit();
    }

    @Override
    public void showHelp() {
        // The "help" tag is filed under the more tab's saved stack.
        HelpFragment helpFragment = HelpFragment.newInstance();
        getSupportFragmentManager().beginTransaction()
                .setCustomAnimations(R.anim.slide_left, R.anim.slide_right, R.anim.slide_left, R.anim.slide_right)
                .add(R.id.content_frame, helpFragment, "help")
                .addToBackStack("help")
                .commit();
    }

    @Override
    public void showTips() {
        // The tag "tips_on_more_tab" keeps this tips screen in the more tab's saved stack, unlike
        // the root-view tips opened by showRemoveAds.
        TipsFragment tipsFragment = TipsFragment.newInstance();
        getSupportFragmentManager().beginTransaction()
                .setCustomAnimations(R.anim.slide_left, R.anim.slide_right, R.anim.slide_left, R.anim.slide_right)
                .add(R.id.content_frame, tipsFragment, "tips_on_more_tab")
                .addToBackStack("tips_on_more_tab")
                .commit();
    }

    @Override
    public void showLastSelectedRegion() {
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(Application.getContext());
        String lastSelectedRegionId = sharedPref.getString("LAST_SELECTED_REGION_ID", null);
        String lastSelectedLocationId = sharedPref.getString("LAST_SELECTED_LOCATION_ID", null);
        List2Fragment list2Fragment = List2Fragment.newInstance(lastSelectedLocationId, false);

        getSupportFragmentManager().beginTransaction()
                .setCustomAnimations(R.anim.none, R.anim.slide_right, R.anim.none, R.anim.slide_right)
                .add(R.id.content_frame, list2Fragment, "list2")
                .addToBackStack("list2")
                .commit();
    }

    /**
     * The fragment callbacks below forward straight to the presenter, which decides what to show.
     */
    @Override
    public void onLocationClicked(au.com.soltedex.tidetimesau.data.Location location) {
        mPresenter.onLocationClicked(location);
    }

    @Override
    public void onLastSelectedLocationClicked(au.com.soltedex.tidetimesau.data.Location location) {
        mPresenter.onLastSelectedLocationClicked(location);
    }

    @Override
    public void onRegionClicked(Region region) {
        mPresenter.onRegionClicked(region);
    }

    @Override
    public void onLastSelectedRegionClicked(Region region) {
        mPresenter.onLastSelectedRegionClicked(region);
    }

    @Override
    public void onFavouriteClicked() {
        mPresenter.onFavouriteToggled();
    }

    @Override
    public void onRemoveAdsClicked() {
        mPresenter.onRemoveAdsClicked();
    }

    /**
     * Expects a location screen to be open, since mTideLocationFragment is used without a null
     * check; the favourites tab is updated as well.
     */
    @Override
    public void favouriteAdded() {
        mTideLocationFragment.favouriteAdded();
        mFavouritesFragment.favouriteAdded();
    }

    @Override
    public void favouriteRemoved() {
        mTideLocationFragment.favouriteRemoved();
        mFavouritesFragment.favouriteRemoved();
    }

    /**
     * When registered, logs every lifecycle step of every fragment, including child fragments
     * because recursive is true, to Crashlytics by class name.
     */
    private void registerFragmentLifecycleCallbacks() {
        FragmentManager fragmentManager = getSupportFragmentManager();
        fragmentManager.registerFragmentLifecycleCallbacks(new FragmentManager.FragmentLifecycleCallbacks() {
                @Override
                public void onFragmentPreAttached(FragmentManager fm, Fragment f, Context context) {
                    super.onFragmentPreAttached(fm, f, context);
                    FirebaseCrashlytics.getInstance().log(f.getClass().getSimpleName() + ".onFragmentPreAttached");
                }
                @Override
                public void onFragmentAttached(FragmentManager fm, Fragment f, Context context) {
                    super.onFragmentAttached(fm, f, context);
                    FirebaseCrashlytics.getInstance().log(f.getClass().getSimpleName() + ".onFragmentAttached");
                }
                @Override
                public void onFragmentCreated(FragmentManager fm, Fragment f, Bundle savedInstanceState) {
                    super.onFragmentCreated(fm, f, savedInstanceState);
                    FirebaseCrashlytics.getInstance().log(f.getClass().getSimpleName() + ".onFragmentCreated");
                }
                @Override
                public void onFragmentActivityCreated(FragmentManager fm, Fragment f, Bundle savedInstanceState) {
                    super.onFragmentActivityCreated(fm, f, savedInstanceState);
                    FirebaseCrashlytics.getInstance().log(f.getClass().getSimpleName() + ".onFragmentActivityCreated");
                }
                @Override
                public void onFragmentViewCreated(FragmentManager fm, Fragment f, View v, Bundle savedInstanceState) {
                    super.onFragmentViewCreated(fm, f, v, savedInstanceState);
                    FirebaseCrashlytics.getInstance().log(f.getClass().getSimpleName() + ".onFragmentViewCreated");
                }
                @Override
                public void onFragmentStarted(FragmentManager fm, Fragment f) {
                    super.onFragmentStarted(fm, f);
                    FirebaseCrashlytics.getInstance().log(f.getClass().getSimpleName() + ".onFragmentStarted");
                }
                @Override
                public void onFragmentResumed(FragmentManager fm, Fragment f) {
                    super.onFragmentResumed(fm, f);
                    FirebaseCrashlytics.getInstance().log(f.getClass().getSimpleName() + ".onFragmentResumed");
                }
                @Override
                public void onFragmentPaused(FragmentManager fm, Fragment f) {
                    super.onFragmentPaused(fm, f);
                    FirebaseCrashlytics.getInstance().log(f.getClass().getSimpleName() + ".onFragmentPaused");
                }
                @Override
                public void onFragmentStopped(FragmentManager fm, Fragment f) {
                    super.onFragmentStopped(fm, f);
                    FirebaseCrashlytics.getInstance().log(f.getClass().getSimpleName() + ".onFragmentStopped");
                }
                @Override
                public void onFragmentSaveInstanceState(FragmentManager fm, Fragment f, Bundle outState) {
                    super.onFragmentSaveInstanceState(fm, f, outState);
                    FirebaseCrashlytics.getInstance().log(f.getClass().getSimpleName() + ".onFragmentSaveInstanceState");
                }
                @Override
                public void onFragmentViewDestroyed(FragmentManager fm, Fragment f) {
                    super.onFragmentViewDestroyed(fm, f);
                    FirebaseCrashlytics.getInstance().log(f.getClass().getSimpleName() + ".onFragmentViewDestroyed");
                }
                @Override
                public void onFragmentDestroyed(FragmentManager fm, Fragment f) {
                    super.onFragmentDestroyed(fm, f);
                    FirebaseCrashlytics.getInstance().log(f.getClass().getSimpleName() + ".onFragmentDestroyed");
                }
                @Override
                public void onFragmentDetached(FragmentManager fm, Fragment f) {
                    super.onFragmentDetached(fm, f);
                    FirebaseCrashlytics.getInstance().log(f.getClass().getSimpleName() + ".onFragmentDetached");
                }
            }, true);
    }

    /**
     * May return null after the last activity is destroyed, or before any has been created.
     */
    public static MainActivity getInstance() {
        return mMainActivity;
    }

    public static IAPHelper getIAPHelper() {
        return mIAPHelper;
    }

    /**
     * Pushes tips over root_view under its own tag, which matches none of the tab prefixes used
     * when saving extra fragments.
     */
    @Override
    public void showRemoveAds() {
        TipsFragment tipsFragment = TipsFragment.newInstance();
        getSupportFragmentManager().beginTransaction()
                .setCustomAnimations(R.anim.slide_left, R.anim.slide_right, R.anim.slide_left, R.anim.slide_right)
                .add(R.id.root_view, tipsFragment, "tips_over_tidal_location")
                .addToBackStack("tips_over_tidal_location")
                .commit();
    }

    @Override
    public void onStatisticsClicked() {
        mPresenter.onStatisticsClicked();
    }

    @Override
    public void onHelpClicked() {
        mPresenter.onHelpClicked();
    }

    @Override
    public void onTipsClicked() {
        mPresenter.onTipsClicked();
    }

    /**
     * For OK or ITEM_ALREADY_OWNED with a non-empty list, each purchase in state PURCHASED is
     * acknowledged and each of its SKUs is reported to the presenter; pending purchases are
     * skipped. For ITEM_NOT_OWNED, every SKU in the list has its stored purchased flag cleared.
     * For example, OK with one purchased purchase holding "au_tides_tip_02" triggers one
     * acknowledge and one onSKUPurchased call.
     */
    @Override
    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
        int responseCode = billingResult.getResponseCode();
        if ((responseCode == BillingResponseCode.OK || responseCode == BillingResponseCode.ITEM_ALREADY_OWNED)
                && (purchases != null) && (!purchases.isEmpty())) {
            for (int i = 0; i < purchases.size(); i++) {
                Purchase purchase = purchases.get(i);
                if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                    mIAPHelper.acknowledgePurchase(purchase);
                    ArrayList<String> skuList = purchase.getSkus();
                    for (int j = 0; j < skuList.size(); j++) {
                        mPresenter.onSKUPurchased(skuList.get(j));
                    }
                }
            }
        } else if (responseCode == BillingResponseCode.ITEM_NOT_OWNED) {
            if ((purchases != null) && (!purchases.isEmpty())) {
                for (int i = 0; i < purchases.size(); i++) {
                    Purchase purchase = purchases.get(i);
                    ArrayList<String> skuList = purchase.getSkus();
                    for (int j = 0; j < skuList.size(); j++) {
                        Utils.setIsTipPurchased(skuList.get(j), false);
                    }
                }
            }
        }
    }

    /**
     * Hides the banner for any SKU. It then notifies the activity's own top-level fragments that
     * implement IPurchaseUpdatedListener; child fragments are not visited.
     */
    @Override
    public void onSKUPurchased(String sku) {
        mAdViewHolder.setVisibility(View.GONE);
        FragmentManager fragmentManager = getSupportFragmentManager();
        List<Fragment> fragments = fragmentManager.getFragments();
        for (int i = 0; i < fragments.size(); i++) {
            Fragment fragment = fragments.get(i);
            if (fragment instanceof IPurchaseUpdatedListener) {
                IPurchaseUpdatedListener listener = (IPurchaseUpdatedListener)fragment;
                listener.onPurchaseUpdated(sku);
            }
        }
    }

    // Simulates a purchase of the given SKU.
    public void fakeAPurchase(String sku) {
        mPresenter.onSKUPurchased(sku);
    }

    /**
     * Downloads the ad provider configuration with Volley and stores the raw response text in
     * Utils; a failed request leaves the stored value unchanged.
     */
    private void updateAdProviderConfiguration() {
        StringRequest stringRequest = new StringRequest(Request.Method.GET, "https://tides-config.example/software/mobile-apps/ad_provider_configuration.xml",
            new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    Utils.setAdProviderConfigurationXml(response);
                }
            },
            new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                }
            });
        int socketTimeout = DefaultRetryPolicy.DEFAULT_TIMEOUT_MS * Globals.VOLLEY_DEFAULT_TIMEOUT_MS_MULTIPLIER; // 30 seconds
        // Allows two retries, with the timeout grown by Volley's default backoff multiplier on
        // each retry.
        RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, 2, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
        stringRequest.setRetryPolicy(policy);
        Application.getVolleyRequestQueue().add(stringRequest);
    }

    /**
     * Runs after every back-stack change. It drops the saved pairs of the selected tab whose
     * fragments are back in the manager, so a restored stack empties as its fragments are
     * re-added. It also points mTideLocationFragment at the last TideLocationFragment present, or
     * null after the last one is popped.
     */
    private FragmentManager.OnBackStackChangedListener mOnBackStackChangedListener =
        new FragmentManager.OnBackStackChangedListener() {
            @Override
            public void onBackStackChanged() {
                int bottomNavigationViewIndex = getIndexFromBottomNavigationViewId(mBottomNavigationView.getSelectedItemId());
                Stack<FragmentTagPair>  extraFragmentStack = mExtraFragmentStacks.get(bottomNavigationViewIndex);

                TideLocationFragment currentTideLocationFragment = null;
                FragmentManager fragmentManager = getSupportFragmentManager();
                List<Fragment> fragments = fragmentManager.getFragments();
                for (int j = 0; j < fragments.size(); j++) {
                    Fragment fragment = fragments.get(j);
                    if (fragment instanceof TideLocationFragment) {
                        currentTideLocationFragment = (TideLocationFragment)fragment;
                    }
                        // Drop the saved tag/fragment pairs of the selected tab whose fragments
                        // are still held by the fragment manager.
                    for (int i = 0; i < extraFragmentStack.size(); i++) {
                        if (extraFragmentStack.get(i).mFragment.equals(fragment)) {
                            extraFragmentStack.remove(i);
                        }
                    }
                }
                mTideLocationFragment = currentTideLocationFragment;
            }
        };

        /**
         * Maps a navigation item to its index in mExtraFragmentStacks, using the same order as the
         * show methods; an unrecognised id gives -1.
         */
        private int getIndexFromBottomNavigationViewId(int id) {
            int index = -1;
            switch (id) {
                case R.id.navigation_favourites:
                    index = 0;
                    break;
                case R.id.navigation_nearest:
                    index = 1;
                    break;
                case R.id.navigation_map:
                    index = 2;
                    break;
                case R.id.navigation_list:
                    index = 3;
                    break;
                case R.id.navigation_more:
                    index = 4;
                    break;
            }
            return index;
        }
    }
