/*
 * Previews ImageEditingActivity.frameCapture and shares the file at
 * ImageEditingActivity.savedImagePath through a system chooser. Both static fields must be set
 * before this screen opens; the preview and the shared file come from different fields.
 */
package com.rensanix.photo.editor.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.rensanix.photo.editor.R;

import java.io.File;

/**
 * Shows the picture the editor saved and shares its file.
 */
public class ShareActivity extends Activity implements View.OnClickListener {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_share);
        ((ImageView) findViewById(R.id.share_image)).setImageBitmap(ImageEditingActivity.frameCapture);
        findViewById(R.id.share_Share).setOnClickListener(this);
        findViewById(R.id.share_Back).setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.share_Back) {
            finish();
            return;
        }
        // Only Share reaches here. It sends a file Uri typed as JPEG whatever the saved file's
        // extension.
        Intent share = new Intent(Intent.ACTION_SEND);
        share.setType("image/jpeg");
        share.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(ImageEditingActivity.savedImagePath)));
        startActivity(Intent.createChooser(share, "Share"));
    }
}
