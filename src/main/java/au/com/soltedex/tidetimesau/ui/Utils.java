/*
 * Static helpers shared by the UI: dp-to-pixel conversion with cached display metrics, a random
 * background colour, ad-provider choice from an XML configuration, and small values kept in
 * default shared preferences, such as tip purchases, the last known location and a review prompt
 * counter. Values round-trip through fixed preference keys, so each getter reads what its matching
 * setter wrote.
 */
package au.com.soltedex.tidetimesau.ui;

import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Color;
import android.location.Location;
import android.os.Parcel;
import android.preference.PreferenceManager;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;

import au.com.soltedex.tidetimesau.Application;
import au.com.soltedex.tidetimesau.R;

import java.io.InputStream;
import java.io.StringWriter;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Random;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.commons.io.IOUtils;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class Utils {
    // you cannot instantiate this class
    private Utils() {
    }

    /**
     * A sentinel below any real density marks the metrics as not loaded; the first dpToPxF call
     * fills both fields.
     */
    private static float mDensity = -99.99f;
    private static DisplayMetrics mDisplayMetrics;

    public static float dpToPxF(float dp) {
        if (mDensity < -99f) {
            mDisplayMetrics = Resources.getSystem().getDisplayMetrics();
            mDensity = mDisplayMetrics.density;
        }

        // For DIP units this multiplies by the display density: 150 dp at density 2.0 gives 300.0.
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, mDisplayMetrics);
    }

    public static int dpToPx(float dp) {
        // Rounds to the nearest pixel, so 1 dp at density 1.5 gives 2.
        return Math.round(dpToPxF(dp));
    }

    public static void setViewBackgroundtoRandomColor(View view) {
        Random rnd = new Random();

        // Alpha is fixed at 255, so the colour is always opaque.
        view.setBackgroundColor(Color.argb(255, rnd.nextInt(256), rnd.nextInt(256), rnd.nextInt(256)));
    }

    public static String getAdProvider() {
        String adProvider = "GOOGLE"; // this should never be used

        try {
            // Reads the stored configuration, falling back to the bundled one.
            String xml = Utils.getAdProviderConfigurationXml();

            DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
            // the configuration can be replaced at runtime, so entity references are not expanded
            dbf.setExpandEntityReferences(false);
            DocumentBuilder db = dbf.newDocumentBuilder();

            InputStream inputStream = IOUtils.toInputStream(xml, StandardCharsets.UTF_8);

            Document doc = db.parse(inputStream);

            // Only direct children are matched; the root must hold a providers element, and only
            // the first one is used.
            ArrayList<Element> providersElements = getChildElementsByTagName(doc.getDocumentElement(), "providers");

            ArrayList<Element> providerElements = getChildElementsByTagName(providersElements.get(0), "provider");

            ArrayList<String> advertisers = new ArrayList<>();

            for (int i = 0; i < providerElements.size(); i++) {
                advertisers.add(providerElements.get(i).getAttribute("name"));
            }

            // Each listed name is equally likely, and a duplicated name raises its chance. A parse
            // failure, a missing providers element or an empty provider list ends in the catch,
            // and the initial value is returned.
            int r = new Random().nextInt(advertisers.size());

            adProvider = advertisers.get(r);
        } catch (Exception ex) {
		}

        return adProvider;
    }

    public static String getAdProviderConfigurationXml()
    {
        // Built-in configuration, used only when the raw resource cannot be read.
        String xml = "" +
                "<?xml version=\"1.0\" encoding=\"utf-8\"?>\n" +
                "<root>\n" +
                "  <providers>\n" +
                "    <provider name=\"GOOGLE\"></provider>\n" +
                "  </providers>\n" +
                "</root>\n";

        try (InputStream inputStream = Application.getContext() .getResources().openRawResource(R.raw.ad_provider_configuration))
        {
            StringWriter writer = new StringWriter();

            IOUtils.copy(inputStream, writer, StandardCharsets.UTF_8);

            xml = writer.toString();
        }
        catch (Exception ex)
        {
        }

        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(Application.getContext());

        // A value saved by setAdProviderConfigurationXml overrides both the resource and the
        // built-in text.
        return preferences.getString("AD_PROVIDER_CONFIGURATION_XML", xml);
    }

    public static void setAdProviderConfigurationXml(String adProviderConfigurationXml)
    {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(Application.getContext());

        SharedPreferences.Editor editor = preferences.edit();

        editor.putString("AD_PROVIDER_CONFIGURATION_XML", adProviderConfigurationXml);

        // apply writes in the background; commit, used by the tip and location setters, writes
        // before returning.
        editor.apply();
    }

    public static boolean getIsTipPurchased(String productId)
    {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(Application.getContext());

        // Each product gets its own key, "TIP_" plus the product id; an absent key reads as not
        // purchased.
        String blob = "TIP_" + productId;

        return preferences.getBoolean(blob, false);
    }

    public static void setIsTipPurchased(String productId, boolean isPurchased)
    {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(Application.getContext());

        SharedPreferences.Editor editor = preferences.edit();

        String blob = "TIP_" + productId;

        editor.putBoolean(blob, isPurchased);
        editor.commit();
    }

    public static Location getLastKnownLocation()
    {
        Location location = null;

        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(Application.getContext());

        String blob = preferences.getString("LAST_KNOWN_LOCATION", "");

        // An empty string means nothing has been stored, so null is returned.
        if (blob != "")
        {
            byte[] bytes = Base64.decode(blob, Base64.DEFAULT);
            Parcel parcel = Parcel.obtain();
            parcel.unmarshall(bytes, 0, bytes.length);
            // Unmarshalling leaves the read position at the end; resetting it to zero lets the
            // creator read from the start.
            parcel.setDataPosition(0);
            location = Location.CREATOR.createFromParcel(parcel);
            parcel.recycle();
        }

        return location;
    }

    public static void setLastKnownLocation(Location location)
    {
        // A null location is ignored, leaving any earlier stored location in place.
        if (location != null)
        {
            Parcel parcel = Parcel.obtain();

            location.writeToParcel(parcel, 0);

            byte[] bytes = parcel.marshall();

            parcel.recycle();

            bytes = Base64.encode(bytes, Base64.DEFAULT);

            // Base64 lets the parcel bytes be kept as a preference string; getLastKnownLocation
            // reverses these steps.
            String base64 = new String(bytes);

            SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(Application.getContext());

            SharedPreferences.Editor editor = preferences.edit();

            editor.putString("LAST_KNOWN_LOCATION", base64);
            editor.commit();
        }
    }

    private static int getReviewCounter()
    {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(Application.getContext());

        return preferences.getInt("REVIEW_COUNTER", 0);
    }

    private static void setReviewCounter(int counter)
    {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(Application.getContext());

        SharedPreferences.Editor editor = preferences.edit();

        editor.putInt("REVIEW_COUNTER", counter);

        editor.apply();
    }

    public static boolean shouldPromptForReview()
    {
        int reviewCounter = getReviewCounter();

        // The counter is read before it is incremented, so the method returns true on counts 0, 5,
        // 10 and so on, meaning the first, sixth and eleventh calls, provided the install is over
        // a week old. Every call counts, whether or not it returns true.
        setReviewCounter(reviewCounter + 1);

        long firstInstallTime = 0L;

        try {
            firstInstallTime = Application.getContext().getPackageManager().getPackageInfo(Application.getContext().getPackageName(), 0).firstInstallTime;
        } catch (PackageManager.NameNotFoundException e) {
            // Without package info, the install time is taken as ten days back, which passes the
            // week check.
            firstInstallTime = Calendar.getInstance().getTimeInMillis() - 10 * 1000 * 60 * 60 * 24;
        }

        // Seven days is 604,800,000 ms, which fits in int range.
        boolean isMoreThanWeekOld = ((Calendar.getInstance().getTimeInMillis() - firstInstallTime) > (7 * 1000 * 60 * 60 * 24));

        return (((reviewCounter % 5) == 0) && isMoreThanWeekOld);
    }

    /**
     * Unlike getElementsByTagName, this looks only at direct element children, in document order.
     */
    private static ArrayList<Element> getChildElementsByTagName(Element element, String name)
    {
        ArrayList<Element> elements = new ArrayList<Element>();

        NodeList nodeList = element.getChildNodes();

        for (int i = 0; i < nodeList.getLength(); i++)
        {
            Node node = nodeList.item(i);

            if (node.getNodeType() == Node.ELEMENT_NODE)
            {
                Element e = (Element)node;

                if (e.getTagName().equals(name))
                {
                    elements.add(e);
                }
            }
        }

        return elements;
    }
}
