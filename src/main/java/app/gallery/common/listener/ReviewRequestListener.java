/*
 * Handles the finished request for a Play review. On success it starts the review flow on the
 * stored activity with the returned ReviewInfo; otherwise it logs the task's exception with a
 * class-and-line prefix.
 */
package app.gallery.common.listener;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.play.core.review.ReviewInfo;
import com.google.android.play.core.review.ReviewManager;
import com.quavoza.cbgallery.activity.SupportActivity;

import common.logging.DebugLogger;

/**
 * Result of SupportActivity's review request: a ReviewInfo launches the review flow, a failure is
 * reported through the activity's crashReporter.
 */
public class ReviewRequestListener implements OnCompleteListener<ReviewInfo> {

    public final SupportActivity activity;
    public final ReviewManager manager;

    public ReviewRequestListener(SupportActivity activity, ReviewManager manager) {
        this.activity = activity;
        this.manager = manager;
    }

    @Override
    public void onComplete(Task<ReviewInfo> task) {
        if (task.isSuccessful()) {
            manager.launchReviewFlow(activity, task.getResult());
        } else {
            // Frame 0 is getStackTrace and frame 1 is onComplete, so index 2 is the method that
            // called onComplete.
            int line = Thread.currentThread().getStackTrace()[2].getLineNumber();
            // The prefix is the activity's simple class name, then Line no.N, and DebugLogger
            // appends the exception text to it.
            DebugLogger.report(task.getException(), new StringBuilder().append(activity.getClass().getSimpleName())
                    .append(":: Line no.").append(line).append("::"), activity.crashReporter);
        }
    }
}
