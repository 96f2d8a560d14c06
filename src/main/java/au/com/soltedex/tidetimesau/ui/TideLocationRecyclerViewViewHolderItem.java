/*
 * Holds one day page, whose root must be a TideDayConstraintLayout with chart and progress
 * children. The progress bar starts hidden. The root gets layout params as wide as the screen and
 * matching the parent's height, so each day fills the screen width.
 */
package au.com.soltedex.tidetimesau.ui;

import android.content.res.Resources;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ProgressBar;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import au.com.soltedex.tidetimesau.R;

public class TideLocationRecyclerViewViewHolderItem extends RecyclerView.ViewHolder
{
    public TideDayConstraintLayout mView;
    public ChartView mChart;
    public ProgressBar mProgress;

    public TideLocationRecyclerViewViewHolderItem(View view)
    {
        super(view);

        mView = (TideDayConstraintLayout)view;
        mChart = (ChartView)view.findViewById(R.id.chart);
        mProgress = (ProgressBar)view.findViewById(R.id.progress);

        mProgress.setVisibility(View.GONE);

        DisplayMetrics dm = Resources.getSystem().getDisplayMetrics();

        ConstraintLayout.LayoutParams layoutParams = new ConstraintLayout.LayoutParams(dm.widthPixels, ConstraintLayout.LayoutParams.MATCH_PARENT);

        mView.setLayoutParams(layoutParams);
    }
}
