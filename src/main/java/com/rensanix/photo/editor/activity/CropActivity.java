/*
 * Crops and rotates the shared image with a CropImageView, then stores the crop in
 * MainActivity.selectedBitmap and moves on to AdjustActivity. onCreate builds the views with
 * free-form mode chosen, then gives the view MainActivity.selectedBitmap, also kept in the static
 * sourceBitmap, unless the view already holds an image. Each aspect option tap first resets all
 * nine options to the unhighlighted look and then tints only the tapped one, so exactly one option
 * is marked at a time. Cancel just closes the screen and leaves selectedBitmap as it was.
 */
package com.rensanix.photo.editor.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.rensanix.photo.editor.R;
import com.isseiaoki.simplecropview.CropImageView;

public class CropActivity extends Activity implements View.OnClickListener {

    /**
     * Public and static, so it outlives this instance. Each onCreate sets it from
     * MainActivity.selectedBitmap.
     */
    public static Bitmap sourceBitmap;

    /**
     * Holds the image, the frame mode and the rotation. Done reads the cropped result from it.
     */
    CropImageView cropImageView;
    private ImageView doneButton;
    private ImageView cancelButton;
    private ImageView rotateLeftButton;
    private ImageView rotateRightButton;
    private LinearLayout freeLayout;
    private LinearLayout originalLayout;
    private LinearLayout ratio1x1Layout;
    private LinearLayout ratio3x4Layout;
    private LinearLayout ratio4x3Layout;
    private LinearLayout ratio4x6Layout;
    private LinearLayout ratio6x4Layout;
    private LinearLayout ratio9x16Layout;
    private LinearLayout ratio16x9Layout;
    private ImageView freeIcon;
    private ImageView originalIcon;
    private ImageView ratio1x1Icon;
    private ImageView ratio3x4Icon;
    private ImageView ratio4x3Icon;
    private ImageView ratio4x6Icon;
    private ImageView ratio6x4Icon;
    private ImageView ratio9x16Icon;
    private ImageView ratio16x9Icon;
    private TextView freeText;
    private TextView originalText;
    private TextView ratio1x1Text;
    private TextView ratio3x4Text;
    private TextView ratio4x3Text;
    private TextView ratio4x6Text;
    private TextView ratio6x4Text;
    private TextView ratio9x16Text;
    private TextView ratio16x9Text;

    /**
     * Finds every control in activity_crop. Only the nine option layouts and the four buttons get
     * click listeners, so onClick sees lll_ and button ids, never the ll_ icon or tv_ label ids.
     */
    private void initViews() {
        cropImageView = (CropImageView) findViewById(R.id.cropImageView);

        freeLayout = (LinearLayout) findViewById(R.id.lll_free);
        freeLayout.setOnClickListener(this);
        originalLayout = (LinearLayout) findViewById(R.id.lll_Original);
        originalLayout.setOnClickListener(this);
        ratio1x1Layout = (LinearLayout) findViewById(R.id.lll_1_1);
        ratio1x1Layout.setOnClickListener(this);
        ratio3x4Layout = (LinearLayout) findViewById(R.id.lll_3_4);
        ratio3x4Layout.setOnClickListener(this);
        ratio4x3Layout = (LinearLayout) findViewById(R.id.lll_4_3);
        ratio4x3Layout.setOnClickListener(this);
        ratio4x6Layout = (LinearLayout) findViewById(R.id.lll_4_6);
        ratio4x6Layout.setOnClickListener(this);
        ratio6x4Layout = (LinearLayout) findViewById(R.id.lll_6_4);
        ratio6x4Layout.setOnClickListener(this);
        ratio9x16Layout = (LinearLayout) findViewById(R.id.lll_9_16);
        ratio9x16Layout.setOnClickListener(this);
        ratio16x9Layout = (LinearLayout) findViewById(R.id.lll_16_9);
        ratio16x9Layout.setOnClickListener(this);

        freeIcon = (ImageView) findViewById(R.id.ll_free);
        originalIcon = (ImageView) findViewById(R.id.ll_Original);
        ratio1x1Icon = (ImageView) findViewById(R.id.ll_1_1);
        ratio3x4Icon = (ImageView) findViewById(R.id.ll_3_4);
        ratio4x3Icon = (ImageView) findViewById(R.id.ll_4_3);
        ratio4x6Icon = (ImageView) findViewById(R.id.ll_4_6);
        ratio6x4Icon = (ImageView) findViewById(R.id.ll_6_4);
        ratio9x16Icon = (ImageView) findViewById(R.id.ll_9_16);
        ratio16x9Icon = (ImageView) findViewById(R.id.ll_16_9);

        freeText = (TextView) findViewById(R.id.tv_free);
        originalText = (TextView) findViewById(R.id.tv_Original);
        ratio1x1Text = (TextView) findViewById(R.id.tv_1_1);
        ratio3x4Text = (TextView) findViewById(R.id.tv_3_4);
        ratio4x3Text = (TextView) findViewById(R.id.tv_4_3);
        ratio4x6Text = (TextView) findViewById(R.id.tv_4_6);
        ratio6x4Text = (TextView) findViewById(R.id.tv_6_4);
        ratio9x16Text = (TextView) findViewById(R.id.tv_9_16);
        ratio16x9Text = (TextView) findViewById(R.id.tv_16_9);

        // All nine icons and labels must be found before this call, since resetOptionColors
        // touches every one. Free is then highlighted to match the FREE mode set next.
        resetOptionColors();
        freeIcon.setColorFilter(getResources().getColor(R.color.crop_op_bg));
        freeText.setTextColor(getResources().getColor(R.color.crop_op_bg));
        cropImageView.setCropMode(CropImageView.CropMode.FREE);

        doneButton = (ImageView) findViewById(R.id.buttonDone);
        doneButton.setOnClickListener(this);
        cancelButton = (ImageView) findViewById(R.id.buttonCancel);
        cancelButton.setOnClickListener(this);
        rotateLeftButton = (ImageView) findViewById(R.id.buttonRotateLeft);
        rotateLeftButton.setOnClickListener(this);
        rotateRightButton = (ImageView) findViewById(R.id.buttonRotateRight);
        rotateRightButton.setOnClickListener(this);
    }

    /**
     * Clears the tint from all nine icons and turns all nine labels white, the unselected look.
     * Callers then tint one option with crop_op_bg. A null colour filter shows an icon in its
     * drawable's own colours.
     */
    private void resetOptionColors() {
        freeIcon.setColorFilter(null);
        originalIcon.setColorFilter(null);
        ratio1x1Icon.setColorFilter(null);
        ratio3x4Icon.setColorFilter(null);
        ratio4x3Icon.setColorFilter(null);
        ratio4x6Icon.setColorFilter(null);
        ratio6x4Icon.setColorFilter(null);
        ratio9x16Icon.setColorFilter(null);
        ratio16x9Icon.setColorFilter(null);

        freeText.setTextColor(getResources().getColor(R.color.white));
        originalText.setTextColor(getResources().getColor(R.color.white));
        ratio1x1Text.setTextColor(getResources().getColor(R.color.white));
        ratio3x4Text.setTextColor(getResources().getColor(R.color.white));
        ratio4x3Text.setTextColor(getResources().getColor(R.color.white));
        ratio4x6Text.setTextColor(getResources().getColor(R.color.white));
        ratio6x4Text.setTextColor(getResources().getColor(R.color.white));
        ratio9x16Text.setTextColor(getResources().getColor(R.color.white));
        ratio16x9Text.setTextColor(getResources().getColor(R.color.white));
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.lll_Original:
                resetOptionColors();
                originalIcon.setColorFilter(getResources().getColor(R.color.crop_op_bg));
                originalText.setTextColor(getResources().getColor(R.color.crop_op_bg));
                // Original uses FIT_IMAGE, which ties the frame to the image's own aspect ratio.
                cropImageView.setCropMode(CropImageView.CropMode.FIT_IMAGE);
                break;

            case R.id.lll_free:
                resetOptionColors();
                freeIcon.setColorFilter(getResources().getColor(R.color.crop_op_bg));
                freeText.setTextColor(getResources().getColor(R.color.crop_op_bg));
                cropImageView.setCropMode(CropImageView.CropMode.FREE);
                break;

            case R.id.lll_1_1:
                resetOptionColors();
                ratio1x1Icon.setColorFilter(getResources().getColor(R.color.crop_op_bg));
                ratio1x1Text.setTextColor(getResources().getColor(R.color.crop_op_bg));
                // SQUARE gives the 1:1 frame.
                cropImageView.setCropMode(CropImageView.CropMode.SQUARE);
                break;

            case R.id.lll_3_4:
                resetOptionColors();
                ratio3x4Icon.setColorFilter(getResources().getColor(R.color.crop_op_bg));
                ratio3x4Text.setTextColor(getResources().getColor(R.color.crop_op_bg));
                cropImageView.setCropMode(CropImageView.CropMode.RATIO_3_4);
                break;

            case R.id.lll_4_3:
                resetOptionColors();
                ratio4x3Icon.setColorFilter(getResources().getColor(R.color.crop_op_bg));
                ratio4x3Text.setTextColor(getResources().getColor(R.color.crop_op_bg));
                cropImageView.setCropMode(CropImageView.CropMode.RATIO_4_3);
                break;

            case R.id.lll_4_6:
                resetOptionColors();
                ratio4x6Icon.setColorFilter(getResources().getColor(R.color.crop_op_bg));
                ratio4x6Text.setTextColor(getResources().getColor(R.color.crop_op_bg));
                // 4:6 and 6:4 have no CropMode constant here, so they go through setCustomRatio
                // with width first, then height. 4, 6 gives a portrait frame two thirds as wide as
                // it is tall.
                cropImageView.setCustomRatio(4, 6);
                break;

            case R.id.lll_6_4:
                resetOptionColors();
                ratio6x4Icon.setColorFilter(getResources().getColor(R.color.crop_op_bg));
                ratio6x4Text.setTextColor(getResources().getColor(R.color.crop_op_bg));
                // 6, 4 gives a landscape frame 1.5 times as wide as it is tall.
                cropImageView.setCustomRatio(6, 4);
                break;

            case R.id.lll_9_16:
                resetOptionColors();
                ratio9x16Icon.setColorFilter(getResources().getColor(R.color.crop_op_bg));
                ratio9x16Text.setTextColor(getResources().getColor(R.color.crop_op_bg));
                cropImageView.setCropMode(CropImageView.CropMode.RATIO_9_16);
                break;

            case R.id.lll_16_9:
                resetOptionColors();
                ratio16x9Icon.setColorFilter(getResources().getColor(R.color.crop_op_bg));
                ratio16x9Text.setTextColor(getResources().getColor(R.color.crop_op_bg));
                cropImageView.setCropMode(CropImageView.CropMode.RATIO_16_9);
                break;

            case R.id.buttonDone:
                // The area inside the frame replaces the shared image before AdjustActivity
                // starts. finish then drops this screen, so Back from AdjustActivity does not
                // return here.
                MainActivity.selectedBitmap = cropImageView.getCroppedBitmap();
                startActivity(new Intent(this, AdjustActivity.class));
                finish();
                break;
            case R.id.buttonCancel:
                // Closes without writing selectedBitmap or starting a screen, so the activity
                // below on the stack returns with the image unchanged.
                finish();

                break;

            case R.id.buttonRotateLeft:
                // Each rotate tap turns the image 90 degrees, left with ROTATE_M90D and right with
                // ROTATE_90D. Four taps in the same direction bring it back to where it started.
                cropImageView.rotateImage(CropImageView.RotateDegrees.ROTATE_M90D);
                break;

            case R.id.buttonRotateRight:
                cropImageView.rotateImage(CropImageView.RotateDegrees.ROTATE_90D);
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_crop);

        initViews();

        // The image is given to the view after initViews, so FREE mode is already chosen. It is
        // set only when the view holds no image, so an image the view already has is not replaced.
        sourceBitmap = MainActivity.selectedBitmap;
        if (cropImageView.getImageBitmap() == null){
            cropImageView.setImageBitmap(sourceBitmap);
        }
    }
}
