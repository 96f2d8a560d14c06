/*
 * Contract between the main screen and its presenter: the view attaches and detaches, and in
 * between it reports lifecycle events, button clicks, list selections, device location updates and
 * completed purchases.
 */
package au.com.soltedex.tidetimesau.ui;

import au.com.soltedex.tidetimesau.data.Location;
import au.com.soltedex.tidetimesau.data.Region;

public interface IMainPresenter {

    void attach(IMainView view);

    void detach();

    //Activity Lifecycle
    void onViewInitialized();

    //Button Clicks
    void onHelpClicked();

    void onTipsClicked();

    void onShowMap();

    void onShowNearest();

    void onShowFavourites();

    void onShowList();

    void onShowMore();

    void onFavouriteToggled();

    void onRemoveAdsClicked();

    void onStatisticsClicked();

    //Fragment List Selections
    void onLastSelectedRegionClicked(Region region);

    void onLastSelectedLocationClicked(Location location);

    void onRegionClicked(Region region);

    void onLocationClicked(Location location);

    //Other
    void onLocationChanged(android.location.Location location);

    void onSKUPurchased(String sku);
}
