package com.quavoza.cbgallery.observers;

import android.app.Service;
import android.content.Intent;
import android.os.Environment;
import android.os.FileObserver;
import android.os.IBinder;

import app.control.ExceptionLogger;

import media.util.MediaUtils;

/**
 * What the eight observer services share: on the first start each creates its FileObserver on its
 * folder, starts it and keeps it, and the service stays running (sticky).
 */
public abstract class ObserverService extends Service {

    public FileObserver fileObserver;

    /**
     * Sets the subclass's static context and creates its FileObserver on folder, whose path
     * prefix is folder + "/".
     */
    public abstract FileObserver createObserver(String folder);

    /**
     * Relative to the public external storage root.
     */
    public abstract String folderName();

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (fileObserver == null) {
            MediaUtils.exceptionLogger = new ExceptionLogger(getApplicationContext());
            fileObserver = createObserver(Environment.getExternalStoragePublicDirectory(folderName()) + "");
            fileObserver.startWatching();
        }
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        if (fileObserver != null) {
            fileObserver.stopWatching();
        }
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
