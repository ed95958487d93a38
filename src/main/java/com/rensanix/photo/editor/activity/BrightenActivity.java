/*
 * Lets the user paint a lightening colour over the shared image in a DarkenView, switch between
 * brush and erase, then flatten what is on screen into MainActivity.selectedBitmap and hand it on
 * to ImageEditingActivity. onCreate reads selectedBitmap, wires the views and starts loading a
 * Facebook interstitial. A brush or erase tap with that ad ready shows a loading dialog for 3.5
 * seconds, then the ad, and switches the tool only once the ad is dismissed; otherwise the tool
 * switches at once. Next runs its own Google interstitial and hands the image on when that ad flow
 * ends.
 */
package com.rensanix.photo.editor.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.rensanix.photo.editor.R;
import com.rensanix.photo.editor.catloadingview.LoadingView;
import com.rensanix.photo.editor.view.DarkenView;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.CacheFlag;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdExtendedListener;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;

import java.util.EnumSet;

public class BrightenActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * The image this screen edits. onCreate copies it from MainActivity.selectedBitmap before
     * initViews runs, because initViews draws it into darkenView.
     */
    private Bitmap sourceBitmap;

    private ImageView backButton;
    private ImageView nextButton;
    private FrameLayout mainLayout;
    private DarkenView darkenView;
    private ImageView compareButton;
    private ImageView compareImage;
    private LinearLayout brushLayout;
    private LinearLayout eraseLayout;
    private ImageView brushIcon;
    private ImageView eraseIcon;
    private TextView brushText;
    private TextView eraseText;

    /**
     * Facebook interstitial shown by the brush and erase taps. It is null before onCreate and
     * after onDestroy. loadInterstitialAd replaces it with a new instance and onDestroy frees it.
     */
    private InterstitialAd interstitialAd;
    /**
     * Dialog fragment shown during the 3.5 second pause before any interstitial. It is created at
     * the end of onCreate, before any tap can reach onClick.
     */
    LoadingView loadingView;
    /**
     * Set to false once a Facebook interstitial has been shown from a brush or erase tap.
     */
    boolean allowAd = true;
    /**
     * Runs the delayed ad steps, so that onDestroy can cancel those still waiting.
     */
    private final Handler handler = new Handler();

    /**
     * Draws the view and all its children into a new ARGB_8888 bitmap of the view's current size,
     * so the result holds the photo with the painted strokes as displayed. The view must already
     * be laid out, because Bitmap.createBitmap throws on a zero width or height. For example, a
     * 1080 by 1440 layout gives a bitmap of 1080 × 1440 × 4 = 6,220,800 bytes.
     */
    private Bitmap createBitmapFromView(View view) {
        Bitmap returnedBitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(returnedBitmap));
        return returnedBitmap;
    }

    /**
     * True only when an active network exists and reports itself connected. A null from
     * getActiveNetworkInfo, as when no network is up, gives false. It does not check whether an ad
     * server can actually be reached.
     */
    private boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }

    /**
     * Destroys any earlier Facebook ad before creating a new one for the fb_intrestial placement,
     * so at most one instance is held. The load runs in the background, and the taps check
     * isAdLoaded later rather than waiting for it. CacheFlag.VIDEO asks the SDK to cache the video
     * assets as well.
     */
    private void loadInterstitialAd() {
        if (interstitialAd != null) {
            interstitialAd.destroy();
            interstitialAd = null;
        }
        interstitialAd = new InterstitialAd(BrightenActivity.this, getResources().getString(R.string.fb_intrestial));
        interstitialAd.loadAd(EnumSet.of(CacheFlag.VIDEO));
    }

    /**
     * Finds and wires every control from activity_brighten. The screen starts with the brush
     * marked as chosen: its icon and label take custom_main while erase stays white.
     */
    private void initViews() {
        backButton = (ImageView) findViewById(R.id.brighten_Back);
        backButton.setOnClickListener(this);

        nextButton = (ImageView) findViewById(R.id.brighten_Next);
        nextButton.setOnClickListener(this);
        mainLayout = (FrameLayout) findViewById(R.id.brighten_fl_Main);

        darkenView = (DarkenView) findViewById(R.id.brighten_Imageview);
        // The DarkenView gets the source image first. Then touch is enabled, setupDrawing runs,
        // and the strokes are given the lighten colour.
        darkenView.setImageBitmap(sourceBitmap);
        darkenView.setIsTouchAllow(true);
        darkenView.setupDrawing();
        darkenView.setPaintColor(getResources().getColor(R.color.lighten));

        compareImage = (ImageView) findViewById(R.id.brighten_iv_CompareImage);
        // The compare overlay shows selectedBitmap as it stood when this screen opened.
        // selectedBitmap is replaced only when leaving by Next, so the overlay never includes the
        // strokes made here.
        compareImage.setImageBitmap(MainActivity.selectedBitmap);

        compareButton = (ImageView) findViewById(R.id.brighten_iv_Compare);
        compareButton.setOnTouchListener(new CompareTouchListener(this));

        brushLayout = (LinearLayout) findViewById(R.id.brighten_ll_Brush);
        brushLayout.setOnClickListener(this);
        eraseLayout = (LinearLayout) findViewById(R.id.brighten_ll_Erase);
        eraseLayout.setOnClickListener(this);

        brushIcon = (ImageView) findViewById(R.id.brighten_iv_Brush);
        eraseIcon = (ImageView) findViewById(R.id.brighten_iv_Erase);
        brushText = (TextView) findViewById(R.id.brighten_tv_Brush);
        eraseText = (TextView) findViewById(R.id.brighten_tv_Erase);

        brushIcon.setColorFilter(getResources().getColor(R.color.custom_main));
        eraseIcon.setColorFilter(getResources().getColor(R.color.white));
        brushText.setTextColor(getResources().getColor(R.color.custom_main));
        eraseText.setTextColor(getResources().getColor(R.color.white));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            // selectedBitmap is not updated, so the painting is not carried over.
            case R.id.brighten_Back:
                startActivity(new Intent(this, ImageEditingActivity.class));
                finish();
                break;

            // Online: a new Google interstitial is built on the tap. Whichever callback ends the
            // ad flow (failed or closed) is the one that flattens the layout and moves on, unless
            // the screen was left meanwhile. Offline skips straight to that step. Next takes one
            // tap, as both ways end this screen.
            case R.id.brighten_Next:
                nextButton.setEnabled(false);
                if (isNetworkAvailable()) {
                    final com.google.android.gms.ads.InterstitialAd gmsAd =
                            new com.google.android.gms.ads.InterstitialAd(getApplicationContext());
                    gmsAd.setAdUnitId(getString(R.string.google_intrestial));
                    // The request registers one test device ID, so that device is served test ads.
                    AdRequest adRequest = new AdRequest.Builder().addTestDevice("10320A15A6A126B7BEF2315871DC3224").build();
                    gmsAd.loadAd(adRequest);
                    gmsAd.setAdListener(new AdListener() {
                        @Override
                        public void onAdLoaded() {
                            super.onAdLoaded();
                            // Each callback first checks isFinishing. The ad may report after Back
                            // has already ended the screen, and showing a dialog or starting
                            // another activity then would act on a closing activity.
                            if (isFinishing()) {
                                return;
                            }
                            // Shows the loading dialog, then after 3500 ms hides it and shows the
                            // ad. dismissAllowingStateLoss does not throw if the activity saved
                            // its state during that wait.
                            loadingView.show(getSupportFragmentManager(), "");
                            handler.postDelayed(new Runnable() {
                                public void run() {
                                    loadingView.dismissAllowingStateLoss();
                                    gmsAd.show();
                                }
                            }, 3500);
                        }

                        @Override
                        public void onAdFailedToLoad(int errorCode) {
                            super.onAdFailedToLoad(errorCode);
                            if (isFinishing()) {
                                return;
                            }
                            // onAdFailedToLoad and onAdClosed run the same three steps. The
                            // snapshot must be taken before finish, while mainLayout is still laid
                            // out, because its width and height size the bitmap.
                            MainActivity.selectedBitmap = createBitmapFromView(mainLayout);
                            startActivity(new Intent(BrightenActivity.this, ImageEditingActivity.class));
                            finish();
                        }

                        @Override
                        public void onAdClosed() {
                            super.onAdClosed();
                            if (isFinishing()) {
                                return;
                            }
                            MainActivity.selectedBitmap = createBitmapFromView(mainLayout);
                            startActivity(new Intent(BrightenActivity.this, ImageEditingActivity.class));
                            finish();
                        }
                    });
                } else {
                    // Offline, there is no ad to wait for, so the layout is flattened and handed
                    // on at once.
                    MainActivity.selectedBitmap = createBitmapFromView(mainLayout);
                    startActivity(new Intent(BrightenActivity.this, ImageEditingActivity.class));
                    finish();
                }

                break;

            // There are three cases. Online with a Facebook ad ready, the ad is shown after the
            // 3.5 second dialog and the brush is chosen only in onInterstitialDismissed. Online
            // without a ready ad, the brush is chosen at once and a fresh load starts. Offline,
            // the brush is chosen at once and no load starts.
            case R.id.brighten_ll_Brush:
                if (isNetworkAvailable()) {
                    if (interstitialAd != null && interstitialAd.isAdLoaded()) {
                        loadingView.show(getSupportFragmentManager(), "");
                        handler.postDelayed(new Runnable() {

                            public void run() {
                                loadingView.dismissAllowingStateLoss();
                                interstitialAd.show();
                                // Runs 3.5 seconds after the tap, unless onDestroy removed it from
                                // handler first.
                                allowAd = false;
                            }
                        }, 3500);
                        // The listener is set right after the delayed show is posted, well before
                        // it runs, so it is in place by the time the ad can be dismissed.
                        interstitialAd.setAdListener(new InterstitialAdExtendedListener() {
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
                            public void onInterstitialDisplayed(Ad ad) {

                            }

                            @Override
                            public void onInterstitialDismissed(Ad ad) {
                                // These are the same colour calls as in initViews, so the brush
                                // looks chosen once the ad closes.
                                brushIcon.setColorFilter(getResources().getColor(R.color.custom_main));
                                eraseIcon.setColorFilter(getResources().getColor(R.color.white));
                                brushText.setTextColor(getResources().getColor(R.color.custom_main));
                                eraseText.setTextColor(getResources().getColor(R.color.white));

                                darkenView.enableBrush();
                            }

                            @Override
                            public void onInterstitialActivityDestroyed() {

                            }
                        });
                    } else {
                        // Same brush colouring and tool switch as after a dismissed ad, done
                        // without waiting.
                        brushIcon.setColorFilter(getResources().getColor(R.color.custom_main));
                        eraseIcon.setColorFilter(getResources().getColor(R.color.white));
                        brushText.setTextColor(getResources().getColor(R.color.custom_main));
                        eraseText.setTextColor(getResources().getColor(R.color.white));

                        darkenView.enableBrush();
                        // The load starts after the switch, so a later tap may find an ad ready.
                        // loadInterstitialAd destroys the instance that had not loaded.
                        loadInterstitialAd();
                    }
                } else {
                    brushIcon.setColorFilter(getResources().getColor(R.color.custom_main));
                    eraseIcon.setColorFilter(getResources().getColor(R.color.white));
                    brushText.setTextColor(getResources().getColor(R.color.custom_main));
                    eraseText.setTextColor(getResources().getColor(R.color.white));

                    darkenView.enableBrush();
                }
                break;

            // Mirrors the brush case with the colours swapped: erase takes custom_main, brush
            // turns white, and darkenView switches to erasing. The same three cases apply.
            case R.id.brighten_ll_Erase:
                if (isNetworkAvailable()) {
                    if (interstitialAd != null && interstitialAd.isAdLoaded()) {
                        loadingView.show(getSupportFragmentManager(), "");
                        handler.postDelayed(new Runnable() {

                            public void run() {
                                loadingView.dismissAllowingStateLoss();
                                interstitialAd.show();
                                allowAd = false;
                            }
                        }, 3500);
                        interstitialAd.setAdListener(new InterstitialAdExtendedListener() {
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
                            public void onInterstitialDisplayed(Ad ad) {

                            }

                            @Override
                            public void onInterstitialDismissed(Ad ad) {
                                brushIcon.setColorFilter(getResources().getColor(R.color.white));
                                eraseIcon.setColorFilter(getResources().getColor(R.color.custom_main));
                                brushText.setTextColor(getResources().getColor(R.color.white));
                                eraseText.setTextColor(getResources().getColor(R.color.custom_main));

                                // The switch to erasing waits until the ad closes, as the brush
                                // switch does.
                                darkenView.enableErase();
                            }

                            @Override
                            public void onInterstitialActivityDestroyed() {

                            }
                        });
                    } else {
                        brushIcon.setColorFilter(getResources().getColor(R.color.white));
                        eraseIcon.setColorFilter(getResources().getColor(R.color.custom_main));
                        brushText.setTextColor(getResources().getColor(R.color.white));
                        eraseText.setTextColor(getResources().getColor(R.color.custom_main));

                        darkenView.enableErase();
                        // A new Facebook ad is loaded so a later brush or erase tap may show one.
                        loadInterstitialAd();
                    }
                } else {
                    brushIcon.setColorFilter(getResources().getColor(R.color.white));
                    eraseIcon.setColorFilter(getResources().getColor(R.color.custom_main));
                    brushText.setTextColor(getResources().getColor(R.color.white));
                    eraseText.setTextColor(getResources().getColor(R.color.custom_main));

                    darkenView.enableErase();
                }
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_brighten);

        // Must run before initViews, which hands sourceBitmap to darkenView.
        sourceBitmap = MainActivity.selectedBitmap;

        initViews();

        // The Facebook ad starts loading as the screen opens, so it may be ready by the first
        // brush or erase tap.
        loadInterstitialAd();
        loadingView = new LoadingView();
    }

    @Override
    public void onDestroy() {
        // Cancels the ad steps still waiting, and frees the Facebook ad before the activity is
        // torn down. The null assignment stops a second destroy.
        handler.removeCallbacksAndMessages(null);
        if (interstitialAd != null) {
            interstitialAd.destroy();
            interstitialAd = null;
        }
        super.onDestroy();
    }

    // Shows the original image while the compare button is held down, until it is let go or the
    // touch is cancelled.
    class CompareTouchListener implements View.OnTouchListener {

        /**
         * The activity whose compareImage is toggled. initViews passes this.
         */
        final BrightenActivity activity;

        CompareTouchListener(BrightenActivity activity) {
            this.activity = activity;
        }

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // ACTION_DOWN must return true so the matching UP or CANCEL is delivered here. Any
            // other action, such as a move, returns false and leaves the visibility as it is.
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN: {
                    activity.compareImage.setVisibility(View.VISIBLE);
                    return true;
                }
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL: {
                    activity.compareImage.setVisibility(View.GONE);
                    return true;
                }
                default:
                    return false;
            }
        }
    }
}
