/*
 * Runs the shared observer service on the current week's WhatsApp voice notes subfolder, reporting
 * every file event to a VoiceFileObserver.
 */
package com.quavoza.cbgallery.observers;

import android.content.Context;
import android.os.FileObserver;

import app.welritia.VoiceFileObserver;

import java.util.Calendar;

public class VoiceObserver extends ObserverService {

    public static Context context;

    @Override
    public FileObserver createObserver(String folder) {
        context = this;
        return new VoiceFileObserver(this, folder, FileObserver.ALL_EVENTS, folder + "/");
    }

    @Override
    public String folderName() {
        // The current week's subfolder, named as MediaFinder.getWhatsAppMedia reads it.
        Calendar today = Calendar.getInstance();
        // Year and week are joined unpadded, so week 7 gives the year followed by 7.
        // ObserverService reads this only at first start, so the watched week stays fixed until a
        // new service instance starts.
        return "WhatsApp/Media/WhatsApp Voice Notes/" + today.get(Calendar.YEAR) + today.get(Calendar.WEEK_OF_YEAR);
    }
}
