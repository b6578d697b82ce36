// Stand-in for the AppLovin MAX SDK (not served here): a loaded ad. No ad ever loads here.
package com.applovin.mediation;

public interface MaxAd {
}
