// Stand-in for the SimpleCropView library, which no registry here serves: a small working crop view
// written from CropActivity's calls. The crop frame is kept in the bitmap's own pixels.
package com.isseiaoki.simplecropview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

/**
 * Keeps a bitmap and a crop frame measured in that bitmap's own pixels. Touches are mapped through
 * the inverse of the image matrix: a drag near a corner resizes the frame at the current ratio,
 * and a drag inside moves it, both kept inside the image. Setting a bitmap, a mode or a custom
 * ratio recentres the largest frame that fits, and getCroppedBitmap cuts that frame out. Unlike
 * the SimpleCropView library, rotateImage here replaces the bitmap at once with no animation, and
 * only the frame and the shade outside it are drawn, with no handles or guide lines.
 */
public class CropImageView extends ImageView {

    /**
     * This stub lacks some modes that the library offers, such as CUSTOM and CIRCLE.
     */
    public enum CropMode {
        FREE, FIT_IMAGE, SQUARE, RATIO_3_4, RATIO_4_3, RATIO_9_16, RATIO_16_9
    }

    public enum RotateDegrees {
        ROTATE_90D(90), ROTATE_M90D(-90);

        private final int degrees;

        RotateDegrees(int degrees) {
            this.degrees = degrees;
        }
    }

    private static final int MOVE = 4;
    private static final float HANDLE_DP = 24;

    private Bitmap bitmap;
    private CropMode cropMode = CropMode.FREE;
    private int customX;
    private int customY;
    private final RectF frame = new RectF();
    private final Paint framePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint shadePaint = new Paint();
    /**
     * The corner being dragged (0 left-top, 1 right-top, 2 right-bottom, 3 left-bottom), MOVE for
     * the whole frame, -1 for none.
     */
    private int dragged = -1;
    private float lastX;
    private float lastY;

    public CropImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        framePaint.setColor(Color.WHITE);
        framePaint.setStyle(Paint.Style.STROKE);
        framePaint.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
        shadePaint.setColor(0x99000000);
    }

    @Override
    public void setImageBitmap(Bitmap bm) {
        bitmap = bm;
        super.setImageBitmap(bm);
        resetFrame();
    }

    public Bitmap getImageBitmap() {
        return bitmap;
    }

    public void setCropMode(CropMode mode) {
        cropMode = mode;
        customX = 0;
        customY = 0;
        resetFrame();
    }

    public void setCustomRatio(int x, int y) {
        customX = x;
        customY = y;
        resetFrame();
    }

    public void rotateImage(RotateDegrees degrees) {
        if (bitmap == null) {
            return;
        }
        Matrix matrix = new Matrix();
        matrix.postRotate(degrees.degrees);
        setImageBitmap(Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true));
    }

    public Bitmap getCroppedBitmap() {
        if (bitmap == null) {
            return null;
        }
        int left = Math.round(frame.left);
        int top = Math.round(frame.top);
        int width = Math.max(1, Math.min(Math.round(frame.width()), bitmap.getWidth() - left));
        int height = Math.max(1, Math.min(Math.round(frame.height()), bitmap.getHeight() - top));
        return Bitmap.createBitmap(bitmap, left, top, width, height);
    }

    /**
     * Width over height of the frame, or 0 when the frame is free.
     */
    private float ratio() {
        if (customX > 0 && customY > 0) {
            return (float) customX / customY;
        }
        switch (cropMode) {
            case FIT_IMAGE:
                return (float) bitmap.getWidth() / bitmap.getHeight();
            case SQUARE:
                return 1f;
            case RATIO_3_4:
                return 3f / 4f;
            case RATIO_4_3:
                return 4f / 3f;
            case RATIO_9_16:
                return 9f / 16f;
            case RATIO_16_9:
                return 16f / 9f;
            default:
                return 0f;
        }
    }

    /**
     * The largest frame of the current ratio, centred on the image; the whole image when free.
     */
    private void resetFrame() {
        if (bitmap == null) {
            return;
        }
        float width = bitmap.getWidth();
        float height = bitmap.getHeight();
        float ratio = ratio();
        if (ratio > 0) {
            if (width / height > ratio) {
                width = height * ratio;
            } else {
                height = width / ratio;
            }
        }
        float left = (bitmap.getWidth() - width) / 2f;
        float top = (bitmap.getHeight() - height) / 2f;
        frame.set(left, top, left + width, top + height);
        invalidate();
    }

    private float scale() {
        float[] values = new float[9];
        getImageMatrix().getValues(values);
        return values[Matrix.MSCALE_X] > 0 ? values[Matrix.MSCALE_X] : 1f;
    }

    private float[] toBitmap(MotionEvent event) {
        float[] point = {event.getX() - getPaddingLeft(), event.getY() - getPaddingTop()};
        Matrix inverse = new Matrix();
        getImageMatrix().invert(inverse);
        inverse.mapPoints(point);
        return point;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (bitmap == null) {
            return false;
        }
        float[] point = toBitmap(event);
        float x = point[0];
        float y = point[1];
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                dragged = cornerAt(x, y);
                if (dragged < 0 && frame.contains(x, y)) {
                    dragged = MOVE;
                }
                lastX = x;
                lastY = y;
                return dragged >= 0;
            case MotionEvent.ACTION_MOVE:
                if (dragged == MOVE) {
                    moveFrame(x - lastX, y - lastY);
                } else if (dragged >= 0) {
                    resizeFrame(x, y);
                }
                lastX = x;
                lastY = y;
                invalidate();
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                dragged = -1;
                return true;
            default:
                return true;
        }
    }

    private int cornerAt(float x, float y) {
        float reach = HANDLE_DP * getResources().getDisplayMetrics().density / scale();
        float[] xs = {frame.left, frame.right, frame.right, frame.left};
        float[] ys = {frame.top, frame.top, frame.bottom, frame.bottom};
        for (int i = 0; i < 4; i++) {
            if (Math.abs(x - xs[i]) <= reach && Math.abs(y - ys[i]) <= reach) {
                return i;
            }
        }
        return -1;
    }

    private void moveFrame(float dx, float dy) {
        dx = Math.max(-frame.left, Math.min(dx, bitmap.getWidth() - frame.right));
        dy = Math.max(-frame.top, Math.min(dy, bitmap.getHeight() - frame.bottom));
        frame.offset(dx, dy);
    }

    /**
     * Moves the dragged corner to (x, y) while the opposite corner stays, inside the image and at
     * the frame's ratio unless free.
     */
    private void resizeFrame(float x, float y) {
        boolean left = dragged == 0 || dragged == 3;
        boolean top = dragged == 0 || dragged == 1;
        float fixedX = left ? frame.right : frame.left;
        float fixedY = top ? frame.bottom : frame.top;
        float maxWidth = left ? fixedX : bitmap.getWidth() - fixedX;
        float maxHeight = top ? fixedY : bitmap.getHeight() - fixedY;
        float min = Math.min(Math.min(maxWidth, maxHeight), HANDLE_DP / scale());
        float width = Math.max(min, Math.min(Math.abs(x - fixedX), maxWidth));
        float height = Math.max(min, Math.min(Math.abs(y - fixedY), maxHeight));
        float ratio = ratio();
        if (ratio > 0) {
            height = width / ratio;
            if (height > maxHeight) {
                height = maxHeight;
                width = height * ratio;
            }
        }
        frame.set(left ? fixedX - width : fixedX, top ? fixedY - height : fixedY,
                left ? fixedX : fixedX + width, top ? fixedY : fixedY + height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (bitmap == null) {
            return;
        }
        RectF image = new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight());
        RectF shown = new RectF();
        getImageMatrix().mapRect(image);
        getImageMatrix().mapRect(shown, frame);
        canvas.save();
        canvas.translate(getPaddingLeft(), getPaddingTop());
        canvas.drawRect(image.left, image.top, image.right, shown.top, shadePaint);
        canvas.drawRect(image.left, shown.bottom, image.right, image.bottom, shadePaint);
        canvas.drawRect(image.left, shown.top, shown.left, shown.bottom, shadePaint);
        canvas.drawRect(shown.right, shown.top, image.right, shown.bottom, shadePaint);
        canvas.drawRect(shown, framePaint);
        canvas.restore();
    }
}
