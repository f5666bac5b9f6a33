// Stand-in for the Google Mobile Ads SDK's interstitial ad: none is ever loaded; see README.
package com.google.android.gms.ads.interstitial;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.LoadAdError;

public abstract class InterstitialAd {
    /** Loads no ad: onAdFailedToLoad is called later on the main thread, as when none is served. */
    public static void load(Context context, String adUnitId, AdRequest adRequest,
                            InterstitialAdLoadCallback callback) {
        new Handler(Looper.getMainLooper()).post(() -> callback.onAdFailedToLoad(
                new LoadAdError("No ad: the ad stand-in serves none")));
    }

    public abstract void show(Activity activity);
}
