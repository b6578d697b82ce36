/*
 * Builds a rewarded video ad request from the publisher and ad space ids plus mediation details,
 * hands it to the ad repository, and reports the outcome to an EventListener on the UI thread.
 * Key-value pairs live in the shared holder and are read back each time a request is built. The
 * extras map is passed with each repository load. If the request cannot be built, INVALID_REQUEST
 * is reported and the repository is never called. On success, the presenter's type picks the
 * factory method that wraps it, and any other presenter type is sent down the error path as
 * INVALID_RESPONSE.
 */
package com.smaato.sdk.rewarded;

import com.smaato.sdk.core.KeyValuePairs;
import com.smaato.sdk.core.SdkConfiguration;
import com.smaato.sdk.core.ad.AdFormat;
import com.smaato.sdk.core.ad.AdLoader;
import com.smaato.sdk.core.ad.AdLoaderException;
import com.smaato.sdk.core.ad.AdPresenter;
import com.smaato.sdk.core.ad.AdRequest;
import com.smaato.sdk.core.ad.AdSettings;
import com.smaato.sdk.core.ad.FullscreenAdDimensionMapper;
import com.smaato.sdk.core.ad.RewardedAdPresenter;
import com.smaato.sdk.core.ad.SharedKeyValuePairsHolder;
import com.smaato.sdk.core.log.LogDomain;
import com.smaato.sdk.core.log.Logger;
import com.smaato.sdk.core.repository.AdRepository;
import com.smaato.sdk.core.repository.AdRequestParams;
import com.smaato.sdk.core.repository.AdTypeStrategy;
import com.smaato.sdk.core.util.Objects;
import com.smaato.sdk.core.util.Threads;
import com.smaato.sdk.core.util.UIUtils;
import com.smaato.sdk.rewarded.csm.RewardedCsmAdPresenter;
import com.smaato.sdk.rewarded.repository.RewardedAdTypeStrategy;
import com.tencent.shadow.core.runtime.ShadowApplication;

import java.util.HashMap;
import java.util.Map;

final class RewardedAdLoader {

    private final RewardedRequestValidator strategyFactory;
    private final AdRepository adRepository;
    private final RewardedPresenterFactory presenterFactory;
    private final SdkConfiguration sdkConfiguration;
    private final SharedKeyValuePairsHolder keyValuePairsHolder;
    private final FullscreenAdDimensionMapper dimensionMapper;
    private final ShadowApplication application;
    private final Logger logger;
    private Map<String, Object> extras = new HashMap<>();

    RewardedAdLoader(RewardedRequestValidator strategyFactory,
                     AdRepository adRepository,
                     RewardedPresenterFactory rewardedAdPresenterFactory,
                     SdkConfiguration sdkConfiguration,
                     SharedKeyValuePairsHolder keyValuePairsHolder,
                     FullscreenAdDimensionMapper dimensionMapper,
                     ShadowApplication application,
                     Logger logger) {
        this.strategyFactory = Objects.requireNonNull(strategyFactory);
        this.adRepository = Objects.requireNonNull(adRepository);
        this.presenterFactory = Objects.requireNonNull(rewardedAdPresenterFactory);
        this.sdkConfiguration = Objects.requireNonNull(sdkConfiguration);
        this.keyValuePairsHolder = Objects.requireNonNull(keyValuePairsHolder);
        this.dimensionMapper = Objects.requireNonNull(dimensionMapper);
        this.application = Objects.requireNonNull(application);
        this.logger = Objects.requireNonNull(logger);
    }

    /**
     * Returns true when the parameter is null, after logging its name, so a true result tells the
     * caller to stop; false means the parameter is present.
     */
    private boolean checkRequiredParam(Object param, String name) {
        if (param == null) {
            logger.error(LogDomain.REWARDED, "Failed to proceed with RewardedInterstitial::loadAd. Missing required parameter: %s", name);
            return true;
        }
        return false;
    }

    /**
     * Maps the fullscreen dimension string from resources through dimensionMapper and takes the
     * width and height in dp from the display. Any exception thrown while building is logged and
     * turned into null, which loadAd reports as INVALID_REQUEST.
     */
    private AdRequest buildAdRequest(String publisherId,
                                     String adSpaceId,
                                     String mediationNetworkName,
                                     String mediationNetworkSdkVersion,
                                     String mediationAdapterVersion,
                                     AdRequestParams adRequestParams) {
        try {
            String adDimensionValue = application.getString(R.string.smaato_sdk_core_fullscreen_dimension);
            AdSettings.Builder adSettingsBuilder = new AdSettings.Builder()
                    .setPublisherId(publisherId)
                    .setAdSpaceId(adSpaceId)
                    .setAdFormat(AdFormat.VIDEO)
                    .setAdDimension(dimensionMapper.getDimension(adDimensionValue))
                    .setWidth(UIUtils.getDisplayWidthInDp())
                    .setHeight(UIUtils.getDisplayHeightInDp())
                    .setMediationNetworkName(mediationNetworkName)
                    .setMediationNetworkSDKVersion(mediationNetworkSdkVersion)
                    .setMediationAdapterVersion(mediationAdapterVersion);
            return new AdRequest.Builder()
                    .setAdSettings(adSettingsBuilder.build())
                    .setUserInfo(sdkConfiguration.getUserInfo())
                    .setKeyValuePairs(getKeyValuePairs())
                    .setUbUniqueId(adRequestParams == null ? null : adRequestParams.getUBUniqueId())
                    .build();
        } catch (Exception e) {
            logger.error(LogDomain.REWARDED, "Failed to proceed with RewardedInterstitial::loadAd. %s", e.getMessage());
            return null;
        }
    }

    /**
     * The caller's map object itself is kept, not a copy, so later changes to it show up in the
     * following loadAd calls.
     */
    void setExtras(Map<String, Object> extras) {
        this.extras = extras;
    }

    /**
     * The pairs are stored in the shared holder, where getKeyValuePairs reads them back for every
     * request built after this call.
     */
    void setKeyValuePairs(KeyValuePairs publisherKeyValuePairs) {
        keyValuePairsHolder.setKeyValuePairs(publisherKeyValuePairs);
    }

    void loadAd(String publisherId, String adSpaceId, EventListener eventListener, String mediationNetworkName, String mediationNetworkSdkVersion, String mediationAdapterVersion, AdRequestParams adRequestParams) {
        // Without a listener there is nowhere to report a result, so the load is dropped after
        // logging.
        if (checkRequiredParam(eventListener, "eventListener")) {
            return;
        }

        AdRequest adRequest = buildAdRequest(publisherId, adSpaceId, mediationNetworkName, mediationNetworkSdkVersion, mediationAdapterVersion, adRequestParams);
        if (adRequest == null) {
            // This build failure is delivered on the UI thread, like the repository callbacks
            // below.
            Threads.runOnUi(() -> eventListener.onAdFailedToLoad(
                    new RewardedRequestError(RewardedError.INVALID_REQUEST, publisherId, adSpaceId)));
            return;
        }

        // The strategy is built from the same publisher and ad space ids that go into the request.
        AdTypeStrategy strategy = new RewardedAdTypeStrategy(publisherId, adSpaceId);
        adRepository.loadAd(strategy, adRequest, new AdRepository.Listener() {
            @Override
            public void onAdLoadError(AdTypeStrategy strategy, AdLoaderException adLoaderException) {
                // strategyFactory translates the loader's error type into the RewardedError
                // carried by the reported error.
                Objects.onNotNull(eventListener, listener -> Threads.runOnUi(() -> listener
                        .onAdFailedToLoad(new RewardedRequestError(strategyFactory.mapErrorType(adLoaderException.getErrorType()), publisherId, adSpaceId))));
            }

            @Override
            public void onAdLoadSuccess(AdTypeStrategy strategy, AdPresenter adPresenter) {
                // The standard rewarded presenter is wrapped together with the application, while
                // the CSM presenter is wrapped without it. Each one gets a new UI handler.
                if (adPresenter instanceof RewardedAdPresenter) {
                    Objects.onNotNull(eventListener, listener -> Threads.runOnUi(() -> listener
                            .onAdLoaded(presenterFactory.createRewardedAd(application, Threads.newUiHandler(), logger, (RewardedAdPresenter) adPresenter, listener))));
                } else if (adPresenter instanceof RewardedCsmAdPresenter) {
                    Objects.onNotNull(eventListener, listener -> Threads.runOnUi(() -> listener
                            .onAdLoaded(presenterFactory.createRewardedCsmAd(Threads.newUiHandler(), logger, (RewardedCsmAdPresenter) adPresenter, listener))));
                } else {
                    // An unknown presenter type is turned into an INVALID_RESPONSE load error, so
                    // the listener gets onAdFailedToLoad instead of onAdLoaded.
                    onAdLoadError(strategy, new AdLoaderException(AdLoader.Error.INVALID_RESPONSE,
                            new Exception("Bad response type for Rewarded Interstitial")));
                }
            }
        }, extras);
    }

    /**
     * Returns whatever the holder currently stores, which is what buildAdRequest attaches to each
     * request.
     */
    KeyValuePairs getKeyValuePairs() {
        return keyValuePairsHolder.getKeyValuePairs();
    }
}
