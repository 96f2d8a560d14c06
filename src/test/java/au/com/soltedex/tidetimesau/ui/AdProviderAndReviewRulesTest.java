/*
 * Tests Utils' ad provider fallbacks and that the review counter counts calls even while the
 * install is under a week old.
 */
package au.com.soltedex.tidetimesau.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.HashSet;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Utils.getAdProvider's fallbacks and Utils.shouldPromptForReview's counter and age rule. */
@RunWith(RobolectricTestRunner.class)
public class AdProviderAndReviewRulesTest {

    @Test
    public void adProviderFallsBackToTheRawResourceThenGoogle() {
        // Nothing stored: the raw resource (written with a self-closing provider element).
        assertTrue(Utils.getAdProviderConfigurationXml().contains("<provider name=\"GOOGLE\"/>"));
        assertEquals("GOOGLE", Utils.getAdProvider());

        Set<String> picked = new HashSet<>();
        Utils.setAdProviderConfigurationXml("<root><providers><provider name=\"A\"/><provider name=\"B\"/></providers></root>");
        // Sixty calls give both providers the chance to appear; the assertion needs each of them
        // at least once.
        for (int i = 0; i < 60; i++)
            picked.add(Utils.getAdProvider());
        assertEquals(Set.of("A", "B"), picked);

        // Unparsable text, a root without providers and an empty providers element all fall back
        // to GOOGLE; the broken string is the failure message.
        for (String broken : new String[] {"not xml", "<root/>", "<root><providers/></root>"}) {
            Utils.setAdProviderConfigurationXml(broken);
            assertEquals(broken, "GOOGLE", Utils.getAdProvider());
        }
    }

    @Test
    public void reviewCounterAdvancesWhileTheInstallIsUnderAWeekOld() {
        // This call under a week old returns false yet still counts as the first, so the prompt
        // comes on the sixth call overall, and the next call returns false again.
        ReviewPromptTest.installedDaysAgo(6.9);
        assertFalse(Utils.shouldPromptForReview());
        ReviewPromptTest.installedDaysAgo(7.1);
        for (int call = 2; call <= 5; call++)
            assertFalse(Utils.shouldPromptForReview());
        assertTrue(Utils.shouldPromptForReview());
        assertFalse(Utils.shouldPromptForReview());
    }
}
