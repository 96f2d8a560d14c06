/*
 * Turns user actions into changes to the shared model and then calls on the attached IMainView.
 * attach must come before any on-method, because each one uses mView; detach does nothing.
 * Selecting a location decides how far ahead tide data is loaded: no limit if any of three tips
 * has been bought, otherwise up to 28 days ahead. onSKUPurchased reloads the current location
 * without the limit. Most handlers also log a breadcrumb to Crashlytics.
 */
package au.com.soltedex.tidetimesau.ui;

import android.location.Location;

import au.com.soltedex.tidetimesau.Application;
import au.com.soltedex.tidetimesau.data.LocationData;
import au.com.soltedex.tidetimesau.data.Region;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import org.threeten.bp.Instant;
import org.threeten.bp.temporal.ChronoUnit;

public class MainPresenter implements IMainPresenter {
  /**
   * Null until attach; detach leaves it set.
   */
  private IMainView mView = null;
  /**
   * Length of the free data window for users who have not bought a tip.
   */
  private static final long FREE_DAYS = 28L;

  @Override
  public void onViewInitialized() {
    
  }

  @Override
  public void attach(IMainView view) {
    mView = view;
  }

  @Override
  public void detach() {
  }
  
  @Override
  public void onShowFavourites() {
    FirebaseCrashlytics.getInstance().log("MainPresenter.onShowFavourites");
    mView.showFavourites();
  }
  
  @Override
  public void onShowNearest() {
    FirebaseCrashlytics.getInstance().log("MainPresenter.onShowNearest");
    mView.showNearest();
  }
  
  @Override
  public void onShowMap() {
    FirebaseCrashlytics.getInstance().log("MainPresenter.onShowMap");
    mView.showMap();
  }

  @Override
  public void onShowList() {
    FirebaseCrashlytics.getInstance().log("MainPresenter.onShowList");
    mView.showList();
  }

  @Override
  public void onShowMore() {
    FirebaseCrashlytics.getInstance().log("MainPresenter.onShowMore");
    mView.showMore();
  }

  @Override
  public void onLocationChanged(Location location) {
    FirebaseCrashlytics.getInstance().log("MainPresenter.onLocationChanged");
    
    Application.getModel().onLocationChanged(location);
    mView.showNearestLocations(Application.getModel().nearestLocations);
  }

  @Override
  public void onLocationClicked(au.com.soltedex.tidetimesau.data.Location selectedLocation) {
    FirebaseCrashlytics.getInstance().log("MainPresenter.onLocationClicked: " + selectedLocation.toString());
    
    Instant maximumDate;
    // Buying any one of the three tips removes the limit, and a null maximum date is passed on as
    // "no limit".
    if(Utils.getIsTipPurchased("au_tides_tip_01")
        || Utils.getIsTipPurchased("au_tides_tip_02")
        || Utils.getIsTipPurchased("au_tides_tip_03")
        ) {
      maximumDate = null;
    } else {
      // 28 × 24 × 60 × 60 = 2,419,200 seconds ahead. Truncating to DAYS cuts back to midnight UTC,
      // so at 15:30 UTC the limit is the start of that UTC day 28 days later.
      maximumDate = Instant.now().plusSeconds(FREE_DAYS * 24 * 60 * 60).truncatedTo(ChronoUnit.DAYS);
    }

    // The model gets the location, its data and the limit before saving and before the view is
    // told.
    Application.getModel().mSelectedLocation = selectedLocation;
    LocationData selectedLocationData = Application.getModel().getLocationData2(selectedLocation, maximumDate);
    Application.getModel().mSelectedLocationData = selectedLocationData;

    Application.getModel().mSelectedLocationDataMaximumDate = maximumDate;

    Application.saveLastSelectedLocation();

    mView.showLocation(maximumDate);
  }

  @Override
  public void onLastSelectedLocationClicked(au.com.soltedex.tidetimesau.data.Location selectedLocation) {
    // Same steps as onLocationClicked, but ends with showLastSelectedLocation so the view can tell
    // a restored choice from a tap.
    FirebaseCrashlytics.getInstance().log("MainPresenter.onLastSelectedLocationClicked: " + selectedLocation.toString());
    
    Instant maximumDate;
    if(Utils.getIsTipPurchased("au_tides_tip_01")
        || Utils.getIsTipPurchased("au_tides_tip_02")
        || Utils.getIsTipPurchased("au_tides_tip_03")
        ) {
      maximumDate = null;
    } else {
      maximumDate = Instant.now().plusSeconds(FREE_DAYS * 24 * 60 * 60).truncatedTo(ChronoUnit.DAYS);
    }

    Application.getModel().mSelectedLocation = selectedLocation;
    LocationData selectedLocationData = Application.getModel().getLocationData2(selectedLocation, maximumDate);
    Application.getModel().mSelectedLocationData = selectedLocationData;

    Application.getModel().mSelectedLocationDataMaximumDate = maximumDate;

    Application.saveLastSelectedLocation();

    mView.showLastSelectedLocation(maximumDate);
  }

  @Override
  public void onRegionClicked(Region selectedRegion) {
    FirebaseCrashlytics.getInstance().log("MainPresenter.onRegionClicked: " + selectedRegion.toString());
    
    // Sets the region before showRegion, because List2Fragment and its adapter read
    // mSelectedRegion.
    Application.getModel().mSelectedRegion = selectedRegion;
    mView.showRegion();
  }

  @Override
  public void onLastSelectedRegionClicked(Region selectedRegion) {
    FirebaseCrashlytics.getInstance().log("MainPresenter.onLastSelectedRegionClicked: " + selectedRegion.toString());
    
    Application.getModel().mSelectedRegion = selectedRegion;
    mView.showLastSelectedRegion();
  }
  
  @Override
  public void onFavouriteToggled() {
    FirebaseCrashlytics.getInstance().log("MainPresenter.onFavouriteToggled");
    
    // Toggles the selected location in favourites and tells the view which way it went; favourites
    // are saved in both cases.
    if(Application.getModel().favourites.contains(Application.getModel().mSelectedLocation)) {
      Application.getModel().favourites.remove(Application.getModel().mSelectedLocation);
      mView.favouriteRemoved();
    } else {
      Application.getModel().favourites.add(Application.getModel().mSelectedLocation);
      mView.favouriteAdded();
    }
    
    Application.saveFavourites();
  }

  @Override
  public void onRemoveAdsClicked() {
    mView.showRemoveAds();
  }


  @Override
  public void onStatisticsClicked() {
    FirebaseCrashlytics.getInstance().log("MainPresenter.onStatisticsClicked");
    mView.showStatistics();
  }

  @Override
  public void onHelpClicked() {
    mView.showHelp();
  }

  @Override
  public void onTipsClicked() {
    mView.showTips();
  }

  @Override
  public void onSKUPurchased(String sku) {
    // The tip is recorded first, so later location selections also get data with no limit.
    Utils.setIsTipPurchased(sku, true);
    
    // Reloads only if the current data was limited; data already loaded without a limit is kept.
    if(Application.getModel().mSelectedLocationDataMaximumDate != null) {
      LocationData selectedLocationData = Application.getModel().getLocationData2(Application.getModel().mSelectedLocation, null);
      Application.getModel().mSelectedLocationData = selectedLocationData;
      Application.getModel().mSelectedLocationDataMaximumDate = null;
    }
    
    mView.onSKUPurchased(sku);
  }
}
