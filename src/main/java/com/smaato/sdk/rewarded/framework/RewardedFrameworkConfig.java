/*
 * Holds static settings for the rewarded module: an empty set of disabled features and an
 * immutable set whose only activity class is RewardedInterstitialAdActivity.
 */
package com.smaato.sdk.rewarded.framework;

import com.smaato.sdk.core.util.collections.Sets;
import com.smaato.sdk.rewarded.widget.RewardedInterstitialAdActivity;
import com.tencent.shadow.core.runtime.ShadowActivity;

import java.util.Collections;
import java.util.Set;

final class RewardedFrameworkConfig {

    static final Set<String> disabledFeatures = Collections.emptySet();
    static final Set<Class<? extends ShadowActivity>> rewardedActivities = Sets.toImmutableSetOf(
            RewardedInterstitialAdActivity.class
    );
}
