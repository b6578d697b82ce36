// Stand-in for the HyBid ad SDK (not served here): the audio state of video ads.
package net.pubnative.lite.sdk.vpaid.enums;

public enum AudioState {
    MUTED
}
