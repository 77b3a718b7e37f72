/*
 * Watches one status folder and, on each new or changed file, may copy that file into a public
 * "Status" folder and then refreshes the "Statuses" category. A partial wake lock is held across
 * the posted main-thread work. Unlike the other observers, it keeps its StatusObserver so it can
 * reach the shared wakeLock field and a system service. Deletions are not handled.
 */
package app.welritia;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;
import android.os.FileObserver;
import android.os.Handler;
import android.os.Looper;
import android.os.PowerManager;
import android.preference.PreferenceManager;
import android.util.Log;

import com.quavoza.cbgallery.R;
import com.quavoza.cbgallery.observers.StatusObserver;

import common.logging.DebugLogger;

import media.util.MediaUtils;

public class StatusFileObserver extends FileObserver {

    public final String path;
    /**
     * Owner of the shared wakeLock field; the lock is created here on first use and reused by
     * later events.
     */
    public final StatusObserver observer;

    public StatusFileObserver(StatusObserver statusObserver, String path, int mask, String pathPrefix) {
        super(path, mask);
        this.observer = statusObserver;
        this.path = pathPrefix;
    }

    @Override
    public void onEvent(int event, final String eventPath) {
        if (event == FileObserver.CREATE
                || event == FileObserver.CLOSE_WRITE
                || event == FileObserver.MODIFY
                || (event == FileObserver.MOVED_TO && !eventPath.equals(".probe"))) {
            Log.d("MediaListenerService", "File created [" + path + eventPath + "]");
            // The observer's one partial wake lock is counted: every matching event acquires it
            // once, and the posted copy releases it once when done.
            PowerManager powerManager = (PowerManager) observer.getSystemService(Context.POWER_SERVICE);
            if (powerManager != null) {
                // Only the first event creates the lock, so several pending Runnables can each
                // hold one acquire on the same instance.
                if (observer.wakeLock == null) {
                    observer.wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK,
                            "chatbin:DoNotDimScreen");
                }
                observer.wakeLock.acquire();
            }
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    String filepath = path + eventPath;
                    Context context = StatusObserver.context;
                    try {
                        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
                        // The copy runs only when the auto-save preference is set; it defaults to
                        // off.
                        if (prefs.getBoolean(context.getString(R.string.key_auto_save), false)) {
                            // Splits on the first "Statuses/" only: "/a/Statuses/x.jpg" gives
                            // "/a/" and "x.jpg", and copyFile then receives "/a/Statuses/" and
                            // "x.jpg". A path without "Statuses/" has no file[1], and the
                            // resulting exception is caught below.
                            String[] file = filepath.split("Statuses/", 2);
                            MediaUtils.copyFile(file[0].trim() + "Statuses/", file[1].trim(), Environment.getExternalStoragePublicDirectory
                                    ("ChatBin/Status") + "/", context);
                        }

                    } catch (Exception e2) {
                        int currentline = Thread.currentThread().getStackTrace()[2].getLineNumber();
                        DebugLogger.report(e2, new StringBuilder().append(context.getClass().getSimpleName())
                                .append(":: Line no.").append(currentline).append("::"), MediaUtils.exceptionLogger);
                    }
                    // Placed after the try, so the refresh and the release still happen when the
                    // copy fails.
                    MediaUtils.refreshCategory(context, "Statuses");
                    if (observer.wakeLock != null) {
                        observer.wakeLock.release();
                    }
                }
            });
        }
    }
}
