// Stand-in for the AppLovin MAX SDK (not served here): the banner view the layouts hold.
// Loading reports failure to the listener on the main looper: no ad network is available.
package com.applovin.mediation.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.applovin.mediation.MaxAdViewAdListener;
import com.applovin.mediation.MaxError;

public class MaxAdView extends FrameLayout {

    private MaxAdViewAdListener listener;

    public MaxAdView(Context context) {
        super(context);
    }

    public MaxAdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setListener(MaxAdViewAdListener listener) {
        this.listener = listener;
    }

    /** The listener in place when the failure is delivered gets it (the app sets it after loadAd). */
    public void loadAd() {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (listener != null) {
                listener.onAdLoadFailed(null, MaxError.noAdNetwork());
            }
        });
    }

    /** Nothing refreshes: a banner that never loads has no refresh to stop. */
    public void stopAutoRefresh() {
    }

    public void destroy() {
        listener = null;
        removeAllViews();
    }
}
