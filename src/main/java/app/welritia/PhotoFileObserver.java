/*
 * Watches one directory through the platform FileObserver and reports file additions and removals
 * there to MediaUtils under the "Images" category. Each matching event, seen on the observer
 * thread, posts a Runnable to the main looper. There the full path is built from the stored prefix
 * and the relative name, and PhotoObserver's static context is passed along.
 */
package app.welritia;

import android.os.FileObserver;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.quavoza.cbgallery.observers.PhotoObserver;

import media.util.MediaUtils;

public class PhotoFileObserver extends FileObserver {

    /**
     * Holds the joining prefix; the watched directory is given only to super.
     */
    public final String path;

    /**
     * super watches path. pathPrefix is what is joined to each event's relative name, so it
     * needs a trailing separator: "/x/" + "a.jpg".
     */
    public PhotoFileObserver(PhotoObserver photoObserver, String path, int mask, String pathPrefix) {
        super(path, mask);
        this.path = pathPrefix;
    }

    @Override
    public void onEvent(int event, final String eventPath) {
        // A file that is created, modified and then closed raises three of these events, so
        // addFile can run three times for it; a moved-in .probe is ignored.
        if (event == FileObserver.CREATE
                || event == FileObserver.CLOSE_WRITE
                || event == FileObserver.MODIFY
                || (event == FileObserver.MOVED_TO && !eventPath.equals(".probe"))) {
            Log.d("MediaListenerService", "File created [" + path + eventPath + "]");

            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    MediaUtils.addFile(path + eventPath, "Images", PhotoObserver.context);
                }
            });
        } else if (event == FileObserver.DELETE
                || (event == FileObserver.DELETE_SELF && eventPath != null)) {
            Log.d("MediaListenerService", "File delete [" + path + eventPath + "]");
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    MediaUtils.removeFile(path + eventPath, "Images", PhotoObserver.context);
                }
            });
        }
    }
}
