/*
 * Opens a location, opens the Tips screen through the toolbar's remove-ads item, then drives the
 * stub billing client. A tap on a tip and a restore change nothing, because the stub answers the
 * launch with USER_CANCELED and reports nothing owned; only reportPurchaseForTest yields a
 * purchase. After each reported purchase, idle lets the app's handling finish before the ad
 * holder, day list, menu, tick images and buttons are checked. BillingClient keeps its state in
 * statics shared across the process, so the launched-SKU trace is read from its end.
 */
package au.com.soltedex.tidetimesau.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.Menu;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import au.com.soltedex.tidetimesau.Application;
import au.com.soltedex.tidetimesau.R;
import au.com.soltedex.tidetimesau.data.LocationData;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClient.BillingResponseCode;
import com.android.billingclient.api.Purchase;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.threeten.bp.Instant;

/**
 * The Tips screen over an open location sells the three tips; only a purchase the store
 * reports lifts the 28-day window and hides the ads.
 */
@RunWith(RobolectricTestRunner.class)
public class TipsTest {

    @Test
    public void tipsSellTheTipsAndOnlyAReportedPurchaseLiftsTheWindow() {
        AppDriver app = AppDriver.start();
        TideLocationFragment location = app.openLocation("Queensland", "Pelican Reach");
        RecyclerView days = location.getView().findViewById(R.id.recycler_view);
        Menu menu = ((Toolbar) location.getView().findViewById(R.id.toolbar)).getMenu();
        // The day count before any purchase; an unpaid tap and a restore must leave it unchanged.
        int freeDays = days.getAdapter().getItemCount();
        assertNotNull(location.mMaximumDate);
        assertTrue(menu.findItem(R.id.menu_action_remove_ads).isVisible());
        menu.performIdentifierAction(R.id.menu_action_remove_ads, 0);
        // Waits before the Tips fragment is looked up, so its buttons already carry the store's
        // answers.
        app.wait(1000);
        View tips = app.fragment("tips_over_tidal_location").getView();
        for (int i = 0; i < 3; i++) {
            Button button = tips.findViewById(new int[] {R.id.iap01Button, R.id.iap02Button, R.id.iap03Button}[i]);
            // The stub titles the second SKU "Tip 2 (Tide Times)" and prices it "$2.99"; the
            // expected label keeps only "Tip 2", then the price on a new line.
            assertEquals("Tip " + (i + 1) + "\n$" + (i + 1) + ".99", button.getText().toString());
            assertTrue(button.isShown() && button.isEnabled());
        }
        Button restore = tips.findViewById(R.id.iapRestoreButton);
        assertTrue(restore.isShown());

        // The store answers unpaid and finds nothing to restore.
        app.tap(tips.findViewById(R.id.iap02Button));
        // The trace spans the whole process, so its last entry is the SKU of this tap.
        List<String> launched = BillingClient.getLaunchedBillingFlowSkus();
        assertEquals("au_tides_tip_02", launched.get(launched.size() - 1));
        app.tap(restore);
        assertFalse(Utils.getIsTipPurchased("au_tides_tip_02"));
        assertEquals(View.VISIBLE, app.mActivity.findViewById(R.id.ad_holder).getVisibility());
        assertEquals(freeDays, days.getAdapter().getItemCount());

        // Returns the stub Purchase so the acknowledged flag can be checked below.
        Purchase purchase = BillingClient.reportPurchaseForTest(BillingResponseCode.OK, "au_tides_tip_02");
        app.idle();
        // True only if the app passed this purchase's token to acknowledgePurchase.
        assertTrue(purchase.isAcknowledged());
        assertTrue(Utils.getIsTipPurchased("au_tides_tip_02"));
        assertEquals(View.GONE, app.mActivity.findViewById(R.id.ad_holder).getVisibility());
        LocationData data = Application.getModel().mSelectedLocationData;
        // The lifted window is checked both by the adapter's row count and by the last day's date
        // in the model.
        assertEquals(212, days.getAdapter().getItemCount());
        assertEquals(Instant.parse("2027-06-30T00:00:00Z"), data.days.get(data.days.size() - 1).date);
        assertFalse(menu.findItem(R.id.menu_action_remove_ads).isVisible());
        // A cleared colour filter marks a bought tip's tick; tip 1, still unbought, keeps its
        // filter.
        assertNull(((ImageView) tips.findViewById(R.id.imageViewTick02)).getColorFilter());
        assertNotNull(((ImageView) tips.findViewById(R.id.imageViewTick01)).getColorFilter());
        assertFalse(tips.findViewById(R.id.iap02Button).isEnabled());
        assertTrue(tips.findViewById(R.id.iap01Button).isEnabled());

        BillingClient.reportPurchaseForTest(BillingResponseCode.OK, "au_tides_tip_01");
        app.idle();
        // Restore stays enabled while any tip is unbought: on after tips 2 and 1, off once all
        // three are bought.
        assertTrue(restore.isEnabled());
        BillingClient.reportPurchaseForTest(BillingResponseCode.OK, "au_tides_tip_03");
        app.idle();
        assertFalse(restore.isEnabled());

        // An ITEM_NOT_OWNED report for tip 3, bought above, must clear it; the check needs no idle
        // because the stub calls the listener synchronously.
        BillingClient.reportPurchaseForTest(BillingResponseCode.ITEM_NOT_OWNED, "au_tides_tip_03");
        assertFalse(Utils.getIsTipPurchased("au_tides_tip_03"));
    }
}
