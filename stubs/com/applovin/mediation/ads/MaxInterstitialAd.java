// Stand-in for the AppLovin MAX SDK (not served here): an interstitial ad. Every load reports
// failure to the listener on the main looper: no ad network is available.
package com.applovin.mediation.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.applovin.mediation.MaxAdListener;
import com.applovin.mediation.MaxError;

public class MaxInterstitialAd {

    private final String adUnitId;
    private MaxAdListener listener;

    public MaxInterstitialAd(String adUnitId, Context context) {
        this.adUnitId = adUnitId;
    }

    public void setListener(MaxAdListener listener) {
        this.listener = listener;
    }

    public void loadAd() {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (listener != null) {
                listener.onAdLoadFailed(adUnitId, MaxError.noAdNetwork());
            }
        });
    }

    /** No ad ever loads here. */
    public boolean isReady() {
        return false;
    }

    /** Nothing to show: no ad is ever ready. */
    public void showAd() {
    }

    public void destroy() {
        listener = null;
    }
}
