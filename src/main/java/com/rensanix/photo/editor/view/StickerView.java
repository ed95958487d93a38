/*
 * The picture's placement is one Matrix from bitmap to view coordinates. Drags post translations,
 * the bottom-right handle posts scale and rotation about the picture's centre, and hit tests map
 * the touch back through the inverse. A new bitmap is centred by place(), called from both onDraw
 * and onTouchEvent, because the view may have no size when setBitmap runs. Listeners hear a tap on
 * the top-left handle as onDelete, and a first touch on the picture outside edit mode as onEdit,
 * then onTop.
 */
package com.rensanix.photo.editor.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.View;

/**
 * A picture over the whole canvas that a drag moves. In edit mode a border, a delete handle (top
 * left) and a scale/rotate handle (bottom right) are drawn around it. A touch outside the picture
 * is not consumed, so that it reaches the views below.
 */
public class StickerView<T extends StickerView<T>> extends View {

    public interface OperationListener<T> {
        void onDelete();

        void onEdit(T view);

        void onTop(T view);
    }

    /**
     * Gesture mode, chosen on ACTION_DOWN and held until the gesture ends.
     */
    private static final int NONE = 0;
    private static final int DRAG = 1;
    private static final int SCALE_ROTATE = 2;
    private static final float HANDLE_DP = 12;

    private Bitmap bitmap;
    private final Matrix matrix = new Matrix();
    private boolean placed;
    private boolean inEdit;
    private OperationListener<T> operationListener;
    private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint deletePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint resizePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * 12 dp in pixels. Handles are drawn at this radius but answer taps within twice it, and the
     * border is a sixth of it wide.
     */
    private final float handleRadius;
    private int mode = NONE;
    private float lastX;
    private float lastY;

    public StickerView(Context context) {
        super(context);
        handleRadius = HANDLE_DP * getResources().getDisplayMetrics().density;
        borderPaint.setColor(Color.WHITE);
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setStrokeWidth(handleRadius / 6);
        deletePaint.setColor(Color.RED);
        resizePaint.setColor(Color.BLUE);
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
        // Clearing placed makes the next draw or touch centre the new picture, dropping any
        // earlier move, scale or rotation.
        placed = false;
        invalidate();
    }

    public void setInEdit(boolean inEdit) {
        this.inEdit = inEdit;
        invalidate();
    }

    public void setOperationListener(OperationListener<T> operationListener) {
        this.operationListener = operationListener;
    }

    /**
     * The four corners of the picture on the view: left-top, right-top, right-bottom, left-bottom.
     */
    private float[] corners() {
        float w = bitmap.getWidth();
        float h = bitmap.getHeight();
        float[] points = {0, 0, w, 0, w, h, 0, h};
        matrix.mapPoints(points);
        return points;
    }

    private PointF centre() {
        float[] point = {bitmap.getWidth() / 2f, bitmap.getHeight() / 2f};
        matrix.mapPoints(point);
        return new PointF(point[0], point[1]);
    }

    private boolean onPicture(float x, float y) {
        float[] point = {x, y};
        Matrix inverse = new Matrix();
        matrix.invert(inverse);
        inverse.mapPoints(point);
        // Testing in bitmap coordinates makes the hit area follow rotation and scale rather than
        // an upright box on screen.
        return new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight()).contains(point[0], point[1]);
    }

    private boolean near(float x, float y, float px, float py) {
        // At density 2.0 a 24 px handle answers taps up to 48 px from its centre.
        return Math.hypot(x - px, y - py) <= handleRadius * 2;
    }

    /**
     * Centres a new picture on the view once the view has its size.
     */
    private void place() {
        // Width 0 means there has been no layout yet, and centring then would use a zero size, so
        // placement waits.
        if (!placed && getWidth() > 0) {
            matrix.setTranslate((getWidth() - bitmap.getWidth()) / 2f, (getHeight() - bitmap.getHeight()) / 2f);
            placed = true;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (bitmap == null) {
            return;
        }
        place();
        canvas.drawBitmap(bitmap, matrix, null);
        if (inEdit) {
            float[] c = corners();
            // Joins corner i to corner i+1, and % 8 wraps the last corner back to the first.
            for (int i = 0; i < 8; i += 2) {
                canvas.drawLine(c[i], c[i + 1], c[(i + 2) % 8], c[(i + 3) % 8], borderPaint);
            }
            canvas.drawCircle(c[0], c[1], handleRadius, deletePaint);
            canvas.drawCircle(c[4], c[5], handleRadius, resizePaint);
        }
    }

    @Override
    @SuppressWarnings("unchecked")
    public boolean onTouchEvent(MotionEvent event) {
        if (bitmap == null) {
            return false;
        }
        place();
        float x = event.getX();
        float y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                float[] c = corners();
                // Delete is tested before resize, so where the handles overlap on a tiny picture,
                // delete wins.
                if (inEdit && near(x, y, c[0], c[1])) {
                    if (operationListener != null) {
                        operationListener.onDelete();
                    }
                    return true;
                }
                if (inEdit && near(x, y, c[4], c[5])) {
                    mode = SCALE_ROTATE;
                } else if (onPicture(x, y)) {
                    mode = DRAG;
                    // Only a sticker not yet in edit mode reports onEdit and onTop; dragging one
                    // already in edit mode just moves it.
                    if (!inEdit && operationListener != null) {
                        operationListener.onEdit((T) this);
                        operationListener.onTop((T) this);
                    }
                } else {
                    return false;
                }
                lastX = x;
                lastY = y;
                return true;
            case MotionEvent.ACTION_MOVE:
                if (mode == DRAG) {
                    matrix.postTranslate(x - lastX, y - lastY);
                } else if (mode == SCALE_ROTATE) {
                    PointF mid = centre();
                    double before = Math.hypot(lastX - mid.x, lastY - mid.y);
                    double after = Math.hypot(x - mid.x, y - mid.y);
                    // Skips the step when either position is exactly on the centre, where the
                    // ratio or angle is undefined.
                    if (before > 0 && after > 0) {
                        // Ratio of the finger's distances from the centre: moving from 100 px to
                        // 150 px away scales by 1.5, and the change in angle between the two
                        // positions becomes the rotation.
                        float scale = (float) (after / before);
                        float degrees = (float) Math.toDegrees(Math.atan2(y - mid.y, x - mid.x)
                                - Math.atan2(lastY - mid.y, lastX - mid.x));
                        matrix.postScale(scale, scale, mid.x, mid.y);
                        matrix.postRotate(degrees, mid.x, mid.y);
                    }
                }
                lastX = x;
                lastY = y;
                invalidate();
                return true;
            default:
                // UP, CANCEL and every other action end the gesture, so later moves do nothing
                // until the next DOWN.
                mode = NONE;
                return true;
        }
    }
}
