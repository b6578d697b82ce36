package relax.sleep.relaxation.sleepingsounds.utils;

/** Ads are shown only to users who have not upgraded; the AppLovin MAX ad unit ids of the app. */
public final class AdConfig {
    private static final String INTERSTITIAL_AD_UNIT_ID = "5e2c1f0a8d7b4c39";
    private static final String NATIVE_AD_UNIT_ID = "b41d7a9e03f6c825";
    private static final String REWARDED_AD_UNIT_ID = "9c06e5b2d1a84f73";
    private static final String AD_CLICKS = "ad_clicks";

    public static boolean isAdsEnabled() {
        return !PrefsHelper.getBoolean("upgrade_user", false);
    }

    public static boolean isInterstitialEnabled() {
        return isAdsEnabled();
    }

    public static boolean isNativeEnabled() {
        return isAdsEnabled();
    }

    public static String getInterstitialAdUnitId() {
        return INTERSTITIAL_AD_UNIT_ID;
    }

    public static String getNativeAdUnitId() {
        return NATIVE_AD_UNIT_ID;
    }

    public static String getRewardedAdUnitId() {
        return REWARDED_AD_UNIT_ID;
    }

    /** Counts a click on an interstitial or the banner. */
    public static void recordAdClick() {
        PrefsHelper.putInt(AD_CLICKS, PrefsHelper.getInt(AD_CLICKS, 0) + 1);
    }
}
