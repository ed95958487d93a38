/*
 * Backs the sticker grid with drawable resource ids. Each cell is a 72 dp square ImageView showing
 * one id, and the grid passes old cells back for reuse.
 */
package com.rensanix.photo.editor.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import java.util.ArrayList;

/**
 * Shows each sticker drawable in the sticker dialog's grid.
 */
public class StickerAdapter extends BaseAdapter {
    private Context context;
    private ArrayList<Integer> stickerIds;

    public StickerAdapter(Context context, ArrayList<Integer> stickerIds) {
        this.context = context;
        this.stickerIds = stickerIds;
    }

    @Override
    public int getCount() {
        return stickerIds.size();
    }

    @Override
    public Object getItem(int i) {
        return stickerIds.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        ImageView imageView = (ImageView) view;
        if (imageView == null) {
            // 72 dp in pixels, so density 3.0 gives 216 px. Only new cells are sized here;
            // recycled ones keep their layout params.
            int size = (int) (72 * context.getResources().getDisplayMetrics().density);
            imageView = new ImageView(context);
            imageView.setLayoutParams(new AbsListView.LayoutParams(size, size));
        }
        // Set on every call, so a recycled cell shows the id for its new position.
        imageView.setImageResource(stickerIds.get(i));
        return imageView;
    }
}
