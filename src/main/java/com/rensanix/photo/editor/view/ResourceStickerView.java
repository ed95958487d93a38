package com.rensanix.photo.editor.view;

import android.content.Context;
import android.graphics.BitmapFactory;

/**
 * A sticker that shows a drawable.
 */
public class ResourceStickerView extends StickerView<ResourceStickerView> {

    public interface OperationListener extends StickerView.OperationListener<ResourceStickerView> {
    }

    public ResourceStickerView(Context context) {
        super(context);
    }

    /**
     * Decodes the drawable into a bitmap and hands it to StickerView, which centres it again on
     * the next draw or touch.
     */
    public void setImageResource(int resId) {
        setBitmap(BitmapFactory.decodeResource(getResources(), resId));
    }
}
