package au.com.soltedex.tidetimesau.ui;

import androidx.fragment.app.Fragment;

/**
 * A fragment saved from a tab's stack, with the tag it was added under.
 */
public class FragmentTagPair {
    public Fragment mFragment;
    public String mTag;

    /**
     * Keeps the fragment instance itself, so its state goes with it.
     */
    public FragmentTagPair(Fragment fragment, String tag) {
        mFragment = fragment;
        mTag = tag;
    }
}
