package au.com.soltedex.tidetimesau.ui;

import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import au.com.soltedex.tidetimesau.Application;
import au.com.soltedex.tidetimesau.R;

import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/**
 * Starts the app the way a user does, from SplashActivity into the MainActivity it starts, and
 * helps tests look at and tap what is on the screen.
 */
public class AppDriver {

    public ActivityController<MainActivity> mController;
    public MainActivity mActivity;

    public static AppDriver start() {
        AppDriver driver = new AppDriver();
        // No test may reach the network: MainActivity queues the ad provider configuration request
        // 2000 ms after start, and the queue's own threads would look its host up. Stopped, the
        // queue keeps the request.
        Application.getVolleyRequestQueue().stop();
        // The MainActivity intent is taken from what SplashActivity started, so it carries what a
        // real start would.
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        Intent next = shadowOf(splash).getNextStartedActivity();
        // setup runs the activity through create, start and resume.
        driver.mController = Robolectric.buildActivity(MainActivity.class, next).setup();
        driver.mActivity = driver.mController.get();
        // Runs startup's posted work; delayed tasks such as the 2000 ms request wait for wait.
        driver.idle();
        return driver;
    }

    /** Runs what is due on the main looper, without moving the clock. */
    public void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Moves the clock on, running what falls due; also passes the screens' one-second tap guard. */
    public void wait(int milliseconds) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(milliseconds));
    }

    public void tap(View view) {
        // 1100 ms is past the 1000 ms tap guards, so no tap is dropped, even the first on a new
        // screen.
        wait(1100);
        view.performClick();
        idle();
    }

    /** Draws the screen into a PNG file; needs Robolectric's native graphics. */
    public void saveScreen(String path) throws IOException {
        View screen = mActivity.getWindow().getDecorView();
        // Sized to the decor view, so the screen must be laid out: createBitmap needs a width and
        // height above 0.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(path)) {
            // PNG is lossless; the quality argument has no effect on it.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    /** The fragment most recently added under the tag, or null. */
    public Fragment fragment(String tag) {
        return mActivity.getSupportFragmentManager().findFragmentByTag(tag);
    }

    /** The visible TextViews under the view whose text equals text. */
    public static List<TextView> texts(View root, String text) {
        List<TextView> found = new ArrayList<>();
        collect(root, text, found);
        return found;
    }

    private static void collect(View view, String text, List<TextView> found) {
        // A hidden view and everything under it are skipped.
        if (view.getVisibility() != View.VISIBLE)
            return;
        // The whole text must match, not a part of it.
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString()))
            found.add((TextView) view);
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                collect(((ViewGroup) view).getChildAt(i), text, found);
    }

    /** The texts of the views with these id names (R.id.name) under root, joined by "|". */
    public static String textsOf(View root, String... idNames) {
        StringBuilder joined = new StringBuilder();
        for (String name : idNames) {
            // The name is resolved at run time; a name with no such id gives 0.
            int id = root.getResources().getIdentifier(name, "id", root.getContext().getPackageName());
            // The "|" goes between texts only, never before the first.
            joined.append(joined.length() == 0 ? "" : "|").append(((TextView) root.findViewById(id)).getText());
        }
        return joined.toString();
    }

    /** Taps the row that shows the text, e.g. a region or a location of a list. */
    public void tapText(View root, String text) {
        List<TextView> found = texts(root, text);
        if (found.isEmpty())
            throw new AssertionError("No visible \"" + text + "\"");
        // The first match in tree order is tapped.
        View row = found.get(0);
        // Walks up to the nearest ancestor with a click listener; stops at the root if none has
        // one.
        while (!row.hasOnClickListeners() && row.getParent() instanceof View)
            row = (View) row.getParent();
        tap(row);
    }

    /** From the List tab's regions, taps the region, then the location; returns its tide screen. */
    public TideLocationFragment openLocation(String region, String location) {
        // Region rows are on the "list" fragment, its locations on "list2"; each tap first waits
        // 1100 ms.
        tapText(fragment("list").getView(), region);
        tapText(fragment("list2").getView(), location);
        return (TideLocationFragment) fragment("location");
    }

    /** Taps the back arrow of the screen's toolbar. */
    public void tapBack(Fragment screen) {
        Toolbar toolbar = screen.getView().findViewById(R.id.toolbar);
        // The navigation button is the toolbar's first ImageButton child.
        for (int i = 0; i < toolbar.getChildCount(); i++)
            if (toolbar.getChildAt(i) instanceof ImageButton) {
                tap(toolbar.getChildAt(i));
                return;
            }
        throw new AssertionError("No back arrow");
    }

    /** Taps an item of the screen's toolbar menu (as its icon or overflow row does). */
    public void tapMenu(Fragment screen, int itemId) {
        Toolbar toolbar = screen.getView().findViewById(R.id.toolbar);
        // Runs the item's action directly, without opening the overflow menu.
        toolbar.getMenu().performIdentifierAction(itemId, 0);
        idle();
    }

    /** On the tide screen, taps the date button, sets the day (month 1..12) and presses OK. */
    public void pickDate(TideLocationFragment screen, int year, int month, int dayOfMonth) {
        tap(screen.getView().findViewById(R.id.date_button));
        DatePickerDialog dialog = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months count from 0, so month 1..12 is passed as month - 1.
        dialog.updateDate(year, month - 1, dayOfMonth);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Also runs whatever falls due in that second after the date is set.
        wait(1000);
    }
}
