/*
 * Runs a first-launch setup screen that walks the user through two grants in a fixed order:
 * storage write permission, then exemption from battery optimization. onResume reads both live
 * states into hashMap, and updateButtons shows only the button for the first missing grant.
 * Returning from a system dialog or settings page therefore moves the screen on by itself. Skip is
 * enabled only at the battery step, and Next only when both are granted. Either way out writes
 * IsFirstTimeLaunch as false, starts MainActivity and finishes this activity, and errors in each
 * step are caught and passed to DebugLogger with crashReporter.
 */
package com.quavoza.cbgallery.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.PowerManager;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.quavoza.cbgallery.R;

import app.control.ExceptionLogger;
import app.control.PreferenceStore;

import common.logging.DebugLogger;

import java.util.HashMap;
import java.util.Map;

public class WelcomeActivity extends AppCompatActivity {
    public Button next,skip;
    public Button storeBtn,batteryBtn;
    public Animation shakeAnim;
    public PreferenceStore preferences;
    /**
     * Keys "store" and "bat" hold the last read grant state. Both are seeded false in onCreate
     * before updateButtons unboxes them, so a lookup never yields null.
     */
    public Map<String, Boolean> hashMap = new HashMap<>();
    public ExceptionLogger crashReporter;

    /**
     * Static helper that takes the activity explicitly. A permission not granted leads to the
     * permission dialog; otherwise a toast is shown.
     */
    public static void checkStoragePermission(WelcomeActivity activity) {
        try {
            // The permission name is a literal repeated in requestStoragePermission and onResume;
            // all three must stay in step.
            if (ContextCompat.checkSelfPermission(activity, "android.permission.WRITE_EXTERNAL_STORAGE") != PackageManager.PERMISSION_GRANTED) {

                // When the permission is not granted, requestStoragePermission takes over and
                // picks between the system prompt and the settings page.
                activity.requestStoragePermission();
            } else {
                LayoutInflater inflater = activity.getLayoutInflater();
                // Inflates the custom toast layout so the text can be set on its ToastText view
                // before the layout becomes the toast's view.
                View layout = inflater.inflate(R.layout.content_custom_toast, (ViewGroup) activity.findViewById(R.id.CustomToast));
                Toast toast = new Toast(activity.getApplicationContext());
                TextView text = layout.findViewById(R.id.ToastText);
                text.setText("Already permitted");
                toast.setDuration(Toast.LENGTH_SHORT);
                toast.setView(layout);
                toast.show();
            }
        } catch (Exception e) {
            int line = Thread.currentThread().getStackTrace()[2].getLineNumber();
            DebugLogger.report(e, new StringBuilder().append(activity.getClass().getSimpleName()).append(":: Line no.").append(line).append("::"), activity.crashReporter);
        }

    }

    /**
     * Mirrors checkStoragePermission for battery optimization. When the app is not yet exempt, it
     * opens the system request screen for this package; otherwise it shows the same "Already
     * permitted" toast.
     */
    public static void requestIgnoreBatteryOptimization(WelcomeActivity activity) {
        try {
            PowerManager powerManager = (PowerManager) activity.getApplication().getSystemService(Context.POWER_SERVICE);

            if (!powerManager.isIgnoringBatteryOptimizations(activity.getPackageName())) {
                // The package: URI names this app, so the system screen asks about it alone; the
                // outcome is read back in onResume, not here.
                Intent intent = new Intent(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS).setData(Uri.parse("package:" + activity.getPackageName()));
                activity.startActivity(intent);
            } else {
                LayoutInflater inflater = activity.getLayoutInflater();
                View layout = inflater.inflate(R.layout.content_custom_toast, (ViewGroup) activity.findViewById(R.id.CustomToast));
                Toast toast = new Toast(activity.getApplicationContext());
                TextView text = layout.findViewById(R.id.ToastText);
                text.setText("Already permitted");
                toast.setDuration(Toast.LENGTH_SHORT);
                toast.setView(layout);
                toast.show();
            }
        } catch (Exception e) {
            int line = Thread.currentThread().getStackTrace()[2].getLineNumber();
            DebugLogger.report(e, new StringBuilder().append(activity.getClass().getSimpleName()).append(":: Line no.").append(line).append("::"), activity.crashReporter);
        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_welcome);
        preferences = new PreferenceStore(this);
        crashReporter = new ExceptionLogger(this);

        next = (Button) findViewById(R.id.btn_next);
        skip = (Button) findViewById(R.id.btn_skip);
        storeBtn = (Button) findViewById(R.id.store_btn);
        batteryBtn = (Button) findViewById(R.id.bat_btn);

        // Seeded before onResume runs so that updateButtons can unbox both values; onResume then
        // overwrites them with live state.
        hashMap.put("store", false);
        hashMap.put("bat", false);


        skip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Skip asks for confirmation first: only Ok leaves the setup, and cancel keeps the
                // user on this screen.
                AlertDialog.Builder msg = new AlertDialog.Builder(WelcomeActivity.this, R.style.MyDialogTheme);
                msg.setTitle("Some feature may not work...");
                msg.setNegativeButton("cancel", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });

                msg.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // commit writes synchronously, so the flag is stored before MainActivity
                        // starts.
                        preferences.editor.putBoolean("IsFirstTimeLaunch", false);
                        preferences.editor.commit();
                        Intent intent = new Intent(WelcomeActivity.this, MainActivity.class);
                        startActivity(intent);
                        finish();

                    }
                });
                // Showing a dialog on a finishing activity can fail with a window error, so the
                // dialog is shown only while the activity is not finishing.
                if (!isFinishing()) {
                    msg.show();
                }
            }
        });
        next.setText(getString(R.string.next));
        try {

            // Loaded once and reused by updateButtons on whichever button is current. If loading
            // throws, the catch below is reached before any of the click listeners that follow are
            // set.
            shakeAnim = AnimationUtils.loadAnimation(this, R.anim.shake);
            next.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // This is the same exit as Ok in the skip dialog: it records that the first
                    // launch is done, opens MainActivity and finishes.
                    preferences.editor.putBoolean("IsFirstTimeLaunch", false);
                    preferences.editor.commit();

                    Intent intent = new Intent(WelcomeActivity.this, MainActivity.class);
                    startActivity(intent);
                    finish();
                }
            });

            storeBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        // checkStoragePermission catches its own errors, so this catch only covers
                        // failures outside it.
                        checkStoragePermission(WelcomeActivity.this);
                    } catch (Exception e) {
                        int line = Thread.currentThread().getStackTrace()[2].getLineNumber();
                        DebugLogger.report(e, new StringBuilder().append(getClass().getSimpleName()).append(":: Line no.").append(line).append("::"), crashReporter);
                    }
                }
            });
            batteryBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        requestIgnoreBatteryOptimization(WelcomeActivity.this);
                    } catch (Exception e) {
                        int line = Thread.currentThread().getStackTrace()[2].getLineNumber();
                        DebugLogger.report(e, new StringBuilder().append(getClass().getSimpleName()).append(":: Line no.").append(line).append("::"), crashReporter);
                    }
                }
            });
        }
        catch (Exception e)
        {
            int line = Thread.currentThread().getStackTrace()[2].getLineNumber();
            DebugLogger.report(e, new StringBuilder().append(getClass().getSimpleName()).append(":: Line no.").append(line).append("::"), crashReporter);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        try {
            // Read afresh on every resume, so a grant made in the system prompt or on the settings
            // page is picked up when the user comes back.
            boolean isPermissionStoreGranted = ContextCompat.checkSelfPermission(this /* activity */,
                    "android.permission.WRITE_EXTERNAL_STORAGE") == PackageManager.PERMISSION_GRANTED;
            if (isPermissionStoreGranted) {
                hashMap.put("store", true);
            } else {
                hashMap.put("store", false);
            }

            PowerManager powerManager = (PowerManager) getApplication().getSystemService(Context.POWER_SERVICE);
            // The battery exemption is read the same way, on every resume.
            if (powerManager.isIgnoringBatteryOptimizations(getPackageName())) {
                hashMap.put("bat", true);
            } else {
                hashMap.put("bat", false);
            }
            // Runs only after both keys are refreshed, since its branches read both.
            updateButtons();

        } catch (Exception e) {
            int line = Thread.currentThread().getStackTrace()[2].getLineNumber();
            DebugLogger.report(e, new StringBuilder().append(getClass().getSimpleName()).append(":: Line no.").append(line).append("::"), crashReporter);
        }

    }


    public void updateButtons() {
        try {
            // The branch order sets the step order: storage comes before the battery button
            // appears at all. For example, with store false and bat true, the storage step is
            // still shown, with Skip and Next disabled.
            if (!hashMap.get("store")) {
                batteryBtn.setVisibility(View.GONE);
                storeBtn.setVisibility(View.VISIBLE);
                batteryBtn.setEnabled(false);
                storeBtn.startAnimation(shakeAnim);
                storeBtn.setEnabled(true);
                skip.setTextColor(getResources().getColor(R.color.icon));
                skip.setEnabled(false);
                next.setTextColor(getResources().getColor(R.color.icon));
                next.setEnabled(false);
            } else if (!hashMap.get("bat")) {
                storeBtn.setVisibility(View.GONE);
                batteryBtn.setVisibility(View.VISIBLE);
                storeBtn.setEnabled(false);
                batteryBtn.startAnimation(shakeAnim);
                batteryBtn.setEnabled(true);
                skip.setTextColor(getResources().getColor(R.color.White));
                skip.setEnabled(true);
                next.setTextColor(getResources().getColor(R.color.icon));
                next.setEnabled(false);
            } else {
                // Both granted: the grant buttons are hidden, Skip is greyed out and disabled, and
                // Next is the only way forward.
                storeBtn.setVisibility(View.GONE);
                batteryBtn.setVisibility(View.GONE);
                storeBtn.setEnabled(false);
                batteryBtn.setEnabled(false);
                skip.setTextColor(getResources().getColor(R.color.icon));
                skip.setEnabled(false);
                next.startAnimation(shakeAnim);
                next.setTextColor(getResources().getColor(R.color.White));
                next.setEnabled(true);
            }
        } catch (Exception e) {
            int line = Thread.currentThread().getStackTrace()[2].getLineNumber();
            DebugLogger.report(e, new StringBuilder().append(getClass().getSimpleName()).append(":: Line no.").append(line).append("::"), crashReporter);
        }

    }

    /**
     * flag is "GG" when already granted, "DG" when a rationale should be shown or the permission
     * was asked for before, and "NG" otherwise. With "GG", Ok only closes the dialog.
     */
    public final void requestStoragePermission() {
        // message stays empty except in the "DG" case, and only that case puts it on the dialog.
        String message = "";
        String flag;
        boolean isPermissionGranted = ContextCompat.checkSelfPermission(this,
                "android.permission.WRITE_EXTERNAL_STORAGE") == PackageManager.PERMISSION_GRANTED;

        // Example: on a first tap with nothing granted and nothing asked, flag is "NG". Once the
        // user has been asked, the stored StoragePermissionAsked makes the next tap "DG".
        if (!isPermissionGranted) {
            // Returns false both before the first request and after "don't ask again". After
            // "don't ask again" a request returns at once with no prompt, so once asked the
            // settings page is opened instead.
            if (!shouldShowRequestPermissionRationale("android.permission.WRITE_EXTERNAL_STORAGE")
                    && !preferences.sharedPreferences.getBoolean("StoragePermissionAsked", false)) {
                flag = "NG";
            } else {
                flag = "DG";
                message = "You have denied the permission for the first time, please click 'Ok' to go to application settings and provide storage permission from there";
            }

        } else {
            flag = "GG";
        }
        AlertDialog.Builder msg = new AlertDialog.Builder(this, R.style.MyDialogTheme);
        msg.setTitle("Provide permissions for accessing media and statuses");
        if ("DG".equals(flag)) {
            msg.setMessage(message);
        }
        msg.setNegativeButton("cancel", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        msg.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {

                // flag is assigned exactly once on every path above, which lets this listener
                // capture it. The "NG" branch shows the system prompt and records that it was
                // asked, so later taps take the settings route.
                if ("NG".equals(flag)) {
                    ActivityCompat.requestPermissions(WelcomeActivity.this, new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"}, 421);
                    preferences.editor.putBoolean("StoragePermissionAsked", true);
                    preferences.editor.commit();
                } else if ("DG".equals(flag)) {

                    // Opens this app's details page in system settings; a grant made there is read
                    // back in onResume.
                    Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                            Uri.fromParts("package", WelcomeActivity.this.getPackageName(), null));
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);

                }
            }
        });
        // Same guard as for the skip dialog.
        if (!isFinishing()) {
            msg.show();
        }
    }
}
