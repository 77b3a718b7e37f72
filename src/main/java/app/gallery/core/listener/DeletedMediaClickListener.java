/*
 * Handles a tap on the deleted media tile by passing deletedMediaItems with the title Deleted
 * Media. GalleryActivity.findItems matches none of its named titles for it and falls through to
 * getDeletedMedia.
 */
package app.gallery.core.listener;

import android.view.View;

import com.quavoza.cbgallery.activity.MainActivity;

/**
 * Opens the deleted media tile's list in the gallery.
 */
public class DeletedMediaClickListener implements View.OnClickListener {

    public final MainActivity activity;

    public DeletedMediaClickListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        MainActivity.openGallery(activity, activity.deletedMediaItems, "Deleted Media");
    }
}
