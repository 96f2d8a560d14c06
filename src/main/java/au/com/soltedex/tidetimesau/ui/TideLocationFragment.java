/*
 * Shows the tide, sun and moon details for the location selected in the app model, driven by a
 * horizontally scrolling list with one item per day. Scrolling, the Now button and the date picker
 * all end in OnRecyclerViewScrolled. That method turns the list's scroll position into an instant,
 * looks up the tide height and the nearest high and low events, and refreshes the readout; the day
 * tables are rebuilt only when the centred day changes. GotoNow encodes the device's local
 * wall-clock time as a UTC instant, and every instant here is converted and formatted with
 * ZoneOffset.UTC, so stored times display without any zone shift. When mMaximumDate is set and
 * that day is reached, a purchase panel fades in, and onPurchaseUpdated later reloads the data and
 * lifts the limit.
 */
package au.com.soltedex.tidetimesau.ui;

import android.app.DatePickerDialog;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import au.com.soltedex.tidetimesau.Application;
import au.com.soltedex.tidetimesau.R;
import au.com.soltedex.tidetimesau.data.Day;
import au.com.soltedex.tidetimesau.data.Event;
import au.com.soltedex.tidetimesau.data.HeightEventsEvents;
import au.com.soltedex.tidetimesau.data.Location;
import au.com.soltedex.tidetimesau.data.LocationData;
import au.com.soltedex.tidetimesau.data.TideUtils;

import org.threeten.bp.Duration;
import org.threeten.bp.Instant;
import org.threeten.bp.LocalDate;
import org.threeten.bp.LocalDateTime;
import org.threeten.bp.ZoneOffset;
import org.threeten.bp.format.DateTimeFormatter;
import org.threeten.bp.temporal.ChronoUnit;

/**
 * Registered as an IPurchaseUpdatedListener, so purchase results arrive through onPurchaseUpdated;
 * favourite, statistics and remove-ads actions go out to the host through
 * OnFragmentInteractionListener.
 */
public class TideLocationFragment extends Fragment implements IPurchaseUpdatedListener  {

    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private String mParam1;
    private String mParam2;

    private OnFragmentInteractionListener mListener;

    private MenuItem mFavouriteMenu;

    private int iOSHighTideColor;
    private int iOSLowTideColor;

    private LinearLayout mLinearLayout;

    private IAPFragment mIAPFragment;
    /**
     * Five event slots, each with three columns: high/low label, time and height. setTideEvents
     * fills them in the order of the day's events.
     */
    private TextView[][] mTideEventTextViews = new TextView[5][3];
    /**
     * Two table rows per event slot. onCreateView sets slot 0's entries to null, so only slots 1
     * to 4 have rows to show or hide.
     */
    private TableRow[][] mTideEventTableRows = new TableRow[5][2];

    private TableLayout mWarningTableLayout;

    private TextView mWarningTextView;
    private TextView mMessageTextView;

    /**
     * Day at which the purchase panel appears. OnRecyclerViewScrolled compares it with an instant
     * truncated to whole days, so it only matches a value at a day boundary. While it is null, the
     * panel never appears and the remove-ads item is hidden; onPurchaseUpdated sets it back to
     * null.
     */
    public Instant mMaximumDate = null;
    /**
     * Tracks which of the panel and the content is faded in, so setIAPVisible only animates on a
     * real change.
     */
    private boolean mIAPVisible = false;
    /**
     * Makes querySkuDetailsAsync run at most once for each fragment instance, even if the panel is
     * shown several times.
     */
    private boolean mRequestedIAPSKUs = false;

    private Toolbar mToolbar;
    private MenuItem mRemoveAdsMenu;

    private ScrollView mScrollView;

    private Button mStatisticsButton;

    private TextView mSunriseTextView;
    private TextView mSunsetTextView;

    private TextView mMorningAstronomicalTwilightTextView;
    private TextView mEveningAstronomicalTwilightTextView;
    private TextView mMorningNauticalTwilightTextView;
    private TextView mEveningNauticalTwilightTextView;
    private TextView mMorningTwilightTextView;
    private TextView mEveningTwilightTextView;

    private TextView mMoonriseTextView;
    private TextView mMoonsetTextView;

    /**
     * Both arrays are indexed by the moon event codes stored on Day, so each must hold the four
     * phases in the same order.
     */
    private String[] mMoonPhases = new String[4];
    private Drawable[] mMoonDrawables = new Drawable[4];

    private ImageView mPreviousMoonImageView;
    private TextView mPreviousMoonEventTextView;
    private TextView mPreviousMoonDate1TextView;
    private TextView mPreviousMoonDate2TextView;

    private ImageView mNextMoonImageView;
    private TextView mNextMoonEventTextView;
    private TextView mNextMoonDate1TextView;
    private TextView mNextMoonDate2TextView;

    private TextView mNextHighTideDurationTextView;
    private TextView mNextLowTideDurationTextView;
    private TextView mPreviousHighTideDurationTextView;
    private TextView mPreviousLowTideDurationTextView;

    /**
     * Index of the day whose tables are on screen. The starting value of -1 matches no day, so the
     * first OnRecyclerViewScrolled always fills the tables.
     */
    private int mDayIndex = -1;
    private TextView mDateTextView;
    private ChartCursorView mCursorView;
    private ImageButton mNowButton;
    private ImageButton mDateButton;

    /**
     * Full date-and-time readout shown in mDateTextView above the chart.
     */
    private DateTimeFormatter dateTimeFormatter = DateTimeFormatter.ofPattern("E, d MMM yyyy HH:mm");
    /**
     * Date-only and time-only formats used for the previous and next moon phase dates.
     */
    private DateTimeFormatter dateTimeFormatter1 = DateTimeFormatter.ofPattern("E, d MMM yyyy");
    private DateTimeFormatter dateTimeFormatter2 = DateTimeFormatter.ofPattern("HH:mm");
    private DateTimeFormatter timeFormatter = DateTimeFormatter.ofPattern("HH:mm");

    private RecyclerView mRecyclerView;
    private LinearLayoutManager mLinearLayoutManager;
    /**
     * Width of the whole display in pixels. The scroll maths in ScrollToDate and
     * OnRecyclerViewScrolled treats this as the width of one day, so 24 hours span exactly one
     * screen.
     */
    private final int mWidthPixels = Resources.getSystem().getDisplayMetrics().widthPixels;


    private ImageButton mGotoNowImageView;
    private ImageButton mGotoDateImageView;

    private LocationData locationData;
    private Location location;

    /**
     * One-shot flag set by ScrollToDate when a jump may not raise onScrolled; the layout-change
     * listener clears it and refreshes the readout once.
     */
    private boolean mRespondToOnLayoutChangeListener = false;

    public TideLocationFragment() {
    }

    /**
     * Creates a new instance of this fragment with its default arguments.
     *
     * @return A new instance of fragment TideLocationFragment.
     */
    public static TideLocationFragment newInstance() {
        TideLocationFragment fragment = new TideLocationFragment();
        Bundle args = new Bundle();
        // Each argument stores its own key string as its value; onCreate reads them back into
        // mParam1 and mParam2.
        args.putString(ARG_PARAM1, ARG_PARAM1);
        args.putString(ARG_PARAM2, ARG_PARAM2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_tide_location, container, false);

        // The location and its data come from the shared app model and must already be set here,
        // because fields such as message, warning and name are read straight away below.
        location = Application.getModel().mSelectedLocation;
        locationData = Application.getModel().mSelectedLocationData;

        // Colours for high and low events. Wherever they are used, an event whose name equals "h"
        // gets the high colour and any other name gets the low colour.
        iOSHighTideColor = ContextCompat.getColor(Application.getContext(), R.color.colorIOSHighTide);
        iOSLowTideColor = ContextCompat.getColor(Application.getContext(), R.color.colorIOSLowTide);

        // Index order here must match mMoonPhases below (0 new, 1 first quarter, 2 full, 3 last
        // quarter), because setMoons indexes both arrays with the same code.
        mMoonDrawables[0] = ContextCompat.getDrawable(Application.getContext(), R.drawable.moon_0_southern);
        mMoonDrawables[1] = ContextCompat.getDrawable(Application.getContext(), R.drawable.moon_1_southern);
        mMoonDrawables[2] = ContextCompat.getDrawable(Application.getContext(), R.drawable.moon_2_southern);
        mMoonDrawables[3] = ContextCompat.getDrawable(Application.getContext(), R.drawable.moon_3_southern);

        mMoonPhases[0] = "New Moon";
        mMoonPhases[1] = "First Quarter";
        mMoonPhases[2] = "Full Moon";
        mMoonPhases[3] = "Last Quarter";

        mDateTextView = (TextView) view.findViewById(R.id.date_text);

        mCursorView = (ChartCursorView) view.findViewById(R.id.cursor);

        mNowButton = (ImageButton) view.findViewById(R.id.now_button);

        mDateButton = (ImageButton) view.findViewById(R.id.date_button);

        // Column 0 of each slot holds the high/low label, column 1 the event time and column 2 the
        // height.
        mTideEventTextViews[0][0] = (TextView) view.findViewById(R.id.text_view_hl_01);
        mTideEventTextViews[1][0] = (TextView) view.findViewById(R.id.text_view_hl_02);
        mTideEventTextViews[2][0] = (TextView) view.findViewById(R.id.text_view_hl_03);
        mTideEventTextViews[3][0] = (TextView) view.findViewById(R.id.text_view_hl_04);
        mTideEventTextViews[4][0] = (TextView) view.findViewById(R.id.text_view_hl_05);

        mTideEventTextViews[0][1] = (TextView) view.findViewById(R.id.text_view_date_01);
        mTideEventTextViews[1][1] = (TextView) view.findViewById(R.id.text_view_date_02);
        mTideEventTextViews[2][1] = (TextView) view.findViewById(R.id.text_view_date_03);
        mTideEventTextViews[3][1] = (TextView) view.findViewById(R.id.text_view_date_04);
        mTideEventTextViews[4][1] = (TextView) view.findViewById(R.id.text_view_date_05);

        mTideEventTextViews[0][2] = (TextView) view.findViewById(R.id.text_view_height_01);
        mTideEventTextViews[1][2] = (TextView) view.findViewById(R.id.text_view_height_02);
        mTideEventTextViews[2][2] = (TextView) view.findViewById(R.id.text_view_height_03);
        mTideEventTextViews[3][2] = (TextView) view.findViewById(R.id.text_view_height_04);
        mTideEventTextViews[4][2] = (TextView) view.findViewById(R.id.text_view_height_05);

        // The first event's rows are never looked up.
        mTideEventTableRows[0][0] = null;
        mTideEventTableRows[0][1] = null;

        mTideEventTableRows[1][0] = (TableRow) view.findViewById(R.id.table_row_tide_times_02);
        mTideEventTableRows[1][1] = (TableRow) view.findViewById(R.id.table_row_tide_times_03);
        mTideEventTableRows[2][0] = (TableRow) view.findViewById(R.id.table_row_tide_times_04);
        mTideEventTableRows[2][1] = (TableRow) view.findViewById(R.id.table_row_tide_times_05);
        mTideEventTableRows[3][0] = (TableRow) view.findViewById(R.id.table_row_tide_times_06);
        mTideEventTableRows[3][1] = (TableRow) view.findViewById(R.id.table_row_tide_times_07);
        mTideEventTableRows[4][0] = (TableRow) view.findViewById(R.id.table_row_tide_times_08);
        mTideEventTableRows[4][1] = (TableRow) view.findViewById(R.id.table_row_tide_times_09);

        // Rows 01 to 05 pair a morning (rise) view with an evening (set) view, from astronomical
        // twilight through to moonrise and moonset.
        mMorningAstronomicalTwilightTextView  = (TextView) view.findViewById(R.id.text_view_rise_date_01);
        mEveningAstronomicalTwilightTextView  = (TextView) view.findViewById(R.id.text_view_set_date_01);
        mMorningNauticalTwilightTextView  = (TextView) view.findViewById(R.id.text_view_rise_date_02);
        mEveningNauticalTwilightTextView  = (TextView) view.findViewById(R.id.text_view_set_date_02);
        mMorningTwilightTextView  = (TextView) view.findViewById(R.id.text_view_rise_date_03);
        mEveningTwilightTextView  = (TextView) view.findViewById(R.id.text_view_set_date_03);
        mSunriseTextView  = (TextView) view.findViewById(R.id.text_view_rise_date_04);
        mSunsetTextView  = (TextView) view.findViewById(R.id.text_view_set_date_04);
        mMoonriseTextView  = (TextView) view.findViewById(R.id.text_view_rise_date_05);
        mMoonsetTextView  = (TextView) view.findViewById(R.id.text_view_set_date_05);

        mPreviousMoonImageView = (ImageView) view.findViewById(R.id.image_view_previous_moon);
        mPreviousMoonEventTextView  = (TextView) view.findViewById(R.id.text_view_previous_moon_event);
        mPreviousMoonDate1TextView  = (TextView) view.findViewById(R.id.text_view_previous_moon_date1);
        mPreviousMoonDate2TextView  = (TextView) view.findViewById(R.id.text_view_previous_moon_date2);

        mNextMoonImageView = (ImageView) view.findViewById(R.id.image_view_next_moon);
        mNextMoonEventTextView  = (TextView) view.findViewById(R.id.text_view_next_moon_event);
        mNextMoonDate1TextView  = (TextView) view.findViewById(R.id.text_view_next_moon_date1);
        mNextMoonDate2TextView  = (TextView) view.findViewById(R.id.text_view_next_moon_date2);

        mNextHighTideDurationTextView  = (TextView) view.findViewById(R.id.text_view_next_high_02);
        mNextLowTideDurationTextView  = (TextView) view.findViewById(R.id.text_view_next_low_02);
        mPreviousHighTideDurationTextView  = (TextView) view.findViewById(R.id.text_view_previous_high_02);
        mPreviousLowTideDurationTextView  = (TextView) view.findViewById(R.id.text_view_previous_low_02);

        mStatisticsButton = (Button) view.findViewById(R.id.statistics_button);
        mStatisticsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onStatisticsButtonClick();
            }
        });

        mMessageTextView = (TextView) view.findViewById(R.id.text_view_message);
        // The location's message is shown as is, while the warning table is removed from the
        // layout when there is no warning text.
        mMessageTextView.setText(location.message);

        mWarningTableLayout = (TableLayout) view.findViewById(R.id.table_warning);
        mWarningTextView = (TextView) view.findViewById(R.id.text_view_warning);
        if (location.warning == null || location.warning.length() <= 0)
            mWarningTableLayout.setVisibility(View.GONE);
        else
            mWarningTextView.setText(location.warning);

        // This is the same view as mNowButton, since both come from R.id.now_button; its click
        // handler is attached here. The same applies to mGotoDateImageView and mDateButton.
        mGotoNowImageView = (ImageButton) view.findViewById(R.id.now_button);
        mGotoNowImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                OnGotoNowClicked();
            }
        });

        mGotoDateImageView = (ImageButton) view.findViewById(R.id.date_button);
        mGotoDateImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                OnGotoDateClicked();
            }
        });

        // toolbar
        mToolbar = (Toolbar) view.findViewById(R.id.toolbar);
        // Back navigation pops the activity's fragment back stack, which requires the host
        // activity to be a MainActivity.
        mToolbar.setNavigationIcon(R.drawable.ic_white_baseline_arrow_back_24px);
        mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((MainActivity)getActivity()).getSupportFragmentManager().popBackStack();
            }
        });

        mToolbar.setTitle(location.name);
        mToolbar.inflateMenu(R.menu.location);

        // Menu items are taken by position in R.menu.location: 0 is the favourite star and 1 is
        // remove ads. Reordering the menu resource would swap their handlers.
        mFavouriteMenu = mToolbar.getMenu().getItem(0);
        mFavouriteMenu.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem menuItem) {
                onFavouriteMenuItemClick();
                return true;
            }
        });

        mRemoveAdsMenu = mToolbar.getMenu().getItem(1);
        mRemoveAdsMenu.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem menuItem) {
                onRemoveAdsMenuItemClick();
                return true;
            }
        });

        // Remove ads is only offered while a date limit is in force.
        if (mMaximumDate == null)
            mRemoveAdsMenu.setVisible(false);

        mScrollView = (ScrollView) view.findViewById(R.id.scroll_view);
        mLinearLayout = (LinearLayout) view.findViewById(R.id.linearLayout);

        // The purchase panel is a child fragment declared in this layout and is used below without
        // a null check, so the layout must contain it.
        mIAPFragment = (IAPFragment) getChildFragmentManager().findFragmentById(R.id.IAPFragment);


        // Hide the purchase panel straight away
        Animation animation = new AlphaAnimation(1.0f, 0.0f);
        // A 1 ms fade to zero with fill-after hides the panel at once while it keeps its place in
        // the layout; setIAPVisible later fades it back in.
        animation.setInterpolator(new AccelerateInterpolator());
        animation.setDuration(1);
        mIAPFragment.startAnimation(animation);
        animation.setFillAfter(true); // keep the end alpha after the animation
        mIAPFragment.setEnabled(false);


        mRecyclerView = (RecyclerView) view.findViewById(R.id.recycler_view);
        Context context = view.getContext();
        // Each day item is laid out horizontally.
        mLinearLayoutManager = new LinearLayoutManager(context, RecyclerView.HORIZONTAL, false) {
            // The extra layout space keeps items up to five screen widths beyond the viewport laid
            // out, so findViewByPosition can return the neighbouring day that
            // OnRecyclerViewScrolled switches to.
            private final int DEFAULT_EXTRA_LAYOUT_SPACE = mWidthPixels * 5;

            @Override
            protected int getExtraLayoutSpace(RecyclerView.State state) {
                return DEFAULT_EXTRA_LAYOUT_SPACE;
            }
        };

        mRecyclerView.setLayoutManager(mLinearLayoutManager);
        // Every scroll step, including flings, refreshes the readout through
        // OnRecyclerViewScrolled.
        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView view, int dx, int dy)
            {
                super.onScrolled(view, dx, dy);

                OnRecyclerViewScrolled(view, dx, dy);
            }
        });
        // Fires on every layout, but only acts once after ScrollToDate has set the flag, clearing
        // it first so later layouts are ignored.
        mRecyclerView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v,
                                       int left, int top, int right, int bottom,
                                       int oldLeft, int oldTop, int oldRight, int oldBottom) {
                if (mRespondToOnLayoutChangeListener) {
                    mRespondToOnLayoutChangeListener = false;
                    OnRecyclerViewScrolled(null, -1, -1);
                }
            }
        });

        // The adapter is given this fragment and the current data; onPurchaseUpdated later swaps
        // in new data through setLocationData.
        mRecyclerView.setAdapter(new TideLocationFragmentRecyclerViewAdapter(this, locationData));

        // The star is filled when the model's favourites contain this location. favouriteAdded and
        // favouriteRemoved update it later.
        mFavouriteMenu.setIcon(Application.getModel().favourites.contains(location) ?
                getResources().getDrawable(R.drawable.ic_white_baseline_star_24px) :
                getResources().getDrawable(R.drawable.ic_white_baseline_star_border_24px));

        // Opens centred on the current time without animation, which triggers the first readout
        // update.
        GotoNow(false);

        return view;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host context must implement OnFragmentInteractionListener, or attaching fails with a
        // RuntimeException.
        if (context instanceof OnFragmentInteractionListener) {
            mListener = (OnFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    /**
     * These three handlers forward to the host through mListener, which is set in onAttach and
     * cleared in onDetach.
     */
    private void onStatisticsButtonClick() {
        mListener.onStatisticsClicked();
    }

    private void onFavouriteMenuItemClick() {
        mListener.onFavouriteClicked();
    }

    private void onRemoveAdsMenuItemClick() {
        mListener.onRemoveAdsClicked();
    }

    /**
     * Centres the list on the given instant: picks the day item from the whole days since the
     * first day, then offsets it so the instant's time of day sits mid-screen. The animate
     * argument is not read here.
     */
    private void ScrollToDate(Instant instant, boolean animate) {
        // Clamps to the loaded range, from the first day's start to the last second (86399 s after
        // the start) of the last day.
        if (instant.isBefore(locationData.days.get(0).date))
            instant = locationData.days.get(0).date;
        else if (instant.isAfter(locationData.days.get(locationData.days.size() - 1).date.plusSeconds(24 * 60 * 60 - 1)))
            instant = locationData.days.get(locationData.days.size() - 1).date.plusSeconds(24 * 60 * 60 - 1);

        // Whole days since the first day. For example, an instant 2 days and 5 hours after
        // days[0].date gives index 2.
        int dayIndex = (int)Duration.between(locationData.days.get(0).date, instant).toDays();
        LocalDateTime localDateTime = LocalDateTime.ofInstant(instant, ZoneOffset.UTC);
        // Seconds from the instant back to noon. Example: at 18:00 this gives 43200 - 64800 =
        // -21600 s, and on a 1080 px screen that is -21600 / 86400 * 1080 = -270 px. The item's
        // left edge is then 270 px off screen, which puts 18:00 at the centre.
        int dayOffsetSeconds = (12 * 60 * 60) - (localDateTime.getHour() * 60 * 60 + localDateTime.getMinute() * 60 + localDateTime.getSecond());
        int dayOffsetPixels = Math.round(dayOffsetSeconds / (24f * 60f * 60f) * mWidthPixels);
        int firstVisiblePosition = mLinearLayoutManager.findFirstVisibleItemPosition();
        // Scrolling to the visible day may not trigger onScrolled, so refresh after the next layout
        if (dayIndex == firstVisiblePosition) {
            mRespondToOnLayoutChangeListener = true;
        }

        // Stopping any running fling first keeps it from carrying the list away from the jump
        // target.
        mRecyclerView.stopScroll();
        mLinearLayoutManager.scrollToPositionWithOffset(dayIndex, dayOffsetPixels);
    }

    ///////////////////////////////////////////////////////////////////////////////////////////
    // Go to now
    private void OnGotoNowClicked() {
        GotoNow(true);
    }

    private void GotoNow(boolean animate) {
        // Drops the seconds field so the readout lands on a whole minute. The local wall-clock
        // time is then encoded with a UTC offset, matching how every instant here is formatted.
        LocalDateTime localDateTime = LocalDateTime.now();
        localDateTime = localDateTime.minusSeconds(localDateTime.getSecond());

        Instant instant = localDateTime.toInstant(ZoneOffset.UTC);

        ScrollToDate(instant, animate);
    }

    ///////////////////////////////////////////////////////////////////////////////////////////
    // Date button
    private void OnGotoDateClicked() {
        DatePickerDialog.OnDateSetListener listener = new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker datePicker, int year, int month, int dayOfMonth) {
                // DatePicker months are 0-based, hence the +1. The chosen day is moved to 12:00 so
                // that ScrollToDate centres the middle of that day.
                Instant instant = LocalDate.of(year, month + 1, dayOfMonth).atStartOfDay().
                        toInstant(ZoneOffset.UTC).plusSeconds(12 * 60 * 60);
                ScrollToDate(instant, true);
            }
        };

        // The picker opens on the day last rendered by OnRecyclerViewScrolled, which is held in
        // mDayIndex.
        LocalDateTime localDateTime = LocalDateTime.ofInstant(locationData.days.get(mDayIndex).date, ZoneOffset.UTC);
        DatePickerDialog dlg = new DatePickerDialog(getActivity(), listener, localDateTime.getYear(),
                localDateTime.getMonthValue() - 1, localDateTime.getDayOfMonth());
        dlg.show();
    }

    ///////////////////////////////////////////////////////////////////////////////////////////
    // OnRecyclerViewScrolled
    private void OnRecyclerViewScrolled(RecyclerView view, int dx, int dy) {
        // Called with a null view and -1 deltas from the layout-change listener. Those arguments
        // are not read here.
        // Views changed during a layout pass keep their old sizes (hidden table rows keep their
        // space), so the readout is updated once the pass is over.
        if (mRecyclerView.isInLayout()) {
            mRecyclerView.post(() -> OnRecyclerViewScrolled(view, dx, dy));
            return;
        }
        // Reads the first item that is at least partly visible, whose left edge is at or left of
        // the screen's left side.
        int position = mLinearLayoutManager.findFirstVisibleItemPosition();
        TideDayConstraintLayout tideDayConstraintLayout =
                (TideDayConstraintLayout) mLinearLayoutManager.findViewByPosition(position);
        // Use the next day if less than half of the first one is showing
        int left = tideDayConstraintLayout.getLeft();
        // Example: on a 1080 px screen, left = -600 is beyond -540, so more than half of that day
        // is off screen and the next item, which is already laid out, is used instead.
        if (left < -(mWidthPixels / 2)) {
            tideDayConstraintLayout =
                    (TideDayConstraintLayout) mLinearLayoutManager.findViewByPosition(position + 1);
            left = tideDayConstraintLayout.getLeft();
        }

        // Each day item carries its own data and day index, so the readout always follows what the
        // item shows, even during a data swap.
        Instant instant = tideDayConstraintLayout.mLocationData.days.get(tideDayConstraintLayout.mDayIndex).date;
        // The distance from the item's left edge to mid-screen as a fraction of a 1440-minute
        // day. Example: left = -270 on a 1080 px screen gives (540 + 270) / 1080 * 1440 = 1080
        // min, i.e. 18:00.
        int dayOffsetMinutes = Math.round((mWidthPixels / 2f - left) / mWidthPixels * 1440f);
        instant = instant.plusSeconds(dayOffsetMinutes * 60);

        String dateTimeString = LocalDateTime.ofInstant(instant, ZoneOffset.UTC).format(dateTimeFormatter);

        // The helper returns the interpolated height at the instant together with the nearest high
        // and low events on either side. Any of those events can be null near the ends of the
        // data.
        HeightEventsEvents heightPreviousEventsAndNextEvents =
                TideUtils.getHeightPreviousEventsAndNextEventsForDate(instant,
                        tideDayConstraintLayout.mLocationData,
                        tideDayConstraintLayout.mDayIndex);


        mDateTextView.setText(dateTimeString);

        // The cursor places the height within the location's minimum to maximum tide range.
        mCursorView.setHeight(heightPreviousEventsAndNextEvents.height,
                tideDayConstraintLayout.mLocationData.minimumTideHeight,
                tideDayConstraintLayout.mLocationData.maximumTideHeight);

        String durationString = "";

        // Example: an event 2 h 5 min ahead gives hours = 2 and minutes = 125 - 120 = 5, so the
        // text reads "<delta> in 2 hrs 5 mins". For 1 minute it reads "<delta> in 1 min", with no
        // hours part. Whole hours and minutes are truncated, and seconds are dropped.
        if (heightPreviousEventsAndNextEvents.nextHighEvent != null) {
            Duration duration = Duration.between(instant, heightPreviousEventsAndNextEvents.nextHighEvent.date);
            long hours = duration.toHours();
            long minutes = duration.toMinutes() - (hours * 60);
            durationString = heightPreviousEventsAndNextEvents.getFormattedDeltaForNextHighEvent() + " in " +
                    (hours == 0 ? "" : (hours + (hours == 1 ? " hr " : " hrs "))) + minutes +
                    (minutes == 1 ? " min" : " mins");

            mNextHighTideDurationTextView.setText(durationString);
            // The colour follows the event's own name, not the slot it is shown in.
            mNextHighTideDurationTextView.setTextColor(heightPreviousEventsAndNextEvents.nextHighEvent.name.equals("h") ? iOSHighTideColor : iOSLowTideColor);
        } else
            mNextHighTideDurationTextView.setText("");

        if (heightPreviousEventsAndNextEvents.nextLowEvent != null) {
            Duration duration = Duration.between(instant, heightPreviousEventsAndNextEvents.nextLowEvent.date);
            long hours = duration.toHours();
            long minutes = duration.toMinutes() - (hours * 60);
            durationString = heightPreviousEventsAndNextEvents.getFormattedDeltaForNextLowEvent() + " in " +
                    (hours == 0 ? "" : (hours + (hours == 1 ? " hr " : " hrs "))) + minutes +
                    (minutes == 1 ? " min" : " mins");

            mNextLowTideDurationTextView.setText(durationString);
            mNextLowTideDurationTextView.setTextColor(heightPreviousEventsAndNextEvents.nextLowEvent.name.equals("h") ? iOSHighTideColor : iOSLowTideColor);
        } else
            mNextLowTideDurationTextView.setText("");

        // Previous events measure from the event to the instant, so the duration stays positive,
        // and the text ends in "ago" instead of starting with "in".
        if (heightPreviousEventsAndNextEvents.previousHighEvent != null) {
            Duration duration = Duration.between(heightPreviousEventsAndNextEvents.previousHighEvent.date, instant);
            long hours = duration.toHours();
            long minutes = duration.toMinutes() - (hours * 60);
            durationString = heightPreviousEventsAndNextEvents.getFormattedDeltaForPreviousHighEvent() + " " +
                    (hours == 0 ? "" : (hours + (hours == 1 ? " hr " : " hrs "))) + minutes +
                    (minutes == 1 ? " min ago" : " mins ago");

            mPreviousHighTideDurationTextView.setText(durationString);
            mPreviousHighTideDurationTextView.setTextColor(heightPreviousEventsAndNextEvents.previousHighEvent.name.equals("h") ? iOSHighTideColor : iOSLowTideColor);
        } else
            mPreviousHighTideDurationTextView.setText("");

        if (heightPreviousEventsAndNextEvents.previousLowEvent != null) {
            Duration duration = Duration.between( heightPreviousEventsAndNextEvents.previousLowEvent.date, instant);
            long hours = duration.toHours();
            long minutes = duration.toMinutes() - (hours * 60);
            durationString = heightPreviousEventsAndNextEvents.getFormattedDeltaForPreviousLowEvent() + " " +
                    (hours == 0 ? "" : (hours + (hours == 1 ? " hr " : " hrs "))) + minutes +
                    (minutes == 1 ? " min ago" : " mins ago");

            mPreviousLowTideDurationTextView.setText(durationString);
            mPreviousLowTideDurationTextView.setTextColor(heightPreviousEventsAndNextEvents.previousLowEvent.name.equals("h") ? iOSHighTideColor : iOSLowTideColor);
        } else
            mPreviousLowTideDurationTextView.setText("");

        // Tables, rise and set times and moon phases depend only on the day, so they are rebuilt
        // only when the centred day changes and not on every scroll step.
        if (tideDayConstraintLayout.mDayIndex != mDayIndex) {
            Day day = tideDayConstraintLayout.mLocationData.days.get(tideDayConstraintLayout.mDayIndex);

            setTideEvents(day);

            setRiseSet(day);

            setMoons(day);

            // Shows the purchase panel on the limit day and hides it on any other day. Nothing
            // happens while mMaximumDate is null.
            if (mMaximumDate != null)
                if (instant.truncatedTo(ChronoUnit.DAYS).equals(mMaximumDate))
                    setIAPVisible(true);
                else
                    setIAPVisible(false);

            // Updated last, so the check above compares against the day that was previously
            // rendered.
            mDayIndex = tideDayConstraintLayout.mDayIndex;
        }
    }

    /**
     * Only the statistics button is toggled, so it cannot be pressed while the purchase panel
     * covers the content.
     */
    private void setLinearLayoutEnabled(boolean enabled) {
        mStatisticsButton.setEnabled(enabled);
    }

    /**
     * Cross-fades the purchase panel and the main content over 500 ms. Calls that ask for the
     * state already recorded in mIAPVisible do nothing, so it is safe to call on every day change.
     */
    private void setIAPVisible(boolean visible) {

        if (visible &&  !mIAPVisible) {
            Animation animation = new AlphaAnimation(0.0f, 1.0f);
            animation.setInterpolator(new DecelerateInterpolator());
            animation.setDuration(500);
            mIAPFragment.startAnimation(animation);
            animation.setFillAfter(true); // keep the end alpha after the animation
            animation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    // Once the panel has faded in, the content is disabled, and after a further
                    // 250 ms the scroll view returns to its top.
                    setLinearLayoutEnabled(false);
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            mScrollView.smoothScrollTo(0, 0);
                        }
                    }, 250);

                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });

            // The content fades out in parallel, and the panel only becomes interactive when this
            // fade ends.
            animation = new AlphaAnimation(1.0f, 0.0f);
            animation.setInterpolator(new AccelerateInterpolator());
            animation.setDuration(500);
            mLinearLayout.startAnimation(animation);
            animation.setFillAfter(true); // keep the end alpha after the animation
            animation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    mIAPFragment.setEnabled(true);
                    // SKU details are requested the first time the panel is shown, and never again
                    // for this fragment.
                    if (!mRequestedIAPSKUs) {
                        mIAPFragment.querySkuDetailsAsync();
                        mRequestedIAPSKUs = true;
                    }
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });

            mIAPVisible = true;
        }
        if (!visible && mIAPVisible) {
            // Hiding runs the reverse: the content fades back in and the panel fades out, each
            // over 500 ms.
            Animation animation = new AlphaAnimation(0.0f, 1.0f);
            animation.setInterpolator(new DecelerateInterpolator());
            animation.setDuration(500);
            mLinearLayout.startAnimation(animation);
            animation.setFillAfter(true); // keep the end alpha after the animation
            animation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    // The panel is disabled once the content is fully visible again.
                    mIAPFragment.setEnabled(false);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });

            animation = new AlphaAnimation(1.0f, 0.0f);
            animation.setInterpolator(new AccelerateInterpolator());
            animation.setDuration(500);
            mIAPFragment.startAnimation(animation);
            animation.setFillAfter(true); // keep the end alpha after the animation
            animation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    // The statistics button is re-enabled only once the panel has fully faded out.
                    setLinearLayoutEnabled(true);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });

            mIAPVisible = false;
        }

    }

    /**
     * Fills one slot for each of the day's events in order, then hides the rows of every slot left
     * over. The five slots mean a day must have at most five events to fit the arrays.
     */
    private void setTideEvents(Day day) {
        int i;
        for (i = 0; i < day.events.size(); ++i) {
            Event event = day.events.get(i);
            mTideEventTextViews[i][0].setText(event.getFormattedHL());
            mTideEventTextViews[i][1].setText(LocalDateTime.ofInstant(event.date, ZoneOffset.UTC).format(timeFormatter));
            mTideEventTextViews[i][2].setText(event.getFormattedHeight());

            int color = event.name.equals("h") ? iOSHighTideColor : iOSLowTideColor;
            mTideEventTextViews[i][0].setTextColor(color);
            mTideEventTextViews[i][1].setTextColor(color);
            mTideEventTextViews[i][2].setTextColor(color);

            // Slot 0 has no rows to toggle; later slots are made visible again because an earlier
            // day may have hidden them.
            if (i > 0) {
                mTideEventTableRows[i][0].setVisibility(View.VISIBLE);
                mTideEventTableRows[i][1].setVisibility(View.VISIBLE);
            }
        }

        // Continues from the first unused slot. Example: with 3 events, slots 3 and 4 have both of
        // their rows set to GONE.
        for (; i < mTideEventTextViews.length; ++i) {
            mTideEventTableRows[i][0].setVisibility(View.GONE);
            mTideEventTableRows[i][1].setVisibility(View.GONE);
        }
    }

    /**
     * Each rise and set time is shown as HH:mm, and a null time, such as a day with no moonrise,
     * is shown as an empty string.
     */
    private void setRiseSet(Day day) {
        mMorningAstronomicalTwilightTextView.setText(day.morningAstronomicalTwilight == null ? "" : LocalDateTime.ofInstant(day.morningAstronomicalTwilight, ZoneOffset.UTC).format(timeFormatter));
        mEveningAstronomicalTwilightTextView.setText(day.eveningAstronomicalTwilight == null ? "" : LocalDateTime.ofInstant(day.eveningAstronomicalTwilight, ZoneOffset.UTC).format(timeFormatter));

        mMorningNauticalTwilightTextView.setText(day.morningNauticalTwilight == null ? "" : LocalDateTime.ofInstant(day.morningNauticalTwilight, ZoneOffset.UTC).format(timeFormatter));
        mEveningNauticalTwilightTextView.setText(day.eveningNauticalTwilight == null ? "" : LocalDateTime.ofInstant(day.eveningNauticalTwilight, ZoneOffset.UTC).format(timeFormatter));

        mMorningTwilightTextView.setText(day.morningTwilight == null ? "" : LocalDateTime.ofInstant(day.morningTwilight, ZoneOffset.UTC).format(timeFormatter));
        mEveningTwilightTextView.setText(day.eveningTwilight == null ? "" : LocalDateTime.ofInstant(day.eveningTwilight, ZoneOffset.UTC).format(timeFormatter));

        mSunriseTextView.setText(day.sunrise == null ? "" : LocalDateTime.ofInstant(day.sunrise, ZoneOffset.UTC).format(timeFormatter));
        mSunsetTextView.setText(day.sunset == null ? "" : LocalDateTime.ofInstant(day.sunset, ZoneOffset.UTC).format(timeFormatter));

        mMoonriseTextView.setText(day.moonrise == null ? "" : LocalDateTime.ofInstant(day.moonrise, ZoneOffset.UTC).format(timeFormatter));
        mMoonsetTextView.setText(day.moonset == null ? "" : LocalDateTime.ofInstant(day.moonset, ZoneOffset.UTC).format(timeFormatter));
    }

    /**
     * The moon event codes index the drawable and name arrays, so they must lie from 0 to 3. The
     * previous and next phase dates are split into a date line and a time line.
     */
    private void setMoons(Day day) {
        mPreviousMoonImageView.setImageDrawable(mMoonDrawables[day.previousMoonEvent]);
        mPreviousMoonEventTextView.setText(mMoonPhases[day.previousMoonEvent]);
        mPreviousMoonDate1TextView.setText(LocalDateTime.ofInstant(day.previousMoonDate, ZoneOffset.UTC).format(dateTimeFormatter1));
        mPreviousMoonDate2TextView.setText(LocalDateTime.ofInstant(day.previousMoonDate, ZoneOffset.UTC).format(dateTimeFormatter2));

        mNextMoonImageView.setImageDrawable(mMoonDrawables[day.nextMoonEvent]);
        mNextMoonEventTextView.setText(mMoonPhases[day.nextMoonEvent]);
        mNextMoonDate1TextView.setText(LocalDateTime.ofInstant(day.nextMoonDate, ZoneOffset.UTC).format(dateTimeFormatter1));
        mNextMoonDate2TextView.setText(LocalDateTime.ofInstant(day.nextMoonDate, ZoneOffset.UTC).format(dateTimeFormatter2));
    }

    /**
     * Called by the host after it changes favourites, keeping the star icon in step with the
     * model.
     */
    public void favouriteAdded() {
        mFavouriteMenu.setIcon(getResources().getDrawable(R.drawable.ic_white_baseline_star_24px));
    }

    public void favouriteRemoved() {
        mFavouriteMenu.setIcon(getResources().getDrawable(R.drawable.ic_white_baseline_star_border_24px));
    }

    /**
     * Only acts while a date limit is set, so a repeated callback after the limit is lifted is
     * ignored.
     */
    @Override
    public void onPurchaseUpdated(String sku) {
        if (mMaximumDate != null) {
            // Reloads the location data from the model, then clears the limit so the panel is no
            // longer shown on any day.
            locationData = Application.getModel().mSelectedLocationData;
            mMaximumDate = null;
            mIAPFragment.onPurchaseUpdated(sku);
            mRemoveAdsMenu.setVisible(false);
            TideLocationFragmentRecyclerViewAdapter adapter =
                    (TideLocationFragmentRecyclerViewAdapter) mRecyclerView.getAdapter();
            // The existing adapter receives the new data and redraws, so the list keeps its
            // current scroll position.
            adapter.setLocationData(locationData);
            adapter.notifyDataSetChanged();
            // The panel is faded out if it is showing, which also re-enables the statistics
            // button.
            if (mIAPVisible)
                setIAPVisible(false);
        }
    }

    /**
     * Implemented by the host activity, which onAttach enforces; each menu or button action in
     * this fragment goes through one of these callbacks.
     */
    public interface OnFragmentInteractionListener {
        void onFavouriteClicked();
        void onStatisticsClicked();
        void onRemoveAdsClicked();
    }
}
