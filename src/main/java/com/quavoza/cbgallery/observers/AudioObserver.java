/*
 * Runs the shared observer service on WhatsApp/Media/WhatsApp Audio, reporting every file event to
 * an AudioFileObserver.
 */
package com.quavoza.cbgallery.observers;

import android.content.Context;
import android.os.FileObserver;

import app.welritia.AudioFileObserver;

public class AudioObserver extends ObserverService {

    public static Context context;

    @Override
    public FileObserver createObserver(String folder) {
        // Set to this service when ObserverService creates the observer, which happens only on the
        // service's first start.
        context = this;
        return new AudioFileObserver(this, folder, FileObserver.ALL_EVENTS, folder + "/");
    }

    @Override
    public String folderName() {
        return "WhatsApp/Media/WhatsApp Audio";
    }
}
