/*
 * Shows the tips screen with a back-arrow toolbar and a child purchase fragment. onCreateView
 * finds that child by id in the inflated layout and starts its asynchronous product query.
 * Purchase updates reaching this fragment are passed straight to the child. Transitions are
 * skipped when the shared animation-disable flag is set.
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

public class TipsFragment extends Fragment implements IPurchaseUpdatedListener
{
    private IAPFragment     mIAPFragment;

    public static TipsFragment newInstance()
    {
        return new TipsFragment();
    }

    public TipsFragment()
    {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View rootView = inflater.inflate(R.layout.fragment_tips, container, false);

        Toolbar toolbar = (Toolbar) rootView.findViewById(R.id.toolbar);

        toolbar.setNavigationIcon(R.drawable.ic_white_baseline_arrow_back_24px);

        toolbar.setNavigationOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // go to previous
                ((MainActivity) getActivity()).getSupportFragmentManager().popBackStack();
            }
        });

        // The child must be declared in fragment_tips under this id, since the query is started on
        // it right away.
        mIAPFragment = (IAPFragment) getChildFragmentManager().findFragmentById(R.id.IAPFragment);

        mIAPFragment.querySkuDetailsAsync();

        return rootView;
    }

    @Override
    public Animation onCreateAnimation(int transit, boolean enter, int nextAnim)
    {
        if (FragmentUtils.sDisableFragmentAnimations) {
            Animation a = new Animation() {};
            a.setDuration(0);
            return a;
        }
        return super.onCreateAnimation(transit, enter, nextAnim);
    }

    @Override
    public void onPurchaseUpdated(String productId)
    {
        mIAPFragment.onPurchaseUpdated(productId);
    }
}
