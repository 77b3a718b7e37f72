package app.gallery.core.listener;

import android.content.DialogInterface;

import com.quavoza.cbgallery.activity.MainActivity;

/**
 * Cancel of the home screen's storage permission dialog: only closes it.
 */
public class CancelPermissionListener implements DialogInterface.OnClickListener {

    public final MainActivity activity;

    public CancelPermissionListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
