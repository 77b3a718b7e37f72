package media.util;

import android.content.Context;
import android.content.Intent;
import android.os.Environment;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import app.control.DatabaseHelper;
import app.control.ExceptionLogger;
import app.control.NotificationHelper;
import app.control.PreferenceStore;
import app.control.RestoreMediaTask;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLConnection;

/**
 * Keeps a copy of each new WhatsApp media file in ChatBin/.Backup/.<category>, restores it into
 * ChatBin/.Deleted/.<category> when the original is deleted, and tells the home screen to reload.
 */
public class MediaUtils {

    public static DatabaseHelper dbHelper;
    public static NotificationHelper notificationHelper;
    /**
     * Set by the observer services when they start, before any of their events can be handled.
     */
    public static ExceptionLogger exceptionLogger;

    public static String backupFolder(String category) {
        return Environment.getExternalStoragePublicDirectory("ChatBin/.Backup/." + category) + "";
    }

    /**
     * Create, modify and write events repeat for one file, so each call replaces the kept copy.
     */
    public static void addFile(String path, String category, Context ctx) {
        File file = new File(path);
        try {
            copyFile(file.getParent() + "/", file.getName(), backupFolder(category) + "/", ctx);
        } catch (IOException ex) {
            int ln = Thread.currentThread().getStackTrace()[2].getLineNumber();
            exceptionLogger.logException(ctx.getClass().getSimpleName() + ":: Line no." + ln + "::" + ex.toString());
        }
        refreshCategory(ctx, category);
    }

    /**
     * Restores the kept copy into the folder MediaFinder.getDeletedMedia reads. RestoreMediaTask
     * drops the first character of the name for its DELETED_MEDIA lookup, so the name goes with
     * its leading separator.
     */
    public static void removeFile(String path, String category, Context ctx) {
        String name = new File(path).getName();
        String deletedFolder = Environment.getExternalStoragePublicDirectory("ChatBin/.Deleted/." + category) + "";
        new RestoreMediaTask(deletedFolder, "/" + name, ctx, backupFolder(category), category).run();
        new File(backupFolder(category), name).delete();
        refreshCategory(ctx, category);
    }

    /**
     * Copies sourceDir + name to destDir + name, making destDir and replacing an older copy.
     */
    public static void copyFile(String sourceDir, String name, String destDir, Context ctx) throws IOException {
        new File(destDir).mkdirs();
        try (InputStream in = new FileInputStream(sourceDir + name);
             OutputStream out = new FileOutputStream(destDir + name)) {
            byte[] buf = new byte[8192];
            int length;
            while ((length = in.read(buf)) != -1) {
                out.write(buf, 0, length);
            }
        }
    }

    /**
     * MainActivity reloads its tiles on this broadcast.
     */
    public static void refreshCategory(Context ctx, String part) {
        LocalBroadcastManager.getInstance(ctx).sendBroadcast(new Intent("update").putExtra("part", part));
    }

    /**
     * Guessed from the name alone; an unknown type is shared as any type.
     */
    public static String getMimeType(String path) {
        String type = URLConnection.guessContentTypeFromName(path);
        return type != null ? type : "*/*";
    }

    public static void markNotified(Context ctx, String key) {
        PreferenceStore store = new PreferenceStore(ctx);
        store.editor.putBoolean(key, true);
        store.editor.commit();
    }
}
