/*
 * Supplies a fixed eight-row settings list, with two section headers followed by plain item rows.
 * getItemViewType returns the position itself, so each row has its own view type and
 * onCreateViewHolder can shape that row's holder once. The rows are a version display, links with
 * a visible accessory image, and links in blue with the image hidden. onBindViewHolder then sets
 * each row's title by the same position and attaches a click handler. The handler forwards the tap
 * to the matching MoreFragment callback, except on the headers and the version row.
 */
package au.com.soltedex.tidetimesau.ui;

import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import au.com.soltedex.tidetimesau.Application;
import au.com.soltedex.tidetimesau.R;

public class MoreFragmentRecyclerViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private final MoreFragment mListener;

    public MoreFragmentRecyclerViewAdapter(int columnCount, MoreFragment listener) {

        mListener = listener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // Types 0 and 3 are both section headers built from the same layout; only their bound
        // titles differ.
        if (viewType == 0) {

            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.fragment_recycler_view_header, parent, false);
            return new RecyclerViewViewHolderHeader<>(view);
        }
        else if (viewType == 1) {

            // Version row: a plain item with no glyph and no subtitle, whose accessory image is
            // swapped for a text label.
            ConstraintLayout view = (ConstraintLayout) LayoutInflater.from(parent.getContext()).inflate(R.layout.fragment_recycler_view_item, parent, false);

            RecyclerViewViewHolderItem<Object> viewHolderItem = new RecyclerViewViewHolderItem<>(view);

            // removeSubTitleTextView redirects mTitleTextView to the second title view, so the
            // title set later in onBindViewHolder lands in the single-line title.
            viewHolderItem.removeGlyph();
            viewHolderItem.removeSubTitleTextView();
            // Overwrites the selectable background the holder constructor installed, so this row,
            // which gets no click listener, shows no press highlight.
            viewHolderItem.mView.setBackgroundColor(Color.WHITE);

            TextView versionTextView = new TextView(viewHolderItem.mView.getContext());
            // Shows the version name with the code in brackets, read once when the holder is
            // created rather than at bind time.
            versionTextView.setText(Application.mVersionName + " (" + Application.mVersionCode + ")");
            // Opaque mid grey, so the version reads as secondary to the row title.
            versionTextView.setTextColor(0xFF666666);

            // The new label takes over the accessory view's id, so it stays in the accessory
            // position.
            viewHolderItem.setAccessoryView(versionTextView);

            return viewHolderItem;
        }
        else if (viewType == 2) {

            // Tips row keeps the layout's accessory image, unlike the version and the link rows
            // below.
            ConstraintLayout view = (ConstraintLayout) LayoutInflater.from(parent.getContext()).inflate(R.layout.fragment_recycler_view_item, parent, false);

            RecyclerViewViewHolderItem<Object> viewHolderItem = new RecyclerViewViewHolderItem<>(view);
            viewHolderItem.removeGlyph();
            viewHolderItem.removeSubTitleTextView();
            return viewHolderItem;
        }
        else if (viewType == 3) {

            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.fragment_recycler_view_header, parent, false);
            return new RecyclerViewViewHolderHeader<>(view);
        }
        else if (viewType == 4) {

            // Help row is shaped the same as the Tips row; only its bound title and callback
            // differ.
            ConstraintLayout view = (ConstraintLayout) LayoutInflater.from(parent.getContext()).inflate(R.layout.fragment_recycler_view_item, parent, false);

            RecyclerViewViewHolderItem<Object> viewHolderItem = new RecyclerViewViewHolderItem<>(view);
            viewHolderItem.removeGlyph();
            viewHolderItem.removeSubTitleTextView();
            return viewHolderItem;
        }
        else if (viewType == 5) {

            // Email row, one of the link rows 5 to 7.
            ConstraintLayout view = (ConstraintLayout) LayoutInflater.from(parent.getContext()).inflate(R.layout.fragment_recycler_view_item, parent, false);

            RecyclerViewViewHolderItem<Object> viewHolderItem = new RecyclerViewViewHolderItem<>(view);

            viewHolderItem.removeGlyph();
            viewHolderItem.removeSubTitleTextView();

            // The cast relies on the holder constructor having found an ImageView with id
            // accessory_view.
            ImageView accessoryViewImageView = (ImageView)viewHolderItem.mAccessoryView;
            // Alpha 0 hides the image but keeps its space, so these titles line up with the rows
            // that show an image.
            accessoryViewImageView.setImageAlpha(0);

            // Opaque light blue marks these rows as links.
            viewHolderItem.mTitleTextView.setTextColor(0xFF039BE5);

            return viewHolderItem;
        }
        else if (viewType == 6) {

            // Rate row, shaped the same as the Email row.
            ConstraintLayout view = (ConstraintLayout) LayoutInflater.from(parent.getContext()).inflate(R.layout.fragment_recycler_view_item, parent, false);

            RecyclerViewViewHolderItem<Object> viewHolderItem = new RecyclerViewViewHolderItem<>(view);

            viewHolderItem.removeGlyph();
            viewHolderItem.removeSubTitleTextView();

            ImageView accessoryViewImageView = (ImageView)viewHolderItem.mAccessoryView;
            accessoryViewImageView.setImageAlpha(0);

            viewHolderItem.mTitleTextView.setTextColor(0xFF039BE5);

            return viewHolderItem;
        }
        else if (viewType == 7) {

            // Privacy Policy row, shaped the same as the Email row.
            ConstraintLayout view = (ConstraintLayout) LayoutInflater.from(parent.getContext()).inflate(R.layout.fragment_recycler_view_item, parent, false);

            RecyclerViewViewHolderItem<Object> viewHolderItem = new RecyclerViewViewHolderItem<>(view);

            viewHolderItem.removeGlyph();
            viewHolderItem.removeSubTitleTextView();

            ImageView accessoryViewImageView = (ImageView)viewHolderItem.mAccessoryView;
            accessoryViewImageView.setImageAlpha(0);

            viewHolderItem.mTitleTextView.setTextColor(0xFF039BE5);

            return viewHolderItem;
        }

        // Reached only for a type outside 0 to 7, which getItemViewType cannot return while
        // getItemCount is 8.
        throw new AssertionError("Invalid viewType");
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {

        // Branching on position is sound because the view type equals the position, and
        // RecyclerView reuses a holder only for its own view type. The holder bound here is
        // therefore always the one shaped for this row.
        if (position == 0) {

            RecyclerViewViewHolderHeader headerHolder = (RecyclerViewViewHolderHeader)holder;
            headerHolder.mTitleTextView.setText("GENERAL");
        }
        else if (position == 1) {

            // The version row's text was set at creation, so binding only sets the title, and no
            // click listener is attached.
            RecyclerViewViewHolderItem<Object> itemHolder = (RecyclerViewViewHolderItem<Object>)holder;
            itemHolder.mTitleTextView.setText("Version");
        }
        else if (position == 2) {

            RecyclerViewViewHolderItem<Object> itemHolder = (RecyclerViewViewHolderItem<Object>)holder;
            // These rows carry no data item; each tap calls its own fixed callback instead.
            itemHolder.mItem = null;
            itemHolder.mTitleTextView.setText("Tips");

            itemHolder.mView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The null check guards the tap should the adapter be built without a
                    // fragment.
                    if (null != mListener) {
                        mListener.onListFragmentInteractionTips();
                    }
                }
            });
        }
        else if (position == 3) {

            RecyclerViewViewHolderHeader headerHolder = (RecyclerViewViewHolderHeader)holder;
            headerHolder.mTitleTextView.setText("SUPPORT / FEEDBACK");
        }
        else if (position == 4) {

            RecyclerViewViewHolderItem<Object> itemHolder = (RecyclerViewViewHolderItem<Object>)holder;
            itemHolder.mItem = null;
            itemHolder.mTitleTextView.setText("Help");

            itemHolder.mView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (null != mListener) {
                        mListener.onListFragmentInteractionHelp();
                    }
                }
            });
        }
        else if (position == 5) {

            RecyclerViewViewHolderItem<Object> itemHolder = (RecyclerViewViewHolderItem<Object>)holder;
            itemHolder.mItem = null;
            itemHolder.mTitleTextView.setText("Email Us");

            itemHolder.mView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (null != mListener) {
                        mListener.onListFragmentInteractionEmail();
                    }
                }
            });
        }
        else if (position == 6) {

            RecyclerViewViewHolderItem<Object> itemHolder = (RecyclerViewViewHolderItem<Object>)holder;
            itemHolder.mItem = null;
            itemHolder.mTitleTextView.setText("Rate");

            itemHolder.mView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (null != mListener) {
                        mListener.onListFragmentInteractionRate();
                    }
                }
            });
        }
        else if (position == 7) {

            RecyclerViewViewHolderItem<Object> itemHolder = (RecyclerViewViewHolderItem<Object>)holder;
            itemHolder.mItem = null;
            itemHolder.mTitleTextView.setText("Privacy Policy");

            itemHolder.mView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (null != mListener) {
                        mListener.onListFragmentInteractionPrivacyPolicy();
                    }
                }
            });
        }
        else {
            // Mirrors the create-time check for positions outside 0 to 7.
            throw new AssertionError("Invalid viewType");
        }
    }

    @Override
    public int getItemCount() {

        // Must match the number of position branches in both onCreateViewHolder and
        // onBindViewHolder.
        return 8;
    }

    @Override
    public int getItemViewType(int position) {

        // One view type per row, so no holder shaped for one row is ever reused for another.
        return position;
    }
}
