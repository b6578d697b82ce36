/*
 * Describes one application's manifest to a plugin host as fixed data: package and application
 * class names, a component factory class name, a default theme, and the activities, services,
 * broadcast receivers and content providers it declares. Every value is a static final constant
 * built when the class is initialized, so all instances report the same data and nothing is read
 * at run time. Each getter returns its field directly, so the arrays handed out are the same
 * shared objects on every call and across instances. Components are identified only by fully
 * qualified class-name strings, which the caller must resolve to classes itself.
 */
package com.tencent.shadow.core.manifest_parser;

import com.zhengo.zhengo.sleep.R;

/**
 * Has no constructor or instance state, so the default constructor suffices and any two instances
 * are interchangeable.
 */
public class PluginManifest implements com.tencent.shadow.core.runtime.PluginManifest {
    /**
     * Returns a string constant rather than asking the platform, so the result is the same
     * whatever process hosts this class.
     */
    @Override
    public final String getApplicationPackageName() {
        return applicationPackageName;
    }

    /**
     * The class is named as text only; loading and instantiating it is left to the caller, and a
     * misspelled name would only fail there.
     */
    @Override
    public final String getApplicationClassName() {
        return applicationClassName;
    }

    /**
     * Returns a fully qualified class name as a plain string, like the other name getters; nothing
     * here checks that the class exists.
     */
    public final String getAppComponentFactory() {
        return appComponentFactory;
    }

    /**
     * Returns a resource id read from the generated R class during class initialization, so it
     * refers to a style in the resources that R class belongs to.
     */
    @Override
    public final int getApplicationTheme() {
        return applicationTheme;
    }

    /**
     * Hands back the shared array itself, not a copy; writing into it would change what every
     * later call and every instance sees, so callers should treat it as read-only.
     */
    @Override
    public final ActivityInfo[] getActivities() {
        return activities;
    }

    /**
     * Same sharing rule as the activities: the returned array is the single static instance.
     */
    @Override
    public final ServiceInfo[] getServices() {
        return services;
    }

    /**
     * Returned as is, including entries whose action array is null, so callers must check each
     * entry for null before iterating its actions.
     */
    @Override
    public final ReceiverInfo[] getReceivers() {
        return receivers;
    }

    /**
     * Returns the static provider array directly; its order is the declaration order below.
     */
    @Override
    public final ProviderInfo[] getProviders() {
        return providers;
    }

    /**
     * The provider authorities below each start with this same literal followed by a dot, so
     * changing it alone leaves them out of step.
     */
    private static final String applicationPackageName = "com.zhengo.zhengo.sleep";
    /**
     * Lives in a different package from applicationPackageName, so it cannot be derived from the
     * package name and is spelled out in full.
     */
    private static final String applicationClassName = "relax.sleep.relaxation.sleepingsounds.App";
    /**
     * Held as a string, so this class has no compile-time dependency on the named class.
     */
    private static final String appComponentFactory = "androidx.core.app.CoreComponentFactory";
    /**
     * The same style is reused as the second ActivityInfo argument for 11 of the 13 activities
     * that sit in the application's own package.
     */
    private static final int applicationTheme = R.style.AppTheme;
    /**
     * Each entry takes a class-name string and three ints. The last int is 0 in every entry, and
     * the third is 0 for every activity in the application's own package. The second is an R.style
     * reference for those activities and for some library ones, and a plain literal or 0 for the
     * rest. Names containing '$', such as the permission activity, are nested classes written in
     * binary-name form, the form Class.forName expects.
     */
    private static final ActivityInfo[] activities = {
            new ActivityInfo("relax.sleep.relaxation.sleepingsounds.activity.MainActivity", R.style.AppTheme, 0, 0),
            new ActivityInfo("relax.sleep.relaxation.sleepingsounds.activity.LaunchAcrivity", R.style.Transparent_Launch, 0, 0),
            new ActivityInfo("relax.sleep.relaxation.sleepingsounds.activity.SplashActivity", R.style.AppTheme, 0, 0),
            new ActivityInfo("relax.sleep.relaxation.sleepingsounds.activity.MainSoundActivity", R.style.AppTheme, 0, 0),
            new ActivityInfo("relax.sleep.relaxation.sleepingsounds.activity.SelectSoundActivity", R.style.AppTheme, 0, 0),
            new ActivityInfo("relax.sleep.relaxation.sleepingsounds.activity.SetTimerActivity", R.style.Transparent_Light, 0, 0),
            new ActivityInfo("relax.sleep.relaxation.sleepingsounds.activity.PremiumUpgradeActivity", R.style.AppTheme, 0, 0),
            new ActivityInfo("relax.sleep.relaxation.sleepingsounds.activity.SaveCustomActivity", R.style.AppTheme, 0, 0),
            new ActivityInfo("relax.sleep.relaxation.sleepingsounds.utils.customcover.AlbumActivity", R.style.AppTheme, 0, 0),
            new ActivityInfo("relax.sleep.relaxation.sleepingsounds.utils.customcover.AlbumDetailActivity", R.style.AppTheme, 0, 0),
            new ActivityInfo("relax.sleep.relaxation.sleepingsounds.activity.SortSoundActivity", R.style.AppTheme, 0, 0),
            new ActivityInfo("relax.sleep.relaxation.sleepingsounds.activity.FaqActivity", R.style.AppTheme, 0, 0),
            new ActivityInfo("relax.sleep.relaxation.sleepingsounds.activity.MoreAppsActivity", R.style.AppTheme, 0, 0),
            new ActivityInfo("com.lxj.xpopup.util.XPermission$PermissionActivity", 16973840, 0, 0),
            new ActivityInfo("com.chartboost.sdk.view.CBImpressionActivity", 16973841, 1184, 0),
            new ActivityInfo("com.vungle.warren.ui.VungleActivity", 16973831, 4000, 0),
            new ActivityInfo("com.android.billingclient.api.ProxyBillingActivity", 16973840, 1456, 0),
            new ActivityInfo("com.applovin.adview.AppLovinFullscreenActivity", 0, 1073745844, 0),
            new ActivityInfo("com.applovin.sdk.AppLovinWebViewActivity", 0, 1073745844, 0),
            new ActivityInfo("com.applovin.mediation.hybridAds.MaxHybridMRecAdActivity", 0, 1073745844, 0),
            new ActivityInfo("com.applovin.mediation.hybridAds.MaxHybridNativeAdActivity", 0, 1073745844, 0),
            new ActivityInfo("com.applovin.mediation.MaxDebuggerActivity", com.applovin.sdk.R.style.com_applovin_mediation_MaxDebuggerActivity_Theme, 1073745844, 0),
            new ActivityInfo("com.applovin.mediation.MaxDebuggerDetailActivity", com.applovin.sdk.R.style.com_applovin_mediation_MaxDebuggerActivity_Theme, 1073745844, 0),
            new ActivityInfo("com.applovin.mediation.MaxDebuggerMultiAdActivity", com.applovin.sdk.R.style.com_applovin_mediation_MaxDebuggerActivity_Theme, 1073745844, 0),
            new ActivityInfo("com.applovin.mediation.MaxDebuggerAdUnitsListActivity", com.applovin.sdk.R.style.com_applovin_mediation_MaxDebuggerActivity_Theme, 1073745844, 0),
            new ActivityInfo("com.applovin.mediation.MaxDebuggerAdUnitDetailActivity", com.applovin.sdk.R.style.com_applovin_mediation_MaxDebuggerActivity_Theme, 1073745844, 0),
            new ActivityInfo("com.applovin.mediation.MaxDebuggerTestLiveNetworkActivity", com.applovin.sdk.R.style.com_applovin_mediation_MaxDebuggerActivity_Theme, 1073745844, 0),
            new ActivityInfo("com.applovin.mediation.MaxDebuggerTestModeNetworkActivity", com.applovin.sdk.R.style.com_applovin_mediation_MaxDebuggerActivity_Theme, 1073745844, 0),
            new ActivityInfo("com.google.android.gms.auth.api.signin.internal.SignInHubActivity", 16973840, 0, 0),
            new ActivityInfo("com.inmobi.ads.rendering.InMobiAdActivity", 16973830, 1073745844, 0),
            new ActivityInfo("com.google.android.gms.common.api.GoogleApiActivity", 16973840, 0, 0),
            new ActivityInfo("com.ironsource.sdk.controller.ControllerActivity", 0, 1152, 0),
            new ActivityInfo("com.ironsource.sdk.controller.InterstitialActivity", 16973839, 1152, 0),
            new ActivityInfo("com.ironsource.sdk.controller.OpenUrlActivity", 16973839, 1152, 0),
            new ActivityInfo("com.facebook.ads.AudienceNetworkActivity", 16973840, 1184, 0),
            new ActivityInfo("com.google.android.gms.ads.AdActivity", 16973839, 4016, 0),
            new ActivityInfo("com.smaato.sdk.interstitial.InterstitialAdActivity", 16973841, 1073758135, 0),
            new ActivityInfo("com.smaato.sdk.rewarded.widget.RewardedInterstitialAdActivity", 16973831, 1073758135, 0),
            new ActivityInfo("com.smaato.sdk.core.browser.SmaatoSdkBrowserActivity", 0, 3488, 0),
            new ActivityInfo("net.pubnative.lite.sdk.consent.UserConsentActivity", 0, 0, 0),
            new ActivityInfo("net.pubnative.lite.sdk.interstitial.activity.MraidInterstitialActivity", 0, 1056, 0),
            new ActivityInfo("net.pubnative.lite.sdk.interstitial.activity.VastInterstitialActivity", 0, 1056, 0),
            new ActivityInfo("net.pubnative.lite.sdk.rewarded.activity.MraidRewardedActivity", 0, 1184, 0),
            new ActivityInfo("net.pubnative.lite.sdk.rewarded.activity.VastRewardedActivity", 0, 1184, 0),
            new ActivityInfo("com.unity3d.services.ads.adunit.AdUnitActivity", 16973831, 1073745919, 0),
            new ActivityInfo("com.unity3d.services.ads.adunit.AdUnitTransparentActivity", 16973841, 1073745919, 0),
            new ActivityInfo("com.unity3d.services.ads.adunit.AdUnitTransparentSoftwareActivity", 16973841, 1073745919, 0),
            new ActivityInfo("com.unity3d.services.ads.adunit.AdUnitSoftwareActivity", 16973831, 1073745919, 0)
    };
    /**
     * Services carry only their class name, with no theme, flags or actions, so adding one needs
     * nothing beyond the fully qualified name.
     */
    private static final ServiceInfo[] services = {
            new ServiceInfo("relax.sleep.relaxation.sleepingsounds.service.ForegroundService"),
            new ServiceInfo("com.google.firebase.components.ComponentDiscoveryService"),
            new ServiceInfo("com.applovin.impl.sdk.utils.AppKilledService"),
            new ServiceInfo("com.applovin.impl.adview.activity.FullscreenAdService"),
            new ServiceInfo("com.google.android.gms.auth.api.signin.RevocationBoundService"),
            new ServiceInfo("com.google.android.datatransport.runtime.backends.TransportBackendDiscovery"),
            new ServiceInfo("com.google.android.datatransport.runtime.scheduling.jobscheduling.JobInfoSchedulerService"),
            new ServiceInfo("com.google.android.gms.measurement.AppMeasurementService"),
            new ServiceInfo("com.google.android.gms.measurement.AppMeasurementJobService"),
            new ServiceInfo("com.google.android.gms.ads.AdService"),
            new ServiceInfo("androidx.work.impl.background.systemalarm.SystemAlarmService"),
            new ServiceInfo("androidx.work.impl.background.systemjob.SystemJobService"),
            new ServiceInfo("androidx.work.impl.foreground.SystemForegroundService"),
            new ServiceInfo("androidx.room.MultiInstanceInvalidationService")
    };
    /**
     * Each receiver pairs its class name with the intent action strings it is declared for, or
     * null when none are listed: the first four entries and the last one pass null, while
     * RescheduleReceiver lists three actions: BOOT_COMPLETED, TIME_SET and TIMEZONE_CHANGED.
     * Besides platform actions such as android.intent.action.BATTERY_LOW, two of the arrays hold
     * action strings in the androidx.work namespace. Names with '$' are nested receiver classes in
     * binary-name form.
     */
    private static final ReceiverInfo[] receivers = {
            new ReceiverInfo("relax.sleep.relaxation.sleepingsounds.receiver.NotificationReceiver", null),
            new ReceiverInfo("com.google.android.datatransport.runtime.scheduling.jobscheduling.AlarmManagerSchedulerBroadcastReceiver", null),
            new ReceiverInfo("com.google.android.gms.measurement.AppMeasurementReceiver", null),
            new ReceiverInfo("androidx.work.impl.utils.ForceStopRunnable$BroadcastReceiver", null),
            new ReceiverInfo("androidx.work.impl.background.systemalarm.ConstraintProxy$BatteryChargingProxy", new String[]{"android.intent.action.ACTION_POWER_CONNECTED", "android.intent.action.ACTION_POWER_DISCONNECTED"}),
            new ReceiverInfo("androidx.work.impl.background.systemalarm.ConstraintProxy$BatteryNotLowProxy", new String[]{"android.intent.action.BATTERY_OKAY", "android.intent.action.BATTERY_LOW"}),
            new ReceiverInfo("androidx.work.impl.background.systemalarm.ConstraintProxy$StorageNotLowProxy", new String[]{"android.intent.action.DEVICE_STORAGE_LOW", "android.intent.action.DEVICE_STORAGE_OK"}),
            new ReceiverInfo("androidx.work.impl.background.systemalarm.ConstraintProxy$NetworkStateProxy", new String[]{"android.net.conn.CONNECTIVITY_CHANGE"}),
            new ReceiverInfo("androidx.work.impl.background.systemalarm.RescheduleReceiver", new String[]{"android.intent.action.BOOT_COMPLETED", "android.intent.action.TIME_SET", "android.intent.action.TIMEZONE_CHANGED"}),
            new ReceiverInfo("androidx.work.impl.background.systemalarm.ConstraintProxyUpdateReceiver", new String[]{"androidx.work.impl.background.systemalarm.UpdateProxies"}),
            new ReceiverInfo("androidx.work.impl.diagnostics.DiagnosticsReceiver", new String[]{"androidx.work.diagnostics.REQUEST_DIAGNOSTICS"}),
            new ReceiverInfo("net.pubnative.lite.sdk.receiver.VolumeChangedActionReceiver", null)
    };
    /**
     * Each provider is a class name, an authority string, and a boolean that is true only for the
     * FileProvider entry. Every authority is applicationPackageName, a dot, and a suffix; for
     * example the FileProvider entry uses the suffix myFileProvider. Android requires authorities
     * to be unique across installed packages, and the package prefix keeps these distinct from the
     * same libraries' providers in other apps. Two entries named ProcessLifecycleOwnerInitializer
     * come from different packages and use different suffixes, so their authorities do not
     * collide.
     */
    private static final ProviderInfo[] providers = {
            new ProviderInfo("androidx.core.content.FileProvider", "com.zhengo.zhengo.sleep.myFileProvider", true),
            new ProviderInfo("com.vungle.warren.utility.VungleProvider", "com.zhengo.zhengo.sleep.vungle-provider", false),
            new ProviderInfo("com.qw.soul.permission.InitProvider", "com.zhengo.zhengo.sleep.permission.provider", false),
            new ProviderInfo("com.applovin.sdk.AppLovinInitProvider", "com.zhengo.zhengo.sleep.applovininitprovider", false),
            new ProviderInfo("com.squareup.picasso.PicassoProvider", "com.zhengo.zhengo.sleep.com.squareup.picasso", false),
            new ProviderInfo("com.google.firebase.provider.FirebaseInitProvider", "com.zhengo.zhengo.sleep.firebaseinitprovider", false),
            new ProviderInfo("com.ironsource.lifecycle.IronsourceLifecycleProvider", "com.zhengo.zhengo.sleep.IronsourceLifecycleProvider", false),
            new ProviderInfo("com.facebook.ads.AudienceNetworkContentProvider", "com.zhengo.zhengo.sleep.AudienceNetworkContentProvider", false),
            new ProviderInfo("com.google.android.gms.ads.MobileAdsInitProvider", "com.zhengo.zhengo.sleep.mobileadsinitprovider", false),
            new ProviderInfo("androidx.startup.InitializationProvider", "com.zhengo.zhengo.sleep.androidx-startup", false),
            new ProviderInfo("com.smaato.sdk.core.lifecycle.ProcessLifecycleOwnerInitializer", "com.zhengo.zhengo.sleep.smaato-lifecycle-process", false),
            new ProviderInfo("androidx.lifecycle.ProcessLifecycleOwnerInitializer", "com.zhengo.zhengo.sleep.lifecycle-process", false)
    };
}
