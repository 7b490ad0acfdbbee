// Stand-in for Google Mobile Ads' MobileAds: initialization and the test-only fill switch.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

public final class MobileAds {
    private static boolean fill;

    private MobileAds() {}

    public static void initialize(Context context, OnInitializationCompleteListener listener) {
        new Handler(Looper.getMainLooper()).post(() -> listener.onInitializationComplete(new InitializationStatus()));
    }

    // Only tests call this; while false (the default) every load fails with no fill.
    public static void setFill(boolean fill) {
        MobileAds.fill = fill;
    }

    public static boolean isFill() {
        return fill;
    }
}
