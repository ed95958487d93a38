/*
 * Shows a bitmap taken from a static field, not from Intent extras, so that field must be set
 * before this screen starts; both buttons close the screen.
 */
package com.rensanix.photo.editor.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.rensanix.photo.editor.R;

/**
 * Step between cropping and the editor: shows MainActivity.selectedBitmap; Next opens
 * ImageEditingActivity with it.
 */
public class AdjustActivity extends Activity implements View.OnClickListener {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_adjust);
        ((ImageView) findViewById(R.id.adjust_image)).setImageBitmap(MainActivity.selectedBitmap);
        findViewById(R.id.adjust_Next).setOnClickListener(this);
        findViewById(R.id.adjust_Back).setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // Only two listeners are registered, so any other click is Back, which just closes the
        // screen.
        if (view.getId() == R.id.adjust_Next) {
            startActivity(new Intent(this, ImageEditingActivity.class));
        }
        // Runs after Next too, so pressing back in the editor does not return here.
        finish();
    }
}
