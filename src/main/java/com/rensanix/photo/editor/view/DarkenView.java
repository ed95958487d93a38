/*
 * Keeps a transparent ARGB bitmap the size of the view and paints finger strokes into it through
 * its own Canvas. onDraw lays that bitmap over the image and, while brushing, draws the stroke in
 * progress on top. Strokes get their width and round caps only after setupDrawing has run, and
 * touches are handled only after setIsTouchAllow(true); the colour comes from setPaintColor.
 */
package com.rensanix.photo.editor.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

/**
 * ImageView on which the finger paints round strokes onto a layer drawn over the image. In erase
 * mode a stroke clears that layer back to the image. Brush is the mode at start.
 */
public class DarkenView extends ImageView {

    private static final float STROKE_DP = 24;

    private Bitmap layer;
    private Canvas layerCanvas;
    private final Path path = new Path();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private boolean touchAllow;
    private boolean erase;

    public DarkenView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setIsTouchAllow(boolean touchAllow) {
        this.touchAllow = touchAllow;
    }

    public void setupDrawing() {
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setStrokeCap(Paint.Cap.ROUND);
        // 24 dp in pixels, so density 3.0 gives 72 px.
        paint.setStrokeWidth(STROKE_DP * getResources().getDisplayMetrics().density);
        enableBrush();
    }

    public void setPaintColor(int color) {
        paint.setColor(color);
    }

    public void enableBrush() {
        erase = false;
        paint.setXfermode(null);
    }

    public void enableErase() {
        erase = true;
        // CLEAR makes the touched layer pixels transparent, so the image below shows through.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // A new layer on every size change, so anything painted before is dropped. Until the first
        // layout the layer is null and touches are ignored.
        layer = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        layerCanvas = new Canvas(layer);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (layer != null) {
            canvas.drawBitmap(layer, 0, 0, null);
        }
        // A brush stroke joins the layer when the finger lifts, so its translucent colour is laid
        // down once; until then it is drawn here.
        if (!erase) {
            canvas.drawPath(path, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!touchAllow || layer == null) {
            return false;
        }
        float x = event.getX();
        float y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                path.reset();
                path.moveTo(x, y);
                break;
            case MotionEvent.ACTION_MOVE:
                path.lineTo(x, y);
                // Erasing is written into the layer on every move so it shows at once, because
                // onDraw does not draw the erase path. Clearing the growing path again gives the
                // same result.
                if (erase) {
                    layerCanvas.drawPath(path, paint);
                }
                break;
            case MotionEvent.ACTION_UP:
                path.lineTo(x, y);
                // Commits the whole stroke, then resets the path so onDraw stops drawing it.
                layerCanvas.drawPath(path, paint);
                path.reset();
                break;
            default:
                return false;
        }
        invalidate();
        return true;
    }
}
