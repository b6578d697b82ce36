// Stand-in for the HyBid ad SDK (not served here): the global settings the app sets after the
// ad SDK starts. No HyBid ad is ever shown here.
package net.pubnative.lite.sdk;

import net.pubnative.lite.sdk.vpaid.enums.AudioState;

public final class HyBid {

    private static int htmlInterstitialSkipOffset;
    private static int videoInterstitialSkipOffset;
    private static AudioState videoAudioState;

    private HyBid() {
    }

    public static void setHtmlInterstitialSkipOffset(int seconds) {
        htmlInterstitialSkipOffset = seconds;
    }

    public static void setVideoInterstitialSkipOffset(int seconds) {
        videoInterstitialSkipOffset = seconds;
    }

    public static void setVideoAudioStatus(AudioState state) {
        videoAudioState = state;
    }
}
