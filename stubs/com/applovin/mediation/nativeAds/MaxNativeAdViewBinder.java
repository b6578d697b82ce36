// Stand-in for the AppLovin MAX SDK (not served here): which layout a native ad view inflates
// and which of its views take the ad's assets.
package com.applovin.mediation.nativeAds;

public final class MaxNativeAdViewBinder {

    final int layoutResId;
    /**
     * This stub stores the view ids, but its MaxNativeAdView only inflates the layout; the SDK
     * fills these views with the ad's title, body, icon and call to action.
     */
    final int titleTextViewId;
    final int bodyTextViewId;
    final int iconImageViewId;
    final int callToActionButtonId;

    private MaxNativeAdViewBinder(Builder builder) {
        layoutResId = builder.layoutResId;
        titleTextViewId = builder.titleTextViewId;
        bodyTextViewId = builder.bodyTextViewId;
        iconImageViewId = builder.iconImageViewId;
        callToActionButtonId = builder.callToActionButtonId;
    }

    public static final class Builder {
        private final int layoutResId;
        private int titleTextViewId;
        private int bodyTextViewId;
        private int iconImageViewId;
        private int callToActionButtonId;

        public Builder(int layoutResId) {
            this.layoutResId = layoutResId;
        }

        public Builder setTitleTextViewId(int id) {
            titleTextViewId = id;
            return this;
        }

        public Builder setBodyTextViewId(int id) {
            bodyTextViewId = id;
            return this;
        }

        public Builder setIconImageViewId(int id) {
            iconImageViewId = id;
            return this;
        }

        public Builder setCallToActionButtonId(int id) {
            callToActionButtonId = id;
            return this;
        }

        public MaxNativeAdViewBinder build() {
            return new MaxNativeAdViewBinder(this);
        }
    }
}
