package com.quavoza.cbgallery.observers;

import android.content.Context;
import android.os.FileObserver;
import android.os.PowerManager;

import app.welritia.StatusFileObserver;

public class StatusObserver extends ObserverService {

    public static Context context;
    /**
     * Made by StatusFileObserver at the first new status, and held while each one is handled.
     */
    public PowerManager.WakeLock wakeLock;

    @Override
    public FileObserver createObserver(String folder) {
        context = this;
        return new StatusFileObserver(this, folder, FileObserver.ALL_EVENTS, folder + "/");
    }

    @Override
    public String folderName() {
        return "WhatsApp/Media/.Statuses";
    }
}
