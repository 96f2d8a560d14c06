/*
 * Shows tide statistics for the model's selected location: the toolbar title and coordinates, then
 * for each year the highest and lowest tide and a spring and a neap pair with the height change
 * between them. onCreate fetches the shared model and onCreateView reads its selected location and
 * data, so the model must already hold a selection with at least one statistic before the view is
 * built. Year one is always filled; year two is filled only when exactly two statistics exist, and
 * its tables are hidden otherwise. The host activity must implement the listener interface or
 * attaching throws.
 */
package au.com.soltedex.tidetimesau.ui;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TableLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import au.com.soltedex.tidetimesau.Application;
import au.com.soltedex.tidetimesau.R;
import au.com.soltedex.tidetimesau.data.Event;
import au.com.soltedex.tidetimesau.data.Model;
import au.com.soltedex.tidetimesau.data.Statistic;

import org.threeten.bp.format.DateTimeFormatter;

public class StatisticsFragment extends Fragment
{
    /**
     * Pattern prints the day of month without padding, the short month name, a two-digit year and
     * 24-hour time; every event label set by setEvent uses it.
     */
    private DateTimeFormatter   dateTimeFormatter = DateTimeFormatter.ofPattern("d MMM yy HH:mm");

    /**
     * Text colours for high and low events, resolved on each view creation before setEvent runs.
     */
    private int                 iOSHighTideColor;
    private int                 iOSLowTideColor;

    private Model               mModel;
    private Toolbar             mToolbar;

    private OnFragmentInteractionListener mListener;

    public static StatisticsFragment newInstance()
    {
        StatisticsFragment fragment = new StatisticsFragment();
        return fragment;
    }

    public StatisticsFragment()
    {
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // Stored here so that onCreateView, which runs after onCreate, can read the selected
        // location and its data.
        mModel = Application.getModel();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View rootView = inflater.inflate(R.layout.fragment_statistics, container, false);

        iOSHighTideColor = ContextCompat.getColor(Application.getContext(), R.color.colorIOSHighTide);
        iOSLowTideColor = ContextCompat.getColor(Application.getContext(), R.color.colorIOSLowTide);

        mToolbar = (Toolbar)rootView.findViewById(R.id.toolbar);

        mToolbar.setNavigationIcon(R.drawable.ic_white_baseline_arrow_back_24px);

        // Pops the fragment back stack; the cast requires the host to be MainActivity.
        mToolbar.setNavigationOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View view)
                {
                    // go to previous
                    ((MainActivity)getActivity()).getSupportFragmentManager().popBackStack();
                }
            });

        mToolbar.setTitle(mModel.mSelectedLocation.name + " Statistics");

        TextView textViewLatitude = (TextView)rootView.findViewById(R.id.text_view_lat);
        TextView textViewLongitude = (TextView)rootView.findViewById(R.id.text_view_lon);

        textViewLatitude.setText(mModel.mSelectedLocation.latitudeText);
        textViewLongitude.setText(mModel.mSelectedLocation.longitudeText);

        // The first statistic is read without a size check, so an empty list throws here.
        Statistic statistic = mModel.mSelectedLocationData.statistics.get(0);

        TextView textViewYear1 = (TextView)rootView.findViewById(R.id.text_view_year1);

        textViewYear1.setText(String.valueOf(statistic.year));

        setEvent(rootView, statistic.highestTide, R.id.text_view_year1_h);
        setEvent(rootView, statistic.lowestTide, R.id.text_view_year1_l);

        setEventPair(rootView, statistic.highestSpring1, statistic.highestSpring2, R.id.text_view_year1_spring_delta, R.id.text_view_year1_spring_from, R.id.text_view_year1_spring_to);
        setEventPair(rootView, statistic.lowestNeap1, statistic.lowestNeap2, R.id.text_view_year1_neap_delta, R.id.text_view_year1_neap_from, R.id.text_view_year1_neap_to);

        // Any size other than two, including more than two, falls through to hiding the
        // second-year tables.
        if (mModel.mSelectedLocationData.statistics.size() == 2)
        {
            statistic = mModel.mSelectedLocationData.statistics.get(1);

            TextView textViewYear2 = (TextView)rootView.findViewById(R.id.text_view_year2);

            textViewYear2.setText(String.valueOf(statistic.year));

            setEvent(rootView, statistic.highestTide, R.id.text_view_year2_h);
            setEvent(rootView, statistic.lowestTide, R.id.text_view_year2_l);

            setEventPair(rootView, statistic.highestSpring1, statistic.highestSpring2, R.id.text_view_year2_spring_delta, R.id.text_view_year2_spring_from, R.id.text_view_year2_spring_to);
            setEventPair(rootView, statistic.lowestNeap1, statistic.lowestNeap2, R.id.text_view_year2_neap_delta, R.id.text_view_year2_neap_from, R.id.text_view_year2_neap_to);
        }
        else
        {
            ((TableLayout)rootView.findViewById(R.id.table_year2_year)).setVisibility(TableLayout.GONE);
            ((TableLayout)rootView.findViewById(R.id.table_year2_hl)).setVisibility(TableLayout.GONE);
            ((TableLayout)rootView.findViewById(R.id.table_year2_spring)).setVisibility(TableLayout.GONE);
            ((TableLayout)rootView.findViewById(R.id.table_year2_neap)).setVisibility(TableLayout.GONE);
        }

        return rootView;
    }

    /**
     * Writes the event's formatted height and time into the view, coloured by event name: only "h"
     * gets the high-tide colour, and any other name gets the low-tide colour.
     */
    private void setEvent(View rootView, Event event, int viewId)
    {
        TextView textView = (TextView) rootView.findViewById(viewId);

        textView.setText(event.getFormattedHeightAndDateTime(dateTimeFormatter));

        textView.setTextColor(event.name.equals("h") ? iOSHighTideColor : iOSLowTideColor);
    }

    private void setEventPair(View rootView, Event event1, Event event2, int viewId_Delta, int viewId_From, int viewId_To)
    {
        // Delta is second minus first, so heights 1.2 then 3.5 give 2.3, and a falling pair gives
        // a negative value; Event.getFormattedHeight produces the text.
        float delta = event2.height - event1.height;

        TextView textView = (TextView)rootView.findViewById(viewId_Delta);

        textView.setText(Event.getFormattedHeight(delta));

        setEvent(rootView, event1, viewId_From);
        setEvent(rootView, event2, viewId_To);
    }

    @Override
    public void onAttach(Context context)
    {
        super.onAttach(context);
        // Fails at attach time when the host lacks the interface, rather than later when the
        // listener is used.
        if (context instanceof OnFragmentInteractionListener)
        {
            mListener = (OnFragmentInteractionListener) context;
        }
        else
        {
            throw new RuntimeException(context.toString() + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach()
    {
        super.onDetach();
        // Cleared so the detached fragment keeps no reference to the host.
        mListener = null;
    }

    public interface OnFragmentInteractionListener
    {
    }
}
