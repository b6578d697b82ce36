/*
 * Hosts the app's three-tab main screen and decides which prompts appear at launch. onCreate
 * registers an EventBus subscriber and a screen-off receiver, may start a Firebase Remote Config
 * fetch, then picks one of three prompts: the rate dialog, a premium prompt based on launch count,
 * or a remote promotion. It then checks purchases through BillingHelper. initListeners links the
 * bottom navigation to a ViewPager over three fragments and starts ad setup. Dialog flags and the
 * static promotion keep prompts from stacking, and a ConfigUpdatedEvent tears down the banner and
 * recreates the activity.
 */
package relax.sleep.relaxation.sleepingsounds.activity;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.android.billingclient.api.Purchase;
import com.applovin.sdk.AppLovinSdk;
import com.google.android.material.bottomnavigation.BottomNavigationMenuView;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;
import com.google.gson.Gson;
import com.lxj.xpopup.core.BasePopupView;
import com.zhengo.zhengo.sleep.R;

import java.lang.reflect.Field;
import java.util.List;

import net.pubnative.lite.sdk.HyBid;
import net.pubnative.lite.sdk.vpaid.enums.AudioState;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import relax.sleep.relaxation.sleepingsounds.entity.Promotion;
import relax.sleep.relaxation.sleepingsounds.utils.ConnectivityUtils;
import relax.sleep.relaxation.sleepingsounds.utils.AppHelper;
import relax.sleep.relaxation.sleepingsounds.utils.ForegroundServiceLauncher;
import relax.sleep.relaxation.sleepingsounds.utils.ThrottleUtils;
import relax.sleep.relaxation.sleepingsounds.utils.AdConfig;
import relax.sleep.relaxation.sleepingsounds.utils.ToastUtils;
import relax.sleep.relaxation.sleepingsounds.utils.PrefsHelper;
import relax.sleep.relaxation.sleepingsounds.view.XDialog;

import unnamed.CustomSoundEvent;
import unnamed.ScreenOffEvent;
import unnamed.SoundListFragment;
import unnamed.MoreFragment;
import unnamed.SoundFragment;
import unnamed.PrefKeys;
import unnamed.BillingHelper;
import unnamed.Logger2;
import unnamed.UpgradedEvent;
import unnamed.ConfigUpdatedEvent;

/**
 * Acts as the listener for both the navigation view and the pager, which keeps the two in step: a
 * tab tap moves the pager, and a page change checks the matching tab.
 */
public class MainActivity extends BaseActivity implements BottomNavigationView.OnNavigationItemSelectedListener, ViewPager.OnPageChangeListener {
    public static boolean isScenePlayerOpen;
    /**
     * Static, so a parsed promotion survives recreate(). It is filled from the cached remote value
     * in initRemoteConfig and replaced when a fetch activates new values; the checks here test it
     * for null before reading its flag.
     */
    private static Promotion promotion;
    /**
     * Set by the ConfigUpdatedEvent handler just before recreate() when the mixer is playing, so
     * the value outlives this instance; this class does not read it.
     */
    public static boolean resumeMixerAfterRecreate;
    /**
     * Read by onBackPressed and the ConfigUpdatedEvent handler; it is assigned outside this class.
     */
    public static boolean isMixerPlaying;
    BottomNavigationView bottomNavigation;
    ViewPager viewPager;
    private MenuItem selectedMenuItem;
    private XDialog rateDialog;
    /**
     * Star count from 1 to 5 chosen in the rate dialog; onRateConfirmed reads it to choose between
     * the store listing and the local thank-you path.
     */
    private int selectedRating;
    /**
     * Guard flags are set while each dialog is on screen and cleared by its dismiss listener. The
     * delayed launch checks and the remote-config callback consult them, so a promotion does not
     * open over another prompt.
     */
    private boolean isPremiumDialogShowing;
    private boolean isPromotionDialogShowing;
    private SoundListFragment soundListFragment;
    private FirebaseRemoteConfig firebaseConfig;
    /**
     * Public static and read by onBackPressed; set when the rate dialog opens and cleared when it
     * is dismissed.
     */
    public static boolean isRateDialogShowing;
    /**
     * Created only when premium is not already granted, which is why onDestroy null-checks it.
     */
    private BillingHelper billingHelper;
    /**
     * Registered in onCreate and unregistered in onDestroy, so it lives as long as the activity.
     * It only relays screen-off broadcasts to EventBus subscribers as a ScreenOffEvent.
     */
    BroadcastReceiver screenOffReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null) {
                return;
            }

            final String action = intent.getAction();
            if (Intent.ACTION_SCREEN_OFF.equals(action)) {
                Logger2.d("A_S_OFF");
                EventBus.getDefault().post(new ScreenOffEvent());
            }
        }
    };

    /**
     * Builds the custom rate view with five star images. Each star's handler records the rating,
     * paints the stars up to and including itself yellow and the rest plain, and restores the
     * positive button that disableRateButton dimmed. The handlers reference rateDialog, which is
     * assigned after this view is built, but they only run on taps once the dialog exists.
     */
    private View createRateDialogView() {
        View v = getLayoutInflater().inflate(R.layout.dialog_rate, null);
        ImageView sivOne = v.findViewById(R.id.star_iv1);
        ImageView sivTwo = v.findViewById(R.id.star_iv2);
        ImageView sivThree = v.findViewById(R.id.star_iv3);
        ImageView sivFour = v.findViewById(R.id.star_iv4);
        ImageView sivFive = v.findViewById(R.id.star_iv5);

        sivOne.setOnClickListener(view -> {
            selectedRating = 1;
            sivOne.setImageResource(R.mipmap.ic_star_yellow);
            sivTwo.setImageResource(R.mipmap.ic_star);
            sivThree.setImageResource(R.mipmap.ic_star);
            sivFour.setImageResource(R.mipmap.ic_star);
            sivFive.setImageResource(R.mipmap.ic_star);
            rateDialog.getButton(AlertDialog.BUTTON_POSITIVE).setClickable(true);
            rateDialog.getButton(AlertDialog.BUTTON_POSITIVE).setAlpha(1f);
        });
        sivTwo.setOnClickListener(view -> {
            selectedRating = 2;
            sivOne.setImageResource(R.mipmap.ic_star_yellow);
            sivTwo.setImageResource(R.mipmap.ic_star_yellow);
            sivThree.setImageResource(R.mipmap.ic_star);
            sivFour.setImageResource(R.mipmap.ic_star);
            sivFive.setImageResource(R.mipmap.ic_star);
            rateDialog.getButton(AlertDialog.BUTTON_POSITIVE).setClickable(true);
            rateDialog.getButton(AlertDialog.BUTTON_POSITIVE).setAlpha(1f);
        });
        sivThree.setOnClickListener(view -> {
            selectedRating = 3;
            sivOne.setImageResource(R.mipmap.ic_star_yellow);
            sivTwo.setImageResource(R.mipmap.ic_star_yellow);
            sivThree.setImageResource(R.mipmap.ic_star_yellow);
            sivFour.setImageResource(R.mipmap.ic_star);
            sivFive.setImageResource(R.mipmap.ic_star);
            rateDialog.getButton(AlertDialog.BUTTON_POSITIVE).setClickable(true);
            rateDialog.getButton(AlertDialog.BUTTON_POSITIVE).setAlpha(1f);
        });
        sivFour.setOnClickListener(view -> {
            selectedRating = 4;
            sivOne.setImageResource(R.mipmap.ic_star_yellow);
            sivTwo.setImageResource(R.mipmap.ic_star_yellow);
            sivThree.setImageResource(R.mipmap.ic_star_yellow);
            sivFour.setImageResource(R.mipmap.ic_star_yellow);
            sivFive.setImageResource(R.mipmap.ic_star);
            rateDialog.getButton(AlertDialog.BUTTON_POSITIVE).setClickable(true);
            rateDialog.getButton(AlertDialog.BUTTON_POSITIVE).setAlpha(1f);
        });
        // Five stars takes a shortcut: after the shared steps it closes the dialog and opens the
        // store listing at once, without waiting for the positive button.
        sivFive.setOnClickListener(view -> {
            selectedRating = 5;
            sivOne.setImageResource(R.mipmap.ic_star_yellow);
            sivTwo.setImageResource(R.mipmap.ic_star_yellow);
            sivThree.setImageResource(R.mipmap.ic_star_yellow);
            sivFour.setImageResource(R.mipmap.ic_star_yellow);
            sivFive.setImageResource(R.mipmap.ic_star_yellow);
            rateDialog.getButton(AlertDialog.BUTTON_POSITIVE).setClickable(true);
            rateDialog.getButton(AlertDialog.BUTTON_POSITIVE).setAlpha(1f);
            rateDialog.dismiss();
            AppHelper.openMarketView(MainActivity.this, false);
            ToastUtils.show(getString(R.string.thanks_five_star));
        });

        return v;
    }

    /**
     * Skips the billing query once PREMIUM_GRANTED is stored. Otherwise the listener reconciles
     * the purchase list with two preferences: "upgrade_user" marks any active purchase, while
     * PREMIUM_GRANTED marks the lifetime SKU in particular.
     */
    private void checkPurchases() {
        if (PrefsHelper.getBoolean(PrefKeys.PREMIUM_GRANTED, false)) {
            return;
        }
        billingHelper = new BillingHelper(this, new BillingHelper.PurchasesListener() {
            @Override
            public void onPurchasesUpdated(List<Purchase> purchases) {
                Logger2.d("purchases: " + purchases);
                boolean isVip = false;
                boolean upgraded = false;
                // isVip becomes true for any purchase in the PURCHASED state, whatever its SKUs.
                // upgraded is true only if such a purchase lists skuProLifetime, and the break
                // leaves only the inner SKU loop. Example: one purchased item whose SKU list holds
                // some other SKU gives isVip true and upgraded false.
                for (Purchase purchase : purchases) {
                    if (Purchase.PurchaseState.PURCHASED == purchase.getPurchaseState()) {
                        List<String> skusList = purchase.getSkus();
                        for (String sku : skusList) {
                            if (PremiumUpgradeActivity.skuProLifetime.equals(sku)) {
                                upgraded = true;
                                break;
                            }
                        }
                        isVip = true;
                    }
                }

                Logger2.i("isVip: " + isVip);
                // First active purchase seen: the lifetime flag is stored if it applies, then
                // markUpgraded recreates the screen through ConfigUpdatedEvent. Example: with
                // upgrade_user false and a purchased lifetime SKU, both PREMIUM_GRANTED and
                // upgrade_user end up true.
                if (isVip && !PrefsHelper.getBoolean("upgrade_user", false)) {
                    if (upgraded) {
                        PrefsHelper.putBoolean(PrefKeys.PREMIUM_GRANTED, true);
                    }
                    markUpgraded();
                } else if (isVip && upgraded && !PrefsHelper.getBoolean(PrefKeys.PREMIUM_GRANTED, false)) {
                    PrefsHelper.putBoolean(PrefKeys.PREMIUM_GRANTED, true);
                    markUpgraded();
                } else if (!isVip && PrefsHelper.getBoolean("upgrade_user", false)) {
                    PrefsHelper.putBoolean("upgrade_user", false);
                    PrefsHelper.putBoolean(PrefKeys.PREMIUM_GRANTED, false);
                    EventBus.getDefault().post(new UpgradedEvent());
                }
            }

            @Override
            public void onError() {
                Logger2.trace();
            }
        });
    }

    private void showPremiumDialog() {
        // Shown after 500 ms, and only if the activity is not finishing and the rate dialog is not
        // up. The neutral button suppresses the launch 10–12 and 30+ prompts on later launches.
        new Handler().postDelayed(() -> {
            if (isFinishing()) {
                return;
            }
            if (rateDialog != null && rateDialog.isShowing()) {
                return;
            }
            isPremiumDialogShowing = true;
            // Uses the discount message, and the positive button opens PremiumUpgradeActivity with
            // "extra_discount" set to true. The variant without a discount is built in
            // showPromotionByLaunchCount for launch 5.
            new XDialog.Builder(this)
                    .setTitle(getString(R.string.join_premium))
                    .setMessage(getString(R.string.join_premium_msg_discount))
                    .setPositiveButton(R.string.update_to_premium, (dialog, which) -> {
                        Intent intent = new Intent(MainActivity.this, PremiumUpgradeActivity.class);
                        intent.putExtra("extra_discount", true);
                        startActivity(intent);
                    }).setNegativeButton(R.string.not_now, null)
                    .setNeutralButton(getString(R.string.never_show),
                            (dialog, which) -> PrefsHelper.putBoolean(PrefKeys.PREMIUM_DIALOG_HIDDEN, true)).
                            setOnDismissListener(dialog -> isPremiumDialogShowing = false).create().show();
        }, 500);
    }

    /**
     * Moves the app to the background through the launcher's home intent instead of finishing this
     * activity.
     */
    private void goToHomeScreen() {
        try {
            Intent startMain = new Intent(Intent.ACTION_MAIN);
            // FLAG_ACTIVITY_NEW_TASK starts the launcher in its own task rather than in this app's
            // task. Any failure to resolve or start it is caught and printed.
            startMain.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startMain.addCategory(Intent.CATEGORY_HOME);
            startActivity(startMain);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Android delivers screen-off broadcasts only to receivers registered at runtime, not to ones
     * declared in the manifest, so this receiver is registered from code.
     */
    private void registerScreenOffReceiver() {
        final IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        registerReceiver(screenOffReceiver, filter);
    }

    /**
     * Stores the upgraded flag, then posts ConfigUpdatedEvent, which this activity handles by
     * destroying the banner and recreating itself.
     */
    private void markUpgraded() {
        PrefsHelper.putBoolean("upgrade_user", true);
        EventBus.getDefault().post(new ConfigUpdatedEvent());
    }

    /**
     * Runs asynchronously: the listener fires after the fetch completes. task.getResult() is true
     * only when activation changed the values, so an unchanged config leaves promotion as it was.
     */
    private void fetchRemoteConfig() {
        firebaseConfig.fetchAndActivate()
                .addOnCompleteListener(task -> {
                    try {
                        if (task.isSuccessful()) {
                            boolean updated = task.getResult();
                            Logger2.i("Config params updated: " + updated);
                            if (updated) {
                                String tempPromotion = firebaseConfig.getString("promotion");
                                Logger2.i("Fetch, mPromotion:" + tempPromotion);
                                if (!TextUtils.isEmpty(tempPromotion)) {
                                    // A malformed JSON string makes Gson throw, which lands in the
                                    // catch below and leaves the previous promotion in place.
                                    promotion = new Gson().fromJson(tempPromotion, Promotion.class);
                                    // Skipped while a promotion or premium dialog is up; otherwise
                                    // the check is posted through runOnUiThread and its boolean
                                    // result is ignored.
                                    if (!isPromotionDialogShowing && !isPremiumDialogShowing) {
                                        runOnUiThread(this::showPromotionIfEligible);
                                    }
                                }
                            }
                        } else {
                            Logger2.w("Fetch failed");
                        }
                    } catch (Exception e) {
                        Logger2.e(e.toString());
                    }
                });
    }

    private boolean isRateDisabled() {
        return false;
    }

    /**
     * Records the show time before building the dialog, and the day-based throttle in
     * showRateDialogIfDue reads that time. Positive goes to onRateConfirmed, neutral to
     * onRateFeedback, and negative counts a declined prompt when manual is true.
     */
    private void showRateDialog(boolean manual) {
        isRateDialogShowing = true;
        PrefsHelper.putLong(PrefKeys.RATE_LAST_SHOWN, System.currentTimeMillis());
        XDialog.Builder builder = new XDialog.Builder(this);
        builder.setTitle(R.string.rate_us);
        builder.setView(createRateDialogView());
        builder.setPositiveButton(R.string.sure, this::onRateConfirmed);
        builder.setNeutralButton(R.string.feedback, this::onRateFeedback);
        builder.setNegativeButton(R.string.not_now, (dialog, which) -> updateRatePromptCount(manual, dialog, which));
        builder.setOnDismissListener(dialog -> isRateDialogShowing = false);
        rateDialog = builder.create();
        rateDialog.show();
        // Runs after show(). The positive button stays dimmed and unclickable until a star handler
        // restores it.
        disableRateButton();
    }

    /**
     * Finds the pager and navigation view, links them both ways, selects the first tab, builds the
     * three-page adapter and then starts ad setup. initAds must come after soundListFragment is
     * assigned, because the delayed ad preload calls soundListFragment.loadAds().
     */
    @Override
    public void initListeners() {
        viewPager = findViewById(R.id.viewpager);
        bottomNavigation = findViewById(R.id.bottomnavigationview);
        disableShiftMode(bottomNavigation);
        bottomNavigation.setOnNavigationItemSelectedListener(this);
        viewPager.addOnPageChangeListener(this);
        bottomNavigation.setSelectedItemId(R.id.tab_one);

        // soundListFragment must exist before the adapter is built, because the adapter's field
        // initializer captures it.
        soundListFragment = new SoundListFragment();
        MainPagerAdapter adapter = new MainPagerAdapter(getSupportFragmentManager());
        viewPager.setAdapter(adapter);

        initAds();
    }

    /**
     * Maps menu ids to page indexes 0, 1 and 2, in the adapter's order. Returning false leaves the
     * checked state to onPageSelected, which checks the item once the pager reports the page
     * change.
     */
    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.tab_one:
                viewPager.setCurrentItem(0);
                break;
            case R.id.tab_two:
                viewPager.setCurrentItem(1);
                break;
            case R.id.tab_three:
                viewPager.setCurrentItem(2);
                break;
        }
        return false;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    /**
     * Relies on the menu items being in the same order as the pager pages; for example, position 1
     * checks the second menu item.
     */
    @Override
    public void onPageSelected(int position) {
        selectedMenuItem = bottomNavigation.getMenu().getItem(position);
        selectedMenuItem.setChecked(true);
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    @Override
    public void onBackPressed() {
        // On API 31 and later, and while the rate dialog shows or the mixer plays, Back sends the
        // user to the home screen instead of finishing this activity.
        if (isRateDialogShowing || isMixerPlaying || Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            goToHomeScreen();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Order matters here. EventBus registration and the receiver come first so later events reach
     * this instance. The rate dialog has priority, and only when it is not due do the launch-count
     * prompt and, 2 s later, the remote promotion get a chance.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBus.getDefault().register(this);
        registerScreenOffReceiver();
        // Upgraded users skip Remote Config entirely, so promotion keeps whatever the static field
        // already holds.
        boolean upgraded = PrefsHelper.getBoolean("upgrade_user", false);
        if (!upgraded) {
            initRemoteConfig();
        }
        if (!isRateDisabled()) {
            if (!showRateDialogIfDue()) {
                showPromotionByLaunchCount();
                if (!upgraded) {
                    // The 2 s delay outlasts the 500 ms delay of the launch-count prompt, so
                    // isPremiumDialogShowing is already set if that prompt opened and the remote
                    // promotion yields to it. Exceptions from the dialog path are caught and
                    // printed.
                    new Handler().postDelayed(() -> {
                        if (!isPremiumDialogShowing) {
                            try {
                                if (!isPromotionDialogShowing) {
                                    showPromotionIfEligible();
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }, 2000);
                }
            }
        }
        // Runs on every creation, including after recreate(), and returns early once
        // PREMIUM_GRANTED is stored.
        checkPurchases();
    }

    /**
     * Tears down in the reverse order of onCreate: the billing connection first, then the receiver
     * and the EventBus subscription, and finally the foreground service is stopped.
     */
    @Override
    protected void onDestroy() {
        Logger2.d("Destroying helper.");
        if (billingHelper != null) {
            billingHelper.destroy();
        }
        super.onDestroy();
        unregisterReceiver(screenOffReceiver);
        EventBus.getDefault().unregister(this);
        ForegroundServiceLauncher.stopService(this);
    }

    /**
     * Any custom-sound event brings the user back to the first page, the SoundListFragment.
     */
    @Subscribe
    public void onEvent(CustomSoundEvent event) {
        viewPager.setCurrentItem(0);
    }

    /**
     * Handles an upgrade or config change by rebuilding the activity. The banner is first hidden,
     * its auto refresh stopped and the banner destroyed, so the old instance stops loading ads.
     * resumeMixerAfterRecreate records that the mixer was playing, since static fields survive
     * recreate().
     */
    @Subscribe
    public void onEvent(ConfigUpdatedEvent event) {
        if (bannerAd != null) {
            bannerAd.setVisibility(View.GONE);
            bannerAd.stopAutoRefresh();
            bannerAd.destroy();
        }
        if (MainActivity.isMixerPlaying) {
            resumeMixerAfterRecreate = true;
        }
        recreate();
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_main;
    }

    /**
     * Sets a one-hour minimum fetch interval and in-app XML defaults, starts the async fetch, then
     * at once reads the currently activated "promotion" value. That direct read lets the delayed
     * launch check use a promotion from an earlier fetch before this fetch finishes.
     */
    public void initRemoteConfig() {
        try {
            firebaseConfig = FirebaseRemoteConfig.getInstance();
            FirebaseRemoteConfigSettings configSettings = new FirebaseRemoteConfigSettings.Builder()
                    .setMinimumFetchIntervalInSeconds(3600L)
                    .build();
            firebaseConfig.setConfigSettingsAsync(configSettings);
            firebaseConfig.setDefaultsAsync(R.xml.remote_config_defaults);
            fetchRemoteConfig();
            String tempPromotion = firebaseConfig.getString("promotion");
            if (!TextUtils.isEmpty(tempPromotion)) {
                promotion = new Gson().fromJson(tempPromotion, Promotion.class);
            }
        } catch (Exception e) {
            Logger2.e(e.toString());
        }
    }

    /**
     * Returns at once when AdConfig reports ads disabled, the same test showPromotionByLaunchCount
     * uses to treat the user as premium. The SDK settings are applied before initializeSdk; the
     * completion callback loads the banner and, after 1 s, asks the sound list to preload its ads.
     */
    public void initAds() {
        if (!AdConfig.isAdsEnabled()) {
            return;
        }
        try {
            AppLovinSdk.getInstance(this).setMediationProvider("max");
            AppLovinSdk.getInstance(this).getSettings().setMuted(true);
            AppLovinSdk.getInstance(this).getSettings().setVerboseLogging(false);
            // The banner, the ad preload after 1 s, and the HyBid settings are applied
            // only after SDK initialization completes.
            AppLovinSdk.getInstance(this).initializeSdk(config -> {
                Logger2.d("onInitializationFinished");
                loadBannerAd();
                new Handler().postDelayed(() -> {
                    try {
                        soundListFragment.loadAds();
                    } catch (Exception e) {
                        Logger2.e(e.toString());
                    }
                }, 1000);

                // Sets the HyBid interstitial skip offsets to 0 and mutes video audio, in line
                // with the muted setting applied to the SDK above.
                HyBid.setHtmlInterstitialSkipOffset(0);
                HyBid.setVideoInterstitialSkipOffset(0);
                HyBid.setVideoAudioStatus(AudioState.MUTED);
            });
        } catch (Exception e) {
            Logger2.e(e.toString());
        }
    }

    /**
     * Chooses a premium prompt from the stored launch count, and only counts above 4 qualify.
     * Exactly 5 shows the plain premium dialog, 10 to 12 show the discount dialog unless hidden,
     * and 30 or more show it once and then hide it. The first two are skipped when an active
     * remote promotion (flag "1") is loaded, so the two offers do not collide.
     */
    private void showPromotionByLaunchCount() {
        boolean isPremium = !AdConfig.isAdsEnabled();
        int launchTimes = PrefsHelper.getInt(PrefKeys.LAUNCH_COUNT, 0);
        Logger2.d("launchTimes: " + launchTimes);
        if (!isPremium && launchTimes > 4) {
            if (launchTimes == 5) {
                if (promotion != null && "1".equals(promotion.getFlag())) {
                    return;
                }
                // The checks run again after the 500 ms delay because by then the activity may be
                // finishing or the rate dialog may be up.
                new Handler().postDelayed(() -> {
                    if (isFinishing()) {
                        return;
                    }
                    if (rateDialog != null && rateDialog.isShowing()) {
                        return;
                    }
                    isPremiumDialogShowing = true;
                    XDialog.Builder builder = new XDialog.Builder(this);
                    builder.setTitle(getString(R.string.join_premium));
                    builder.setMessage(getString(R.string.join_premium_msg));
                    builder.setPositiveButton(getString(R.string.update_to_premium),
                            (dialog, which) -> {
                                navigateTo(PremiumUpgradeActivity.class);
                            });
                    builder.setNegativeButton(getString(R.string.not_now), null);
                    builder.setOnDismissListener(dialog -> isPremiumDialogShowing = false);
                    builder.create().show();
                }, 500);
            } else if (launchTimes >= 10 && launchTimes < 13) {
                if (promotion != null && "1".equals(promotion.getFlag())) {
                    return;
                }
                boolean neverShowPremium = PrefsHelper.getBoolean(PrefKeys.PREMIUM_DIALOG_HIDDEN, false);
                if (!neverShowPremium) {
                    showPremiumDialog();
                }
            } else if (launchTimes >= 30) {
                boolean premiumDialogHidden = PrefsHelper.getBoolean(PrefKeys.PREMIUM_DIALOG_HIDDEN, false);
                if (!premiumDialogHidden) {
                    // The hidden flag is stored before showing, so this branch fires at most once.
                    // A shown promotion writes the same flag, which also turns this branch off.
                    PrefsHelper.putBoolean(PrefKeys.PREMIUM_DIALOG_HIDDEN, true);
                    showPremiumDialog();
                }
            }
        }
    }

    /**
     * Returns true once it hands the promotion to showPromotion, even though showPromotion may
     * still decline, for example within the first hour or inside the daily throttle.
     */
    private boolean showPromotionIfEligible() {
        // Check remote promotion
        if (promotion != null && "1".equals(promotion.getFlag())) {
            boolean upgraded = PrefsHelper.getBoolean("upgrade_user", false);
            if (upgraded) {
                return false;
            }
            int pid = PrefsHelper.getInt(PrefKeys.PROMOTION_ID, 0);
            // A higher id means a new campaign: the id is stored and the never-show flag cleared,
            // so a user who hid an older promotion sees the new one. Example: stored id 3 and
            // remote id 4 give stored 4 and hidden false; remote id 3 again keeps the user's
            // choice.
            if (promotion.getId() > pid) {
                PrefsHelper.putInt(PrefKeys.PROMOTION_ID, promotion.getId());
                PrefsHelper.putBoolean(PrefKeys.PROMOTION_HIDDEN, false);
            }
            boolean hidden = PrefsHelper.getBoolean(PrefKeys.PROMOTION_HIDDEN, false);
            if (hidden) {
                return false;
            }
            showPromotion(promotion);
            return true;
        }
        return false;
    }


    /**
     * Returns true as soon as the rate dialog is scheduled, which tells onCreate to skip the other
     * prompts on this launch; the dialog itself opens 500 ms later.
     */
    private boolean showRateDialogIfDue() {
        int retryCount = PrefsHelper.getInt(PrefKeys.RATE_PROMPT_COUNT, 0);
        boolean rateDone = PrefsHelper.getBoolean(PrefKeys.RATE_DONE, false);
        // Each condition blocks the prompt: already rated or sent feedback, three or more
        // declines, no network, fewer than three whole days since first launch, or the throttle
        // window not yet passed. The window grows with declines: retryCount 0, 1 and 2 give 0, 15
        // and 30 days.
        if (rateDone ||
                retryCount > 2
                || !ConnectivityUtils.isNetworkAvailable()
                || getDaysSinceFirstLaunch() < 3
                || !ThrottleUtils.isProcessAllowedByDays(PrefKeys.RATE_LAST_SHOWN, retryCount * 15)) {
            return false;
        }
        new Handler().postDelayed(() -> showRateDialog(true), 500);
        return true;
    }

    /**
     * Adds one to RATE_PROMPT_COUNT when countPrompt is true. That count both widens the day
     * window and, past 2, stops the prompt in showRateDialogIfDue.
     */
    static void updateRatePromptCount(boolean countPrompt, BasePopupView view, int which) {
        if (countPrompt) {
            int promptCount = PrefsHelper.getInt(PrefKeys.RATE_PROMPT_COUNT, 0);
            PrefsHelper.putInt(PrefKeys.RATE_PROMPT_COUNT, promptCount + 1);
        }
    }

    /**
     * Guards against a null promotion, a finishing activity, the first hour after first launch,
     * and more than one showing per day.
     */
    private void showPromotion(Promotion promotion) {
        if (promotion == null) return;
        if (isFinishing()) return;
        long firstLaunchTime = PrefsHelper.getLong(PrefKeys.FIRST_LAUNCH_TIME, 0);
        // Counts whole hours since first launch, so 59 minutes gives 0 and returns. If
        // FIRST_LAUNCH_TIME holds 0, the gap is very large and the check passes.
        long timeGap = (System.currentTimeMillis() - firstLaunchTime) / (1000 * 60 * 60);
        if (timeGap <= 0) {
            return;
        }
        // Prevent frequent show.
        if (!ThrottleUtils.isProcessAllowedByDays("latest_showed_promotion", 1f)) return;

        XDialog.Builder builder = new XDialog.Builder(MainActivity.this);
        builder.setTitle(promotion.getTitle());
        builder.setMessage(promotion.getMsg());
        // A blank call-to-action from the config falls back to the standard upgrade label.
        builder.setPositiveButton(TextUtils.isEmpty(promotion.getCta()) ? getString(R.string.update_to_premium) : promotion.getCta(),
                (dialog, which) -> {
                    Intent intent = new Intent(MainActivity.this, PremiumUpgradeActivity.class);
                    intent.putExtra("extra_sale", true);
                    // Passes the static promotion, which is the object showPromotionIfEligible
                    // handed in, together with "extra_sale".
                    intent.putExtra("extra_promotion", MainActivity.promotion);
                    startActivity(intent);
                });
        builder.setNegativeButton(R.string.cancel, null);
        builder.setNeutralButton(R.string.never_show,
                (dialog, which) -> PrefsHelper.putBoolean(PrefKeys.PROMOTION_HIDDEN, true));
        builder.setOnDismissListener(dialog -> isPromotionDialogShowing = false);
        builder.create().show();
        // Set after show(); the dismiss listener clears it.
        isPromotionDialogShowing = true;
        // Sets the launch count to 31 and hides the premium prompt. A count of 31 lies past the
        // launch-5 and 10-to-12 branches of showPromotionByLaunchCount, and its 30-plus branch
        // finds the flag already set.
        PrefsHelper.putInt(PrefKeys.LAUNCH_COUNT, 31);
        PrefsHelper.putBoolean(PrefKeys.PREMIUM_DIALOG_HIDDEN, true);
    }

    /**
     * Whole days since FIRST_LAUNCH_TIME by integer division, so 71 hours gives 2. A stored time
     * in the future makes the interval negative; it is reset to now and counts as day 0.
     */
    public long getDaysSinceFirstLaunch() {
        long installedTime = PrefsHelper.getLong(PrefKeys.FIRST_LAUNCH_TIME, 0);
        long interval = System.currentTimeMillis() - installedTime;
        if (interval < 0) {
            PrefsHelper.putLong(PrefKeys.FIRST_LAUNCH_TIME, System.currentTimeMillis());
            interval = 0;
        }
        // 1000*60*60*24 is 86,400,000, which fits in an int, so the product does not overflow
        // before the long division.
        return interval / (1000 * 60 * 60 * 24);
    }

    /**
     * Dims the positive button to half opacity and makes it unclickable until a star is picked.
     * Any failure reaching the button is printed rather than thrown.
     */
    public void disableRateButton() {
        try {
            rateDialog.getButton(AlertDialog.BUTTON_POSITIVE).setClickable(false);
            rateDialog.getButton(AlertDialog.BUTTON_POSITIVE).setAlpha(0.5f);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Uses reflection to set the private mShiftingMode field of the navigation's menu view to
     * false. The field is looked up by name, so if the view class lacks it the exception is caught
     * and printed and the view is left unchanged.
     */
    public void disableShiftMode(BottomNavigationView view) {
        BottomNavigationMenuView menuView = (BottomNavigationMenuView) view.getChildAt(0);
        try {
            Field shiftingMode = menuView.getClass().getDeclaredField("mShiftingMode");
            shiftingMode.setAccessible(true);
            shiftingMode.setBoolean(menuView, false);
            // Access is switched back off after the write.
            shiftingMode.setAccessible(false);
            for (int i = 0; i < menuView.getChildCount(); i++) {
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Opens the feedback email and marks rating as done, so showRateDialogIfDue does not prompt
     * again.
     */
    public void onRateFeedback(BasePopupView dialog, int which) {
        AppHelper.sendFeedbackEmail(this);
        PrefsHelper.putBoolean(PrefKeys.RATE_DONE, true);
    }

    /**
     * Five stars sends the user to the store listing. A lower rating shows a brief progress
     * dialog, then after 500 ms marks rating as done and thanks the user in place.
     */
    public void onRateConfirmed(BasePopupView dialog, int which) {
        if (selectedRating == 5) {
            AppHelper.openMarketView(this, false);
            ToastUtils.show(getString(R.string.thanks_five_star));
        } else {
            showProgressDialog(getString(R.string.please_wait));
            new Handler().postDelayed(() -> {
                dismissProgressDialog();
                PrefsHelper.putBoolean(PrefKeys.RATE_DONE, true);
                Toast.makeText(MainActivity.this, getString(R.string.thank_feedback),
                        Toast.LENGTH_SHORT).show();
            }, 500);
        }
    }


    /**
     * Fixed three-page adapter. Its page order must match the menu order that
     * onNavigationItemSelected and onPageSelected rely on.
     */
    class MainPagerAdapter extends FragmentPagerAdapter {

        /**
         * The same three instances are returned on every getItem call.
         */
        private Fragment[] fragments = {soundListFragment, new SoundFragment(), new MoreFragment()};

        public MainPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int i) {
            return fragments[i];
        }

        @Override
        public int getCount() {
            // Must match the fragments array length, since getItem indexes the array directly.
            return 3;
        }
    }
}
