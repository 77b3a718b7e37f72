package com.quavoza.cbgallery.helper;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.ImageView;

import app.control.ImageTouchListener;

/**
 * Image fitted to the view (saveScale 1), zoomed in and out by a double tap; ImageTouchListener
 * drags the zoomed image and clicks on a tap.
 */
public class TouchImageView extends ImageView {

    public Matrix matrix = new Matrix();
    /**
     * 1 while a drag is in progress, set by ImageTouchListener.
     */
    public int mode = 0;
    public PointF last = new PointF();
    public PointF start = new PointF();
    public float saveScale = 1f;
    public float maxScale = 3f;
    /**
     * The fitted image's size, before saveScale.
     */
    public float origWidth, origHeight;
    public int viewWidth, viewHeight;
    public GestureDetector gestureDetector;

    public TouchImageView(Context context) {
        this(context, null);
    }

    public TouchImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setClickable(true);
        setScaleType(ScaleType.MATRIX);
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDoubleTap(MotionEvent e) {
                if (saveScale == 1f) {
                    saveScale = maxScale;
                    matrix.postScale(maxScale, maxScale, e.getX(), e.getY());
                    fixTrans();
                } else {
                    fitImage();
                }
                setImageMatrix(matrix);
                return true;
            }
        });
        setOnTouchListener(new ImageTouchListener(this));
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        viewWidth = MeasureSpec.getSize(widthMeasureSpec);
        viewHeight = MeasureSpec.getSize(heightMeasureSpec);
        if (saveScale == 1f) {
            fitImage();
            setImageMatrix(matrix);
        }
    }

    /**
     * Scales the image to fit inside the view and centres it.
     */
    public void fitImage() {
        saveScale = 1f;
        Drawable drawable = getDrawable();
        if (drawable == null || drawable.getIntrinsicWidth() <= 0 || drawable.getIntrinsicHeight() <= 0) {
            return;
        }
        float scale = Math.min((float) viewWidth / drawable.getIntrinsicWidth(),
                (float) viewHeight / drawable.getIntrinsicHeight());
        origWidth = scale * drawable.getIntrinsicWidth();
        origHeight = scale * drawable.getIntrinsicHeight();
        matrix.setScale(scale, scale);
        matrix.postTranslate((viewWidth - origWidth) / 2, (viewHeight - origHeight) / 2);
    }

    /**
     * Moves the image back so that no gap opens at an edge: an image larger than the view covers
     * it, a smaller one stays inside it.
     */
    public void fixTrans() {
        float[] values = new float[9];
        matrix.getValues(values);
        float fixX = getFixTrans(values[Matrix.MTRANS_X], viewWidth, origWidth * saveScale);
        float fixY = getFixTrans(values[Matrix.MTRANS_Y], viewHeight, origHeight * saveScale);
        if (fixX != 0 || fixY != 0) {
            matrix.postTranslate(fixX, fixY);
        }
    }

    public static float getFixTrans(float trans, float viewSize, float contentSize) {
        float min = Math.min(0, viewSize - contentSize);
        float max = Math.max(0, viewSize - contentSize);
        if (trans < min) {
            return min - trans;
        }
        if (trans > max) {
            return max - trans;
        }
        return 0;
    }
}
