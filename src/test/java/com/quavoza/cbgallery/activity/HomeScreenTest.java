/*
 * Robolectric tests of MainActivity as the home screen after the first launch, a state the @Before
 * method sets in cbGalleryPref. With storage permission granted, the activity starts its
 * background observer services and wires four tiles. Each tile opens GalleryActivity with a title,
 * or shows a toast when its list is empty. Without the permission, a dialog leads to a permission
 * request or to the app's settings page. Tile lists are read from public storage folders, reloaded
 * on resume and after MediaUtils.refreshCategory, and no longer updated once the activity is
 * destroyed.
 */
package com.quavoza.cbgallery.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;

import com.quavoza.cbgallery.R;
import com.quavoza.cbgallery.observers.StatusObserver;

import media.util.MediaUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.HashSet;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class HomeScreenTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void notFirstLaunch() {
        // Runs before every test so MainActivity does not hand off to the welcome screen and
        // finish.
        app.getSharedPreferences("cbGalleryPref", 0).edit().putBoolean("IsFirstTimeLaunch", false).commit();
    }

    private static void touch(String folder, String name) throws Exception {
        File dir = Environment.getExternalStoragePublicDirectory(folder);
        // An existing folder is accepted because one test can write into the same folder twice.
        assertTrue(dir.isDirectory() || dir.mkdirs());
        // createNewFile fails for a name that already exists, so file names must differ within a
        // folder in one test.
        assertTrue(new File(dir, name).createNewFile());
    }

    private ActivityController<MainActivity> granted() {
        // Permission is granted before setup, because the activity checks it while it is being
        // created.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        return Robolectric.buildActivity(MainActivity.class).setup();
    }

    /**
     * Clicks a tile, requires that the gallery is what started, and returns the title extra that
     * tells the gallery which list to show.
     */
    private String openedTitle(MainActivity a, View tile) {
        tile.performClick();
        Intent i = shadowOf(a).getNextStartedActivity();
        assertEquals(GalleryActivity.class.getName(), i.getComponent().getClassName());
        return i.getStringExtra("title");
    }

    @Test
    public void grantedStartsEightObserversAndHidesUnfilledBanner() {
        MainActivity a = granted().get();

        Set<String> started = new HashSet<>();
        // Drains the queue of started services into a set, so a service started twice counts once,
        // and eight distinct classes are expected.
        for (Intent i; (i = shadowOf(app).getNextStartedService()) != null; ) {
            started.add(i.getComponent().getClassName());
        }
        assertEquals(8, started.size());
        assertTrue(started.contains(StatusObserver.class.getName()));
        // Nothing fills the banner in the test, so it must stay GONE.
        assertEquals(View.GONE, a.findViewById(R.id.banner).getVisibility());
        for (View tile : new View[]{a.statusImage, a.savedStatusImage, a.mediaImage, a.deletedMediaImage}) {
            assertTrue(tile.hasOnClickListeners());
        }
        // No permission dialog appears when the permission is already held.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void withoutPermissionDialogCancelsOrRequestsOrOpensSettings() {
        MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Without the permission no service starts at all.
        assertNull(shadowOf(app).peekNextStartedService());
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(d.isShowing());
        // Cancel only dismisses the dialog and requests nothing.
        WelcomeTest.press(d, AlertDialog.BUTTON_NEGATIVE);
        assertFalse(d.isShowing());
        assertNull(shadowOf(a).getLastRequestedPermission());

        a = Robolectric.buildActivity(MainActivity.class).setup().get();
        WelcomeTest.press(ShadowAlertDialog.getLatestAlertDialog(), AlertDialog.BUTTON_POSITIVE);
        // A fresh activity shows the dialog again, and Ok on the first ask requests the permission
        // with request code 421.
        assertEquals(421, shadowOf(a).getLastRequestedPermission().requestCode);

        // Asked before and still no rationale: "don't ask again", so Ok opens settings.
        a = Robolectric.buildActivity(MainActivity.class).setup().get();
        WelcomeTest.press(ShadowAlertDialog.getLatestAlertDialog(), AlertDialog.BUTTON_POSITIVE);
        assertNull(shadowOf(a).getLastRequestedPermission());
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, shadowOf(a).getNextStartedActivity().getAction());

        // Even with a rationale to show, Ok opens the app details page for this package instead of
        // requesting again.
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE, true);
        a = Robolectric.buildActivity(MainActivity.class).setup().get();
        WelcomeTest.press(ShadowAlertDialog.getLatestAlertDialog(), AlertDialog.BUTTON_POSITIVE);
        assertNull(shadowOf(a).getLastRequestedPermission());
        Intent i = shadowOf(a).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, i.getAction());
        assertEquals("package:" + app.getPackageName(), i.getDataString());
    }

    @Test
    public void tilesOpenGalleryWithTitleOrToastWhenEmptyAndReloadOnReturn() throws Exception {
        // One file goes into each of the status, saved status and media folders, while the deleted
        // media folder stays empty at first.
        touch("WhatsApp/Media/.Statuses", "s.jpg");
        touch("ChatBin/Status", "v.jpg");
        touch("WhatsApp/Media/WhatsApp Images", "m.jpg");
        ActivityController<MainActivity> c = granted();
        MainActivity a = c.get();

        assertEquals("Status", openedTitle(a, a.statusImage));
        assertEquals("Saved Status", openedTitle(a, a.savedStatusImage));
        assertEquals("Media", openedTitle(a, a.mediaImage));
        // An empty list gives a toast and starts nothing.
        a.deletedMediaImage.performClick();
        assertNull(shadowOf(a).getNextStartedActivity());
        assertEquals("Nothing to see here", ShadowToast.getTextOfLatestToast());

        // A file added to the deleted images folder is only picked up once pause and resume reload
        // the lists.
        touch("ChatBin/.Deleted/.Images", "d.jpg");
        c.pause().resume();
        assertEquals(1, a.deletedMediaItems.size());
        assertEquals("Deleted Media", openedTitle(a, a.deletedMediaImage));
        // Opening a gallery sets FromActivity, and the next resume clears it, so the flag lasts
        // for one return.
        assertTrue(a.sPref.sharedPreferences.getBoolean("FromActivity", false));
        c.pause().resume();
        assertFalse(a.sPref.sharedPreferences.getBoolean("FromActivity", true));
    }

    @Test
    public void updateBroadcastReloadsTilesUntilDestroyed() throws Exception {
        ActivityController<MainActivity> c = granted();
        MainActivity a = c.get();
        // The folders start empty, so both lists are empty.
        assertEquals(0, a.whatsAppStatuses.size());
        touch("WhatsApp/Media/.Statuses", "new.jpg");
        touch("WhatsApp/Media/WhatsApp Images", "new.jpg");

        // A single refresh for Images updates the status list as well as the media list.
        MediaUtils.refreshCategory(app, "Images");
        // Delivery happens on the main looper, so it must be idled before the lists change.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(1, a.whatsAppStatuses.size());
        assertEquals(1, a.mediaItems.size());

        // After destroy the activity no longer reacts: a later refresh leaves the status list at 1
        // even though a second file exists.
        c.pause().stop().destroy();
        touch("WhatsApp/Media/.Statuses", "later.jpg");
        MediaUtils.refreshCategory(app, "Statuses");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, a.whatsAppStatuses.size());
    }
}
