/*
 * Lets the user paint or erase a darkening layer over the image in MainActivity.selectedBitmap,
 * then passes the result on to ImageEditingActivity. onCreate copies that shared bitmap into the
 * bitmap field before initViews hands it to darkenView, and the same static bitmap is shown in
 * compareImage while the compare button is held. The Brush and Erase tabs switch darkenView's
 * mode. When a com.facebook.ads interstitial has loaded, they first show the loading view for 3.5
 * s and then the ad, and they apply the mode only once the ad is dismissed. Next flattens
 * mainLayout into a bitmap, writes it back to MainActivity.selectedBitmap and finishes. The
 * delayed ad steps run on handler so that onDestroy can cancel them.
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

public class DarkenActivity extends AppCompatActivity implements View.OnClickListener {


    /**
     * Created in onCreate after initViews; it is shown before each delayed ad and dismissed just
     * before the ad appears, 3.5 s later.
     */
    LoadingView loadingView;
    /**
     * compareImage stays hidden except while the compare button is pressed. The icon and text
     * pairs mark which of Brush and Erase is active, using custom_main for the chosen one and
     * white for the other.
     */
    private ImageView backButton, nextButton, compareImage, compareButton, brushIcon, eraseIcon;
    private FrameLayout mainLayout;
    private DarkenView darkenView;
    private LinearLayout brushLayout, eraseLayout;
    private TextView brushText, eraseText;
    /**
     * The incoming image, copied from MainActivity.selectedBitmap in onCreate; it must be set
     * before initViews, which passes it to darkenView.
     */
    private Bitmap bitmap;
    /**
     * Holds at most one interstitial at a time: loadInterstitialAd destroys the previous one
     * before replacing it, and onDestroy releases the last.
     */
    private InterstitialAd interstitialAd;
    /**
     * Set to false once an interstitial has been shown from the Brush or Erase tab.
     */
    boolean allowAd = true;
    /**
     * Runs the delayed ad steps, so that onDestroy can cancel those still waiting.
     */
    private final Handler handler = new Handler();

    /**
     * Renders everything the view currently draws into a new ARGB_8888 bitmap of the view's size.
     * The view must already be laid out, because Bitmap.createBitmap throws for a width or height
     * of zero. Next uses it on mainLayout to flatten what that layout shows into one image.
     */
    private Bitmap captureView(View view) {

        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        view.draw(canvas);
        return bitmap;

    }

    /**
     * True only when an active network exists and reports itself connected; getActiveNetworkInfo
     * returns null when there is none, and that counts as offline.
     */
    private boolean isNetworkAvailable() {

        ConnectivityManager connectivityManager
                = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();

    }

    /**
     * Starts a fresh load with video caching. isAdLoaded stays false until the load finishes,
     * which is why the tab handlers check it before showing and otherwise call this again to
     * request another.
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
     * Makes this activity the click listener for Back, Next, Brush and Erase, and leaves the
     * compare button to CompareTouchListener. darkenView receives the incoming bitmap, touch is
     * enabled and its paint is set to the darken color; the tab colors start with Brush
     * highlighted.
     */
    private void initViews() {

        backButton = findViewById(R.id.darken_Back);
        backButton.setOnClickListener(this);

        nextButton = findViewById(R.id.darken_Next);
        nextButton.setOnClickListener(this);

        mainLayout = findViewById(R.id.darken_fl_Main);

        darkenView = findViewById(R.id.darken_Imageview);
        //initialize darkenView
        darkenView.setImageBitmap(bitmap);
        darkenView.setIsTouchAllow(true);
        darkenView.setupDrawing();
        darkenView.setPaintColor(getResources().getColor(R.color.darken));

        compareImage = findViewById(R.id.darken_iv_CompareImage);
        // MainActivity.selectedBitmap still equals the bitmap field at this point, so the compare
        // overlay shows the image as it arrived, without any painting.
        compareImage.setImageBitmap(MainActivity.selectedBitmap);

        compareButton = findViewById(R.id.darken_iv_Compare);
        compareButton.setOnTouchListener(new CompareTouchListener(this));

        brushLayout = findViewById(R.id.darken_ll_Brush);
        brushLayout.setOnClickListener(this);

        eraseLayout = findViewById(R.id.darken_ll_Erase);
        eraseLayout.setOnClickListener(this);

        brushIcon = findViewById(R.id.darken_iv_Brush);
        eraseIcon = findViewById(R.id.darken_iv_Erase);

        brushText = findViewById(R.id.darken_tv_Brush);
        eraseText = findViewById(R.id.darken_tv_Erase);

        brushIcon.setColorFilter(getResources().getColor(R.color.custom_main));
        eraseIcon.setColorFilter(getResources().getColor(R.color.white));
        brushText.setTextColor(getResources().getColor(R.color.custom_main));
        eraseText.setTextColor(getResources().getColor(R.color.white));

    }

    /**
     * Routes the four click targets; any other id passes through the switch with no effect.
     */
    @Override
    public void onClick(View v) {

        switch (v.getId()) {

            case R.id.darken_Back:

                // Back starts ImageEditingActivity without capturing the edits, so
                // selectedBitmap keeps the image this screen received.
                startActivity(new Intent(this, ImageEditingActivity.class));
                finish();

                break;

            case R.id.darken_Next:

                // With a network, mainLayout is captured only inside the ad callbacks below, so
                // the result is passed on after the ad flow rather than before, unless the screen
                // was left meanwhile. Next takes one tap, as both ways end this screen.
                nextButton.setEnabled(false);
                // Offline, the capture happens at once in the else branch. Online, a new Google
                // Mobile Ads interstitial is built for each tap with the application context, and
                // its listener decides when to move on.
                if (isNetworkAvailable()) {
                    final com.google.android.gms.ads.InterstitialAd interstitial = new com.google.android.gms.ads.InterstitialAd(getApplicationContext());
                    interstitial.setAdUnitId(getString(R.string.google_intrestial));

                    AdRequest adRequest = new AdRequest.Builder()
                            .addTestDevice("10A638ADFD646B10726835A0DD4B3B77").build();

                    interstitial.loadAd(adRequest);

                    interstitial.setAdListener(new AdListener() {

                        @Override
                        public void onAdLoaded() {
                            super.onAdLoaded();
                            // Each callback returns early once the activity is finishing, so it
                            // neither shows the dialog nor starts a second ImageEditingActivity
                            // after the screen has been left.
                            if (isFinishing()) {
                                return;
                            }
                            // A loaded ad is shown only after 3.5 s of the loading view, and the
                            // hand-off then waits for onAdClosed.
                            loadingView.show(DarkenActivity.this.getSupportFragmentManager(), "");
                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    loadingView.dismissAllowingStateLoss();
                                    interstitial.show();
                                }
                            }, 3500);

                        }

                        // When the load fails, the result is captured and passed on at once, just
                        // as in the offline path.
                        @Override
                        public void onAdFailedToLoad(int errorCode) {
                            super.onAdFailedToLoad(errorCode);
                            if (isFinishing()) {
                                return;
                            }
                            MainActivity.selectedBitmap = captureView(mainLayout);
                            startActivity(new Intent(DarkenActivity.this, ImageEditingActivity.class));
                            finish();
                        }

                        @Override
                        public void onAdClosed() {
                            super.onAdClosed();
                            if (isFinishing()) {
                                return;
                            }
                            MainActivity.selectedBitmap = captureView(mainLayout);
                            startActivity(new Intent(DarkenActivity.this, ImageEditingActivity.class));
                            finish();
                        }
                    });

                } else {
                    MainActivity.selectedBitmap = captureView(mainLayout);
                    startActivity(new Intent(this, ImageEditingActivity.class));
                    finish();
                }

                break;

            // Brush has three outcomes. With a loaded interstitial, the switch waits for the ad to
            // be dismissed. With network but no loaded ad, the switch is immediate and a new ad is
            // requested. Offline, the switch is immediate and no ad is requested.
            case R.id.darken_ll_Brush:

                if (isNetworkAvailable()) {
                    if (interstitialAd != null && interstitialAd.isAdLoaded()) {
                        loadingView.show(getSupportFragmentManager(), "");
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                loadingView.dismissAllowingStateLoss();
                                interstitialAd.show();
                                allowAd = false;
                            }
                        }, 3500);
                        // Of this listener's callbacks only onInterstitialDismissed acts, so the
                        // tab and mode change only after the ad has been dismissed.
                        interstitialAd.setAdListener(new InterstitialAdExtendedListener() {
                            @Override
                            public void onInterstitialActivityDestroyed() {
                            }

                            @Override
                            public void onInterstitialDisplayed(Ad ad) {
                            }

                            @Override
                            public void onInterstitialDismissed(Ad ad) {

                                brushIcon.setColorFilter(getResources().getColor(R.color.custom_main));
                                eraseIcon.setColorFilter(getResources().getColor(R.color.white));
                                brushText.setTextColor(getResources().getColor(R.color.custom_main));
                                eraseText.setTextColor(getResources().getColor(R.color.white));
                                darkenView.enableBrush();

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
                        });
                    } else {
                        brushIcon.setColorFilter(getResources().getColor(R.color.custom_main));
                        eraseIcon.setColorFilter(getResources().getColor(R.color.white));
                        brushText.setTextColor(getResources().getColor(R.color.custom_main));
                        eraseText.setTextColor(getResources().getColor(R.color.white));
                        darkenView.enableBrush();
                        // Requested after the switch so that a later tab tap can show it.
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

            // Erase mirrors Brush, with the highlight colors swapped and enableErase in place of
            // enableBrush.
            case R.id.darken_ll_Erase:

                if (isNetworkAvailable()) {
                    if (interstitialAd != null && interstitialAd.isAdLoaded()) {
                        loadingView.show(getSupportFragmentManager(), "");
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                loadingView.dismissAllowingStateLoss();
                                interstitialAd.show();
                                allowAd = false;
                            }
                        }, 3500);
                        interstitialAd.setAdListener(new InterstitialAdExtendedListener() {
                            @Override
                            public void onInterstitialActivityDestroyed() {
                            }

                            @Override
                            public void onInterstitialDisplayed(Ad ad) {
                            }

                            @Override
                            public void onInterstitialDismissed(Ad ad) {

                                eraseIcon.setColorFilter(getResources().getColor(R.color.custom_main));
                                brushIcon.setColorFilter(getResources().getColor(R.color.white));
                                eraseText.setTextColor(getResources().getColor(R.color.custom_main));
                                brushText.setTextColor(getResources().getColor(R.color.white));
                                darkenView.enableErase();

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
                        });
                    } else {
                        eraseIcon.setColorFilter(getResources().getColor(R.color.custom_main));
                        brushIcon.setColorFilter(getResources().getColor(R.color.white));
                        eraseText.setTextColor(getResources().getColor(R.color.custom_main));
                        brushText.setTextColor(getResources().getColor(R.color.white));
                        darkenView.enableErase();
                        loadInterstitialAd();
                    }
                } else {
                    eraseIcon.setColorFilter(getResources().getColor(R.color.custom_main));
                    brushIcon.setColorFilter(getResources().getColor(R.color.white));
                    eraseText.setTextColor(getResources().getColor(R.color.custom_main));
                    brushText.setTextColor(getResources().getColor(R.color.white));
                    darkenView.enableErase();
                }

                break;
        }

    }

    /**
     * The order of steps matters: bitmap is read before initViews uses it, and the first
     * interstitial load starts here so one may be ready by the first tab tap.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_darken);

        bitmap = MainActivity.selectedBitmap;

        initViews();
        loadInterstitialAd();
        loadingView = new LoadingView();
    }

    @Override
    public void onDestroy() {
        // Cancels the ad steps still waiting and releases the ad before the activity goes away.
        // Nulling the field keeps a repeated destroy from touching it.
        handler.removeCallbacksAndMessages(null);
        if (interstitialAd != null) {
            interstitialAd.destroy();
            interstitialAd = null;
        }
        super.onDestroy();
    }

    /**
     * Shows compareImage while the compare button is held and hides it again on release or cancel;
     * it keeps a reference to the activity in order to reach that view.
     */
    class CompareTouchListener implements View.OnTouchListener {

        final DarkenActivity activity;

        CompareTouchListener(DarkenActivity activity) {

            this.activity = activity;

        }

        @Override
        public boolean onTouch(View view, MotionEvent motionEvent) {

            switch (motionEvent.getAction()) {

                // Returning true here is needed to receive the matching ACTION_UP.
                case MotionEvent.ACTION_DOWN:

                    this.activity.compareImage.setVisibility(View.VISIBLE);

                    return true;

                // Pointer events fall to default, so they leave the visibility unchanged.
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:

                    this.activity.compareImage.setVisibility(View.GONE);

                    return true;

                default:

                    return false;

            }

        }

    }

}
