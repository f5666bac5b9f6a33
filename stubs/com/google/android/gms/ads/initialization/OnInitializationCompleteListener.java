// Stand-in for the Google Mobile Ads SDK's initialization callback; see MobileAds and README.
package com.google.android.gms.ads.initialization;

public interface OnInitializationCompleteListener {
    void onInitializationComplete(InitializationStatus initializationStatus);
}
