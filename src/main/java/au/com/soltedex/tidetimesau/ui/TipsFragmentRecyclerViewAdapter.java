/*
 * Lists three fixed tip products in a RecyclerView, each with an image, title and subtitle. The
 * constructor loads the drawables and text once. onCreateViewHolder styles each new holder and
 * onBindViewHolder only fills the row's content, so styling happens once per holder rather than on
 * every bind.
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

public class TipsFragmentRecyclerViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Plain row record; the holder's mItem keeps it, and onBindViewHolder casts it back.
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
     * Insertion order is the row order; position indexes straight into this list.
     */
    private ArrayList<Tuple>    mTuples = new ArrayList<Tuple>();

    public TipsFragmentRecyclerViewAdapter() {
        // Drawables come from the application context, so no view or activity is needed to build
        // the adapter.
        mTuples.add(new Tuple(ContextCompat.getDrawable(Application.getContext(), R.drawable.tides_plus_feature01), "Future Offline Data", "Displays all future offline data without the twenty eight day limit."));
        mTuples.add(new Tuple(ContextCompat.getDrawable(Application.getContext(), R.drawable.remove_adds), "Remove Ads", "Removes all advertisements."));
        mTuples.add(new Tuple(ContextCompat.getDrawable(Application.getContext(), R.drawable.coffee_pizza), "Pizza & Coffee", "Helps feed a software developer!"));
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        // Inflated against the parent without attaching, so the row layout's params apply under
        // the RecyclerView.
        ConstraintLayout view = (ConstraintLayout) LayoutInflater.from(parent.getContext()).inflate(R.layout.fragment_recycler_view_item, parent, false);

        RecyclerViewViewHolderItem holderItem = new RecyclerViewViewHolderItem(view);

        holderItem.mView.setBackgroundColor(Color.WHITE);

        // Removes the row's accessory view, leaving only the glyph, title and subtitle.
        holderItem.removeAccessoryView();

        ViewGroup.LayoutParams lp = holderItem.mGlyph.getLayoutParams();

        // Glyph is fixed at 120 by 90 dp; at density 2.0 that is 240 by 180 pixels.
        lp.width = Utils.dpToPx(120f);
        lp.height = Utils.dpToPx(90f);

        holderItem.mGlyph.setLayoutParams(lp);

        // Subtitle may wrap across lines so the longer descriptions show in full.
        holderItem.mSubTitleTextView.setElegantTextHeight(true);
        holderItem.mSubTitleTextView.setInputType(InputType.TYPE_TEXT_FLAG_MULTI_LINE);
        holderItem.mSubTitleTextView.setSingleLine(false);

        // FIT_XY stretches each image to the 4:3 box whatever its own ratio; the image then gets 8
        // dp rounded corners and a 1 dp dark grey border.
        holderItem.mGlyph.setScaleType(ImageView.ScaleType.FIT_XY);
        holderItem.mGlyph.setCornerRadius(Utils.dpToPxF(8f));
        holderItem.mGlyph.setBorderWidth(Utils.dpToPxF(1f));
        holderItem.mGlyph.setBorderColor(Color.DKGRAY);

        return holderItem;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position)
    {
        RecyclerViewViewHolderItem holderItem = (RecyclerViewViewHolderItem) holder;

        // Stored on the holder so the row's item can be read back later.
        holderItem.mItem = mTuples.get(position);

        holderItem.mTitleTextView.setText(((Tuple) holderItem.mItem).mTitle);
        holderItem.mSubTitleTextView.setText(((Tuple) holderItem.mItem).mSubTitle);
        holderItem.mGlyph.setImageDrawable(((Tuple) holderItem.mItem).mGlyph);

        holderItem.mView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
    }

    @Override
    public int getItemCount()
    {
        return mTuples.size();
    }
}
