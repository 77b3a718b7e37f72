/*
 * Robolectric tests that drive a TouchImageView with synthetic touch events and check its image
 * matrix. view() builds a laid-out view whose click listener counts clicks. touch, drag and
 * doubleTap compose timed event sequences. values and assertMatrix read back only the scale and
 * translation of the view's matrix field.
 */
package com.quavoza.cbgallery.helper;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.view.MotionEvent;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class TouchImageViewTest {

    /**
     * JUnit makes a fresh instance for each test, so this count starts at 0 in every test.
     */
    int clicks;

    /** A 100x50 image in a 200x200 view: fitted at scale 2, 200x100, centred at y 50. */
    TouchImageView view() {
        TouchImageView view = new TouchImageView(RuntimeEnvironment.getApplication());
        view.setImageDrawable(new BitmapDrawable(view.getResources(), Bitmap.createBitmap(100, 50, Bitmap.Config.ARGB_8888)));
        // The fit depends on the view having a size: min(200/100, 200/50) gives scale 2, so the
        // image is 200x100, and (200 - 100) / 2 puts it at y 50.
        view.measure(View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 200, 200);
        view.setOnClickListener(v -> clicks++);
        return view;
    }

    static void touch(View view, long time, int action, float x, float y) {
        // The down time is 0 for every event and the meta state is 0; recycle returns the event to
        // the pool after dispatch.
        MotionEvent event = MotionEvent.obtain(0, time, action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    static void drag(View view, long time, float x, float y, float dx, float dy) {
        touch(view, time, MotionEvent.ACTION_DOWN, x, y);
        // The move is split into a halfway step and a full step, 20 ms apart, so the view sees a
        // gradual drag.
        touch(view, time + 20, MotionEvent.ACTION_MOVE, x + dx / 2, y + dy / 2);
        touch(view, time + 40, MotionEvent.ACTION_MOVE, x + dx, y + dy);
        touch(view, time + 60, MotionEvent.ACTION_UP, x + dx, y + dy);
    }

    /**
     * Two taps at the same point, 100 ms apart, so that gesture detection counts them as a double
     * tap.
     */
    static void doubleTap(View view, long time, float x, float y) {
        touch(view, time, MotionEvent.ACTION_DOWN, x, y);
        touch(view, time + 10, MotionEvent.ACTION_UP, x, y);
        touch(view, time + 100, MotionEvent.ACTION_DOWN, x, y);
        touch(view, time + 110, MotionEvent.ACTION_UP, x, y);
    }

    static float[] values(TouchImageView view) {
        float[] values = new float[9];
        view.matrix.getValues(values);
        // Only the X scale is returned, so a uniform scale is assumed; Y scale and skew are never
        // checked.
        return new float[] {values[Matrix.MSCALE_X], values[Matrix.MTRANS_X], values[Matrix.MTRANS_Y]};
    }

    static void assertMatrix(TouchImageView view, float scale, float x, float y) {
        float[] v = values(view);
        assertEquals(scale, v[0], 0.01f);
        assertEquals(x, v[1], 0.01f);
        assertEquals(y, v[2], 0.01f);
    }

    @Test
    public void unzoomedTapClicksAndDragDoesNotMove() {
        TouchImageView view = view();
        // Unzoomed fit from the view() comment: scale 2, no x offset, 50 down.
        assertMatrix(view, 2f, 0f, 50f);

        touch(view, 1000, MotionEvent.ACTION_DOWN, 100, 100);
        // Moving 2 px and 1 px between down and up still counts as a tap.
        touch(view, 1050, MotionEvent.ACTION_UP, 102, 101);
        assertEquals(1, clicks);

        // At the fitted scale a drag neither pans nor adds a click.
        drag(view, 3000, 100, 100, 40, 30);
        assertEquals(1f, view.saveScale, 0f);
        assertMatrix(view, 2f, 0f, 50f);
        assertEquals(1, clicks);
    }

    @Test
    public void doubleTapZoomsAndDragPansWithinTheEdges() {
        TouchImageView view = view();

        doubleTap(view, 1000, 100, 100);
        // Scale 3 around (100,100): 600x300 at (-200,-50), inside [-400,0] x [-100,0]
        assertEquals(3f, view.saveScale, 0f);
        assertMatrix(view, 6f, -200f, -50f);
        // The field and the matrix applied to the view must be equal.
        assertEquals(view.matrix, view.getImageMatrix());

        drag(view, 3000, 100, 100, 50, 20);
        // The pan adds the drag directly: -200 + 50 = -150 and -50 + 20 = -30.
        assertMatrix(view, 6f, -150f, -30f);

        // The drag is clamped: -150 + 500 = 350 is held to 0, and -30 - 500 = -530 is held to
        // -100.
        drag(view, 5000, 100, 100, 500, -500);
        assertMatrix(view, 6f, 0f, -100f);

        // A second double tap returns to the fitted matrix, whatever point is tapped.
        doubleTap(view, 7000, 50, 50);
        assertEquals(1f, view.saveScale, 0f);
        assertMatrix(view, 2f, 0f, 50f);
    }
}
