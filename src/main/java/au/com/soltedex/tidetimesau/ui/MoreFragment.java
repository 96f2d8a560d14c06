/*
 * Lists the more tab's rows through MoreFragmentRecyclerViewAdapter, which calls back into the
 * onListFragmentInteraction methods. Tips and help go to the host activity through
 * OnFragmentInteractionListener. Email, rate and privacy policy start other apps with implicit
 * intents. The host is held from onAttach until onDetach.
 */
package au.com.soltedex.tidetimesau.ui;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import au.com.soltedex.tidetimesau.R;

/**
 * The more tab: version, tips, help, email, rate and privacy policy rows.
 */
public class MoreFragment extends Fragment {

    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private OnFragmentInteractionListener mListener;

    public MoreFragment() {
    }

    public static MoreFragment newInstance(String param1, String param2) {
        MoreFragment fragment = new MoreFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_more, container, false);

        RecyclerView recycler = (RecyclerView) view.findViewById(R.id.scroll_view);

        recycler.setLayoutManager(new LinearLayoutManager(view.getContext()));

        recycler.setAdapter(new MoreFragmentRecyclerViewAdapter(1, this));

        return view;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Throws when the host does not implement the listener, so a wrongly hosted fragment fails
        // at attach rather than at the first tap.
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
        // Cleared so the fragment keeps no reference to the old activity; tips and help then reach
        // no host until the next attach.
        mListener = null;
    }

    public void onListFragmentInteractionTips() {
        mListener.onTipsClicked();
    }

    public void onListFragmentInteractionHelp() {
        mListener.onHelpClicked();
    }

    public void onListFragmentInteractionEmail() {
        // ACTION_SENDTO with a mailto URI is answered only by email apps; the address comes from a
        // string resource.
        startActivity(new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + getString(R.string.email_address))));
    }

    public void onListFragmentInteractionRate() {
        // The market scheme opens the store page of this app's own package name; startActivity
        // throws ActivityNotFoundException when no app handles it.
        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getContext().getPackageName())));
    }

    public void onListFragmentInteractionPrivacyPolicy() {
        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.privacy_policy_url))));
    }

    public interface OnFragmentInteractionListener {
        void onTipsClicked();
        void onHelpClicked();
    }
}
