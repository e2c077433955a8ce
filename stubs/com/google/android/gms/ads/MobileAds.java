// Stand-in for the AdMob SDK entry point (play-services-ads is not served here): initialising
// reports completion at once.
package com.google.android.gms.ads;

import android.content.Context;

import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

public class MobileAds {
    public static void initialize(Context context, OnInitializationCompleteListener listener) {
        // Passes null where AdMob gives an InitializationStatus.
        listener.onInitializationComplete(null);
    }
}
