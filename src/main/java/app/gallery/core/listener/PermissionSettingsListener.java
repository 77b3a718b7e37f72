package app.gallery.core.listener;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

import androidx.core.app.ActivityCompat;

import com.quavoza.cbgallery.activity.MainActivity;

/**
 * Ok of the home screen's storage permission dialog, as WelcomeActivity.requestStoragePermission
 * does it: "NG" asks for the permission under request code 421, "DG" opens this app's settings
 * page, any other type only closes the dialog.
 */
public class PermissionSettingsListener implements DialogInterface.OnClickListener {

    public final MainActivity activity;
    public final String dialogType;

    public PermissionSettingsListener(MainActivity activity, String dialogType) {
        this.activity = activity;
        this.dialogType = dialogType;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if ("NG".equals(dialogType)) {
            ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 421);
            activity.sPref.editor.putBoolean("StoragePermissionAsked", true);
            activity.sPref.editor.commit();
        } else if ("DG".equals(dialogType)) {
            Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                    Uri.fromParts("package", activity.getPackageName(), null));
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            activity.startActivity(intent);
        }
    }
}
