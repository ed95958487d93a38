/*
 * Backs the My Creation grid with file paths. Each cell is a square ImageView a third of the
 * screen wide, and Glide loads the file into it at that size.
 */
package com.rensanix.photo.editor.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

import java.io.File;
import java.util.ArrayList;

/**
 * Shows each saved picture, scaled down, in the My Creation grid.
 */
public class ImageListAdapter extends BaseAdapter {
    private Activity activity;
    private ArrayList<String> imagePaths;

    public ImageListAdapter(Activity activity, ArrayList<String> imagePaths) {
        this.activity = activity;
        this.imagePaths = imagePaths;
    }

    @Override
    public int getCount() {
        return imagePaths.size();
    }

    @Override
    public Object getItem(int i) {
        return imagePaths.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The position doubles as the id, so ids shift whenever the path list changes.
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        ImageView imageView = (ImageView) view;
        // A third of the screen width, so three cells fill a row: 1080 px wide gives 360 px
        // squares.
        int size = activity.getResources().getDisplayMetrics().widthPixels / 3;
        if (imageView == null) {
            imageView = new ImageView(activity);
            imageView.setLayoutParams(new AbsListView.LayoutParams(size, size));
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        }
        // Runs for recycled cells too, so a reused view gets the new path's picture; override
        // decodes at cell size rather than full resolution.
        Glide.with(activity)
                .load(new File(imagePaths.get(i)))
                .override(size, size)
                .into(imageView);
        return imageView;
    }
}
