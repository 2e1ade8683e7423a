// Stand-in for the full-screen ad network's SDK (stubs/): no ad server; show() only counts and
// logs the request.
package com.google.ads;

import android.content.Context;
import android.util.Log;

public class InterstitialAd {
    public static int shown = 0;
    private final String adUnitId;

    public InterstitialAd(Context context, String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void show() {
        shown++;
        Log.i("InterstitialAd", "full-screen ad " + shown + " for " + adUnitId);
    }
}
