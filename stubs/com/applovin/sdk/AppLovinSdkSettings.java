// Stand-in for the AppLovin MAX SDK (not served here): the SDK settings the app sets.
package com.applovin.sdk;

public final class AppLovinSdkSettings {

    private boolean muted;
    private boolean verboseLogging;

    public void setMuted(boolean muted) {
        this.muted = muted;
    }

    public void setVerboseLogging(boolean verboseLogging) {
        this.verboseLogging = verboseLogging;
    }
}
