/*
 * Starts the home activity under Robolectric with storage permission, then builds and starts each
 * service the activity started. Tests then create or delete files in watched external-storage
 * folders and poll the main looper until observer results appear. A local receiver for "update"
 * broadcasts records each "part" extra in arrival order. The tests then check backup, restore and
 * auto-save folders, notifications, toasts, a preference flag, and the DELETED_MEDIA and EXCEPTION
 * tables.
 */
package com.quavoza.cbgallery.observers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;
import android.os.Looper;
import android.preference.PreferenceManager;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import app.control.DatabaseHelper;

import com.quavoza.cbgallery.R;
import com.quavoza.cbgallery.activity.MainActivity;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowToast;

/** Home screen started with permission: its eight observer services run on real folders. */
@RunWith(RobolectricTestRunner.class)
public class ObserversTest {

    final Application app = RuntimeEnvironment.getApplication();
    final List<ServiceController<? extends Service>> services = new ArrayList<>();
    final List<String> parts = new ArrayList<>();
    MainActivity home;

    @Before
    public void startHomeAndItsObservers() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Written before the activity is built, so its setup already sees the flag as false.
        app.getSharedPreferences("cbGalleryPref", 0).edit().putBoolean("IsFirstTimeLaunch", false).commit();
        // Registered before the activity starts, so no early broadcast is missed.
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                parts.add(intent.getStringExtra("part"));
            }
        }, new IntentFilter("update"));
        // setup() drives the activity to resumed; the services it starts are only queued in the
        // shadow application.
        home = Robolectric.buildActivity(MainActivity.class).setup().get();
        Intent started;
        // Drains the queue of started-service intents and builds each service from the class named
        // in the intent's component.
        while ((started = shadowOf(app).getNextStartedService()) != null) {
            ServiceController<? extends Service> service = Robolectric.buildService(
                    Class.forName(started.getComponent().getClassName()).asSubclass(Service.class), started).create();
            // WhatsApp's folders exist on a phone with WhatsApp; Robolectric's watcher needs them.
            dir(((ObserverService) service.get()).folderName()).mkdirs();
            // Flags 0 and start id 1 deliver one start command.
            services.add(service.startCommand(0, 1));
        }
        assertEquals(8, services.size());
    }

    @After
    public void stopObservers() {
        // Destroying each service stops its watcher, so no events leak into the next test.
        for (ServiceController<? extends Service> service : services) service.destroy();
    }

    @Test
    public void newStatusIsSavedOnlyWithAutoSaveAndTilesReloadEitherWay() throws Exception {
        File statuses = dir("WhatsApp/Media/.Statuses");
        File saved = dir("ChatBin/Status");

        drop(statuses, "off.jpg", "a");
        waitFor(() -> home.whatsAppStatuses.size() == 1);
        // With auto-save off, the status is listed but not copied, and one "Statuses" refresh is
        // sent.
        assertFalse(new File(saved, "off.jpg").exists());
        assertEquals(Arrays.asList("Statuses"), parts);

        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putBoolean(app.getString(R.string.key_auto_save), true).commit();
        drop(statuses, "on.jpg", "b");
        waitFor(() -> home.chatBinStatuses.size() == 1);
        assertEquals("b", read(new File(saved, "on.jpg")));
        assertEquals(2, home.whatsAppStatuses.size());
        // After the copy, the latest wake lock has been released.
        assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
    }

    @Test
    public void deletedImageIsRestoredNotifiedAndShown() throws Exception {
        File images = dir("WhatsApp/Media/WhatsApp Images");
        File kept = new File(dir("ChatBin/.Backup/.Images"), "pic.jpg");
        File restored = new File(dir("ChatBin/.Deleted/.Images"), "pic.jpg");

        drop(images, "pic.jpg", "pic");
        // A new image is first copied into the backup folder; deleting the original must wait for
        // that copy.
        waitFor(kept::exists);
        assertTrue(new File(images, "pic.jpg").delete());
        waitFor(restored::exists);

        assertEquals("pic", read(restored));
        // The backup copy is moved rather than copied, so it no longer exists in the backup
        // folder.
        assertFalse(kept.exists());
        Notification n = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(420);
        assertTrue(n.extras.getString(Notification.EXTRA_TITLE).contains("Images"));
        assertTrue(app.getSharedPreferences("cbGalleryPref", 0).getBoolean("del_media", false));
        assertEquals(restored.getPath(), home.deletedMediaItems.get(0).path);
        // One "Images" refresh comes from the create and one from the delete.
        assertEquals(Arrays.asList("Images", "Images"), parts);
    }

    @Test
    public void restoreSkipsKnownAndListedFilesAndLogsAMissingCopy() throws Exception {
        File images = dir("WhatsApp/Media/WhatsApp Images");
        File deleted = dir("ChatBin/.Deleted/.Images");
        // dir() does not create the folder, so it is made here before the file is written.
        deleted.mkdirs();
        // A restored copy already exists with content "old".
        Files.write(new File(deleted, "again.jpg").toPath(), "old".getBytes(StandardCharsets.UTF_8));
        SQLiteDatabase db = new DatabaseHelper(app).getWritableDatabase();
        ContentValues row = new ContentValues();
        row.put("COLUMN_MEDIA", "listed.jpg");
        // A name stored in DELETED_MEDIA marks a file as already handled.
        db.insert("DELETED_MEDIA", null, row);

        List<String> names = Arrays.asList("again.jpg", "listed.jpg", "lost.jpg");
        for (String name : names) drop(images, name, "new");
        // Three creates give three refreshes, so all backups exist before any file is removed.
        waitFor(() -> parts.size() == 3);
        // Removing lost.jpg's backup makes its restore fail.
        assertTrue(new File(dir("ChatBin/.Backup/.Images"), "lost.jpg").delete());
        for (String name : names) assertTrue(new File(images, name).delete());
        waitFor(() -> parts.size() == 6);

        // The existing copy is not overwritten by the "new" content.
        assertEquals("old", read(new File(deleted, "again.jpg")));
        assertEquals(1, ShadowToast.shownToastCount());
        assertEquals("Chat bin has notified you already", ShadowToast.getTextOfLatestToast());
        assertFalse(new File(deleted, "listed.jpg").exists());
        assertFalse(new File(deleted, "lost.jpg").exists());
        // None of the three deletes posts a notification.
        assertTrue(shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
                .getAllNotifications().isEmpty());
        // A new helper reopens the database to read what the services logged.
        db = new DatabaseHelper(app).getReadableDatabase();
        Cursor logged = db.rawQuery("SELECT EXCEPTION_DETAILS FROM EXCEPTION", null);
        assertEquals(1, logged.getCount());
        logged.moveToFirst();
        // The logged text is the failure message, so a mismatch shows what was stored.
        assertTrue(logged.getString(0), logged.getString(0).matches(".*FileNotFoundException.*lost\\.jpg.*"));
        logged.close();
    }

    static File dir(String name) {
        return Environment.getExternalStoragePublicDirectory(name);
    }

    /** Written beside the folder and moved in, so the observer sees one CREATE. */
    static void drop(File folder, String name, String text) throws Exception {
        // The temp file sits in the parent folder, so writing it raises no event in the watched
        // folder, and ATOMIC_MOVE stays on one file system.
        File temp = new File(folder.getParentFile(), name + ".part");
        Files.write(temp.toPath(), text.getBytes(StandardCharsets.UTF_8));
        Files.move(temp.toPath(), new File(folder, name).toPath(), StandardCopyOption.ATOMIC_MOVE);
    }

    static String read(File file) throws Exception {
        return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
    }

    /** FileObserver events come from a watcher thread and post to the main looper. */
    static void waitFor(BooleanSupplier done) throws InterruptedException {
        // Polls for at most 5 seconds.
        long deadline = System.currentTimeMillis() + 5000;
        while (true) {
            // Runs posted observer work on the test thread before each check.
            shadowOf(Looper.getMainLooper()).idle();
            if (done.getAsBoolean()) return;
            assertTrue("no observer event in time", System.currentTimeMillis() < deadline);
            // The pause gives the watcher thread time to post more events.
            Thread.sleep(20);
        }
    }
}
