/*
 * Shows frame thumbnails. Each cell loads the drawable resource id at its position through Glide,
 * sized from the current display metrics. getItem and getItemId expose the resource id and the
 * position.
 */
package com.rensanix.photo.editor.adapter;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.rensanix.photo.editor.R;

import java.util.ArrayList;

public class FrameAdapter extends BaseAdapter {
    Context context;
    ArrayList<Integer> frames;
    private int screenWidth;
    private int screenHeight;
    ImageView imageView;

    public FrameAdapter(Context context, ArrayList<Integer> frames) {
        this.context = context;
        this.frames = frames;
    }

    @Override
    public int getCount() {
        return frames.size();
    }

    @Override
    public Object getItem(int i) {
        return frames.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        View v = view;
        if (view == null) {
            LayoutInflater mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // With a null parent, the layout root's own layout parameters are not applied.
            v = mInflater.inflate(R.layout.frame_item, null);
        }

        // The ImageView lookup runs on every bind, and the field keeps only the view bound most
        // recently.
        imageView = (ImageView) v.findViewById(R.id.img_editing);
        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
        screenWidth = displayMetrics.widthPixels;
        screenHeight = displayMetrics.heightPixels;
        // Glide scales to a quarter of the screen width and a seventh of its height using integer
        // division; on a 1080 by 1920 display that is 270 by 274 pixels.
        Glide.with(context)
                .load(frames.get(i))
                .override(screenWidth / 4, screenHeight / 7)
                .into(imageView);
        System.gc();
        return v;
    }
}
