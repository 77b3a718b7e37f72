/*
 * Handles a tap on the statuses tile by passing whatsAppStatuses with the title Status, which
 * GalleryActivity.findItems maps to the WhatsApp/Media/.Statuses folder.
 */
package app.gallery.core.listener;

import android.view.View;

import com.quavoza.cbgallery.activity.MainActivity;

/**
 * Opens the WhatsApp statuses tile's list in the gallery.
 */
public class StatusClickListener implements View.OnClickListener {

    public final MainActivity activity;

    public StatusClickListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        MainActivity.openGallery(activity, activity.whatsAppStatuses, "Status");
    }
}
