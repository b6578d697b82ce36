// Stand-in for the AppLovin MAX SDK (not served here): the configuration handed to the
// initialisation callback (the app reads nothing from it).
package com.applovin.sdk;

public final class AppLovinSdkConfiguration {
}
