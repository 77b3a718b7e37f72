/*
 * Preference screen loaded from pref_main that sets summary texts on the auto-save switch and
 * attaches click handlers. Three entries open the FAQ, support and other-apps activities; the
 * battery entry opens the system request to ignore battery optimization or, when the app is
 * already exempt, shows a custom toast. All handlers are attached once in onCreate inside one try
 * block, so a missing preference stops the wiring of those after it and the exception goes to
 * DebugLogger.
 */
package app.ui;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.PowerManager;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.SwitchPreference;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import app.control.ExceptionLogger;

import com.quavoza.cbgallery.R;
import com.quavoza.cbgallery.activity.FaqActivity;
import com.quavoza.cbgallery.activity.OurOtherAppActivity;
import com.quavoza.cbgallery.activity.SupportActivity;

import common.logging.DebugLogger;

import java.util.Objects;

public class SettingsFragment extends PreferenceFragment {

    public ExceptionLogger logger;

    public SwitchPreference autoSavePref;

    /**
     * isIgnoringBatteryOptimizations and the ignore-optimization intent exist from API 23; the
     * annotation only marks that level for lint and adds no runtime check.
     */
    @TargetApi(23)
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Preferences exist only after the XML is inflated, so this must run before any
        // findPreference call.
        addPreferencesFromResource(R.xml.pref_main);

        logger = new ExceptionLogger(getActivity());
        // This lookup sits outside the try, so a missing key here is not reported through
        // DebugLogger.
        autoSavePref = (SwitchPreference) findPreference(getString(R.string.key_auto_save));
        // The switch shows the summary matching its current state and swaps it when toggled.
        autoSavePref.setSummaryOn("Status will be saved automatically");
        autoSavePref.setSummaryOff("Status will not be saved automatically");

        try {
            // FAQ Preference
            Preference faq = findPreference(getString(R.string.key_faq));
            // Returning true marks the click as handled, so no further default handling runs.
            faq.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference pref) {
                    Intent intent = new Intent(getActivity(), FaqActivity.class);
                    startActivity(intent);
                    return true;
                }
            });
            // Ignore battery optimization
            Preference batterySetting = findPreference(getString(R.string.pref_key_battery_settings));
            batterySetting.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    try {
                        // requireNonNull turns a missing power service into an exception that the
                        // catch below reports.
                        PowerManager pm = (PowerManager) getActivity().getApplication().getSystemService(Context.POWER_SERVICE);
                        Objects.requireNonNull(pm);
                        // The system request is opened only when the app is not yet exempt, and
                        // its data must be package: followed by this app's package name.
                        if (!pm.isIgnoringBatteryOptimizations(getActivity().getPackageName())) {
                            startActivity(new Intent(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS)
                                    .setData(Uri.parse("package:" + getActivity().getPackageName())));
                        } else {
                            LayoutInflater inflater = getActivity().getLayoutInflater();
                            // The inflated layout becomes the toast's custom view, with its text
                            // set to already_permitted.
                            View dialogView = inflater.inflate(R.layout.content_custom_toast, (ViewGroup) getActivity().findViewById(R.id.CustomToast));
                            Toast toast = new Toast(getActivity().getApplicationContext());

                            TextView toastText = (TextView) dialogView.findViewById(R.id.ToastText);
                            toastText.setText(R.string.already_permitted);
                            toast.setDuration(Toast.LENGTH_SHORT);
                            toast.setView(dialogView);
                            toast.show();
                        }
                    } catch (Exception ex) {
                        int ln = Thread.currentThread().getStackTrace()[2].getLineNumber();
                        DebugLogger.report(ex, new StringBuilder().append(SettingsFragment.class.getSimpleName()).append(":: Line no.").append(ln).append("::"), logger);
                    }
                    // true is returned even when the handler failed, since the failure was already
                    // reported.
                    return true;
                }
            });
            // Version Preference
            final Preference version = findPreference(getString(R.string.key_version));
            version.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference pref) {
                    Intent intent = new Intent(getActivity(), SupportActivity.class);
                    startActivity(intent);
                    return true;
                }
            });
            // Other Apps
            final Preference other = findPreference(getString(R.string.key_our_apps));
            // Each navigation entry starts its activity from the hosting activity and consumes the
            // click.
            other.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference pref) {
                    Intent intent = new Intent(getActivity(), OurOtherAppActivity.class);
                    startActivity(intent);
                    return true;
                }
            });

        }catch (Exception ex) {
            int ln = Thread.currentThread().getStackTrace()[2].getLineNumber();
            // Any failure while wiring handlers is reported with the class name, and the
            // preferences after the failing one stay without listeners.
            DebugLogger.report(ex, new StringBuilder().append(SettingsFragment.class.getSimpleName()).append(":: Line no.").append(ln).append("::"), logger);
        }
    }
}
