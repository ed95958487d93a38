/*
 * Runs the photo editing screen. It shows the bitmap picked on MainActivity and lets the user add
 * a frame, an overlay, colour filters, a mirror flip, drawable stickers and text stickers on a
 * FrameLayout canvas. It then captures that canvas, saves it as a JPEG and opens ShareActivity.
 * onCreate wires every toolbar button. Online, most buttons with a loaded com.facebook.ads
 * interstitial show a loading dialog for 3.5 seconds, then the ad, and run their action only after
 * the ad is dismissed. Save uses its own com.google.android.gms.ads path. Sticker selection goes
 * through static fields that each hold one active sticker of its kind.
 */
package com.rensanix.photo.editor.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.StrictMode;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.rensanix.photo.editor.R;
import com.rensanix.photo.editor.adapter.EffectAdapter;
import com.rensanix.photo.editor.adapter.FontStyleAdapter;
import com.rensanix.photo.editor.adapter.FrameAdapter;
import com.rensanix.photo.editor.adapter.StickerAdapter;
import com.rensanix.photo.editor.catloadingview.LoadingView;
import com.rensanix.photo.editor.util.AppConfig;
import com.rensanix.photo.editor.util.ColorFilters;
import com.rensanix.photo.editor.view.BitmapStickerView;
import com.rensanix.photo.editor.view.HorizontalListView;
import com.rensanix.photo.editor.view.ResourceStickerView;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.CacheFlag;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdExtendedListener;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.EnumSet;

public class ImageEditingActivity extends AppCompatActivity implements View.OnClickListener {
    /**
     * Absolute path of the most recent JPEG set up by saveBitmapToGallery. It is public and
     * static, so it outlives this instance and other classes can read it after ShareActivity
     * starts.
     */
    public static String savedImagePath;
    /**
     * The resource sticker and the text (bitmap) sticker now in edit. Each stays null until the
     * first sticker of its kind is added. A canvas click and every save path switch editing off on
     * both before the canvas is captured.
     */
    public static ResourceStickerView activeResourceSticker;
    public static BitmapStickerView activeBitmapSticker;
    /**
     * Trimmed capture of canvasLayout made by saveAndShare. It stays in this static field after
     * the JPEG is written.
     */
    public static Bitmap frameCapture;
    /**
     * Latest trimmed image of the typed text, built by the done button of the text dialog and
     * handed to a new BitmapStickerView.
     */
    public static Bitmap textBitmap;
    /**
     * Overwritten by each captureView call. The bitmap captureView returns is the same object held
     * in captureBitmap, so the next call replaces what this field refers to.
     */
    public static Canvas captureCanvas;
    public static Bitmap captureBitmap;
    /**
     * Rebuilt from stickerIds each time showStickerDialog runs.
     */
    public static StickerAdapter stickerAdapter;
    /**
     * Width and height in pixels of each colour swatch in the text dialog's colour grid.
     */
    private static int colorItemSize = 80;
    /**
     * Requested on the sticker dialog before its content is set, so the dialog has no title bar.
     */
    private int windowFeature = Window.FEATURE_NO_TITLE;
    /**
     * True while the photo is unmirrored. The flip handlers switch this flag and the Y rotation of
     * originalImage together, so the two must stay in step.
     */
    private boolean facingFront = true;
    ImageView originalImage;
    ImageView backButton;
    ImageView overlayImage;
    ImageView frameImage;
    ImageView saveButton;
    LinearLayout effectLayout;
    LinearLayout textLayout;
    LinearLayout flipLayout;
    LinearLayout brightenLayout;
    LinearLayout overlayLayout;
    LinearLayout frameLayout;
    LinearLayout darkenLayout;
    LinearLayout stickerLayout;
    FrameLayout canvasLayout;
    LinearLayout detailLayout;
    private HorizontalListView frameList;
    HorizontalListView overlayList;
    HorizontalListView effectList;
    private FrameAdapter thumbnailAdapter;
    /**
     * frameIds and frameThumbIds are parallel lists. The thumbnail at position n in frameList
     * stands for frameIds.get(n), so both lists must keep the same length and order.
     */
    private ArrayList<Integer> frameIds;
    private ArrayList<Integer> frameThumbIds;
    /**
     * Parallel in the same way as the frame lists. overlayList positions index overlayIds, and
     * overlayThumbIds feed the thumbnails.
     */
    private ArrayList<Integer> overlayIds;
    private ArrayList<Integer> overlayThumbIds;
    /**
     * At most one of the three horizontal lists is visible at a time. A flag is false only for the
     * list on show, and all three are true when none is. The effect and frame toggles test their
     * own flag, and the overlay toggle tests overlayListHidden.
     */
    private boolean effectListHidden = true;
    private boolean frameListHidden = true;
    private boolean overlayListHidden = true;
    private Dialog textDialog;
    private EditText textInput;
    private LinearLayout fontPanel;
    ImageView keyboardButton;
    ImageView fontStyleButton;
    ImageView colorButton;
    private LinearLayout colorPanel;
    /**
     * Null until a font is tapped in the text dialog. It then keeps the last pick, so later
     * stickers, even from a reopened dialog, are rendered in that font.
     */
    private Typeface typeface;
    ImageView doneButton;
    GridView fontGrid;
    GridView colorGrid;
    /**
     * List order is what onTop changes.
     */
    private ArrayList<View> resourceStickers;
    private ArrayList<View> textStickers;
    /**
     * Asset file names passed to Typeface.createFromAsset. A font grid position indexes this array
     * in the same order FontStyleAdapter receives it. Asset names are case-sensitive, so the mixed
     * .ttf and .TTF endings must match the asset files exactly.
     */
    String[] fontFiles = {
            "font1.ttf",
            "font2.ttf",
            "font3.ttf",
            "font4.ttf",
            "font6.ttf",
            "font9.ttf",
            "font11.ttf",
            "font12.ttf",
            "font14.TTF",
            "font16.TTF",
            "font20.ttf",
            "font22.ttf"
    };

    InputMethodManager inputMethodManager;
    /**
     * Colour used for new text stickers. It starts white and keeps the last swatch tapped, across
     * reopened dialogs too.
     */
    private int textColor = Color.WHITE;
    int defaultTextSize = 55;
    private ImageView gravityButton;

    /**
     * Sticker drawables in grid order. showStickerDialog maps a tapped position straight into this
     * list, so the order here is the order shown on screen.
     */
    private ArrayList<Integer> stickerIds = new ArrayList<>();
    private int gravityMode = 0;

    /**
     * Request code passed to requestPermissions whenever write access to external storage is
     * missing at save time.
     */
    private int permissionRequestCode = 1;

    private InterstitialAd interstitialAd;

    /**
     * Set to false whenever a delayed runnable shows the com.facebook.ads interstitial, and never
     * set back to true in this class. The text, flip, darken and brighten handlers check it and
     * skip the ad path once it is false. The sticker, effect and frame handlers do not check it.
     */
    boolean canShowAd = true;
    /**
     * One LoadingView instance is reused for every delayed ad. It is shown with an empty tag and
     * dismissed by the runnable that shows the ad.
     */
    LoadingView loadingView;
    /**
     * Runs the delayed ad steps, so that onDestroy can cancel those still waiting.
     */
    private final Handler handler = new Handler();

    /**
     * Converts a hue in degrees (0 to 360) plus saturation and value (0 to 1) to an opaque ARGB
     * int, with alpha fixed at 255. For example, h=120, s=1, v=1 gives pure green, 0xFF00FF00.
     */
    public static int hsvToColor(float h, float s, float v) {
        float[] hsv = {h, s, v};
        return Color.HSVToColor(255, hsv);
    }

    /**
     * Renders a view into a new ARGB_8888 bitmap. A view whose measured height is not positive,
     * such as the ImageView just built in the text dialog's done handler, is measured and laid out
     * at the origin first so it has a size to draw at. A view that already has a height is redrawn
     * within its current bounds. The result is also stored in captureBitmap.
     */
    public static Bitmap captureView(View v) {
        if (v.getMeasuredHeight() <= 0) {
            v.measure(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            captureBitmap = Bitmap.createBitmap(v.getMeasuredWidth(),
                    v.getMeasuredHeight(), Bitmap.Config.ARGB_8888);
            captureCanvas
                    = new Canvas(captureBitmap);
            v.layout(0, 0, v.getMeasuredWidth(), v.getMeasuredHeight());
        } else {
            captureBitmap = Bitmap.createBitmap(v.getWidth(),
                    v.getHeight(), Bitmap.Config.ARGB_8888);
            captureCanvas = new Canvas(captureBitmap);
            v.layout(v.getLeft(), v.getTop(), v.getRight(), v.getBottom());
        }
        v.draw(captureCanvas);
        return captureBitmap;
    }

    public void onClick(View v) {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
        StrictMode.setVmPolicy(builder.build());

        setContentView(R.layout.activity_image_editing);
        originalImage = (ImageView) findViewById(R.id.org_img);
        backButton = (ImageView) findViewById(R.id.ic_back);
        saveButton = (ImageView) findViewById(R.id.save);
        frameImage = (ImageView) findViewById(R.id.frame_image);
        overlayImage = (ImageView) findViewById(R.id.overlay_image);
        effectLayout = (LinearLayout) findViewById(R.id.ll_effect);
        textLayout = (LinearLayout) findViewById(R.id.ll_text);
        flipLayout = (LinearLayout) findViewById(R.id.ll_flip);
        brightenLayout = (LinearLayout) findViewById(R.id.ll_brighten);
        overlayLayout = (LinearLayout) findViewById(R.id.ll_overlay);
        frameLayout = (LinearLayout) findViewById(R.id.ll_frame);
        darkenLayout = (LinearLayout) findViewById(R.id.ll_darken);
        stickerLayout = (LinearLayout) findViewById(R.id.ll_sticker);
        canvasLayout = (FrameLayout) findViewById(R.id.frm_layout);
        detailLayout = (LinearLayout) findViewById(R.id.ll_detail);
        frameList = (HorizontalListView) findViewById(R.id.hl_Frm);
        overlayList = (HorizontalListView) findViewById(R.id.overlay_list);
        canvasLayout = (FrameLayout) findViewById(R.id.frm_layout);
        effectList = (HorizontalListView) findViewById(R.id.effect_list);
        resourceStickers = new ArrayList<>();
        textStickers = new ArrayList<>();

        // Starts loading the com.facebook.ads interstitial that the toolbar handlers show when
        // isAdLoaded() is true. loadingView is the dialog shown during the wait before an ad.
        loadInterstitialAd();
        loadingView = new LoadingView();

        // Each setup fills its id lists here. This must happen before any tap reaches the frame
        // and overlay item listeners below, which index into frameIds and overlayIds.
        setupEffectList();
        setupFrameList();
        initStickerResources();
        setupOverlayList();


        // Shows the bitmap chosen on MainActivity, read from its static field. The filter and flip
        // handlers below act on this ImageView.
        originalImage.setImageBitmap(MainActivity.selectedBitmap);
        backButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // Starts MainActivity without calling finish(), so this screen stays on the back
                // stack underneath it.
                startActivity(new Intent(ImageEditingActivity.this, MainActivity.class));
            }
        });


        saveButton.setOnClickListener(new View.OnClickListener() {
            @SuppressLint({"WrongConstant"})
            public void onClick(View v) {

                // Offline, the save runs at once with no ad.
                if (!isNetworkConnected()) {
                    // Editing is switched off on both active stickers before the canvas is
                    // captured, because the capture draws the canvas exactly as it looks at that
                    // moment.
                    if (activeResourceSticker != null) {
                        activeResourceSticker.setInEdit(false);
                    }
                    if (activeBitmapSticker != null) {
                        activeBitmapSticker.setInEdit(false);
                    }
                    // Below Android 6.0 (API 23), storage permission is granted at install, so the
                    // save goes ahead. From 6.0 on it is checked at run time. If it is missing, it
                    // is requested with permissionRequestCode and nothing is saved on this tap.
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                        saveAndShare();
                    } else if (checkSelfPermission("android.permission.WRITE_EXTERNAL_STORAGE")
                            == PackageManager.PERMISSION_GRANTED) {
                        saveAndShare();
                    } else if (checkSelfPermission("android.permission.WRITE_EXTERNAL_STORAGE") !=
                            PackageManager.PERMISSION_GRANTED) {
                        requestPermissions(new String[]{Manifest.permission
                                .WRITE_EXTERNAL_STORAGE}, permissionRequestCode);
                    }
                } else {

                    // A new interstitial object is created per tap. Its listener is attached right
                    // after loadAd on the same thread, before any callback can run. Save waits for
                    // the end of this ad flow before it takes another tap, and the flow stops if
                    // the screen was left meanwhile.
                    saveButton.setEnabled(false);
                    final com.google.android.gms.ads.InterstitialAd interstitial =
                            new com.google.android.gms.ads.InterstitialAd(getApplicationContext());
                    interstitial.setAdUnitId(getString(R.string.google_intrestial));
                    AdRequest adRequest = new AdRequest.Builder()
                            .addTestDevice("10320A15A6A126B7BEF2315871DC3224")
                            .build();
                    interstitial.loadAd(adRequest);

                    interstitial.setAdListener(new AdListener() {
                        @Override
                        public void onAdLoaded() {
                            super.onAdLoaded();
                            if (isFinishing()) {
                                return;
                            }
                            // The ad is shown 3500 ms after it loads. dismissAllowingStateLoss
                            // lets the loading dialog close even if the activity's state was
                            // already saved during that wait.
                            loadingView.show(getSupportFragmentManager(), "");
                            handler.postDelayed(new Runnable() {
                                public void run() {
                                    loadingView.dismissAllowingStateLoss();
                                    interstitial.show();
                                }
                            }, 3500L);
                        }

                        @Override
                        public void onAdClosed() {
                            super.onAdClosed();
                            if (isFinishing()) {
                                return;
                            }
                            // Closing the ad re-enables Save. It then runs the same deselect,
                            // permission check and save as the offline branch.
                            saveButton.setEnabled(true);

                            if (activeResourceSticker != null) {
                                activeResourceSticker.setInEdit(false);
                            }
                            if (activeBitmapSticker != null) {
                                activeBitmapSticker.setInEdit(false);
                            }
                            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                                saveAndShare();
                            } else if (checkSelfPermission("android.permission.WRITE_EXTERNAL_STORAGE")
                                    == PackageManager.PERMISSION_GRANTED) {
                                saveAndShare();
                            } else if (checkSelfPermission("android.permission.WRITE_EXTERNAL_STORAGE") !=
                                    PackageManager.PERMISSION_GRANTED) {
                                requestPermissions(new String[]{Manifest.permission
                                        .WRITE_EXTERNAL_STORAGE}, permissionRequestCode);
                            }
                        }


                        @Override
                        public void onAdFailedToLoad(int errorCode) {
                            super.onAdFailedToLoad(errorCode);
                            if (isFinishing()) {
                                return;
                            }
                            // A failed load takes the same steps as a closed ad, so Save still
                            // completes when no ad can be served.
                            saveButton.setEnabled(true);
                            if (activeResourceSticker != null) {
                                activeResourceSticker.setInEdit(false);
                            }
                            if (activeBitmapSticker != null) {
                                activeBitmapSticker.setInEdit(false);
                            }
                            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                                saveAndShare();
                            } else if (checkSelfPermission("android.permission.WRITE_EXTERNAL_STORAGE")
                                    == PackageManager.PERMISSION_GRANTED) {
                                saveAndShare();
                            } else if (checkSelfPermission("android.permission.WRITE_EXTERNAL_STORAGE") !=
                                    PackageManager.PERMISSION_GRANTED) {
                                requestPermissions(new String[]{Manifest.permission
                                        .WRITE_EXTERNAL_STORAGE}, permissionRequestCode);
                            }
                        }
                    });

                }
            }
        });
        stickerLayout.setOnClickListener(new View.OnClickListener() {
            @SuppressLint({"WrongConstant"})
            public void onClick(View v) {
                // Opening the sticker picker hides all three horizontal lists first. The
                // visibility flags are left as they are.
                if (!isNetworkConnected()) {
                    effectList.setVisibility(View.GONE);
                    overlayList.setVisibility(View.GONE);
                    frameList.setVisibility(View.GONE);
                    showStickerDialog();
                } else {
                    // With a loaded com.facebook.ads interstitial, the loading dialog shows for
                    // 3500 ms, then the ad is shown and canShowAd becomes false. The picker opens
                    // only in onInterstitialDismissed. The listener is set right after postDelayed
                    // on the same thread, so it is in place before the delayed show() runs.
                    if (interstitialAd != null && interstitialAd.isAdLoaded()) {
                        loadingView.show(getSupportFragmentManager(), "");
                        handler.postDelayed(new Runnable() {
                            public void run() {
                                loadingView.dismissAllowingStateLoss();
                                interstitialAd.show();
                                canShowAd = false;
                            }
                        }, 3500L);
                        interstitialAd.setAdListener(new InterstitialAdExtendedListener() {
                            @Override
                            public void onInterstitialDisplayed(Ad ad) {

                            }

                            @Override
                            public void onInterstitialDismissed(Ad ad) {
                                effectList.setVisibility(View.GONE);
                                overlayList.setVisibility(View.GONE);
                                frameList.setVisibility(View.GONE);
                                showStickerDialog();
                            }

                            // Only onInterstitialDismissed carries out the button's action. Every
                            // other callback in this listener does nothing.
                            @Override
                            public void onError(Ad ad, AdError adError) {

                            }

                            @Override
                            public void onAdLoaded(Ad ad) {

                            }

                            @Override
                            public void onAdClicked(Ad ad) {

                            }

                            @Override
                            public void onLoggingImpression(Ad ad) {

                            }

                            @Override
                            public void onInterstitialActivityDestroyed() {

                            }
                        });
                    } else {
                        // With no ad ready, the picker opens at once and a new interstitial is
                        // requested for a later tap.
                        effectList.setVisibility(View.GONE);
                        overlayList.setVisibility(View.GONE);
                        frameList.setVisibility(View.GONE);
                        showStickerDialog();
                        loadInterstitialAd();
                    }
                }
            }

        });
        textLayout.setOnClickListener(new View.OnClickListener() {
            @SuppressLint({"WrongConstant"})
            public void onClick(View v) {

                // Offline, the text dialog opens straight away with the three lists hidden.
                if (!isNetworkConnected()) {
                    effectList.setVisibility(View.GONE);
                    overlayList.setVisibility(View.GONE);
                    frameList.setVisibility(View.GONE);
                    showTextInputDialog();
                } else {
                    // Same delayed ad path as the sticker button, but gated by canShowAd. The ad
                    // can appear here only until any handler has shown one.
                    if (canShowAd) {
                        if (interstitialAd != null && interstitialAd.isAdLoaded()) {

                            loadingView.show(getSupportFragmentManager(), "");
                            handler.postDelayed(new Runnable() {
                                public void run() {
                                    loadingView.dismissAllowingStateLoss();
                                    interstitialAd.show();
                                    canShowAd = false;
                                }
                            }, 3500L);
                            interstitialAd.setAdListener(new InterstitialAdExtendedListener() {
                                @Override
                                public void onInterstitialDisplayed(Ad ad) {

                                }

                                @Override
                                public void onInterstitialDismissed(Ad ad) {
                                    effectList.setVisibility(View.GONE);
                                    overlayList.setVisibility(View.GONE);
                                    frameList.setVisibility(View.GONE);
                                    showTextInputDialog();
                                }

                                @Override
                                public void onError(Ad ad, AdError adError) {

                                }

                                @Override
                                public void onAdLoaded(Ad ad) {

                                }

                                @Override
                                public void onAdClicked(Ad ad) {

                                }

                                @Override
                                public void onLoggingImpression(Ad ad) {

                                }

                                @Override
                                public void onInterstitialActivityDestroyed() {

                                }
                            });
                        } else {
                            effectList.setVisibility(View.GONE);
                            overlayList.setVisibility(View.GONE);
                            frameList.setVisibility(View.GONE);
                            showTextInputDialog();
                            loadInterstitialAd();
                        }


                    } else {
                        // Once an ad has been shown, the dialog opens directly and no new ad is
                        // requested.
                        effectList.setVisibility(View.GONE);
                        overlayList.setVisibility(View.GONE);
                        frameList.setVisibility(View.GONE);
                        showTextInputDialog();
                    }

                }


            }
        });
        flipLayout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                // setRotationY(180) mirrors the photo left to right around its vertical axis. 360
                // is a full turn and looks the same as 0. Only originalImage turns; the frame,
                // overlay and sticker views keep their orientation.
                if (!isNetworkConnected()) {
                    if (facingFront) {
                        originalImage.setRotationY(180);
                        facingFront = false;
                    } else {
                        originalImage.setRotationY(360);
                        facingFront = true;
                    }
                } else {
                    if (canShowAd) {
                        if (interstitialAd != null && interstitialAd.isAdLoaded()) {
                            loadingView.show(getSupportFragmentManager(), "");
                            handler.postDelayed(new Runnable() {
                                public void run() {
                                    loadingView.dismissAllowingStateLoss();
                                    interstitialAd.show();
                                    canShowAd = false;
                                }
                            }, 3500L);
                            interstitialAd.setAdListener(new InterstitialAdExtendedListener() {
                                @Override
                                public void onInterstitialDisplayed(Ad ad) {

                                }

                                @Override
                                public void onInterstitialDismissed(Ad ad) {

                                    if (facingFront) {
                                        originalImage.setRotationY(180);
                                        facingFront = false;
                                    } else {
                                        originalImage.setRotationY(360);
                                        facingFront = true;
                                    }
                                }

                                @Override
                                public void onError(Ad ad, AdError adError) {

                                }

                                @Override
                                public void onAdLoaded(Ad ad) {

                                }

                                @Override
                                public void onAdClicked(Ad ad) {

                                }

                                @Override
                                public void onLoggingImpression(Ad ad) {

                                }

                                @Override
                                public void onInterstitialActivityDestroyed() {

                                }
                            });
                        } else {
                            if (facingFront) {
                                originalImage.setRotationY(180);
                                facingFront = false;
                            } else {
                                originalImage.setRotationY(360);
                                facingFront = true;
                                // In this no-ad-ready branch, a new ad is requested only on the
                                // flip back to front.
                                loadInterstitialAd();
                            }
                        }
                    } else {
                        if (facingFront) {
                            originalImage.setRotationY(180);
                            facingFront = false;
                        } else {
                            originalImage.setRotationY(360);
                            facingFront = true;
                        }
                    }
                }
            }
        });
        darkenLayout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                if (!isNetworkConnected()) {
                    // DarkenActivity is started and this activity finishes, so it is removed from
                    // the back stack.
                    startActivity(new Intent(ImageEditingActivity.this, DarkenActivity.class));
                    finish();
                } else {
                    if (canShowAd) {
                        if (interstitialAd != null && interstitialAd.isAdLoaded()) {
                            loadingView.show(getSupportFragmentManager(), "");
                            handler.postDelayed(new Runnable() {
                                public void run() {
                                    loadingView.dismissAllowingStateLoss();
                                    interstitialAd.show();
                                    canShowAd = false;
                                }
                            }, 3500L);
                            interstitialAd.setAdListener(new InterstitialAdExtendedListener() {
                                @Override
                                public void onInterstitialDisplayed(Ad ad) {

                                }

                                @Override
                                public void onInterstitialDismissed(Ad ad) {

                                    startActivity(new Intent(ImageEditingActivity.this, DarkenActivity.class));
                                    finish();
                                }

                                @Override
                                public void onError(Ad ad, AdError adError) {

                                }

                                @Override
                                public void onAdLoaded(Ad ad) {

                                }

                                @Override
                                public void onAdClicked(Ad ad) {

                                }

                                @Override
                                public void onLoggingImpression(Ad ad) {

                                }

                                @Override
                                public void onInterstitialActivityDestroyed() {

                                }
                            });
                        } else {
                            startActivity(new Intent(ImageEditingActivity.this, DarkenActivity.class));
                            finish();
                            // finish() only schedules the close, so loadInterstitialAd still runs.
                            // onDestroy later destroys that ad object.
                            loadInterstitialAd();
                        }
                    } else {
                        startActivity(new Intent(ImageEditingActivity.this, DarkenActivity.class));
                        finish();
                    }
                }
            }
        });
        brightenLayout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                // Same flow as the darken button, with BrightenActivity as the target.
                if (!isNetworkConnected()) {
                    startActivity(new Intent(ImageEditingActivity.this, BrightenActivity.class));
                    finish();
                } else {
                    if (canShowAd) {
                        if (interstitialAd != null && interstitialAd.isAdLoaded()) {
                            loadingView.show(getSupportFragmentManager(), "");
                            handler.postDelayed(new Runnable() {
                                public void run() {
                                    loadingView.dismissAllowingStateLoss();
                                    interstitialAd.show();
                                    canShowAd = false;
                                }
                            }, 3500L);
                            interstitialAd.setAdListener(new InterstitialAdExtendedListener() {
                                @Override
                                public void onInterstitialDisplayed(Ad ad) {

                                }

                                @Override
                                public void onInterstitialDismissed(Ad ad) {

                                    startActivity(new Intent(ImageEditingActivity.this, BrightenActivity.class));
                                    finish();
                                }

                                @Override
                                public void onError(Ad ad, AdError adError) {

                                }

                                @Override
                                public void onAdLoaded(Ad ad) {

                                }

                                @Override
                                public void onAdClicked(Ad ad) {

                                }

                                @Override
                                public void onLoggingImpression(Ad ad) {

                                }

                                @Override
                                public void onInterstitialActivityDestroyed() {

                                }
                            });
                        } else {
                            startActivity(new Intent(ImageEditingActivity.this, BrightenActivity.class));
                            finish();
                            loadInterstitialAd();
                        }
                    } else {
                        startActivity(new Intent(ImageEditingActivity.this, BrightenActivity.class));
                        finish();
                    }
                }
            }
        });
        effectLayout.setOnClickListener(new View.OnClickListener() {
            @SuppressLint({"WrongConstant"})
            public void onClick(View v) {

                if (!isNetworkConnected()) {

                    // Toggle. If the effect list is showing, a tap hides all three lists and sets
                    // every flag to true. Otherwise the effect list is shown and the other two are
                    // hidden. From the start state, where all flags are true, tap one shows the
                    // list and tap two hides it.
                    if (!effectListHidden) {
                        effectList.setVisibility(View.GONE);
                        overlayList.setVisibility(View.GONE);
                        frameList.setVisibility(View.GONE);
                        effectListHidden = true;
                        frameListHidden = true;
                        overlayListHidden = true;
                        return;
                    }
                    effectList.setVisibility(View.VISIBLE);
                    overlayList.setVisibility(View.GONE);
                    frameList.setVisibility(View.GONE);
                    effectListHidden = false;
                    overlayListHidden = true;
                    frameListHidden = true;
                } else {

                    // This handler shows the ad whenever one is loaded, with no canShowAd check.
                    // The toggle runs after the ad is dismissed.
                    if (interstitialAd != null && interstitialAd.isAdLoaded()) {
                        loadingView.show(getSupportFragmentManager(), "");
                        handler.postDelayed(new Runnable() {
                            public void run() {
                                loadingView.dismissAllowingStateLoss();
                                interstitialAd.show();
                                canShowAd = false;
                            }
                        }, 3500L);
                        interstitialAd.setAdListener(new InterstitialAdExtendedListener() {
                            @Override
                            public void onInterstitialDisplayed(Ad ad) {

                            }

                            @Override
                            public void onInterstitialDismissed(Ad ad) {

                                if (!effectListHidden) {
                                    effectList.setVisibility(View.GONE);
                                    overlayList.setVisibility(View.GONE);
                                    frameList.setVisibility(View.GONE);
                                    effectListHidden = true;
                                    frameListHidden = true;
                                    overlayListHidden = true;
                                    return;
                                }
                                effectList.setVisibility(View.VISIBLE);
                                overlayList.setVisibility(View.GONE);
                                frameList.setVisibility(View.GONE);
                                effectListHidden = false;
                                overlayListHidden = true;
                                frameListHidden = true;
                            }

                            @Override
                            public void onError(Ad ad, AdError adError) {

                            }

                            @Override
                            public void onAdLoaded(Ad ad) {

                            }

                            @Override
                            public void onAdClicked(Ad ad) {

                            }

                            @Override
                            public void onLoggingImpression(Ad ad) {

                            }

                            @Override
                            public void onInterstitialActivityDestroyed() {

                            }
                        });
                    } else {
                        if (!effectListHidden) {
                            effectList.setVisibility(View.GONE);
                            overlayList.setVisibility(View.GONE);
                            frameList.setVisibility(View.GONE);
                            effectListHidden = true;
                            frameListHidden = true;
                            overlayListHidden = true;
                            // A new ad is requested only on the hide half of the toggle.
                            loadInterstitialAd();
                            return;
                        }
                        effectList.setVisibility(View.VISIBLE);
                        overlayList.setVisibility(View.GONE);
                        frameList.setVisibility(View.GONE);
                        effectListHidden = false;
                        overlayListHidden = true;
                        frameListHidden = true;
                    }

                }
            }
        });
        frameLayout.setOnClickListener(new View.OnClickListener() {
            @SuppressLint({"WrongConstant"})
            public void onClick(View v) {

                if (!isNetworkConnected()) {

                    frameList.setVisibility(View.VISIBLE);
                    // Same toggle as the effect button, keyed on frameListHidden. Only the last
                    // visibility set in this call is what gets drawn.
                    if (!frameListHidden) {
                        frameList.setVisibility(View.GONE);
                        overlayList.setVisibility(View.GONE);
                        effectList.setVisibility(View.GONE);
                        effectListHidden = true;
                        frameListHidden = true;
                        overlayListHidden = true;
                        return;
                    }
                    frameList.setVisibility(View.VISIBLE);
                    overlayList.setVisibility(View.GONE);
                    effectList.setVisibility(View.GONE);
                    frameListHidden = false;
                    overlayListHidden = true;
                    effectListHidden = true;
                } else {
                    // Like the effect button, this shows a loaded ad regardless of canShowAd and
                    // toggles after dismissal.
                    if (interstitialAd != null && interstitialAd.isAdLoaded()) {

                        loadingView.show(getSupportFragmentManager(), "");
                        handler.postDelayed(new Runnable() {
                            public void run() {
                                loadingView.dismissAllowingStateLoss();
                                interstitialAd.show();
                                canShowAd = false;
                            }
                        }, 3500L);
                        interstitialAd.setAdListener(new InterstitialAdExtendedListener() {
                            @Override
                            public void onInterstitialDisplayed(Ad ad) {

                            }

                            @Override
                            public void onInterstitialDismissed(Ad ad) {

                                frameList.setVisibility(View.VISIBLE);
                                if (!frameListHidden) {
                                    frameList.setVisibility(View.GONE);
                                    overlayList.setVisibility(View.GONE);
                                    effectList.setVisibility(View.GONE);
                                    effectListHidden = true;
                                    frameListHidden = true;
                                    overlayListHidden = true;
                                    return;
                                }
                                frameList.setVisibility(View.VISIBLE);
                                overlayList.setVisibility(View.GONE);
                                effectList.setVisibility(View.GONE);
                                frameListHidden = false;
                                overlayListHidden = true;
                                effectListHidden = true;

                            }

                            @Override
                            public void onError(Ad ad, AdError adError) {

                            }

                            @Override
                            public void onAdLoaded(Ad ad) {

                            }

                            @Override
                            public void onAdClicked(Ad ad) {

                            }

                            @Override
                            public void onLoggingImpression(Ad ad) {

                            }

                            @Override
                            public void onInterstitialActivityDestroyed() {

                            }
                        });
                    } else {
                        frameList.setVisibility(View.VISIBLE);
                        if (!frameListHidden) {
                            frameList.setVisibility(View.GONE);
                            overlayList.setVisibility(View.GONE);
                            effectList.setVisibility(View.GONE);
                            effectListHidden = true;
                            frameListHidden = true;
                            overlayListHidden = true;
                            loadInterstitialAd();
                            return;
                        }
                        frameList.setVisibility(View.VISIBLE);
                        overlayList.setVisibility(View.GONE);
                        effectList.setVisibility(View.GONE);
                        frameListHidden = false;
                        overlayListHidden = true;
                        effectListHidden = true;
                    }

                }
            }
        });
        overlayLayout.setOnClickListener(new View.OnClickListener() {
            @SuppressLint({"WrongConstant"})
            public void onClick(View v) {
                // The overlay toggle has no network check and no ad. It tests overlayListHidden
                // the other way round from the other toggles, with the same outcome: show when
                // hidden, hide all three when shown.
                overlayList.setVisibility(View.VISIBLE);
                if (overlayListHidden) {
                    overlayList.setVisibility(View.VISIBLE);
                    effectList.setVisibility(View.GONE);
                    frameList.setVisibility(View.GONE);
                    overlayListHidden = false;
                    frameListHidden = true;
                    effectListHidden = true;
                    return;
                }
                overlayList.setVisibility(View.GONE);
                effectList.setVisibility(View.GONE);
                frameList.setVisibility(View.GONE);
                overlayListHidden = true;
                frameListHidden = true;
                effectListHidden = true;
            }
        });
        canvasLayout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // A click on the canvas layout itself switches editing off on both active
                // stickers.
                if (activeResourceSticker != null) {
                    activeResourceSticker.setInEdit(false);
                }
                if (activeBitmapSticker != null) {
                    activeBitmapSticker.setInEdit(false);
                }
            }
        });
        frameList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> adapterView, View arg1, int position, long l) {
                // position indexes frameIds, in step with the thumbnails. frameImage holds a
                // single drawable, so a new pick replaces the previous frame.
                frameImage.setImageResource(frameIds.get(position));
            }
        });
        overlayList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> adapterView, View arg1, int position, long l) {
                // Same lookup for overlays. One overlay is shown at a time in overlayImage.
                overlayImage.setImageResource(overlayIds.get(position));
            }
        });

    }

    /**
     * Moves edit mode to mCurrentView. The previous active bitmap sticker is switched off first,
     * so this method leaves at most one of them in edit. Passing the active view again ends with
     * it in edit. Resource stickers are tracked separately, so one of each kind can be in edit at
     * once.
     */
    private void selectBitmapSticker(BitmapStickerView mCurrentView) {
        if (activeBitmapSticker != null) {
            activeBitmapSticker.setInEdit(false);
        }
        activeBitmapSticker = mCurrentView;
        activeBitmapSticker.setInEdit(true);
    }

    /**
     * Same handover as selectBitmapSticker, for resource stickers and activeResourceSticker.
     */
    private void selectResourceSticker(ResourceStickerView mCurrentView) {
        if (activeResourceSticker != null) {
            activeResourceSticker.setInEdit(false);
        }
        activeResourceSticker = mCurrentView;
        activeResourceSticker.setInEdit(true);
    }

    /**
     * Draws the view at its current on-screen size into a new ARGB_8888 bitmap, then crops away
     * fully transparent rows and columns around the content. It returns null when every pixel is
     * transparent. Areas under an opaque background count as content and are kept.
     */
    private Bitmap captureTrimmedView(View view) {

        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        view.draw(canvas);

        // Trim the transparent borders
        return trimTransparentBorders(bitmap);
    }

    /**
     * Each sticker view covers the whole canvas, and the sticker is selected as soon as it is
     * created.
     */
    private void addResourceSticker(int drawable) {
        final ResourceStickerView stickerView = new ResourceStickerView(this);
        stickerView.setImageResource(drawable);
        stickerView.setOperationListener(new ResourceStickerView.OperationListener() {
            @Override
            public void onDelete() {
                // Removing the sticker from both the list and the canvas keeps resourceStickers
                // matching the views on screen.
                resourceStickers.remove(stickerView);
                canvasLayout.removeView(stickerView);
            }

            @Override
            public void onEdit(ResourceStickerView textStickerView) {
                // Each new sticker is selected when it is added, so an active sticker has been set
                // before any sticker reports onEdit. The switch mirrors selectResourceSticker.
                activeResourceSticker.setInEdit(false);
                activeResourceSticker = textStickerView;
                activeResourceSticker.setInEdit(true);
            }

            @Override
            public void onTop(ResourceStickerView textStickerView) {
                // Moves the sticker to the end of resourceStickers. Example: with [A, B, C],
                // onTop(A) gets indexOf 0, which differs from size-1 = 2, so A is removed and
                // appended, giving [B, C, A]. onTop(C) leaves the list unchanged.
                int position = resourceStickers.indexOf(textStickerView);
                if (position != resourceStickers.size() - 1) {
                    resourceStickers.add(resourceStickers.remove(position));
                }
            }
        });
        // Added after the existing children. A FrameLayout draws later children on top, so a new
        // sticker appears above earlier ones.
        canvasLayout.addView(stickerView, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
        resourceStickers.add(stickerView);
        selectResourceSticker(stickerView);
    }

    /**
     * Writes finalBitmap as a JPEG (quality 100) into AppConfig.folderName on external storage,
     * then asks the media scanner to index the file. Returns whether the file was written.
     */
    private boolean saveBitmapToGallery(Bitmap finalBitmap) {

        Log.v("TAG", "saveImageInCache is called");
        File sdCard = Environment.getExternalStorageDirectory();
        // The folder under the external storage root is created if missing. mkdirs returns false
        // both when the folder exists and when it cannot be made, so the write below decides
        // success.
        File dir = new File(sdCard.getAbsolutePath() + "/" + AppConfig.folderName);
        dir.mkdirs();
        // The file name is a local timestamp to the second, in the pattern yyyyMMdd_HHmmss plus
        // .jpeg. Two saves within the same second get the same name, and FileOutputStream then
        // overwrites the earlier file.
        String fileName = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date()) + ".jpeg";
        File outFile = new File(dir, fileName);
        File to = new File(dir, fileName);
        outFile.renameTo(to);
        String fileUri = "file://" + sdCard.getAbsolutePath() + "/" + AppConfig.folderName + "/" + fileName;
        // Set before the write, so it names the new file even when the write below fails.
        ImageEditingActivity.savedImagePath = sdCard.getAbsolutePath() + "/" + AppConfig.folderName + "/" + fileName;

        Log.d("cache uri=", fileUri);


        // A null finalBitmap, which captureTrimmedView returns for a fully transparent canvas,
        // throws inside this try. It ends in the same toast and a false result.
        try {
            FileOutputStream out = new FileOutputStream(outFile);
            // Quality 100 is the top JPEG setting. JPEG stores no alpha, so transparent parts of
            // the capture lose their transparency in the file.
            finalBitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
            out.flush();
            out.close();
            // Asks the media scanner to index the new file so it appears in gallery apps.
            sendBroadcast(new Intent("android.intent.action.MEDIA_SCANNER_SCAN_FILE", Uri.fromFile(outFile)));
            return true;
        } catch (Exception e) {
            // A failed write is told to the user, and saveAndShare does not open ShareActivity.
            e.printStackTrace();
            Toast.makeText(this, "Image could not be saved", Toast.LENGTH_LONG).show();
            return false;
        }


    }

    /**
     * Builds the text dialog's swatches in four bands. Hues step 20 degrees from 0 to 360
     * inclusive, 19 hues per loop. Since 360 and 0 are the same hue, each band starts and ends
     * with the same colour. Band one adds 19 full colours, band two 57 tints (saturation 0.25,
     * 0.5, 0.75) and band three 38 shades (value 0.5, 0.75), 114 in all. The last loop appends
     * greys from black upward in 0.1 steps while the float counter stays at or below 1.0.
     */
    public static ArrayList<Integer> buildColorPalette() {
        ArrayList<Integer> colorPalette = new ArrayList<>();
        for (int h = 0; h <= 360; h += 20) {
            colorPalette.add(Integer.valueOf(hsvToColor((float) h, 1.0f, 1.0f)));
        }
        for (int h = 0; h <= 360; h += 20) {
            colorPalette.add(Integer.valueOf(hsvToColor((float) h, 0.25f, 1.0f)));
            colorPalette.add(Integer.valueOf(hsvToColor((float) h, 0.5f, 1.0f)));
            colorPalette.add(Integer.valueOf(hsvToColor((float) h, 0.75f, 1.0f)));
        }
        for (int h = 0; h <= 360; h += 20) {
            colorPalette.add(Integer.valueOf(hsvToColor((float) h, 1.0f, 0.5f)));
            colorPalette.add(Integer.valueOf(hsvToColor((float) h, 1.0f, 0.75f)));
        }
        for (float v = 0.0f; v <= 1.0f; v += 0.1f) {
            colorPalette.add(Integer.valueOf(hsvToColor(0.0f, 0.0f, v)));
        }
        return colorPalette;
    }

    /**
     * Online means an active network that reports isConnected(). With no active network,
     * getActiveNetworkInfo returns null and this returns false. Every ad path in this class runs
     * only when this returns true.
     */
    private boolean isNetworkConnected() {
        NetworkInfo activeNetworkInfo = ((ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }

    /**
     * Replaces the com.facebook.ads interstitial. The old one is destroyed first, then a new one
     * for the placement id in resources starts loading with video caching. No listener is set
     * here; each toolbar handler sets its own before the delayed show, so the last handler to run
     * decides what dismissal does.
     */
    private void loadInterstitialAd() {
        if (interstitialAd != null) {
            interstitialAd.destroy();
            interstitialAd = null;
        }


        interstitialAd = new InterstitialAd(this, getResources().getString(R.string.fb_intrestial));


        interstitialAd.loadAd(EnumSet.of(CacheFlag.VIDEO));
    }

    private void setupFrameList() {
        initFrameResources();

        // Both setup methods assign thumbnailAdapter, so after onCreate it refers to the overlay
        // adapter. The frame list keeps its own adapter through setAdapter.
        thumbnailAdapter = new FrameAdapter(this, frameThumbIds);
        frameList.setAdapter(thumbnailAdapter);
    }

    private void setupOverlayList() {
        initOverlayResources();

        thumbnailAdapter = new FrameAdapter(this, overlayThumbIds);
        overlayList.setAdapter(thumbnailAdapter);
    }

    private void initFrameResources() {

        // Sixteen frames, each paired with frame_thumb_n at the same position in frameThumbIds.
        frameIds = new ArrayList();
        frameIds.add(Integer.valueOf(R.drawable.frame1));
        frameIds.add(Integer.valueOf(R.drawable.frame2));
        frameIds.add(Integer.valueOf(R.drawable.frame3));
        frameIds.add(Integer.valueOf(R.drawable.frame4));
        frameIds.add(Integer.valueOf(R.drawable.frame5));
        frameIds.add(Integer.valueOf(R.drawable.frame6));
        frameIds.add(Integer.valueOf(R.drawable.frame7));
        frameIds.add(Integer.valueOf(R.drawable.frame8));
        frameIds.add(Integer.valueOf(R.drawable.frame9));
        frameIds.add(Integer.valueOf(R.drawable.frame10));
        frameIds.add(Integer.valueOf(R.drawable.frame11));
        frameIds.add(Integer.valueOf(R.drawable.frame12));
        frameIds.add(Integer.valueOf(R.drawable.frame13));
        frameIds.add(Integer.valueOf(R.drawable.frame14));
        frameIds.add(Integer.valueOf(R.drawable.frame15));
        frameIds.add(Integer.valueOf(R.drawable.frame16));


        frameThumbIds = new ArrayList();
        frameThumbIds.add(Integer.valueOf(R.drawable.frame_thumb_1));
        frameThumbIds.add(Integer.valueOf(R.drawable.frame_thumb_2));
        frameThumbIds.add(Integer.valueOf(R.drawable.frame_thumb_3));
        frameThumbIds.add(Integer.valueOf(R.drawable.frame_thumb_4));
        frameThumbIds.add(Integer.valueOf(R.drawable.frame_thumb_5));
        frameThumbIds.add(Integer.valueOf(R.drawable.frame_thumb_6));
        frameThumbIds.add(Integer.valueOf(R.drawable.frame_thumb_7));
        frameThumbIds.add(Integer.valueOf(R.drawable.frame_thumb_8));
        frameThumbIds.add(Integer.valueOf(R.drawable.frame_thumb_9));
        frameThumbIds.add(Integer.valueOf(R.drawable.frame_thumb_10));
        frameThumbIds.add(Integer.valueOf(R.drawable.frame_thumb_11));
        frameThumbIds.add(Integer.valueOf(R.drawable.frame_thumb_12));
        frameThumbIds.add(Integer.valueOf(R.drawable.frame_thumb_13));
        frameThumbIds.add(Integer.valueOf(R.drawable.frame_thumb_14));
        frameThumbIds.add(Integer.valueOf(R.drawable.frame_thumb_15));
        frameThumbIds.add(Integer.valueOf(R.drawable.frame_thumb_16));
    }

    private void initOverlayResources() {

        overlayIds = new ArrayList();
        overlayIds.add(Integer.valueOf(R.drawable.overlay1));
        overlayIds.add(Integer.valueOf(R.drawable.overlay2));
        overlayIds.add(Integer.valueOf(R.drawable.overlay3));
        overlayIds.add(Integer.valueOf(R.drawable.overlay4));
        overlayIds.add(Integer.valueOf(R.drawable.overlay5));
        overlayIds.add(Integer.valueOf(R.drawable.overlay6));
        overlayIds.add(Integer.valueOf(R.drawable.overlay7));
        overlayIds.add(Integer.valueOf(R.drawable.overlay8));
        overlayIds.add(Integer.valueOf(R.drawable.overlay9));
        overlayIds.add(Integer.valueOf(R.drawable.overlay10));
        overlayIds.add(Integer.valueOf(R.drawable.overlay11));
        overlayIds.add(Integer.valueOf(R.drawable.overlay12));
        overlayIds.add(Integer.valueOf(R.drawable.overlay13));
        overlayIds.add(Integer.valueOf(R.drawable.overlay14));
        overlayIds.add(Integer.valueOf(R.drawable.overlay15));
        overlayIds.add(Integer.valueOf(R.drawable.overlay16));
        overlayIds.add(Integer.valueOf(R.drawable.overlay17));
        overlayIds.add(Integer.valueOf(R.drawable.overlay18));
        overlayIds.add(Integer.valueOf(R.drawable.overlay19));
        overlayIds.add(Integer.valueOf(R.drawable.overlay20));


        overlayThumbIds = new ArrayList();
        // Overlay thumbnails use the full overlay drawables themselves, in the same order as
        // overlayIds.
        overlayThumbIds.add(Integer.valueOf(R.drawable.overlay1));
        overlayThumbIds.add(Integer.valueOf(R.drawable.overlay2));
        overlayThumbIds.add(Integer.valueOf(R.drawable.overlay3));
        overlayThumbIds.add(Integer.valueOf(R.drawable.overlay4));
        overlayThumbIds.add(Integer.valueOf(R.drawable.overlay5));
        overlayThumbIds.add(Integer.valueOf(R.drawable.overlay6));
        overlayThumbIds.add(Integer.valueOf(R.drawable.overlay7));
        overlayThumbIds.add(Integer.valueOf(R.drawable.overlay8));
        overlayThumbIds.add(Integer.valueOf(R.drawable.overlay9));
        overlayThumbIds.add(Integer.valueOf(R.drawable.overlay10));
        overlayThumbIds.add(Integer.valueOf(R.drawable.overlay11));
        overlayThumbIds.add(Integer.valueOf(R.drawable.overlay12));
        overlayThumbIds.add(Integer.valueOf(R.drawable.overlay13));
        overlayThumbIds.add(Integer.valueOf(R.drawable.overlay14));
        overlayThumbIds.add(Integer.valueOf(R.drawable.overlay15));
        overlayThumbIds.add(Integer.valueOf(R.drawable.overlay16));
        overlayThumbIds.add(Integer.valueOf(R.drawable.overlay17));
        overlayThumbIds.add(Integer.valueOf(R.drawable.overlay18));
        overlayThumbIds.add(Integer.valueOf(R.drawable.overlay19));
        overlayThumbIds.add(Integer.valueOf(R.drawable.overlay20));
    }

    /**
     * Runs entirely on the UI thread. Capture, trim, JPEG write and, once written, the start of
     * ShareActivity all happen in one call, so the pixel scan and the encode hold up the screen
     * while they run.
     */
    private void saveAndShare() {

        Log.v("TAG", "saveImageInCache is called");
        // Stickers must already be out of edit mode here, as every caller arranges, because the
        // capture records the canvas as drawn.
        frameCapture = captureTrimmedView(canvasLayout);

        if (saveBitmapToGallery(frameCapture)) {
            // ShareActivity is started without extras. The saved file's path is in the static
            // savedImagePath.
            startActivity(new Intent(this, ShareActivity.class));
        }
    }

    /**
     * Called once, from onCreate. stickerIds is initialised at its declaration, so a second call
     * would append duplicates. s29 and s30 follow s11, so grid position 11 is s29 and position 13
     * is s12.
     */
    private void initStickerResources() {
        stickerIds.add(R.drawable.s1);
        stickerIds.add(R.drawable.s2);
        stickerIds.add(R.drawable.s3);
        stickerIds.add(R.drawable.s4);
        stickerIds.add(R.drawable.s5);
        stickerIds.add(R.drawable.s6);
        stickerIds.add(R.drawable.s7);
        stickerIds.add(R.drawable.s8);
        stickerIds.add(R.drawable.s9);
        stickerIds.add(R.drawable.s10);
        stickerIds.add(R.drawable.s11);
        stickerIds.add(R.drawable.s29);
        stickerIds.add(R.drawable.s30);
        stickerIds.add(R.drawable.s12);
        stickerIds.add(R.drawable.s13);
        stickerIds.add(R.drawable.s14);
        stickerIds.add(R.drawable.s15);
        stickerIds.add(R.drawable.s16);
        stickerIds.add(R.drawable.s17);
        stickerIds.add(R.drawable.s18);
        stickerIds.add(R.drawable.s19);
        stickerIds.add(R.drawable.s20);
        stickerIds.add(R.drawable.s21);
        stickerIds.add(R.drawable.s22);
        stickerIds.add(R.drawable.s23);
        stickerIds.add(R.drawable.s24);
        stickerIds.add(R.drawable.s25);
        stickerIds.add(R.drawable.s26);
        stickerIds.add(R.drawable.s27);
        stickerIds.add(R.drawable.s28);


    }

    // Crops the bitmap to the bounding box of its non-transparent pixels; null if all are transparent.
    public Bitmap trimTransparent(Bitmap bmp) {
        int imgHeight = bmp.getHeight();
        int imgWidth = bmp.getWidth();
        int smallX = imgWidth;
        int largeX = -1;
        int smallY = imgHeight;
        int largeY = -1;

        // getPixel is called once per pixel, so a w by h bitmap costs w times h calls on the
        // calling thread.
        for (int i = 0; i < bmp.getHeight(); i++)
        {
            for (int j = 0; j < bmp.getWidth(); j++)
            {

                // Alpha is the top byte of the ARGB int. The shift brings it down and the mask
                // drops the sign-extended bits, giving 0 to 255. Any pixel with alpha above 0
                // counts as content.
                if ((int) (bmp.getPixel(j, i) >> 24 & 0xff) > 0)
                {
                    if (j < smallX)
                        smallX = j;
                    if (j > largeX)
                        largeX = j;
                    if (i < smallY)
                        smallY = i;
                    if (i > largeY)
                        largeY = i;

                }
            }
        }

        // Example: in a 4x3 bitmap with content only at (1,1) and (2,1), smallX=1, largeX=2,
        // smallY=largeY=1, so the crop starts at (1,1) with width 2 and height 1. With no content
        // the start values stay crossed (largeX=-1 is below smallX=width), and null is returned.
        if (largeX < smallX || largeY < smallY) {
            return null;
        } else {
            return Bitmap.createBitmap(bmp, smallX, smallY, largeX - smallX + 1, largeY - smallY + 1);
        }
    }


    /**
     * Computes the same bounding-box crop as trimTransparent. captureTrimmedView calls it on the
     * whole canvas, so the full per-pixel scan runs during every save.
     */
    public Bitmap trimTransparentBorders(Bitmap bmp) {
        int width = bmp.getWidth();
        int height = bmp.getHeight();
        int xStart = width, xEnd = -1, yStart = height, yEnd = -1;

        for (int y = 0; y < bmp.getHeight(); y++) {
            for (int x = 0; x < bmp.getWidth(); x++) {
                int alpha = (bmp.getPixel(x, y) >> 24) & 0xFF;
                if (alpha > 0) {
                    if (x < xStart) xStart = x;
                    if (x > xEnd) xEnd = x;
                    if (y < yStart) yStart = y;
                    if (y > yEnd) yEnd = y;
                }
            }
        }

        if (xEnd < xStart || yEnd < yStart) {
            return null;
        } else {
            return Bitmap.createBitmap(bmp, xStart, yStart, xEnd - xStart + 1, yEnd - yStart + 1);
        }
    }

    /**
     * Builds a new full-screen text dialog on every call. Font, colour and alignment picks apply
     * at once to textInput and previewText. The done button renders the text into a bitmap and
     * adds it to the canvas as a BitmapStickerView.
     */
    public void showTextInputDialog() {
        textDialog = new Dialog(this);
        // It must be requested before setContentView.
        textDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        textDialog.setContentView(R.layout.activity_text);
        // A transparent ColorDrawable lets only the layout's own background show.
        textDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // The keyboard opens together with the dialog.
        inputMethodManager.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
        // previewText receives the same typeface, colour and gravity picks as textInput throughout
        // this dialog.
        final TextView previewText = new TextView(this);
        textInput = (EditText) textDialog.findViewById(R.id.edittext);
        textInput.requestFocus();

        fontPanel = (LinearLayout) textDialog.findViewById(R.id.lyfontlist);
        // Both panels start hidden. The keyboard, font and colour buttons below switch between the
        // keyboard, the font panel and the colour panel, one at a time.
        fontPanel.setVisibility(View.GONE);
        fontGrid = (GridView) textDialog.findViewById(R.id.gvfontlist);
        FontStyleAdapter fontStyleAdapter = new FontStyleAdapter(this, fontFiles);
        fontGrid.setAdapter(fontStyleAdapter);
        fontGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> adapterView, View arg1, int pos, long id) {
                // The font is loaded from assets on each tap. The pick is stored in typeface, so
                // the done button and later dialogs use it.
                typeface = Typeface.createFromAsset(ImageEditingActivity.this.getAssets(), fontFiles[pos]);
                textInput.setTypeface(typeface);
                previewText.setTypeface(typeface);
            }
        });

        colorPanel = (LinearLayout) textDialog.findViewById(R.id.lycolorlist);
        colorPanel.setVisibility(View.GONE);
        colorGrid = (GridView) textDialog.findViewById(R.id.gvcolorlist);
        final ArrayList<Integer> colorsToUse = buildColorPalette();
        // ArrayAdapter would show each Integer's toString in the simple_list_item_1 TextView.
        // getView instead paints the cell with that colour, clears the text and forces a
        // colorItemSize square.
        colorGrid.setAdapter(new ArrayAdapter<Integer>(getApplicationContext(), android.R.layout.simple_list_item_1, colorsToUse) {
            public View getView(int pos, View convertView, ViewGroup parent) {
                TextView item = (TextView) super.getView(pos, convertView, parent);
                item.setBackgroundColor(colorsToUse.get(pos));
                item.setText("");
                item.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.MATCH_PARENT));
                AbsListView.LayoutParams lp = (AbsListView.LayoutParams) item.getLayoutParams();
                lp.width = colorItemSize;
                lp.height = colorItemSize;
                item.setLayoutParams(lp);
                item.requestLayout();
                return item;
            }
        });

        colorGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> adapterView, View arg1, int pos, long id) {
                // The tapped item is the Integer colour from colorsToUse. It is stored in
                // textColor, so it also colours the next sticker.
                ImageEditingActivity.this.textColor = (Integer) adapterView.getItemAtPosition(pos);
                ImageEditingActivity.this.textInput.setTextColor(ImageEditingActivity.this.textColor);
                previewText.setTextColor(ImageEditingActivity.this.textColor);
            }

        });

        keyboardButton = (ImageView) textDialog.findViewById(R.id.iv_keyboard);
        keyboardButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                // Brings the keyboard up for textInput and closes both panels, so typing gets the
                // space below the input.
                imm.showSoftInput(textInput, InputMethodManager.SHOW_FORCED);
                fontPanel.setVisibility(View.GONE);
                colorPanel.setVisibility(View.GONE);
            }
        });

        fontStyleButton = (ImageView) textDialog.findViewById(R.id.iv_fontstyle);
        fontStyleButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                // Shows the font panel, hides the colour panel and drops the keyboard, using the
                // input's window token.
                fontPanel.setVisibility(View.VISIBLE);
                colorPanel.setVisibility(View.GONE);
                InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(textInput.getWindowToken(), 0);
            }
        });

        colorButton = (ImageView) textDialog.findViewById(R.id.iv_color);
        colorButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(textInput.getWindowToken(), 0);
                // Shows the colour panel and hides the font panel, after the keyboard is dropped.
                colorPanel.setVisibility(View.VISIBLE);
                fontPanel.setVisibility(View.GONE);
            }
        });

        gravityButton = (ImageView) textDialog.findViewById(R.id.iv_gravity);
        gravityButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Cycles centre (mode 0) to right (mode 1) to left (mode 2) and back to centre.
                // The icon shows the alignment just applied.
                // gravityMode is a field, so a reopened dialog continues the cycle from where it
                // stopped.
                if (gravityMode == 0) {
                    gravityMode = 1;
                    gravityButton.setImageDrawable(getResources().getDrawable(R.drawable.alignright));
                    textInput.setGravity(Gravity.RIGHT);
                    previewText.setGravity(Gravity.RIGHT);
                } else if (gravityMode == 1) {
                    gravityButton.setImageDrawable(getResources().getDrawable(R.drawable.alignleft));
                    textInput.setGravity(Gravity.LEFT);
                    previewText.setGravity(Gravity.LEFT);
                    gravityMode = 2;
                } else if (gravityMode == 2) {
                    gravityMode = 0;
                    gravityButton.setImageDrawable(getResources().getDrawable(R.drawable.aligncenter));
                    textInput.setGravity(Gravity.CENTER);
                    previewText.setGravity(Gravity.CENTER);
                }

            }

        });

        doneButton = (ImageView) textDialog.findViewById(R.id.iv_done);
        final TextView enteredText = (TextView) textDialog.findViewById(R.id.txtEnteredText);
        // Enables the label's drawing cache, so buildDrawingCache in the done handler keeps the
        // rendered text as a bitmap.
        enteredText.setDrawingCacheEnabled(true);
        doneButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
                String text = ImageEditingActivity.this.textInput.getText().toString();
                // Empty input shows a toast and leaves the dialog open. Whitespace-only text
                // passes this check.
                if (text.isEmpty()) {
                    Toast.makeText(ImageEditingActivity.this, "text empty", Toast.LENGTH_SHORT).show();
                    return;
                }



                enteredText.setText(text);
                enteredText.setTypeface(typeface);
                enteredText.setTextColor(textColor);
                // The rendered label is centred whatever alignment gravityMode gave the input.
                enteredText.setGravity(Gravity.CENTER);

                final ImageView textImage = new ImageView(ImageEditingActivity.this);
                enteredText.buildDrawingCache();
                // The cached label bitmap goes into a detached ImageView. captureView copies it
                // through its never-measured branch, which gives the view a size.
                textImage.setImageBitmap(enteredText.getDrawingCache());

                textBitmap = ImageEditingActivity.captureView(textImage);
                // Crops the label to its drawn glyphs. The result is null if no pixel has any
                // alpha.
                textBitmap = trimTransparent(textBitmap);

                // Switching the cache off releases it, so this must come after captureView has
                // copied the pixels into its own bitmap.
                enteredText.setDrawingCacheEnabled(false);
                ((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(textInput.getWindowToken(), 0);
                final BitmapStickerView mTextSticker = new BitmapStickerView(ImageEditingActivity.this);
                mTextSticker.setBitmap(textBitmap);
                // The sticker view fills the canvas with centre gravity.
                canvasLayout.addView(mTextSticker, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT, Gravity.CENTER));
                // textStickers tracks the text stickers in the same way resourceStickers tracks
                // drawable ones.
                textStickers.add(mTextSticker);
                mTextSticker.setInEdit(true);
                // The new sticker is already in edit. selectBitmapSticker switches off the
                // previous active text sticker and makes this one active.
                selectBitmapSticker(mTextSticker);
                // The listener is attached after the view is added and selected. Its three
                // callbacks act on textStickers and activeBitmapSticker as the resource sticker
                // listener does on its own list.
                mTextSticker.setOperationListener(new BitmapStickerView.OperationListener() {
                    @Override
                    public void onDelete() {
                        textStickers.remove(mTextSticker);
                        canvasLayout.removeView(mTextSticker);
                    }

                    @Override
                    public void onEdit(BitmapStickerView textStickerView) {
                        // activeBitmapSticker was set by selectBitmapSticker when this sticker was
                        // created, so the switch starts from an existing active sticker.
                        activeBitmapSticker.setInEdit(false);
                        activeBitmapSticker = textStickerView;
                        activeBitmapSticker.setInEdit(true);
                    }

                    @Override
                    public void onTop(BitmapStickerView textStickerView) {
                        // Moves the sticker to the end of textStickers. If it is already last,
                        // nothing changes.
                        int position = textStickers.indexOf(textStickerView);
                        if (position != textStickers.size() - 1) {
                            textStickers.add(textStickers.remove(position));
                        }
                    }
                });

                // The dialog closes only after the sticker is on the canvas. The next text button
                // tap builds a fresh dialog.
                textDialog.dismiss();
            }
        });

        // The window attributes are copied and replaced after show(), so the dialog fills the
        // screen.
        textDialog.show();
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        Window window = this.textDialog.getWindow();
        lp.copyFrom(window.getAttributes());
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.MATCH_PARENT;
        window.setAttributes(lp);
    }

    public void setupEffectList() {

        effectList = (HorizontalListView) findViewById(R.id.effect_list);
        // All 19 thumbnails use the same drawable, so only the position tells filters apart, from
        // 0 (applyOriginal) to 18 (applyDusk). A new thumbnail needs a matching position branch in
        // the listener below.
        ArrayList<Integer> integers = new ArrayList();
        integers.add(Integer.valueOf(R.drawable.flower));
        integers.add(Integer.valueOf(R.drawable.flower));
        integers.add(Integer.valueOf(R.drawable.flower));
        integers.add(Integer.valueOf(R.drawable.flower));
        integers.add(Integer.valueOf(R.drawable.flower));
        integers.add(Integer.valueOf(R.drawable.flower));
        integers.add(Integer.valueOf(R.drawable.flower));
        integers.add(Integer.valueOf(R.drawable.flower));
        integers.add(Integer.valueOf(R.drawable.flower));
        integers.add(Integer.valueOf(R.drawable.flower));
        integers.add(Integer.valueOf(R.drawable.flower));
        integers.add(Integer.valueOf(R.drawable.flower));
        integers.add(Integer.valueOf(R.drawable.flower));
        integers.add(Integer.valueOf(R.drawable.flower));
        integers.add(Integer.valueOf(R.drawable.flower));
        integers.add(Integer.valueOf(R.drawable.flower));
        integers.add(Integer.valueOf(R.drawable.flower));
        integers.add(Integer.valueOf(R.drawable.flower));
        integers.add(Integer.valueOf(R.drawable.flower));
        effectList.setAdapter(new EffectAdapter(this, integers));
        effectList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> adapterView, View arg1, int position, long l) {
                // Each tap applies one filter to originalImage. Exactly one branch matches a
                // position from 0 to 18, so the chain acts as a switch, and any higher position
                // does nothing.
                if (position == 0) {
                    ColorFilters.applyOriginal(originalImage);
                }
                if (position == 1) {
                    ColorFilters.applyGrayscale(originalImage);
                }

                if (position == 2) {
                    ColorFilters.applyTint(originalImage);
                }
                if (position == 3) {
                    ColorFilters.applyContrast(originalImage);
                }
                if (position == 4) {
                    ColorFilters.applyBoost(originalImage);
                }
                if (position == 5) {
                    ColorFilters.applyBloom(originalImage);
                }
                if (position == 6) {
                    ColorFilters.applyVivid(originalImage);
                }
                if (position == 7) {
                    ColorFilters.applyWarm(originalImage);
                }
                if (position == 8) {
                    ColorFilters.applyWarmGray(originalImage);
                }
                if (position == 9) {
                    ColorFilters.applyCool(originalImage);
                }
                if (position == 10) {
                    ColorFilters.applyBright(originalImage);
                }
                if (position == 11) {
                    ColorFilters.applyLuminous(originalImage);
                }
                if (position == 12) {
                    ColorFilters.applySoft(originalImage);
                }
                if (position == 13) {
                    ColorFilters.applyGlow(originalImage);
                }
                if (position == 14) {
                    ColorFilters.applyFade(originalImage);
                }
                if (position == 15) {
                    ColorFilters.applyCyan(originalImage);
                }
                if (position == 16) {
                    ColorFilters.applyPeach(originalImage);
                }
                if (position == 17) {
                    ColorFilters.applyMuted(originalImage);
                }
                if (position == 18) {
                    ColorFilters.applyDusk(originalImage);
                }
            }
        });
    }

    public void showStickerDialog() {


        // A new translucent, title-less dialog is built on every call. A touch outside it or a tap
        // on the back_dialog view closes it.
        final Dialog stickerDialog = new Dialog(this, android.R.style.Theme_Translucent);
        stickerDialog.requestWindowFeature(windowFeature);
        stickerDialog.setContentView(R.layout.sticker_dialog);
        stickerDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        stickerDialog.setCanceledOnTouchOutside(true);
        stickerDialog.findViewById(R.id.back_dialog).setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                stickerDialog.dismiss();
            }
        });

        // A fresh StickerAdapter over stickerIds is stored in the static field each time the
        // dialog opens.
        stickerAdapter = new StickerAdapter(getApplicationContext(), stickerIds);
        GridView stickerList = (GridView) stickerDialog.findViewById(R.id.gridStickerList);
        stickerList.setAdapter(stickerAdapter);
        stickerList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> adapterView, View arg1, int position, long id) {
                // position indexes stickerIds in the order the adapter received it. The sticker is
                // added and selected before the dialog closes.
                ImageEditingActivity.this.addResourceSticker(ImageEditingActivity.this.stickerIds.get(position));

                stickerDialog.dismiss();
            }
        });
        stickerDialog.show();
    }

    /**
     * The ad steps still waiting are cancelled and the com.facebook.ads interstitial is destroyed
     * before super.onDestroy(). The per-tap Google interstitial is not held in a field.
     */
    public void onDestroy() {
        // A null token removes every pending callback and message of this handler, which covers
        // all the 3500 ms ad runnables posted by the toolbar handlers.
        handler.removeCallbacksAndMessages(null);
        if (interstitialAd != null) {
            interstitialAd.destroy();
            interstitialAd = null;
        }
        super.onDestroy();
    }
}
