/*
 * Handles a tap on the media tile by passing mediaItems with the title Media, which
 * GalleryActivity.findItems maps to MediaFinder.getWhatsAppMedia.
 */
package app.gallery.core.listener;

import android.view.View;

import com.quavoza.cbgallery.activity.MainActivity;

/**
 * Opens the WhatsApp media tile's list in the gallery.
 */
public class MediaClickListener implements View.OnClickListener {

    public final MainActivity activity;

    public MediaClickListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        MainActivity.openGallery(activity, activity.mediaItems, "Media");
    }
}
