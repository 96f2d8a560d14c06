/*
 * Shows the help layout under a toolbar whose back arrow pops the fragment back stack, returning
 * to the previous screen. Its transitions are skipped while the shared FragmentUtils flag is set.
 */
package au.com.soltedex.tidetimesau.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import au.com.soltedex.tidetimesau.R;

/**
 * Tells what the screens of the app do.
 */
public class HelpFragment extends Fragment
{
    public static HelpFragment newInstance()
    {
        return new HelpFragment();
    }

    public HelpFragment()
    {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View rootView = inflater.inflate(R.layout.fragment_help, container, false);

        Toolbar toolbar = (Toolbar) rootView.findViewById(R.id.toolbar);

        toolbar.setNavigationIcon(R.drawable.ic_white_baseline_arrow_back_24px);

        // Casts the host to MainActivity, so a tap throws ClassCastException if another activity
        // hosts this fragment.
        toolbar.setNavigationOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // go to previous
                ((MainActivity) getActivity()).getSupportFragmentManager().popBackStack();
            }
        });

        return rootView;
    }

    @Override
    public Animation onCreateAnimation(int transit, boolean enter, int nextAnim)
    {
        // A zero-length anonymous Animation replaces the transition, so pops driven by
        // MainActivity finish at once instead of playing their animation.
        if (FragmentUtils.sDisableFragmentAnimations) {
            Animation a = new Animation() {};
            a.setDuration(0);
            return a;
        }
        return super.onCreateAnimation(transit, enter, nextAnim);
    }
}
