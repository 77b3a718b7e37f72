/*
 * Starts the eight media-watching services, starting each one only if the system does not already
 * list it as running. isServiceRunning scans ActivityManager's running services by class name, and
 * startObservers calls it once per service class in a fixed order. Exceptions in either method are
 * caught and passed to DebugLogger with the class name and a stack line number, through the
 * ExceptionLogger built in the constructor.
 */
package app.control;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;

import com.quavoza.cbgallery.observers.AudioObserver;
import com.quavoza.cbgallery.observers.DocObserver;
import com.quavoza.cbgallery.observers.GifObserver;
import com.quavoza.cbgallery.observers.PhotoObserver;
import com.quavoza.cbgallery.observers.StatusObserver;
import com.quavoza.cbgallery.observers.StickerObserver;
import com.quavoza.cbgallery.observers.VideoObserver;
import com.quavoza.cbgallery.observers.VoiceObserver;

import common.logging.DebugLogger;

public class ObserverManager {

    public Context context;
    /**
     * Created once per manager from the same context, and passed to every error report.
     */
    public ExceptionLogger errorReporter;

    public ObserverManager(Context context) {
        this.context = context;
        errorReporter = new ExceptionLogger(context);
    }

    /**
     * Returns true when a running service's component class name equals the full name of
     * serviceClass. On a thrown exception or when nothing matches it returns false, so
     * startObservers then tries to start that service.
     */
    public boolean isServiceRunning(Class<?> serviceClass) {
        try {
            ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            // Integer.MAX_VALUE asks for the whole list, so no running service is cut off by a
            // cap.
            for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
                if (serviceClass.getName().equals(service.service.getClassName())) {
                    return true;
                }
            }
        } catch (Exception e) {
            // The frame at index 2 of the current thread's stack trace supplies the line number
            // written into the report.
            int line = Thread.currentThread().getStackTrace()[2].getLineNumber();
            DebugLogger.report(e, new StringBuilder().append(ObserverManager.class.getSimpleName()).append(":: Line no.")
                    .append(line).append("::"), errorReporter);
        }

        return false;
    }

    public void startObservers() {
        // One try wraps all eight checks, so an exception from one start skips every service
        // listed after it.
        try {
            // Calling startService on a running service would deliver another start command to it;
            // the check avoids that.
            if (!isServiceRunning(PhotoObserver.class))
                context.startService(new Intent(context, PhotoObserver.class));
            if (!isServiceRunning(VideoObserver.class))
                context.startService(new Intent(context, VideoObserver.class));
            if (!isServiceRunning(VoiceObserver.class))
                context.startService(new Intent(context, VoiceObserver.class));
            if (!isServiceRunning(GifObserver.class))
                context.startService(new Intent(context, GifObserver.class));
            if (!isServiceRunning(StickerObserver.class))
                context.startService(new Intent(context, StickerObserver.class));
            if (!isServiceRunning(AudioObserver.class))
                context.startService(new Intent(context, AudioObserver.class));
            if (!isServiceRunning(DocObserver.class))
                context.startService(new Intent(context, DocObserver.class));
            if (!isServiceRunning(StatusObserver.class))
                context.startService(new Intent(context, StatusObserver.class));
        } catch (Exception e) {
            int line = Thread.currentThread().getStackTrace()[2].getLineNumber();
            DebugLogger.report(e, new StringBuilder().append(ObserverManager.class.getSimpleName()).append(":: Line no.")
                    .append(line).append("::"), errorReporter);
        }
    }
}
