// Stand-in for Google Mobile Ads' AdView: there is no ad network here. A plain grey banner that
// shows it is there; loadAd puts the text "Ad banner (stand-in)" on it and reports onAdLoaded.
package com.google.android.gms.ads;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

public class AdView extends TextView {

    private AdListener mAdListener;

    public AdView(Context context) {
        this(context, null);
    }

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(Color.LTGRAY);
        setTextColor(Color.DKGRAY);
        setGravity(Gravity.CENTER);
        setMinHeight(Math.round(50 * context.getResources().getDisplayMetrics().density));
    }

    public void setAdListener(AdListener adListener) {
        mAdListener = adListener;
    }

    /**
     * Never fails; the real load runs asynchronously and can fail.
     */
    public void loadAd(AdRequest adRequest) {
        setText("Ad banner (stand-in)");
        if (mAdListener != null) {
            mAdListener.onAdLoaded();
        }
    }
}
