/*
 * Holds the title TextView of a section header row, found once when the holder is made, so each
 * bind only sets its text.
 */
package au.com.soltedex.tidetimesau.ui;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import au.com.soltedex.tidetimesau.R;

/**
 * Section header row of layout fragment_recycler_view_header.
 */
public class RecyclerViewViewHolderHeader<T> extends RecyclerView.ViewHolder {

    public TextView mTitleTextView;

    public RecyclerViewViewHolderHeader(View view) {

        super(view);

        mTitleTextView = view.findViewById(R.id.header_title);
    }
}
