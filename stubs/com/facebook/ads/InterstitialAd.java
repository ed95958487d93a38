// Stand-in for the Facebook Audience Network SDK (ad service, not rebuilt). There is no ad server:
// an ad never loads unless a test calls setFill(true); then loadAd reports it loaded and show()
// reports it displayed and dismissed.
package com.facebook.ads;

import android.content.Context;

import java.util.EnumSet;

public class InterstitialAd implements Ad {
    private static boolean fill;
    private InterstitialAdExtendedListener listener;
    private boolean loaded;

    public InterstitialAd(Context context, String placementId) {
    }

    public static void setFill(boolean fill) {
        InterstitialAd.fill = fill;
    }

    public void loadAd(EnumSet<CacheFlag> cacheFlags) {
        loaded = fill;
        if (loaded && listener != null) {
            listener.onAdLoaded(this);
        }
    }

    public boolean isAdLoaded() {
        return loaded;
    }

    public void setAdListener(InterstitialAdExtendedListener listener) {
        this.listener = listener;
    }

    public boolean show() {
        if (!loaded) {
            return false;
        }
        loaded = false;
        if (listener != null) {
            listener.onInterstitialDisplayed(this);
            listener.onInterstitialDismissed(this);
        }
        return true;
    }

    public void destroy() {
        loaded = false;
        listener = null;
    }
}
