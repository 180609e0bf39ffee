/*
 * Checks the About screen under Robolectric: it shows the version text, its copy-code box writes
 * the COPY_CODE default preference and a newly built About screen reads it back, and its market
 * button starts a view intent for the app's store page.
 */
package se.fenvevo.skandiabankensms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.widget.CheckBox;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AboutTest {

    @Test
    public void showsVersionStoresCopyCodeAndOpensTheMarket() {
        About about = Robolectric.buildActivity(About.class).setup().get();
        assertEquals("Version 1.0", Phone.text(about, R.id.version));

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
        CheckBox copyCode = about.findViewById(R.id.copycode);
        assertFalse(copyCode.isChecked());
        copyCode.performClick();
        // The default passed to getBoolean is the opposite of the expected value, here and below,
        // so a key that was never written fails the check.
        assertTrue(prefs.getBoolean("COPY_CODE", false));
        // A second About instance shows the box ticked only if the state came from the shared
        // preference, because it does not share views with the first instance.
        CheckBox reopened = Robolectric.buildActivity(About.class).setup().get().findViewById(R.id.copycode);
        assertTrue(reopened.isChecked());
        reopened.performClick();
        assertFalse(prefs.getBoolean("COPY_CODE", true));

        about.findViewById(R.id.launchmarket).performClick();
        Intent market = shadowOf(about).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, market.getAction());
        assertEquals("market://details?id=se.fenvevo.skandiabankensms", market.getDataString());
    }
}
