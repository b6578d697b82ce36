// Stand-in for the AppLovin MAX SDK (not served here): loads native ads into a given view.
// Every load reports failure to the listener on the main looper: no ad network is available.
package com.applovin.mediation.nativeAds;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdRevenueListener;
import com.applovin.mediation.MaxError;

public class MaxNativeAdLoader {

    private final String adUnitId;
    private MaxNativeAdListener listener;

    public MaxNativeAdLoader(String adUnitId, Context context) {
        this.adUnitId = adUnitId;
    }

    /** No ad is ever shown here, so no revenue is ever reported. */
    public void setRevenueListener(MaxAdRevenueListener revenueListener) {
    }

    public void setNativeAdListener(MaxNativeAdListener listener) {
        this.listener = listener;
    }

    public void loadAd(MaxNativeAdView view) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (listener != null) {
                listener.onNativeAdLoadFailed(adUnitId, MaxError.noAdNetwork());
            }
        });
    }

    /** Releases a loaded ad; none ever loads here, so there is nothing to free. */
    public void destroy(MaxAd ad) {
    }
}
