/*
 * Home screen that opens the gallery picker, decodes the chosen image into a bounded bitmap and
 * passes it to CropActivity through the static selectedBitmap. A gallery tap first checks
 * READ_EXTERNAL_STORAGE and requests it with code 3 when it is missing; otherwise it opens the
 * picker with request code 6. onActivityResult hands the picked URI to ImageLoadTask, which
 * decodes off the main thread and starts CropActivity from onPostExecute. When a com.facebook.ads
 * interstitial has loaded, either button shows it after a 3.5 s loading view and does not open its
 * target. Otherwise the button acts at once and, when online, loads another ad.
 */
package com.rensanix.photo.editor.activity;

import android.Manifest;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.media.ExifInterface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.rensanix.photo.editor.R;
import com.rensanix.photo.editor.catloadingview.LoadingView;
import com.rensanix.photo.editor.util.BitmapSampler;
import com.facebook.ads.CacheFlag;
import com.facebook.ads.InterstitialAd;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.AdRequest;

import java.io.IOException;
import java.util.ArrayList;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MainActivity extends AppCompatActivity {


    /**
     * Shared hand-off between screens: ImageLoadTask stores the decoded image here, and
     * DarkenActivity reads it and later replaces it with its captured result.
     */
    public static Bitmap selectedBitmap;
    LoadingView loadingView;
    private ImageView galleryButton, myCreationButton;
    /**
     * Set from the picker result and read only to start ImageLoadTask.
     */
    private Uri selectedUri;
    private InterstitialAd interstitialAd;
    /**
     * Runs the delayed ad steps, so that onDestroy can cancel those still waiting.
     */
    private final Handler handler = new Handler();

    /**
     * One listener serves both buttons and tells them apart by the which argument, where OK is
     * BUTTON_POSITIVE.
     */
    private void showAlert(String s, DialogInterface.OnClickListener onClickListener) {
        new AlertDialog.Builder(this).setMessage(s).setPositiveButton("OK", onClickListener).setNegativeButton("Cancel", onClickListener).create().show();
    }

    private boolean isNetworkAvailable() {

        ConnectivityManager connectivityManager
                = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();

    }

    /**
     * Destroys any previous interstitial before creating the next, so only one is held, then
     * starts loading with video caching. isAdLoaded stays false until that load completes.
     */
    private void loadInterstitialAd() {
        if (interstitialAd != null) {
            interstitialAd.destroy();
            interstitialAd = null;
        }
        interstitialAd = new InterstitialAd(this, getResources().getString(R.string.fb_intrestial));
        interstitialAd.loadAd(EnumSet.of(CacheFlag.VIDEO));
    }

    /**
     * Collects whichever of WRITE_EXTERNAL_STORAGE and CAMERA are not yet granted. Returns true
     * when both already are; otherwise it requests the missing ones with code 2 and returns false,
     * and the answer arrives in onRequestPermissionsResult.
     */
    private boolean requestCameraPermissions() {

        int cameraPermissionCheck = ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA);

        int externalStorage = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);

        List<String> arrayList = new ArrayList<>();

        if (externalStorage != PackageManager.PERMISSION_GRANTED) {

            arrayList.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);

        }

        if (cameraPermissionCheck != PackageManager.PERMISSION_GRANTED) {

            arrayList.add(Manifest.permission.CAMERA);

        }

        if (arrayList.isEmpty()) {

            return true;

        } else {

            // Converting with a sized array gives a String[] of exactly the missing permissions;
            // for example, only CAMERA when storage is already granted.
            ActivityCompat.requestPermissions(this, arrayList.toArray(new String[arrayList.size()]), 2);

            return false;

        }

    }

    /**
     * Request code 6 is the one onActivityResult matches in order to treat the result as a picked
     * image.
     */
    private void openGallery() {

        startActivityForResult(new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI), 6);

    }

    /**
     * Acts only on RESULT_OK, so a cancelled picker does nothing, and any request code other than
     * 6 is ignored.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);

        if (resultCode == RESULT_OK) {

            switch (requestCode) {

                case 6:

                    // data.getData() is the content URI of the picked image, and its string form
                    // becomes the single argument given to ImageLoadTask.
                    this.selectedUri = data.getData();

                    try {

                        // A new task is created each time because an AsyncTask can be executed
                        // only once. Decoding runs in doInBackground, and the result comes back in
                        // onPostExecute on the main thread.
                        new ImageLoadTask(true).execute(new String[]{this.selectedUri.toString()});

                    } catch (Exception e) {

                        e.printStackTrace();

                    }

            }

        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_main);

        ((AdView) findViewById(R.id.adview)).loadAd(new AdRequest.Builder().build());
        // The first interstitial load starts before the buttons are wired, so one may be ready by
        // the first tap.
        loadInterstitialAd();
        loadingView = new LoadingView();

        galleryButton = findViewById(R.id.btn_gallery);
        galleryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // With a loaded ad, the tap only shows it after the loading view and leaves the
                // picker closed. Otherwise it checks read permission and, since the device is
                // online, loads another ad for the next tap.
                if (isNetworkAvailable()) {
                    if (interstitialAd != null && interstitialAd.isAdLoaded()) {
                        loadingView.show(getSupportFragmentManager(), "");
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                loadingView.dismissAllowingStateLoss();
                                interstitialAd.show();
                            }
                        }, 3500);
                    } else {
                        // Below API 23 the permission is granted at install time. The request
                        // uses code 3.
                        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M || checkSelfPermission("android.permission.READ_EXTERNAL_STORAGE") == PackageManager.PERMISSION_GRANTED) {
                            openGallery();
                        } else if (checkSelfPermission("android.permission.READ_EXTERNAL_STORAGE") != PackageManager.PERMISSION_GRANTED) {
                            requestPermissions(new String[]{"android.permission.READ_EXTERNAL_STORAGE"}, 3);
                        }
                        loadInterstitialAd();
                    }
                } else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M || checkSelfPermission("android.permission.READ_EXTERNAL_STORAGE") == PackageManager.PERMISSION_GRANTED) {
                    openGallery();
                } else if (checkSelfPermission("android.permission.READ_EXTERNAL_STORAGE") != PackageManager.PERMISSION_GRANTED) {
                    requestPermissions(new String[]{"android.permission.READ_EXTERNAL_STORAGE"}, 3);
                }
            }
        });

        myCreationButton = findViewById(R.id.btn_mycreation);
        myCreationButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Handles ads the same way as the gallery button, but no permission is needed
                // before starting MyCreationActivity.
                if (isNetworkAvailable()) {
                    if (interstitialAd != null && interstitialAd.isAdLoaded()) {
                        loadingView.show(getSupportFragmentManager(), "");
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                loadingView.dismissAllowingStateLoss();
                                interstitialAd.show();
                            }
                        }, 3500);
                    } else {

                        MainActivity.this.startActivity(new Intent(MainActivity.this.getApplicationContext(), MyCreationActivity.class));
                        loadInterstitialAd();
                    }
                } else {
                    MainActivity.this.startActivity(new Intent(MainActivity.this.getApplicationContext(), MyCreationActivity.class));
                }
            }
        });
    }

    /**
     * Cancels the ad steps still waiting so none runs after the activity has gone, then releases
     * the interstitial; nulling the field keeps a repeated call from touching it.
     */
    @Override
    public void onDestroy() {
        handler.removeCallbacksAndMessages(null);
        if (interstitialAd != null) {
            interstitialAd.destroy();
            interstitialAd = null;
        }
        super.onDestroy();
    }

    /**
     * Dispatches on the request code used when asking: 2 comes from requestCameraPermissions and 3
     * from the gallery paths. An empty grantResults, which Android delivers when a request is
     * interrupted, changes nothing in any case.
     */
    @Override
    @TargetApi(Build.VERSION_CODES.M)
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 2:
                // Both entries start as granted, so a permission that was not part of this request
                // counts as granted; the loop then overwrites them with the actual results. For
                // example, if only CAMERA was asked for and denied, CAMERA maps to denied and
                // storage stays granted, so the rationale check follows.
                Map<String, Integer> hashMap = new HashMap<>();
                hashMap.put("android.permission.CAMERA", PackageManager.PERMISSION_GRANTED);
                hashMap.put("android.permission.WRITE_EXTERNAL_STORAGE", PackageManager.PERMISSION_GRANTED);
                if (grantResults.length > 0) {
                    for (int index = 0; index < permissions.length; index++) {
                        hashMap.put(permissions[index], grantResults[index]);
                    }
                    if (hashMap.get("android.permission.CAMERA") == PackageManager.PERMISSION_GRANTED && hashMap.get("android.permission.WRITE_EXTERNAL_STORAGE") == PackageManager.PERMISSION_GRANTED) {
                        Log.d("MainActivity", "Camera & Storage permission granted");
                        openGallery();
                        return;
                    }
                    Log.d("MainActivity", "Some permissions are not granted ask again ");
                    // While Android still offers the prompt for either permission, the alert
                    // explains and offers to ask again. Once both have been refused for good, the
                    // toast points to settings instead.
                    if (ActivityCompat.shouldShowRequestPermissionRationale(this, "android.permission.CAMERA") || ActivityCompat.shouldShowRequestPermissionRationale(this, "android.permission.WRITE_EXTERNAL_STORAGE")) {
                        showAlert("Camera & Storage Permission required for this app", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int which) {
                                switch (which) {
                                    // Only OK asks again.
                                    case DialogInterface.BUTTON_POSITIVE:
                                        MainActivity.this.requestCameraPermissions();
                                        return;
                                    default:
                                        return;
                                }
                            }
                        });
                        return;
                    } else {
                        Toast.makeText(this, "Go to settings and enable permissions", Toast.LENGTH_LONG).show();
                        return;
                    }
                }
                return;
            // Code 3 is gallery read access. If granted the picker opens; if denied it is asked
            // again at once only while Android still offers the prompt, so a refusal for good
            // ends here.
            case 3:
                if (grantResults.length > 0) {
                    if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                        openGallery();
                        return;
                    }
                    if (shouldShowRequestPermissionRationale("android.permission.READ_EXTERNAL_STORAGE")) {
                        requestPermissions(new String[]{"android.permission.READ_EXTERNAL_STORAGE"}, 3);
                    }
                }
                return;
            // Code 4 does nothing when granted. When denied and read access is still missing, it
            // asks again under code 3, so the next answer is handled by that case.
            case 4:
                if (grantResults.length > 0) {
                    if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                        return;
                    }
                    if (checkSelfPermission("android.permission.READ_EXTERNAL_STORAGE") != PackageManager.PERMISSION_GRANTED) {
                        requestPermissions(new String[]{"android.permission.READ_EXTERNAL_STORAGE"}, 3);
                    }
                }
                return;
            default:
                return;
        }
    }

    /**
     * Decodes the picked image off the main thread, then on the main thread stores it in
     * selectedBitmap and opens CropActivity.
     */
    class ImageLoadTask extends AsyncTask<String, Void, Bitmap> {

        private boolean fromGallery;

        public ImageLoadTask(boolean fromGallery) {
            this.fromGallery = fromGallery;
        }

        /**
         * Maps a content URI to a file path through the _data column. When the query returns no
         * cursor, no row or no path, the URI's own path is used instead.
         */
        private String getFilePathFromUri(String uriString) {
            Uri parse = Uri.parse(uriString);
            Cursor query = MainActivity.this.getContentResolver().query(parse, null, null, null, null);
            if (query == null) {
                return parse.getPath();
            }
            int column = query.getColumnIndex("_data");
            // The path is read only when the cursor has a first row and the column exists, since
            // getColumnIndex returns -1 otherwise. The cursor is closed before either return.
            String path = query.moveToFirst() && column >= 0 ? query.getString(column) : null;
            query.close();
            return path == null ? parse.getPath() : path;
        }

        /**
         * Decodes in two passes: a bounds-only pass reads the size, then a sampled decode is
         * redrawn onto a canvas no larger than 1440 by 2048 and rotated by the EXIF orientation.
         * Returns null when the image cannot be decoded or the target bitmap cannot be allocated.
         */
        public Bitmap decodeScaledBitmap(String uriString) {
            String filePathFromUri = getFilePathFromUri(uriString);
            Log.e("FILE_PATH", filePathFromUri);
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            // With inJustDecodeBounds set, no pixels are loaded; only outWidth and outHeight are
            // filled in.
            BitmapFactory.decodeFile(filePathFromUri, options);
            int height = options.outHeight;
            int width = options.outWidth;
            float aspectRatio = (float) width / height;
            // Fits the image inside 1440 by 2048 while keeping its aspect ratio. Since 0.703125 is
            // 1440/2048, a narrower image is limited by height and a wider one by width. For
            // example, 4000x3000 (ratio 1.33) becomes 1440x1080, and 1000x3000 becomes 682x2048.
            // Images already within both bounds keep their size.
            if (height > 2048 || width > 1440) {
                if (aspectRatio < 0.703125f) {
                    width = (int) (width * (2048.0f / height));
                    height = 2048;
                } else if (aspectRatio > 0.703125f) {
                    height = (int) (height * (1440.0f / width));
                    width = 1440;
                } else {
                    width = 1440;
                    height = 2048;
                }
            }
            // The sample size is computed by BitmapSampler from the bounds and the target size,
            // and BitmapFactory then subsamples the full decode by that factor.
            options.inSampleSize = BitmapSampler.calculateInSampleSize(options, width, height);
            options.inJustDecodeBounds = false;
            options.inDither = false;
            options.inPurgeable = true;
            options.inInputShareable = true;
            // Gives the decoder a 16 KB scratch buffer.
            options.inTempStorage = new byte[16384];

            Bitmap bitmap = null;
            try {
                bitmap = BitmapFactory.decodeFile(filePathFromUri, options);
            } catch (OutOfMemoryError e) {
                e.printStackTrace();
            }
            // A file that could not be read, decoded or held in memory gives no picture.
            if (bitmap == null) {
                return null;
            }
            Bitmap scaledBitmap = null;
            try {
                scaledBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            } catch (OutOfMemoryError e2) {
                e2.printStackTrace();
                return null;
            }
            // The matrix scales about the canvas center by the target size over options.outWidth
            // and outHeight, and the decoded bitmap is drawn centered on that same point.
            float scaleX = (float) width / options.outWidth;
            float scaleY = (float) height / options.outHeight;
            float centerX = width / 2.0f;
            float centerY = height / 2.0f;
            Matrix matrix = new Matrix();
            matrix.setScale(scaleX, scaleY, centerX, centerY);
            Canvas canvas = new Canvas(scaledBitmap);
            canvas.setMatrix(matrix);
            // FILTER_BITMAP_FLAG smooths the scaled pixels.
            canvas.drawBitmap(bitmap, centerX - bitmap.getWidth() / 2, centerY - bitmap.getHeight() / 2, new Paint(Paint.FILTER_BITMAP_FLAG));
            try {
                ExifInterface exifInterface = new ExifInterface(filePathFromUri);
                int orientation = exifInterface.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_UNDEFINED);
                Log.d("EXIF", "Exif: " + orientation);
                Matrix rotation = new Matrix();
                // Only the three rotation tags turn the picture; any other orientation leaves the
                // matrix as the identity. A 90 or 270 degree turn swaps width and height in the
                // returned bitmap.
                if (orientation == ExifInterface.ORIENTATION_ROTATE_90) {
                    rotation.postRotate(90.0f);
                    Log.d("EXIF", "Exif: " + orientation);
                } else if (orientation == ExifInterface.ORIENTATION_ROTATE_180) {
                    rotation.postRotate(180.0f);
                    Log.d("EXIF", "Exif: " + orientation);
                } else if (orientation == ExifInterface.ORIENTATION_ROTATE_270) {
                    rotation.postRotate(270.0f);
                    Log.d("EXIF", "Exif: " + orientation);
                }
                return Bitmap.createBitmap(scaledBitmap, 0, 0, scaledBitmap.getWidth(), scaledBitmap.getHeight(), rotation, true);
            } catch (IOException e3) {
                e3.printStackTrace();
                return scaledBitmap;
            }
        }

        /**
         * Only the first URI is decoded.
         */
        public Bitmap decodeFromUris(String... uris) {
            return decodeScaledBitmap(uris[0]);
        }

        /**
         * A null result shows a toast and stays on this screen. Otherwise the bitmap replaces
         * selectedBitmap before CropActivity starts, so that screen can read it; the hair extra is
         * always false here.
         */
        public void onBitmapDecoded(Bitmap bitmap) {
            super.onPostExecute(bitmap);
            if (bitmap == null) {
                Toast.makeText(MainActivity.this, "Image could not be opened", Toast.LENGTH_LONG).show();
                return;
            }
            MainActivity.selectedBitmap = bitmap;
            SharedPreferences defaultSharedPreferences = PreferenceManager.getDefaultSharedPreferences(MainActivity.this.getApplicationContext());
            Intent intent = new Intent(MainActivity.this, CropActivity.class);
            defaultSharedPreferences.getBoolean("isHair", false);
            intent.putExtra("hair", false);
            MainActivity.this.startActivity(intent);
        }

        @Override
        public Bitmap doInBackground(String... uris) {
            // The single-element array passed to execute(), holding the picked URI.
            return decodeFromUris(uris);
        }

        @Override
        public void onPostExecute(Bitmap bitmap) {
            onBitmapDecoded(bitmap);
        }
    }
}
