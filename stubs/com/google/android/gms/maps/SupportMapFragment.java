// Stand-in for Google Maps' SupportMapFragment: the map needs Google Play services, which are not
// here. Instead of a map its view is a scrolling list with one row per marker title; tapping a row
// stands for tapping that marker's info window.
package com.google.android.gms.maps;

import android.graphics.Color;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.google.android.gms.maps.model.Marker;

import java.util.ArrayList;
import java.util.List;

public class SupportMapFragment extends Fragment {

    private final GoogleMap mMap = new GoogleMap(this);
    private final List<OnMapReadyCallback> mPendingCallbacks = new ArrayList<>();
    private LinearLayout mRows;

    public SupportMapFragment() {
    }

    /** Hands over the map now if the view exists, otherwise once it has been created. */
    public void getMapAsync(OnMapReadyCallback callback) {
        if (getView() != null) {
            callback.onMapReady(mMap);
        } else {
            mPendingCallbacks.add(callback);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ScrollView scrollView = new ScrollView(inflater.getContext());
        scrollView.setBackgroundColor(Color.rgb(0xDD, 0xEE, 0xF5));
        mRows = new LinearLayout(inflater.getContext());
        mRows.setOrientation(LinearLayout.VERTICAL);
        scrollView.addView(mRows, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        for (Marker marker : mMap.getMarkers()) {
            addRow(marker);
        }
        return scrollView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        List<OnMapReadyCallback> callbacks = new ArrayList<>(mPendingCallbacks);
        mPendingCallbacks.clear();
        for (OnMapReadyCallback callback : callbacks) {
            callback.onMapReady(mMap);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        mRows = null;
    }

    /** Adds a clickable row for the marker, tagged with it, if the view exists. */
    void addRow(final Marker marker) {
        if (mRows == null) {
            return;
        }
        TextView row = new TextView(mRows.getContext());
        row.setText(marker.getTitle());
        row.setTag(marker);
        row.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        int padding = Math.round(12 * row.getResources().getDisplayMetrics().density);
        row.setPadding(padding, padding, padding, padding);
        row.setClickable(true);
        row.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mMap.clickInfoWindow(marker);
            }
        });
        mRows.addView(row, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }
}
