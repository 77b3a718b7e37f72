/*
 * Robolectric tests that drive the settings screen end to end. The main menu starts
 * AdminSettingsActivity, whose SettingsFragment rows are tapped through the list adapter and then
 * checked for stored preference values, summaries and the next started activity. click and
 * nextScreen carry the shared path: a row is found by its preference key and clicked, then the
 * intent it started is popped from the activity's shadow. The FAQ test walks the content view's
 * children. The featured-app test rebuilds the first list row after pause and resume to watch its
 * installed status follow the shadow package manager.
 */
package app.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.PowerManager;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.app.NavUtils;

import com.quavoza.cbgallery.R;
import com.quavoza.cbgallery.activity.AdminSettingsActivity;
import com.quavoza.cbgallery.activity.FaqActivity;
import com.quavoza.cbgallery.activity.MainActivity;
import com.quavoza.cbgallery.activity.OurOtherAppActivity;
import com.quavoza.cbgallery.activity.SupportActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    /**
     * Robolectric's application for the test; the preferences and package manager set through it
     * are the ones the activities under test read.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /** Taps the row of this preference key; returns the row as drawn after the tap. */
    private static View click(Activity activity, int keyRes) {
        // Preference screens of this kind draw into the platform list id, and the adapter items
        // are Preference objects, so rows are matched by key rather than by position.
        ListView list = activity.findViewById(android.R.id.list);
        String key = activity.getString(keyRes);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (key.equals(((Preference) list.getAdapter().getItem(i)).getKey())) {
                // The tap goes through the list's item-click path, so the preference's own click
                // handling and any change listener run as they would for a user.
                list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
                // The row is built again after the tap so its summary shows the value just
                // written; the view from before the click would still show the old summary.
                return list.getAdapter().getView(i, null, list);
            }
        }
        // Reaching the end means no preference on the screen carries this key, for example when a
        // key resource no longer matches any preference.
        throw new AssertionError("no row " + key);
    }

    /**
     * Pops the next queued started intent. Without a new start the shadow returns null and this
     * line throws, so each call must follow exactly one action that starts an activity.
     */
    private static String nextScreen(Activity activity) {
        return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void menuOpensSettingsWhoseRowsWorkIncludingBatteryExemption() {
        // Marks the app as already launched so MainActivity stays open instead of handing off to
        // the welcome screen, as LaunchTest shows for a first start.
        app.getSharedPreferences("cbGalleryPref", 0).edit().putBoolean("IsFirstTimeLaunch", false).commit();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // A true result means the activity itself handled the settings menu item.
        assertTrue(main.onOptionsItemSelected(new RoboMenuItem(R.id.action_settings)));
        assertEquals(AdminSettingsActivity.class.getName(), nextScreen(main));

        // Built separately because Robolectric only records the started intent and does not launch
        // the activity.
        AdminSettingsActivity activity = Robolectric.buildActivity(AdminSettingsActivity.class).setup().get();
        // The fragment is a platform fragment placed in the content root, which is why
        // getFragmentManager is used here.
        assertTrue(activity.getFragmentManager().findFragmentById(android.R.id.content) instanceof SettingsFragment);

        // Row values go to the default shared preferences, which are separate from the
        // cbGalleryPref file that holds launch state.
        SharedPreferences values = PreferenceManager.getDefaultSharedPreferences(app);
        // Each read passes the opposite of the expected value as its default, so a pass proves a
        // value was really stored: true after the first tap, false after the second.
        View row = click(activity, R.string.key_auto_save);
        assertTrue(values.getBoolean("key_auto_save", false));
        assertEquals("Status will be saved automatically", text(row, android.R.id.summary));
        row = click(activity, R.string.key_auto_save);
        assertFalse(values.getBoolean("key_auto_save", true));
        assertEquals("Status will not be saved automatically", text(row, android.R.id.summary));

        // Each of the three rows starts one activity, and each is checked right after its tap so
        // the queue stays in step.
        click(activity, R.string.key_faq);
        assertEquals(FaqActivity.class.getName(), nextScreen(activity));
        click(activity, R.string.key_version);
        assertEquals(SupportActivity.class.getName(), nextScreen(activity));
        click(activity, R.string.key_our_apps);
        assertEquals(OurOtherAppActivity.class.getName(), nextScreen(activity));

        // While the shadow power manager records no exemption, the battery row asks the system for
        // one and names this app's package as the intent data.
        click(activity, R.string.pref_key_battery_settings);
        Intent request = shadowOf(activity).getNextStartedActivity();
        assertEquals(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS, request.getAction());
        assertEquals("package:" + app.getPackageName(), request.getDataString());

        // Once the shadow reports the app as exempt, the same row starts nothing and shows a
        // custom toast whose text sits in a ToastText view inside the toast's own view.
        shadowOf((PowerManager) app.getSystemService(Context.POWER_SERVICE))
                .setIgnoringBatteryOptimizations(app.getPackageName(), true);
        click(activity, R.string.pref_key_battery_settings);
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertEquals("Already permitted", text(ShadowToast.getLatestToast().getView(), R.id.ToastText));
    }

    @Test
    public void faqShowsQuestionsAndAnswers() {
        // The FAQ entries are reached by position: the content root, its first child, then that
        // child's first child, which holds the entries directly. A layout that adds another
        // wrapper breaks this path.
        ViewGroup page = Robolectric.buildActivity(FaqActivity.class).setup().get().findViewById(android.R.id.content);
        ViewGroup items = (ViewGroup) ((ViewGroup) page.getChildAt(0)).getChildAt(0);
        assertEquals(8, items.getChildCount());
        assertEquals(app.getText(R.string.faq_q1), ((TextView) items.getChildAt(0)).getText());
        assertEquals(app.getText(R.string.faq_a4), ((TextView) items.getChildAt(7)).getText());
    }

    @Test
    public void featuredAppRowShowsWhetherChatBinIsInstalled() {
        ActivityController<OurOtherAppActivity> controller = Robolectric.buildActivity(OurOtherAppActivity.class).setup();
        // The row comes from the adapter, not from the screen, so each call shows whatever state
        // the adapter holds at that moment.
        View row = row(controller);
        assertNotNull(((ImageView) row.findViewById(R.id.app_icon)).getDrawable());
        assertEquals("Chat bin", text(row, R.id.app_name));
        assertTrue(text(row, R.id.app_text).startsWith("Chat bin is parent"));
        assertEquals("Not installed", text(row, R.id.app_status));

        // A package record is installed into the shadow package manager with application info,
        // because the installed status depends on that info's flags.
        PackageInfo chatBin = new PackageInfo();
        chatBin.packageName = "com.quavoza.chatbin";
        chatBin.applicationInfo = new ApplicationInfo();
        chatBin.applicationInfo.packageName = chatBin.packageName;
        // With FLAG_SYSTEM set the row still reads Not installed, so a package carrying the system
        // flag counts as absent.
        chatBin.applicationInfo.flags = ApplicationInfo.FLAG_SYSTEM;
        shadowOf(app.getPackageManager()).installPackage(chatBin);
        // Pausing and resuming makes the activity check the package again; the row is then
        // rebuilt, because the old view keeps its old status.
        controller.pause().resume();
        assertEquals("Not installed", text(row(controller), R.id.app_status));

        // Clearing the flags and installing the same record again flips the status to Installed.
        chatBin.applicationInfo.flags = 0;
        shadowOf(app.getPackageManager()).installPackage(chatBin);
        controller.pause().resume();
        assertEquals("Installed", text(row(controller), R.id.app_status));

        // Home in the action bar must be handled, and the parent declared for this screen must be
        // the settings activity, so up navigation returns there.
        assertTrue(shadowOf(controller.get()).clickMenuItem(android.R.id.home));
        assertEquals(AdminSettingsActivity.class.getName(),
                NavUtils.getParentActivityIntent(controller.get()).getComponent().getClassName());
    }

    private static View row(ActivityController<OurOtherAppActivity> controller) {
        // Only position 0 is read, because the featured app is expected to be the first row.
        ListView list = controller.get().appList;
        return list.getAdapter().getView(0, null, list);
    }

    /**
     * Reads a TextView inside a row or toast by id; a missing id fails with a NullPointerException
     * rather than a clear assertion.
     */
    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }
}
