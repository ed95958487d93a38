package com.rensanix.photo.editor.view;

import android.content.Context;

/**
 * A sticker that shows a bitmap, such as rendered text.
 */
public class BitmapStickerView extends StickerView<BitmapStickerView> {

    public interface OperationListener extends StickerView.OperationListener<BitmapStickerView> {
    }

    public BitmapStickerView(Context context) {
        super(context);
    }
}
