package au.com.soltedex.tidetimesau.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.view.View;
import android.widget.TextView;

import au.com.soltedex.tidetimesau.Application;
import au.com.soltedex.tidetimesau.R;

import com.android.volley.NoConnectionError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The banner loads without a tip and is hidden with one; the ad provider configuration is
 * requested 2000 ms after start, and a failed request keeps the stored one. AppDriver stops the
 * Volley queue, so the request stays queued and never reaches the network.
 */
@RunWith(RobolectricTestRunner.class)
public class AdsTest {

    static final String STORED = "<root><providers><provider name=\"STORED\"/></providers></root>";

    @Test
    public void bannerShowsUntilATipIsBoughtAndTheConfigurationIsRequested() {
        Utils.setAdProviderConfigurationXml(STORED);
        // before and after bracket the activity's creation, whose exact time lies somewhere
        // between them.
        long before = SystemClock.uptimeMillis();
        AppDriver app = AppDriver.start();
        long after = SystemClock.uptimeMillis();
        assertEquals(View.VISIBLE, app.mActivity.findViewById(R.id.ad_holder).getVisibility());
        assertEquals("Ad banner (stand-in)", ((TextView) app.mActivity.findViewById(R.id.adView)).getText().toString());

        List<Request<?>> queued = new ArrayList<>();
        // Added after start; the request is queued only when its delay runs out, so it is still
        // seen.
        Application.getVolleyRequestQueue().addRequestEventListener((request, event) -> {
            if (event == RequestQueue.RequestEvent.REQUEST_QUEUED)
                queued.add(request);
        });
        // MainActivity was created between before and after.
        app.wait((int) (before + 1999 - after));
        // From after, waiting before + 1999 - after ms brings the clock to before + 1999, short of
        // the earliest possible due time; e.g. before 100, after 160: wait 1939 ms, clock at 2099.
        assertTrue(queued.isEmpty());
        // After - before + 1 ms more brings the clock to after + 2000, past the latest possible
        // due time.
        app.wait((int) (after - before + 1));
        assertEquals(1, queued.size());
        assertEquals("https://tides-config.example/software/mobile-apps/ad_provider_configuration.xml", queued.get(0).getUrl());
        queued.get(0).deliverError(new NoConnectionError());
        // A failed request leaves the stored configuration in place.
        assertEquals("STORED", Utils.getAdProvider());

        // With a tip bought, the next start hides the whole ad holder.
        Utils.setIsTipPurchased("au_tides_tip_03", true);
        AppDriver again = AppDriver.start();
        assertEquals(View.GONE, again.mActivity.findViewById(R.id.ad_holder).getVisibility());
    }
}
