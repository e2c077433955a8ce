// Stand-in for the AdMob initialisation listener (play-services-ads is not served here).
package com.google.android.gms.ads.initialization;

public interface OnInitializationCompleteListener {
    /**
     * Takes Object, not InitializationStatus.
     */
    void onInitializationComplete(Object status);
}
