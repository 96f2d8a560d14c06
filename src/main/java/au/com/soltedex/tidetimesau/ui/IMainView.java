/*
 * Callbacks the presenter makes on the main screen to switch screens, show a chosen region or
 * location, list nearest locations, and report favourite and purchase changes.
 */
package au.com.soltedex.tidetimesau.ui;

import android.location.Location;

import java.util.ArrayList;

import org.threeten.bp.Instant;

public interface IMainView {
  void showFavourites();
  void showNearest();
  void showMap();
  void showList();
  void showMore();
  /**
   * The instant is the latest date of tide data loaded, or null when a purchased tip lifts the
   * limit.
   */
  void showLocation(Instant mSelectedLocationDataMaximumDate);
  void showLastSelectedLocation(Instant mSelectedLocationDataMaximumDate);
  void showRegion();
  void showLastSelectedRegion();
  void showNearestLocations(ArrayList<au.com.soltedex.tidetimesau.data.Location> locations);
  void onLocationChanged(Location location);
  void favouriteRemoved();
  void favouriteAdded();
  void showRemoveAds();
  void showHelp();
  void showStatistics();
  void onSKUPurchased(String sku);
  void showTips();
  
  void onFavouriteClicked();
}
