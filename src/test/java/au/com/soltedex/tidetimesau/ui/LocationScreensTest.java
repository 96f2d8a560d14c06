/*
 * Drives the app through AppDriver under Robolectric to check the region list and its search
 * filter, the tide screen for a picked day, the limit on shown days without a tip, favourites and
 * the statistics screen. Each test starts the app with AppDriver.start(), moves between screens by
 * tapping texts, menu items and the back arrow, and then finds fragments again by their tags.
 * AppDriver.textsOf joins several views' texts with "|", so one assertion checks many fields in a
 * fixed order. The private helpers build numbered view-id names, measure the tide table, read a
 * view's current animation alpha, switch to the favourites tab and wait for the search filter to
 * finish.
 */
package au.com.soltedex.tidetimesau.ui;

import static au.com.soltedex.tidetimesau.ui.AppDriver.textsOf;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.BitmapDrawable;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.view.animation.Transformation;
import android.widget.ImageView;

import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import au.com.soltedex.tidetimesau.Application;
import au.com.soltedex.tidetimesau.R;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.makeramen.roundedimageview.RoundedDrawable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;
import org.threeten.bp.Duration;
import org.threeten.bp.Instant;
import org.threeten.bp.LocalDateTime;
import org.threeten.bp.ZoneOffset;
import org.threeten.bp.format.DateTimeFormatter;
import org.threeten.bp.temporal.ChronoUnit;

/** Browsing, search, the tide screen, the free 28-day window, favourites and statistics. */
@RunWith(RobolectricTestRunner.class)
public class LocationScreensTest {

    @Test
    public void aRegionListsItsLocationsWithTheirPinsAndTheBackArrowReturns() {
        AppDriver app = AppDriver.start();
        app.tapText(app.fragment("list").getView(), "Queensland");

        List2Fragment region = (List2Fragment) app.fragment("list2");
        assertEquals("Queensland", ((Toolbar) region.getView().findViewById(R.id.toolbar)).getTitle());
        RecyclerView rows = region.getView().findViewById(R.id.scroll_view);
        assertEquals(3, rows.getAdapter().getItemCount());
        for (int i = 0; i < 3; i++) {
            // In the region the first location carries the green pin and the other two carry the
            // red one.
            int pin = i == 0 ? R.drawable.ic_green_baseline_location_on_24px : R.drawable.ic_red_baseline_location_on_24px;
            RecyclerViewViewHolderItem<?> row = (RecyclerViewViewHolderItem<?>) rows.findViewHolderForAdapterPosition(i);
            assertEquals(new String[] {"Pelican Reach", "Mangrove Point", "Curlew Inlet"}[i], row.mTitleTextView.getText().toString());
            // assertSame compares the bitmaps by identity, so the row's glyph must have been built
            // from that pin resource's own bitmap, not from an equal copy.
            assertSame(((BitmapDrawable) app.mActivity.getDrawable(pin)).getBitmap(),
                    ((RoundedDrawable) row.mGlyph.getDrawable()).getSourceBitmap());
        }

        app.tapBack(region);

        // Back removes the region fragment rather than hiding it, so its tag no longer resolves
        // and the state list is showing again.
        assertNull(app.fragment("list2"));
        assertTrue(app.fragment("list").isVisible());
    }

    @Test
    public void searchFiltersByNameIgnoringCaseAndAnEmptyQueryShowsAll() throws Exception {
        AppDriver app = AppDriver.start();
        app.tapText(app.fragment("list").getView(), "Queensland");
        View region = app.fragment("list2").getView();
        MenuItem item = ((Toolbar) region.findViewById(R.id.toolbar)).getMenu().findItem(R.id.menu_action_search);
        // The SearchView exists only once the menu item is expanded, so the item is expanded
        // before getActionView is read.
        item.expandActionView();
        SearchView search = (SearchView) item.getActionView();
        RecyclerView rows = region.findViewById(R.id.scroll_view);

        // "cURL" matches only Curlew Inlet, so matching ignores case and 3 rows drop to 1.
        search.setQuery("cURL", false);
        settle(app, rows, 1);
        assertFalse(AppDriver.texts(region, "Curlew Inlet").isEmpty());

        // An empty query brings back all three rows.
        search.setQuery("", false);
        settle(app, rows, 3);
    }

    @Test
    public void theTideScreenShowsThePickedDayAndNowReturnsToTheCurrentTime() {
        AppDriver app = AppDriver.start();
        TideLocationFragment location = app.openLocation("Queensland", "Pelican Reach");
        View view = location.getView();
        // The table is checked before and after picking the day, because the day decides which
        // rows are hidden.
        assertTableFitsItsRows(view);

        app.pickDate(location, 2026, 12, 1);

        RecyclerView pages = view.findViewById(R.id.recycler_view);
        // Each day of the selected location's data gets one page in the recycler.
        assertEquals(Application.getModel().mSelectedLocationData.days.size(), pages.getAdapter().getItemCount());
        assertTrue(pages.getLayoutManager().findViewByPosition(0).findViewById(R.id.chart) instanceof ChartView);
        // The cursor height is a private field, so it is read by reflection. At 12:00 the tide
        // lies between the 09:05 low of 0.45 m and the 15:18 high of 1.69 m, so the height must
        // fall strictly between those two.
        float height = ReflectionHelpers.getField(view.findViewById(R.id.cursor), "mHeight");
        assertTrue(height > 0.45f && height < 1.69f);
        assertEquals("Tue, 1 Dec 2026 12:00|0.68 m higher in 3 hrs 18 mins|0.54 m lower in 9 hrs 30 mins|"
                + "0.76 m higher 9 hrs 5 mins ago|0.56 m lower 2 hrs 54 mins ago", textsOf(view, "date_text",
                "text_view_next_high_02", "text_view_next_low_02", "text_view_previous_high_02", "text_view_previous_low_02"));
        // numbered(4, ...) yields hl_01, date_01, height_01 and so on up to height_04, so each
        // tide event reads as type, time and height.
        assertEquals("High|02:54|1.77 m|Low|09:05|0.45 m|High|15:18|1.69 m|Low|21:30|0.47 m",
                textsOf(view, numbered(4, "text_view_hl_0", "text_view_date_0", "text_view_height_0")));
        // This day has four events, so row 09 is hidden, and the next assertTableFitsItsRows
        // checks that it leaves no gap.
        assertEquals(View.GONE, view.findViewById(R.id.table_row_tide_times_09).getVisibility());
        assertTableFitsItsRows(view);
        // Twilight (astronomical, nautical, civil), sun and moon rise and set.
        assertEquals("03:14|20:00|03:47|19:27|04:18|18:56|04:44|18:30|11:25|23:29",
                textsOf(view, numbered(5, "text_view_rise_date_0", "text_view_set_date_0")));
        // The empty text after the last "|" shows the message view is blank at this location.
        assertEquals("New Moon|First Quarter|", textsOf(view, "text_view_previous_moon_event", "text_view_next_moon_event", "text_view_message"));
        // The Robolectric shadow reports which resource the drawable was created from, which
        // identifies the moon-phase image shown.
        assertEquals(R.drawable.moon_1_southern, shadowOf(((ImageView) view.findViewById(R.id.image_view_next_moon)).getDrawable()).getCreatedFromResId());
        // Pelican Reach shows no warning table. Curlew Inlet, opened at the end of the test, does
        // show its warning text.
        assertEquals(View.GONE, view.findViewById(R.id.table_warning).getVisibility());

        app.tap(view.findViewById(R.id.now_button));

        // The pattern matches the date text's format shown above, so the parse fails if the format
        // changes.
        LocalDateTime shown = LocalDateTime.parse(textsOf(view, "date_text"), DateTimeFormatter.ofPattern("E, d MMM yyyy HH:mm"));
        // Five minutes of tolerance covers the minute rounding of the shown time and the clock
        // moving on during the test.
        assertTrue(Math.abs(Duration.between(shown, LocalDateTime.now()).toMinutes()) <= 5);

        app.tapBack(location);
        app.tapText(app.fragment("list2").getView(), "Curlew Inlet");
        assertFalse(AppDriver.texts(app.fragment("location").getView(),
                "Shallow bar: actual times and heights can differ with strong winds and river flow.").isEmpty());
    }

    @Test
    public void withoutATipTheDaysEndTwentyEightDaysAheadWhereTheTipPanelFadesIn() {
        AppDriver app = AppDriver.start();
        TideLocationFragment location = app.openLocation("New South Wales", "Wattle Heads");
        View view = location.getView();
        // This is now plus 28 days, cut down to midnight UTC: the last day the free window allows.
        Instant maximumDate = Instant.now().plusSeconds(28 * 24 * 60 * 60).truncatedTo(ChronoUnit.DAYS);
        // The count is inclusive: both the first day and the last day get a page, so the span in
        // days is increased by one.
        int days = (int) Duration.between(Instant.ofEpochSecond(1796083200), maximumDate).toDays() + 1; // from 1 Dec 2026
        RecyclerView pages = view.findViewById(R.id.recycler_view);
        assertEquals(days, pages.getAdapter().getItemCount());
        View panel = location.getChildFragmentManager().findFragmentById(R.id.IAPFragment).getView();
        // The tip panel starts fully transparent.
        assertEquals(0f, alpha(panel), 0f);

        // UTC is used because the truncation above was to UTC days, so the picked date is the same
        // last day.
        LocalDateTime lastDay = LocalDateTime.ofInstant(maximumDate, ZoneOffset.UTC);
        app.pickDate(location, lastDay.getYear(), lastDay.getMonthValue(), lastDay.getDayOfMonth());

        // Picking the last allowed day makes the panel fade in to full opacity, and the statistics
        // button is disabled there.
        assertEquals(1f, alpha(panel), 0f);
        assertFalse(view.findViewById(R.id.statistics_button).isEnabled());
        assertEquals("Tip 1\n$1.99", textsOf(panel, "iap01Button"));
        app.tap(panel.findViewById(R.id.iap01Button)); // the store answers that the user cancelled
        // The remove-ads menu item opens the tips screen on top, while the location stays visible
        // underneath.
        app.tapMenu(location, R.id.menu_action_remove_ads);

        assertTrue(app.fragment("tips_over_tidal_location").isVisible() && location.isVisible());
        // The cancelled purchase leaves the number of days unchanged.
        assertEquals(days, Application.getModel().mSelectedLocationData.days.size());
    }

    @Test
    public void theStarTogglesAFavouriteThatOpensSwipesAwayAndSurvivesARestart() {
        AppDriver app = AppDriver.start();
        TideLocationFragment pelican = app.openLocation("Queensland", "Pelican Reach");
        MenuItem star = ((Toolbar) pelican.getView().findViewById(R.id.toolbar)).getMenu().findItem(R.id.menu_action_favourite);
        // Three taps turn the star on, off and on again, so Pelican Reach ends up as a favourite.
        // Curlew Inlet is then added as a second one.
        app.tapMenu(pelican, R.id.menu_action_favourite);
        assertEquals(R.drawable.ic_white_baseline_star_24px, shadowOf(star.getIcon()).getCreatedFromResId());
        app.tapMenu(pelican, R.id.menu_action_favourite);
        assertEquals(R.drawable.ic_white_baseline_star_border_24px, shadowOf(star.getIcon()).getCreatedFromResId());
        app.tapMenu(pelican, R.id.menu_action_favourite);
        app.tapBack(pelican);
        app.tapText(app.fragment("list2").getView(), "Curlew Inlet");
        app.tapMenu(app.fragment("location"), R.id.menu_action_favourite);

        View favourites = showFavourites(app);
        RecyclerView rows = favourites.findViewById(R.id.scroll_view);
        assertEquals(2, rows.getAdapter().getItemCount());
        // The ItemTouchHelper is the list's first item decoration. Its callback is read by
        // reflection and onSwiped is called directly, which skips the touch gesture.
        ItemTouchHelper helper = (ItemTouchHelper) rows.getItemDecorationAt(0);
        ((SwipeToDeleteCallback) ReflectionHelpers.getField(helper, "mCallback"))
                .onSwiped(rows.findViewHolderForAdapterPosition(0), ItemTouchHelper.LEFT);
        // Waiting gives the swipe's removal time to complete before the row count is read.
        app.wait(1000);
        // Row 0 was Pelican Reach, so one row remains and Pelican Reach is gone.
        assertEquals(1, rows.getAdapter().getItemCount());
        assertTrue(AppDriver.texts(favourites, "Pelican Reach").isEmpty());

        app.tapText(favourites, "Curlew Inlet");
        assertEquals("Curlew Inlet", ((Toolbar) app.fragment("location").getView().findViewById(R.id.toolbar)).getTitle());

        // A second AppDriver.start() still lists only Curlew Inlet, so the favourites are stored
        // beyond a single run.
        View kept = showFavourites(AppDriver.start());
        assertEquals(1, ((RecyclerView) kept.findViewById(R.id.scroll_view)).getAdapter().getItemCount());
        assertFalse(AppDriver.texts(kept, "Curlew Inlet").isEmpty());
    }

    @Test
    public void theStatisticsShowThePositionAndEachYearsExtremes() {
        AppDriver app = AppDriver.start();
        TideLocationFragment location = app.openLocation("Queensland", "Pelican Reach");
        app.tap(location.getView().findViewById(R.id.statistics_button));

        View statistics = app.fragment("statistics").getView();
        // Latitude and longitude are shown as degrees and minutes with a hemisphere letter.
        assertEquals("27° 22' S|153° 10' E", textsOf(statistics, "text_view_lat", "text_view_lon"));
        // Each year gives nine fields: the year, its highest and lowest tides, then spring and
        // neap ranges with their ends. The spring range is 2.35 − 0.14 = 2.21 m and the neap range
        // is 1.48 − 0.57 = 0.91 m.
        assertEquals("2026|2.35 m : 25 Dec 26 23:00|0.14 m : 25 Dec 26 16:48|2.21 m|0.14 m : 25 Dec 26 16:48|"
                + "2.35 m : 25 Dec 26 23:00|0.91 m|0.57 m : 18 Dec 26 23:19|1.48 m : 19 Dec 26 05:31", year(statistics, 1));
        // Here the spring range is 2.36 − 0.14 = 2.22 m and the neap range is 1.44 − 0.58 = 0.86
        // m.
        assertEquals("2027|2.36 m : 7 May 27 10:40|0.13 m : 6 Jun 27 04:50|2.22 m|0.14 m : 7 May 27 04:27|"
                + "2.36 m : 7 May 27 10:40|0.86 m|0.58 m : 14 Feb 27 22:28|1.44 m : 15 Feb 27 04:40", year(statistics, 2));

        // Backing out of statistics, the location and the region returns to the state list, where
        // openLocation starts.
        app.tapBack(app.fragment("statistics"));
        app.tapBack(location);
        app.tapBack(app.fragment("list2"));
        location = app.openLocation("New South Wales", "Bluegum Bay");
        app.tap(location.getView().findViewById(R.id.statistics_button));

        statistics = app.fragment("statistics").getView();
        // Bluegum Bay has a single year of statistics, so only the first year's fields are filled
        // and the second year's four tables are hidden.
        assertEquals("2027|2.31 m : 7 May 27 11:00", textsOf(statistics, "text_view_year1", "text_view_year1_h"));
        for (int table : new int[] {R.id.table_year2_year, R.id.table_year2_hl, R.id.table_year2_spring, R.id.table_year2_neap})
            assertEquals(View.GONE, statistics.findViewById(table).getVisibility());
    }

    /** numbered(2, "a", "b") is a1, b1, a2, b2. */
    private static String[] numbered(int rows, String... prefixes) {
        // The index runs over rows × prefixes. i % prefixes.length picks the prefix and i /
        // prefixes.length + 1 gives the row number. For example, numbered(5, rise, set) yields
        // rise1, set1, … rise5, set5.
        String[] names = new String[rows * prefixes.length];
        for (int i = 0; i < names.length; i++)
            names[i] = prefixes[i % prefixes.length] + (i / prefixes.length + 1);
        return names;
    }

    /** The tide table ends at its last shown row: hidden rows take no space. */
    private static void assertTableFitsItsRows(View view) {
        // The table is found as the parent of its row 02.
        ViewGroup table = (ViewGroup) view.findViewById(R.id.table_row_tide_times_02).getParent();
        View last = null;
        // The last visible child is kept. At least one row must be visible, or last stays null and
        // getBottom throws.
        for (int i = 0; i < table.getChildCount(); i++)
            if (table.getChildAt(i).getVisibility() == View.VISIBLE)
                last = table.getChildAt(i);
        // The last visible row's bottom must meet the table's inner bottom edge. A hidden row that
        // still took space would push that edge further down.
        assertEquals(last.getBottom(), table.getHeight() - table.getPaddingBottom());
    }

    /** The alpha the view's last animation holds it at now. */
    private static float alpha(View view) {
        Transformation transformation = new Transformation();
        // The view must have an animation. Its transformation is sampled at the animation clock's
        // current time, which Robolectric controls.
        view.getAnimation().getTransformation(AnimationUtils.currentAnimationTimeMillis(), transformation);
        return transformation.getAlpha();
    }

    private static View showFavourites(AppDriver app) {
        ((BottomNavigationView) app.mActivity.findViewById(R.id.navigation)).setSelectedItemId(R.id.navigation_favourites);
        // Idling runs the pending tab switch, so the favourites fragment exists before it is
        // looked up.
        app.idle();
        return app.fragment("favourites").getView();
    }

    private static String year(View statistics, int year) {
        String y = "text_view_year" + year;
        // These suffixes are in the same order as the fields in the expected year strings.
        return textsOf(statistics, y, y + "_h", y + "_l", y + "_spring_delta", y + "_spring_from", y + "_spring_to",
                y + "_neap_delta", y + "_neap_from", y + "_neap_to");
    }

    /** The filter runs on its own thread and hands its result to the main looper. */
    private static void settle(AppDriver app, RecyclerView rows, int count) throws InterruptedException {
        // At most 200 polls of 10 ms, about two seconds of real time. Each poll sleeps so the
        // filter thread can run, then idles the main looper so its result is delivered.
        for (int i = 0; i < 200 && rows.getAdapter().getItemCount() != count; i++) {
            Thread.sleep(10);
            app.idle();
        }
        // The count must have been reached by now, or the test fails here.
        assertEquals(count, rows.getAdapter().getItemCount());
        // A last idle runs any main-looper work posted once the count changed.
        app.idle();
    }
}
