/*
 * Runs the shared observer service on WhatsApp/Media/WhatsApp Documents, reporting every file
 * event to a DocFileObserver.
 */
package com.quavoza.cbgallery.observers;

import android.content.Context;
import android.os.FileObserver;

import app.welritia.DocFileObserver;

public class DocObserver extends ObserverService {

    public static Context context;

    @Override
    public FileObserver createObserver(String folder) {
        // Set to this service when ObserverService creates the observer, which happens only on the
        // service's first start.
        context = this;
        return new DocFileObserver(this, folder, FileObserver.ALL_EVENTS, folder + "/");
    }

    @Override
    public String folderName() {
        return "WhatsApp/Media/WhatsApp Documents";
    }
}
