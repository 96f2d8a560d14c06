/*
 * Feeds purchase results to MainActivity through BillingClient.reportPurchaseForTest, which
 * returns the reported Purchase so its acknowledgement can be checked. A user-cancelled result
 * changes nothing. An already-owned tip is acknowledged, recorded in Utils and hides the ad
 * holder. A location opened afterwards shows its full range of days and hides the remove-ads item.
 */
package au.com.soltedex.tidetimesau.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import au.com.soltedex.tidetimesau.R;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClient.BillingResponseCode;
import com.android.billingclient.api.Purchase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** MainActivity.onPurchasesUpdated's answers, and the purchase check when a location opens. */
@RunWith(RobolectricTestRunner.class)
public class PurchaseRulesTest {

    @Test
    public void cancelledIsIgnoredAlreadyOwnedIsAppliedAndLiftsTheWindowOfLaterOpens() {
        AppDriver app = AppDriver.start();
        View adHolder = app.mActivity.findViewById(R.id.ad_holder);

        Purchase cancelled = BillingClient.reportPurchaseForTest(BillingResponseCode.USER_CANCELED, "au_tides_tip_01");
        app.idle();
        // The cancelled result is not acknowledged, not recorded, and the ads stay.
        assertFalse(cancelled.isAcknowledged());
        assertFalse(Utils.getIsTipPurchased("au_tides_tip_01"));
        assertEquals(View.VISIBLE, adHolder.getVisibility());

        // No location has been opened yet, so there is no limited data to reload.
        Purchase owned = BillingClient.reportPurchaseForTest(BillingResponseCode.ITEM_ALREADY_OWNED, "au_tides_tip_01");
        app.idle();
        assertTrue(owned.isAcknowledged());
        assertTrue(Utils.getIsTipPurchased("au_tides_tip_01"));
        assertEquals(View.GONE, adHolder.getVisibility());

        View location = app.openLocation("Queensland", "Mangrove Point").getView();
        // The location now shows 212 pages instead of the count capped by the free window.
        assertEquals(212, ((RecyclerView) location.findViewById(R.id.recycler_view)).getAdapter().getItemCount());
        assertFalse(((Toolbar) location.findViewById(R.id.toolbar)).getMenu().findItem(R.id.menu_action_remove_ads).isVisible());
    }
}
