/*
 * Robolectric tests of SupportActivity: the version line, the profile and share links, the flag
 * popup and the in-app review request. Failed review attempts are expected to appear as rows in
 * the EXCEPTION table through DatabaseHelper, and loggedExceptions reads them back. The last test
 * hands a FakeReviewManager from the Play review library to ReviewRequestListener to show that a
 * successful request launches the review flow and logs nothing.
 */
package com.quavoza.cbgallery.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.view.WindowManager;

import app.control.DatabaseHelper;
import app.gallery.common.listener.ReviewRequestListener;
import app.ui.FlagDialogFragment;

import com.google.android.gms.tasks.Task;
import com.google.android.play.core.review.ReviewInfo;
import com.google.android.play.core.review.ReviewManager;
import com.google.android.play.core.review.testing.FakeReviewManager;
import com.quavoza.cbgallery.R;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SupportTest {

    private static List<String> loggedExceptions(Activity activity) {
        // Opens a new helper on the same database and returns the EXCEPTION_DETAILS column of
        // every row; there is no ORDER BY, so callers must not rely on the order.
        Cursor cursor = new DatabaseHelper(activity).getReadableDatabase().rawQuery("SELECT EXCEPTION_DETAILS FROM EXCEPTION", null);
        List<String> rows = new ArrayList<>();
        while (cursor.moveToNext()) rows.add(cursor.getString(0));
        cursor.close();
        return rows;
    }

    @Test
    public void showsVersionAndOpensProfileAndShare() {
        SupportActivity activity = Robolectric.buildActivity(SupportActivity.class).setup().get();
        assertEquals("Version : 1.0", activity.versionText.getText().toString());

        activity.profileLayout.performClick();
        Intent profile = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, profile.getAction());
        // The profile tap views the URL held in the activity's own field, so this expectation
        // follows that field.
        assertEquals(activity.instagramUrl, profile.getDataString());

        activity.shareLayout.performClick();
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        // Only the end of the shared text is fixed, and it closes with a store link to the
        // application id given there.
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith("now:\nhttps://play.google.com/store/apps/details?id=com.example.cbgallery"));
    }

    @Test
    public void flagOpensPopupThatToastsAndCloses() {
        SupportActivity activity = Robolectric.buildActivity(SupportActivity.class).setup().get();
        activity.flagIcon.performClick();
        // The dialog fragment is committed asynchronously, so the main looper is idled before the
        // fragment is looked up by tag.
        shadowOf(Looper.getMainLooper()).idle();

        FlagDialogFragment flag = (FlagDialogFragment) activity.getSupportFragmentManager().findFragmentByTag("Flag Fragment");
        Dialog dialog = flag.getDialog();
        assertTrue(dialog.isShowing());
        WindowManager.LayoutParams size = dialog.getWindow().getAttributes();
        // The popup window takes its size from the popup_width and popup_height dimensions rather
        // than wrapping its content.
        assertEquals(activity.getResources().getDimensionPixelSize(R.dimen.popup_width), size.width);
        assertEquals(activity.getResources().getDimensionPixelSize(R.dimen.popup_height), size.height);

        flag.flagGif.performClick();
        assertEquals("\uD83D\uDC9D Love from India \uD83D\uDC9D", ShadowToast.getTextOfLatestToast());
        flag.exitButton.performClick();
        // Exit dismisses the dialog and removes the fragment, which again needs the looper idled
        // before the check.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("Flag Fragment"));
    }

    @Test
    public void eachReviewEntryRequestsReviewAndLogsTheMissingStore() {
        SupportActivity activity = Robolectric.buildActivity(SupportActivity.class).setup().get();
        // Three separate entry points each start a review request, and without a store on the test
        // device each request fails.
        activity.versionText.performClick();
        activity.playStoreIcon.performClick();
        activity.playStoreText.performClick();
        // Idling lets the review tasks complete and their failures be logged.
        shadowOf(Looper.getMainLooper()).idle();

        List<String> rows = loggedExceptions(activity);
        // One row per tap, so a tap that skipped the request or logged twice would change the
        // count.
        assertEquals(3, rows.size());
        for (String row : rows) {
            // Each row starts with the class name and a line marker and carries the
            // PLAY_STORE_NOT_FOUND error name.
            assertTrue(row, row.startsWith("SupportActivity:: Line no."));
            assertTrue(row, row.contains("PLAY_STORE_NOT_FOUND"));
        }
    }

    @Test
    public void reviewInfoLaunchesTheReviewFlow() {
        SupportActivity activity = Robolectric.buildActivity(SupportActivity.class).setup().get();
        final List<ReviewInfo> launched = new ArrayList<>();
        // Subclassing the fake records the ReviewInfo the listener passes on while keeping the
        // fake's own behavior.
        ReviewManager manager = new FakeReviewManager(activity) {
            @Override
            public Task<Void> launchReviewFlow(Activity a, ReviewInfo info) {
                launched.add(info);
                return super.launchReviewFlow(a, info);
            }
        };
        // The listener gets the activity and this same manager, so it launches the flow on the
        // manager that produced the info.
        manager.requestReviewFlow().addOnCompleteListener(new ReviewRequestListener(activity, manager));
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(1, launched.size());
        // Success logs nothing, unlike the failing store in the previous test.
        assertTrue(loggedExceptions(activity).isEmpty());
    }
}
