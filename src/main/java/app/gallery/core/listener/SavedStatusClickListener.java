/*
 * Handles a tap on the saved statuses tile by passing chatBinStatuses with the title Saved Status,
 * which GalleryActivity.findItems maps to the ChatBin/Status folder.
 */
package app.gallery.core.listener;

import android.view.View;

import com.quavoza.cbgallery.activity.MainActivity;

/**
 * Opens the saved statuses tile's list in the gallery.
 */
public class SavedStatusClickListener implements View.OnClickListener {

    public final MainActivity activity;

    public SavedStatusClickListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        MainActivity.openGallery(activity, activity.chatBinStatuses, "Saved Status");
    }
}
