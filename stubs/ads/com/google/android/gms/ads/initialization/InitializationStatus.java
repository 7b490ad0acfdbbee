// Stand-in for Google Mobile Ads' InitializationStatus: an empty status passed to the listener.
package com.google.android.gms.ads.initialization;

public class InitializationStatus {
}
