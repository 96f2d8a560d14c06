package au.com.soltedex.tidetimesau.ui;

public class FragmentUtils {
    /**
     * Set while MainActivity pops the fragments of a tab, so they go without their animations.
     */
    public static boolean sDisableFragmentAnimations = false;

    /**
     * Holds only static state; never instantiated.
     */
    private FragmentUtils() {
    }
}
