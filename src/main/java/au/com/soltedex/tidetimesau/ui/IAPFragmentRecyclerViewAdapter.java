/*
 * Supplies the fixed list of three features shown on the tip screen, each with a glyph, a title
 * and a description; tapping a row does nothing. It reuses the shared RecyclerViewViewHolderItem
 * row and restyles it in onCreateViewHolder: white background, no accessory view, a 120 by 90 dp
 * glyph with rounded corners and a border, and a subtitle that can wrap over several lines. The
 * content is built once in the constructor, so the item count is always three.
 */
package au.com.soltedex.tidetimesau.ui;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import au.com.soltedex.tidetimesau.Application;
import au.com.soltedex.tidetimesau.R;

import java.util.ArrayList;

public class IAPFragmentRecyclerViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Holds the glyph, title and subtitle for one feature row.
     */
    private class Tuple {
        public Drawable mGlyph;
        public String mTitle;
        public String mSubTitle;

        public Tuple(Drawable glyph, String title, String subTitle) {
            mGlyph = glyph;
            mTitle = title;
            mSubTitle = subTitle;
        }
    }
    /**
     * The order of entries here is the order the rows are shown in.
     */
    private ArrayList<Tuple> mTuples = new ArrayList<Tuple>();

    public IAPFragmentRecyclerViewAdapter() {
        mTuples.add(new Tuple(ContextCompat.getDrawable(Application.getContext(), R.drawable.tides_plus_feature01), "Future Offline Data", "Displays all future offline data without the twenty eight day limit."));

        mTuples.add(new Tuple(ContextCompat.getDrawable(Application.getContext(), R.drawable.remove_adds), "Remove Ads", "Removes all advertisements."));

        mTuples.add(new Tuple(ContextCompat.getDrawable(Application.getContext(), R.drawable.coffee_pizza), "Pizza & Coffee", "Helps feed a software developer!"));
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        ConstraintLayout layout = (ConstraintLayout)LayoutInflater.from(parent.getContext()).inflate(R.layout.fragment_recycler_view_item, parent, false);

        RecyclerViewViewHolderItem holder = new RecyclerViewViewHolderItem<Tuple>(layout);

        //Show only the upper image (glyph), title and subtitle
        holder.mView.setBackgroundColor(Color.WHITE);

        // Feature rows show no accessory, only the glyph, title and subtitle.
        holder.removeAccessoryView();

        ViewGroup.LayoutParams lp = holder.mGlyph.getLayoutParams();

        // Utils.dpToPx converts density-independent pixels to pixels, giving the glyph a fixed 120
        // by 90 dp box, a 4:3 ratio.
        lp.width = Utils.dpToPx(120.0f);

        lp.height = Utils.dpToPx(90.0f);

        holder.mGlyph.setLayoutParams(lp);

        // These three settings let the longer feature descriptions wrap instead of being cut to
        // one line.
        holder.mSubTitleTextView.setElegantTextHeight(true);
        holder.mSubTitleTextView.setInputType(InputType.TYPE_TEXT_FLAG_MULTI_LINE);
        holder.mSubTitleTextView.setSingleLine(false);

        // FIT_XY stretches each drawable to fill the fixed box, ignoring its own aspect ratio.
        holder.mGlyph.setScaleType(ImageView.ScaleType.FIT_XY);
        // The corners get an 8 dp radius and the glyph a 1 dp dark grey border, each converted to
        // pixels as floats.
        holder.mGlyph.setCornerRadius(Utils.dpToPxF(8.0f));
        holder.mGlyph.setBorderWidth(Utils.dpToPxF(1.0f));
        holder.mGlyph.setBorderColor(Color.DKGRAY);

        return holder;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        final RecyclerViewViewHolderItem<Tuple> tupleHolder = ((RecyclerViewViewHolderItem<Tuple>)holder);

        // Looks up the fixed tuple by position; the position must be below getItemCount, which is
        // 3.
        tupleHolder.mItem = mTuples.get(position);

        tupleHolder.mTitleTextView.setText(tupleHolder.mItem.mTitle);
        tupleHolder.mSubTitleTextView.setText(tupleHolder.mItem.mSubTitle);

        tupleHolder.mGlyph.setImageDrawable(tupleHolder.mItem.mGlyph);

        //Nothing happens when a row is clicked
        tupleHolder.mView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
    }

    @Override
    public int getItemCount() {
        return mTuples.size();
    }
}
