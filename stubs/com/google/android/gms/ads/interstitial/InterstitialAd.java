// Stand-in for the AdMob interstitial (play-services-ads is not served here): there is no ad
// network, so every load reports onAdFailedToLoad.
package com.google.android.gms.ads.interstitial;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.LoadAdError;

public abstract class InterstitialAd {
    public static void load(Context context, String adUnitId, AdRequest request, InterstitialAdLoadCallback callback) {
        // Calls back inside load, while AdMob's load answers later, asynchronously.
        callback.onAdFailedToLoad(new LoadAdError("No ad network"));
    }

    public abstract void show(Activity activity);
}
