/*
 * Robolectric tests of MainActivity's launch decision, driven by the cbGalleryPref shared
 * preferences. With no IsFirstTimeLaunch entry the activity starts the welcome screen and
 * finishes; with the flag false it stays open. Both paths are expected to count the launch in
 * AppOpened.
 */
package com.quavoza.cbgallery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;

import com.quavoza.cbgallery.activity.MainActivity;
import com.quavoza.cbgallery.activity.WelcomeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

    @Test
    public void firstStartOpensWelcomeAndFinishes() {
        // Preferences start empty here, so this takes the first-launch path.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(WelcomeActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(activity.isFinishing());
        SharedPreferences prefs = activity.getSharedPreferences("cbGalleryPref", 0);
        // The counter goes from 0 to 1 even though the activity then finishes. Reading
        // ChatBinInstalled with a default of true proves that false was actually stored.
        assertEquals(1, prefs.getInt("AppOpened", 0));
        assertFalse(prefs.getBoolean("ChatBinInstalled", true));
    }

    @Test
    public void laterStartStaysOnHomeScreen() {
        RuntimeEnvironment.getApplication().getSharedPreferences("cbGalleryPref", 0).edit()
                .putBoolean("IsFirstTimeLaunch", false).putInt("AppOpened", 4).commit();

        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

        assertFalse(activity.isFinishing());
        // Seeded at 4 before setup and read as 5 afterwards, so each creation adds one; sPref
        // reads the same preference file.
        assertEquals(5, activity.sPref.sharedPreferences.getInt("AppOpened", 0));
    }
}
