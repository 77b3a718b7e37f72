/*
 * Runs the shared observer service on WhatsApp/Media/WhatsApp Animated Gifs, reporting every file
 * event to a GifFileObserver.
 */
package com.quavoza.cbgallery.observers;

import android.content.Context;
import android.os.FileObserver;

import app.welritia.GifFileObserver;

public class GifObserver extends ObserverService {

    public static Context context;

    @Override
    public FileObserver createObserver(String folder) {
        // Set to this service when ObserverService creates the observer, which happens only on the
        // service's first start.
        context = this;
        return new GifFileObserver(this, folder, FileObserver.ALL_EVENTS, folder + "/");
    }

    @Override
    public String folderName() {
        return "WhatsApp/Media/WhatsApp Animated Gifs";
    }
}
