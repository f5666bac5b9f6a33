// Stand-in for the Google Mobile Ads SDK's load error: the reason no ad was loaded; see README.
package com.google.android.gms.ads;

public final class LoadAdError {
    private final String message;

    public LoadAdError(String message) {
        this.message = message;
    }

    @Override
    public String toString() {
        return message;
    }
}
