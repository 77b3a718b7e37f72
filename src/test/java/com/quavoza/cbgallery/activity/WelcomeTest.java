/*
 * Robolectric tests of WelcomeActivity, the first-launch screen that asks for storage permission
 * and then for a battery optimization exemption. Button visibility and enabled state follow those
 * two grants and are read again on resume. The next button and a confirmed skip both start
 * MainActivity, finish the screen and store IsFirstTimeLaunch as false. HomeScreenTest also uses
 * the press helper to tap dialog buttons and let posted work run.
 */
package com.quavoza.cbgallery.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.PowerManager;
import android.provider.Settings;
import android.view.View;
import android.widget.TextView;

import com.quavoza.cbgallery.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class WelcomeTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Grants through the shadow application; the activity sees the grant on its next check, which
     * the tests trigger with pause and resume or a new build.
     */
    private void grantStorage() {
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    private void exemptBattery() {
        shadowOf((PowerManager) app.getSystemService(Context.POWER_SERVICE))
                .setIgnoringBatteryOptimizations(app.getPackageName(), true);
    }

    /**
     * Checks all four controls at once: the store and battery buttons by visibility, skip and next
     * by enabled state.
     */
    private static void assertState(WelcomeActivity w, boolean store, boolean bat, boolean skip, boolean next) {
        assertEquals(store ? View.VISIBLE : View.GONE, w.storeBtn.getVisibility());
        assertEquals(bat ? View.VISIBLE : View.GONE, w.batteryBtn.getVisibility());
        assertEquals(skip, w.skip.isEnabled());
        assertEquals(next, w.next.isEnabled());
    }

    private static String latestToastText() {
        // The toast uses a custom view, so its text is read from the ToastText view rather than
        // the plain toast text.
        return ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.ToastText)).getText().toString();
    }

    private void assertOpensMainAndClearsFlag(WelcomeActivity w) {
        assertEquals(MainActivity.class.getName(), shadowOf(w).getNextStartedActivity().getComponent().getClassName());
        assertTrue(w.isFinishing());
        assertFalse(app.getSharedPreferences("cbGalleryPref", 0).getBoolean("IsFirstTimeLaunch", true));
    }

    static void press(AlertDialog d, int button) {
        // Dialog click handlers can post work to the main looper, so the looper is idled after the
        // click and before results are checked.
        d.getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void buttonStatesFollowStorageThenBattery() {
        ActivityController<WelcomeActivity> c = Robolectric.buildActivity(WelcomeActivity.class).setup();
        // In the fresh state only the storage button shows, and neither skip nor next is enabled.
        assertState(c.get(), true, false, false, false);
        grantStorage();
        c.pause().resume();
        // With storage granted, the battery step appears and skip becomes usable, while next waits
        // for the exemption.
        assertState(c.get(), false, true, true, false);
        exemptBattery();
        c.pause().resume();
        // With both granted, skip turns off and next is the only way on.
        assertState(c.get(), false, false, false, true);
    }

    @Test
    public void storeButtonRequestsPermissionOrOpensSettingsOrToasts() {
        WelcomeActivity w = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        w.storeBtn.performClick();
        // Ok in the store button's dialog makes the first request with code 421, the same code the
        // home screen uses.
        press(ShadowAlertDialog.getLatestAlertDialog(), AlertDialog.BUTTON_POSITIVE);
        assertEquals(421, shadowOf(w).getLastRequestedPermission().requestCode);

        // Still no rationale after the request: "don't ask again", so only settings can grant it.
        w.storeBtn.performClick();
        press(ShadowAlertDialog.getLatestAlertDialog(), AlertDialog.BUTTON_POSITIVE);
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, shadowOf(w).getNextStartedActivity().getAction());

        // Even with a rationale, Ok opens the app details page for this package instead of asking
        // again.
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE, true);
        w.storeBtn.performClick();
        press(ShadowAlertDialog.getLatestAlertDialog(), AlertDialog.BUTTON_POSITIVE);
        Intent i = shadowOf(w).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, i.getAction());
        assertEquals("package:" + app.getPackageName(), i.getDataString());

        // Once storage is granted, the same button only shows the custom toast.
        grantStorage();
        w.storeBtn.performClick();
        assertEquals("Already permitted", latestToastText());
    }

    @Test
    public void batteryButtonAsksForExemptionOrToasts() {
        grantStorage();
        WelcomeActivity w = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        w.batteryBtn.performClick();
        Intent i = shadowOf(w).getNextStartedActivity();
        assertEquals(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS, i.getAction());
        assertEquals("package:" + app.getPackageName(), i.getDataString());

        exemptBattery();
        w.batteryBtn.performClick();
        // When the app is already exempt, nothing starts.
        assertNull(shadowOf(w).getNextStartedActivity());
        assertEquals("Already permitted", latestToastText());
    }

    @Test
    public void nextOrConfirmedSkipOpensHomeAndClearsFirstLaunch() {
        grantStorage();
        exemptBattery();
        WelcomeActivity w = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        w.next.performClick();
        assertOpensMainAndClearsFlag(w);

        // Clearing the preferences restores the first-launch state before skip is tested.
        app.getSharedPreferences("cbGalleryPref", 0).edit().clear().commit();
        w = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        w.skip.performClick();
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        // Skip alone starts nothing and waits for the dialog's confirmation.
        assertNull(shadowOf(w).peekNextStartedActivity());
        press(d, AlertDialog.BUTTON_POSITIVE);
        assertOpensMainAndClearsFlag(w);
    }
}
