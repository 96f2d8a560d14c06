/*
 * Holds the views of the shared list-row layout: a glyph, a title, a hidden second title, a
 * subtitle and an accessory view. Adapters customise a row after creating it. removeGlyph and
 * removeAccessoryView take a side view out and pin the text views to the parent edge.
 * removeSubTitleTextView switches the row to the single-line second title. setAccessoryView swaps
 * in a custom accessory while keeping its place in the layout. After a remove call, the matching
 * public field is null, and the title field may point at a different view.
 */
package au.com.soltedex.tidetimesau.ui;

import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;
import androidx.recyclerview.widget.RecyclerView;

import au.com.soltedex.tidetimesau.R;

import com.makeramen.roundedimageview.RoundedImageView;

public class RecyclerViewViewHolderItem<T> extends RecyclerView.ViewHolder {

    //-----------------------------------------------------------------------------------------------
    // Member variables

    public ConstraintLayout mView;
    public RoundedImageView mGlyph;
    public TextView mTitleTextView;
    /**
     * Shown only after removeSubTitleTextView; until then it stays hidden.
     */
    private TextView mTitleTextView2;
    public TextView mSubTitleTextView;
    public View mAccessoryView;
    /**
     * The data bound to the row, or null for rows that hold no data.
     */
    public T mItem;

    public RecyclerViewViewHolderItem(View view) {

        super(view);

        mView = (ConstraintLayout)view;

        mGlyph = view.findViewById(R.id.glyph);

        mTitleTextView = view.findViewById(R.id.item_title);
        mTitleTextView2 = view.findViewById(R.id.item_title2);

        mSubTitleTextView = view.findViewById(R.id.item_sub_title);

        // The cast means the layout's accessory_view must be an ImageView.
        mAccessoryView = (ImageView) view.findViewById(R.id.accessory_view);

        // Gone, not invisible, so the two-line title and subtitle lay out as if the second title
        // were absent.
        mTitleTextView2.setVisibility(View.GONE);

        // A selectable background on white gives rows press feedback; callers may overwrite it.
        mView.setBackground(Drawables.getSelectableDrawableFor(Color.parseColor("#ffffffff")));
    }

    @SuppressWarnings("unused")
    public void removeGlyph() {

        // Must run at most once: after this mGlyph is null, and a second call would pass null to
        // removeView.
        mView.removeView(mGlyph);
        mGlyph = null;

        // Re-anchor the text views to the parent's start edge
        ConstraintSet constraintSet = new ConstraintSet();
        // Cloned after the removal, so the set holds the remaining children's constraints before
        // they are re-anchored.
        constraintSet.clone(mView);

        // Each text view is pinned to the parent's start edge with a margin of Utils.dpToPx(8),
        // taking the space the glyph held.
        constraintSet.connect(R.id.item_title, ConstraintSet.START, ConstraintSet.PARENT_ID, ConstraintSet.START, Utils.dpToPx(8));
        constraintSet.connect(R.id.item_title2, ConstraintSet.START, ConstraintSet.PARENT_ID, ConstraintSet.START, Utils.dpToPx(8));
        constraintSet.connect(R.id.item_sub_title, ConstraintSet.START, ConstraintSet.PARENT_ID, ConstraintSet.START, Utils.dpToPx(8));

        constraintSet.applyTo(mView);
    }

    public void removeAccessoryView() {

        // After this mAccessoryView is null, so setAccessoryView must not be called later on the
        // same holder.
        mView.removeView(mAccessoryView);
        mAccessoryView = null;

        // Re-anchor the text views to the parent's end edge
        ConstraintSet constraintSet = new ConstraintSet();
        constraintSet.clone(mView);

        // Each text view is pinned to the parent's end edge with the same Utils.dpToPx(8) margin,
        // taking the space the accessory held.
        constraintSet.connect(R.id.item_title, ConstraintSet.END, ConstraintSet.PARENT_ID, ConstraintSet.END, Utils.dpToPx(8));
        constraintSet.connect(R.id.item_title2, ConstraintSet.END, ConstraintSet.PARENT_ID, ConstraintSet.END, Utils.dpToPx(8));
        constraintSet.connect(R.id.item_sub_title, ConstraintSet.END, ConstraintSet.PARENT_ID, ConstraintSet.END, Utils.dpToPx(8));

        constraintSet.applyTo(mView);
    }

    @SuppressWarnings("unused")
    public void removeSubTitleTextView() {

        // Text already set on the first title moves over to the second title.
        mTitleTextView2.setText(mTitleTextView.getText());

        mTitleTextView.setText("");
        mSubTitleTextView.setText("");

        // Invisible rather than gone, so the hidden views keep their space and constraints.
        mTitleTextView.setVisibility(View.INVISIBLE);
        mSubTitleTextView.setVisibility(View.INVISIBLE);

        mTitleTextView2.setVisibility(View.VISIBLE);

        // Callers keep setting mTitleTextView, and from here on that writes the visible second
        // title.
        mTitleTextView = mTitleTextView2;
        // After this call mSubTitleTextView is null and must not be used.
        mSubTitleTextView = null;
    }

    public void setAccessoryView(View newAccessoryView) {

        // Cloned before the old accessory is removed, so the constraints attached to its id are
        // kept.
        ConstraintSet constraintSet = new ConstraintSet();
        constraintSet.clone(mView);

        mView.removeView(mAccessoryView);

        // The new view takes over the old id, so the kept constraints apply to it once reapplied.
        newAccessoryView.setId(mAccessoryView.getId());
        mAccessoryView = newAccessoryView;
        mView.addView(newAccessoryView, new ConstraintLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        // Restores the cloned constraints, placing the new view where the old accessory sat and
        // keeping the titles anchored to it.
        constraintSet.applyTo(mView);
    }
}
