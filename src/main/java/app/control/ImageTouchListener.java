/*
 * Turns touch events on a zoomable image view into one-finger panning and tap clicks. All drag
 * state (last, start, mode, matrix) lives on the view, so it persists between events. A DOWN
 * records the anchor point, a MOVE shifts the view's matrix by the finger delta and lets fixTrans
 * pull it back, and an UP ends the drag and fires a click if the finger barely moved. Every event
 * ends by pushing the matrix to the view and redrawing.
 */
package app.control;

import android.graphics.PointF;
import android.view.MotionEvent;
import android.view.View;

import com.quavoza.cbgallery.helper.TouchImageView;

public class ImageTouchListener implements View.OnTouchListener {

    public final TouchImageView view;

    public ImageTouchListener(TouchImageView view) {
        this.view = view;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // The gesture detector sees every event first, whatever its action.
        view.gestureDetector.onTouchEvent(event);
        PointF curr = new PointF(event.getX(), event.getY());

        switch (event.getAction()) {

            case MotionEvent.ACTION_DOWN:
                view.last.set(curr);
                // start keeps the touch-down point for the tap test at UP, while last moves on
                // with each MOVE.
                view.start.set(view.last);
                view.mode = 1;
                break;

            case MotionEvent.ACTION_MOVE:
                if (view.mode == 1) {
                    // The delta is taken from the previous event, not from start, so each MOVE
                    // applies only its own step: last.x 100 and curr.x 112 pan 12 px.
                    float deltaX = curr.x - view.last.x;
                    float deltaY = curr.y - view.last.y;

                    // No drag along an axis where the scaled image fits inside the view
                    float fixTransX = view.origWidth * view.saveScale <= view.viewWidth ? 0.0F : deltaX;
                    float fixTransY = view.origHeight * view.saveScale <= view.viewHeight ? 0.0F : deltaY;

                    view.matrix.postTranslate(fixTransX, fixTransY);
                    // fixTrans runs after the translate, so a pan past the edge is corrected
                    // before drawing.
                    view.fixTrans();

                    view.last.set(curr.x, curr.y);
                }
                break;

            case MotionEvent.ACTION_UP:
                view.mode = 0;
                // The int cast truncates, so a finger that lifts at (52.9, 51) after touching down
                // at (50, 50) gives 2 and 1 and still counts as a tap.
                int xDiff = (int) Math.abs(curr.x - view.start.x);
                int yDiff = (int) Math.abs(curr.y - view.start.y);
                if (xDiff < 3 && yDiff < 3)
                    view.performClick();


                break;

            case MotionEvent.ACTION_POINTER_UP:
                // A second finger lifting ends the drag, so the remaining finger does not pan
                // until the next ACTION_DOWN.
                view.mode = 0;
                break;
        }

        view.setImageMatrix(view.matrix);


        view.invalidate();

        // Returning true consumes the event, so the rest of the gesture keeps arriving here.
        return true;
    }
}
