// Stand-in for the Facebook Audience Network SDK (ad service, not rebuilt): what an interstitial caches while loading.
package com.facebook.ads;

public enum CacheFlag {
    VIDEO
}
