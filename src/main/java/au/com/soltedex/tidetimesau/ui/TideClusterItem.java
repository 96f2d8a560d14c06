package au.com.soltedex.tidetimesau.ui;

import com.google.android.gms.maps.model.LatLng;
import com.google.maps.android.clustering.ClusterItem;

/**
 * The item type of MapFragment's marker clustering, which nothing creates yet; so it holds no
 * location.
 */
public class TideClusterItem implements ClusterItem {

    @Override
    public LatLng getPosition() {
        // Every getter returns null: an instance has no position, title, snippet or z-index.
        return null;
    }

    @Override
    public String getTitle() {
        return null;
    }

    @Override
    public String getSnippet() {
        return null;
    }

    @Override
    public Float getZIndex() {
        return null;
    }
}
