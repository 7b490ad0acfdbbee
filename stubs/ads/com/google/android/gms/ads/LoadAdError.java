// Stand-in for Google Mobile Ads' LoadAdError: the error given when a load fails.
package com.google.android.gms.ads;

public class LoadAdError extends AdError {
    public LoadAdError(String message) {
        super(message);
    }
}
