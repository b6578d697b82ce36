/*
 * Robolectric tests cover the premium screen, the store purchase check in the main screen, the
 * launch-count and remote-promotion prompts, the spacing of the rate prompt, and screens carrying
 * on when ads fail. Purchases are driven through reflection: a test swaps a BillingHelper's
 * private client for Store, finishes setup by hand, and hands purchases straight to the helper's
 * listener. Remote config is read from a file named by a system property, written by
 * remotePromotion and cleared in reset. dialogAtStart runs one main-screen start, reads the
 * showing dialog's text, dismisses the dialog and destroys the screen, so calls can be repeated
 * within one test.
 */
package relax.sleep.relaxation.sleepingsounds;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.android.billingclient.api.*;
import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdListener;
import com.applovin.mediation.MaxError;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.zhengo.zhengo.sleep.R;

import org.json.JSONException;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import relax.sleep.relaxation.sleepingsounds.activity.LaunchAcrivity;
import relax.sleep.relaxation.sleepingsounds.activity.MainActivity;
import relax.sleep.relaxation.sleepingsounds.activity.MainSoundActivity;
import relax.sleep.relaxation.sleepingsounds.activity.PremiumUpgradeActivity;
import relax.sleep.relaxation.sleepingsounds.activity.SaveCustomActivity;
import relax.sleep.relaxation.sleepingsounds.entity.MainSound;
import relax.sleep.relaxation.sleepingsounds.utils.PrefsHelper;
import unnamed.BillingHelper;
import unnamed.PrefKeys;

/** Premium screen, purchase check, main-screen prompts, ads. */
@RunWith(RobolectricTestRunner.class)
public class PremiumPromptsAdsTest {
    /**
     * One day in milliseconds: 24 × 3600 × 1000 = 86,400,000.
     */
    private static final long DAY = 24L * 3600 * 1000;
    /**
     * The preference key that marks a premium user.
     */
    private static final String UPGRADED = "upgrade_user";

    /** Static state survives tests; cleared before and after each. */
    @Before
    @After
    public void reset() throws Exception {
        Host.mediaInfo();
        Host.freshProcess();
        // Clears remote config's static instance and MainActivity's static promotion, so each test
        // fetches and activates its own promotion file.
        ReflectionHelpers.setStaticField(FirebaseRemoteConfig.class, "instance", null);
        ReflectionHelpers.setStaticField(MainActivity.class, "promotion", null);
        // Removes the pointer to a promotion file left by a previous test, so its promotion can't
        // reach the next test.
        System.clearProperty(FirebaseRemoteConfig.CONFIG_FILE_PROPERTY);
    }

    @Test
    public void premiumScreenFailsAtStoreThenGrantsOnPurchaseResult() throws Exception {
        PrefsHelper.putLong(PrefKeys.FIRST_LAUNCH_TIME, System.currentTimeMillis());
        // Launch count 9 makes the launch below the tenth, which gets the discount offer.
        PrefsHelper.putInt(PrefKeys.LAUNCH_COUNT, 9);
        ActivityController<MainActivity> main = launch();
        MainActivity first = main.get();
        idle(600);
        clickPositive(); // the 10th launch's offer
        PremiumUpgradeActivity premium = Host.next(PremiumUpgradeActivity.class);
        assertEquals(premium.getString(R.string.one_year_default_discount), text(premium, R.id.one_year_tv));
        // Before the store answers, the yearly plan shows its default discount text and "-70%".
        assertEquals("-70%", text(premium, R.id.one_year_discount_tv));

        premium.findViewById(R.id.one_year_tv).performClick();
        idle();
        // Tapping a plan before the store has connected shows the dialog asking to check that the
        // store is open, and grants nothing.
        assertEquals(premium.getString(R.string.check_google_store_is_open), dialogText(R.id.xdialog_message));
        assertFalse(flag(UPGRADED));

        BillingHelper helper = (BillingHelper) field(premium, "billingHelper");
        // Store's startConnection does nothing, so the setup callback on the next line is called
        // by hand.
        ReflectionHelpers.setField(helper, "client", new Store());
        helper.onBillingSetupFinished(Store.OK); // the store connects: the plans' prices load
        idle();
        // Prices come from Store as the product id followed by " price", filled into each plan's
        // label.
        assertEquals(premium.getString(R.string.one_month, "premium_for_one_month price"), text(premium, R.id.one_month_tv));
        assertEquals(premium.getString(R.string.lifetime, "pro_lifetime price"), text(premium, R.id.lifetime_tv));

        // Clears the log so the check below sees only what happens after the purchase.
        ShadowLog.clear();
        storeReports(premium, purchase(PremiumUpgradeActivity.skuProLifetime, 0));
        assertTrue(flag(UPGRADED) && flag(PrefKeys.PREMIUM_LIFETIME));
        // A lifetime purchase recreates the main screen, and the new screen starts no ad SDK and
        // shows no banner errors.
        assertNotSame(first, main.get());
        assertFalse("no ads", logged("onInitializationFinished") || logged("onBannerFailed"));
        showTab(main.get(), R.id.tab_three);
        assertEquals(View.VISIBLE, main.get().findViewById(R.id.premium_account_tv).getVisibility());

        premium.findViewById(R.id.six_month_tv).performClick();
        // Once lifetime is owned, tapping any plan only shows the already-lifetime toast.
        assertEquals(premium.getString(R.string.already_premium_lifetime), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void purchaseCheckFollowsTheStoreOnly() throws Exception {
        PrefsHelper.putBoolean(UPGRADED, true);
        ActivityController<MainActivity> main = launch();
        // With the store never reached, a stored upgrade is kept rather than revoked.
        assertTrue("store unreachable", flag(UPGRADED));

        storeReports(main.get(), purchase("premium_for_one_month", 4));
        // purchaseState 4 is pending, and the check revokes the upgrade while the purchase is
        // pending.
        assertFalse("pending", flag(UPGRADED));

        MainActivity before = main.get();
        storeReports(before, purchase("premium_for_one_month", 0));
        assertTrue(flag(UPGRADED));
        assertFalse(flag(PrefKeys.PREMIUM_LIFETIME));
        // A new upgrade recreates the main screen, so the controller now holds a different
        // activity.
        assertNotSame(before, main.get());

        storeReports(main.get(), purchase("premium_for_one_month", 0), purchase(PremiumUpgradeActivity.skuProLifetime, 0));
        assertTrue(flag(PrefKeys.PREMIUM_LIFETIME));
        // Once lifetime is known, the screen drops its BillingHelper and makes no further checks.
        assertNull("lifetime: no more checks", field(main.get(), "billingHelper"));
    }

    @Test
    public void launchCountPrompts() throws Exception {
        Context app = App.getAppContext();
        String plain = app.getString(R.string.join_premium_msg), discount = app.getString(R.string.join_premium_msg_discount);
        // With the first launch just now, launch 5 gets the plain offer, and launches 10 and 30
        // the discount offer; 6, 13 and 31 get none.
        assertEquals(plain, promptAtLaunch(5));
        assertNull(promptAtLaunch(6));
        assertEquals(discount, promptAtLaunch(10));
        assertNull(promptAtLaunch(13));
        assertEquals(discount, promptAtLaunch(30));
        assertNull("once from 30", promptAtLaunch(31));
        assertNull("never show", promptAtLaunch(11));
        // Clears the hidden flag, so whether the offer shows below is decided by the promotion.
        PrefsHelper.putBoolean(PrefKeys.PREMIUM_DIALOG_HIDDEN, false);
        remotePromotion(1, "1");
        promptAtLaunch(31); // fetches and activates the promotion
        // Once a promotion is active, launch 5 no longer shows the launch-count offer.
        assertNull("room for the promotion", promptAtLaunch(5));
    }

    @Test
    public void remotePromotionByIdAndHiddenAtMostDaily() throws Exception {
        // The first launch was a day ago, so the promotion is tested apart from first-day starts.
        PrefsHelper.putLong(PrefKeys.FIRST_LAUNCH_TIME, System.currentTimeMillis() - DAY);
        remotePromotion(2, "0");
        assertNull("flag 0", promo());
        remotePromotion(2, "1");
        assertEquals("Sale", promo());
        // A shown promotion stores its id, and a second start the same day shows nothing.
        assertEquals(2, PrefsHelper.getInt(PrefKeys.PROMOTION_ID, 0));
        assertNull("at most daily", promo());

        // Clearing the last-shown time lifts the daily limit, so only the hidden flag blocks the
        // promotion on the next line.
        PrefsHelper.putLong("latest_showed_promotion", 0);
        PrefsHelper.putBoolean(PrefKeys.PROMOTION_HIDDEN, true);
        assertNull("hidden", promo());
        // A promotion with a newer id, 3, is offered; it is withheld while the user is upgraded.
        remotePromotion(3, "1");
        PrefsHelper.putBoolean(UPGRADED, true);
        assertNull("upgraded", promo());
        PrefsHelper.putBoolean(UPGRADED, false);

        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        idle(2100);
        // The hidden flag applied to id 2, so the newer id 3 shows after about two seconds.
        assertEquals("a newer id shows", "Sale", dialogText(R.id.xdialog_title));
        clickPositive();
        PremiumUpgradeActivity premium = Robolectric.buildActivity(PremiumUpgradeActivity.class,
                shadowOf(main.get()).getNextStartedActivity()).setup().get();
        // The premium screen opened from the promotion shows its sale text, saving and detail
        // instead of the defaults.
        assertEquals(premium.getString(R.string.one_year_default_sale), text(premium, R.id.one_year_tv));
        assertEquals("-50%", text(premium, R.id.one_year_discount_tv));
        assertEquals("Half price", text(premium, R.id.bargain_sale_msg_tv));
    }

    @Test
    public void rateDialogSpacing() throws Exception {
        long now = System.currentTimeMillis();
        PrefsHelper.putLong(PrefKeys.FIRST_LAUNCH_TIME, now - 2 * DAY);
        // No rate prompt while the first launch is under three days old.
        assertNull("under three days", rate());
        PrefsHelper.putLong(PrefKeys.FIRST_LAUNCH_TIME, now - 4 * DAY);
        ConnectivityManager cm = (ConnectivityManager) App.getAppContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo online = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(null);
        // Four days in but offline: still no prompt; the network info is put back afterwards.
        assertNull("offline", rate());
        shadowOf(cm).setActiveNetworkInfo(online);

        Robolectric.buildActivity(MainActivity.class).setup();
        idle(600);
        Dialog rate = ShadowDialog.getLatestDialog();
        View sure = rate.findViewById(R.id.xdialog_positive);
        // The rate dialog's confirm can't be clicked until a star is chosen.
        assertFalse("no stars yet", sure.isClickable());
        rate.findViewById(R.id.star_iv3).performClick();
        sure.performClick();
        idle(600);
        // The rated flag is set 600 ms after confirming, and from then on no prompt shows.
        assertTrue(flag(PrefKeys.RATE_DONE));
        assertNull("rated", rate());

        PrefsHelper.putBoolean(PrefKeys.RATE_DONE, false);
        PrefsHelper.putInt(PrefKeys.RATE_PROMPT_COUNT, 1);
        PrefsHelper.putLong(PrefKeys.RATE_LAST_SHOWN, now - 14 * DAY);
        // After one prompt the gap must be more than 14 days: 14 is too soon and 16 is enough, so
        // the cut lies between.
        assertNull("15 days after one prompt", rate());
        PrefsHelper.putLong(PrefKeys.RATE_LAST_SHOWN, now - 16 * DAY);
        assertEquals(App.getAppContext().getString(R.string.rate_us), rate());
        // Each prompt shown adds one to the count: 1 becomes 2.
        assertEquals(2, PrefsHelper.getInt(PrefKeys.RATE_PROMPT_COUNT, 0));
        PrefsHelper.putInt(PrefKeys.RATE_PROMPT_COUNT, 3);
        PrefsHelper.putLong(PrefKeys.RATE_LAST_SHOWN, now - 100 * DAY);
        // With three prompts counted, none shows however long it has been.
        assertNull("three at most", rate());
    }

    @Test
    public void adsFailAndScreensGoOnWithoutThem() throws Exception {
        PrefsHelper.putLong(PrefKeys.FIRST_LAUNCH_TIME, System.currentTimeMillis() - DAY);
        // Launch count 1 with the first launch a day ago, a start at which no launch-count offer
        // shows, so the ad results alone are checked.
        PrefsHelper.putInt(PrefKeys.LAUNCH_COUNT, 1);
        MainActivity main = Host.launch();
        idle(1500);
        // The banner, native and interstitial ads all log failures, and the screen hides the
        // banner and adds no ad rows.
        assertTrue(logged("onBannerFailed") && logged("Native ad failed") && logged("onInterstitialFailed"));
        assertEquals(View.GONE, main.findViewById(R.id.banner_mpv).getVisibility());
        RecyclerView list = main.findViewById(R.id.recycler_view);
        for (Object scene : ((BaseQuickAdapter<?, ?>) list.getAdapter()).getData()) {
            assertEquals("no ad row", 0, ((MainSound) scene).itemType);
        }

        ShadowLog.clear();
        // The list is measured and laid out by hand so the holder at position 0 exists to be
        // clicked.
        list.measure(0, 0);
        list.layout(0, 0, 1000, 2000);
        Object scenes = main.getSupportFragmentManager().getFragments().get(0);
        // Marks the interstitial as ready, so the click below tries to show it before opening the
        // scene.
        ReflectionHelpers.setField(scenes, "interstitialReady", true); // ready, but it won't show
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        displayFails(field(scenes, "interstitialAd"));
        // The scene opens only after the ad reports that it could not be displayed.
        Intent opened = shadowOf(main).getNextStartedActivity();
        assertEquals(MainSoundActivity.class.getName(), opened.getComponent().getClassName());
        MainSoundActivity player = Robolectric.buildActivity(MainSoundActivity.class, opened).setup().get();
        idle();
        assertTrue(logged("onBannerFailed"));
        assertEquals(View.GONE, player.findViewById(R.id.banner_mpv).getVisibility());

        SaveCustomActivity save = Robolectric.setupActivity(SaveCustomActivity.class);
        idle();
        // Same for the save screen: with a ready ad, complete waits for the ad, and the screen
        // finishes once display fails.
        ReflectionHelpers.setField(save, "interstitialReady", true);
        save.findViewById(R.id.complete_iv).performClick();
        assertFalse(save.isFinishing());
        displayFails(field(save, "interstitialAd"));
        assertTrue("saved, and closed without the ad", save.isFinishing());
    }

    /** As the SDK would when a ready ad can't be shown. */
    private static void displayFails(Object ad) throws Exception {
        ((MaxAdListener) field(ad, "listener")).onAdDisplayFailed(new MaxAd() { }, MaxError.noAdNetwork());
        idle();
    }

    private static ActivityController<MainActivity> launch() {
        App app = (App) App.getAppContext();
        // Starts from the launcher screen given by the package's launch intent, then builds the
        // main screen from the intent the launcher started, as on a real cold start.
        Robolectric.buildActivity(LaunchAcrivity.class,
                app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())).setup();
        ActivityController<MainActivity> main =
                Robolectric.buildActivity(MainActivity.class, shadowOf(app).getNextStartedActivity()).setup();
        idle();
        return main;
    }

    private static String promo() {
        // The promotion dialog appears about two seconds after start, so this waits 2100 ms and
        // reads its title.
        return dialogAtStart(2100, R.id.xdialog_title);
    }

    private static String rate() {
        // The rate dialog appears within 600 ms of start, so this reads its title after that wait.
        return dialogAtStart(600, R.id.xdialog_title);
    }

    private static String promptAtLaunch(int launches) {
        // Resets the first launch to now on each call, so only the launch count decides which
        // prompt appears.
        PrefsHelper.putLong(PrefKeys.FIRST_LAUNCH_TIME, System.currentTimeMillis());
        PrefsHelper.putInt(PrefKeys.LAUNCH_COUNT, launches);
        return dialogAtStart(600, R.id.xdialog_message);
    }

    /** Starts the main screen; the text of the dialog it shows (closed), or null. */
    private static String dialogAtStart(long waitMs, int textId) {
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        idle(waitMs);
        String text = dialogText(textId);
        if (text != null) {
            // The dialog is dismissed after reading, so the next call's getLatestDialog is not
            // showing and can't return stale text.
            ShadowDialog.getLatestDialog().findViewById(R.id.xdialog_negative).performClick();
        }
        // Destroying the screen after each run keeps the next start from overlapping it.
        main.pause().stop().destroy();
        return text;
    }

    private static String dialogText(int textId) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Returns null when no dialog has been shown or the latest one is closed.
        return dialog == null || !dialog.isShowing() ? null : ((TextView) dialog.findViewById(textId)).getText().toString();
    }

    private static void clickPositive() {
        ShadowDialog.getLatestDialog().findViewById(R.id.xdialog_positive).performClick();
        idle();
    }

    /** The remote config "server": the file the setting names. */
    private static void remotePromotion(int id, String flag) throws Exception {
        // Each promotion is written to a new temporary file that is deleted when the JVM exits.
        File file = File.createTempFile("remote", ".xml");
        file.deleteOnExit();
        // The promotion is JSON stored under the key "promotion" in a defaults map; title, saved
        // and detail become the dialog title, the discount and the sale message seen in the tests.
        Files.write(file.toPath(), ("<defaultsMap><entry><key>promotion</key><value>{\"id\":" + id
                + ",\"flag\":\"" + flag + "\",\"title\":\"Sale\",\"saved\":\"-50%\",\"detail\":\"Half price\","
                + "\"skuId\":\"spring_sku\"}</value></entry></defaultsMap>").getBytes());
        // Remote config reads the file this property names; reset clears the property.
        System.setProperty(FirebaseRemoteConfig.CONFIG_FILE_PROPERTY, file.getPath());
    }

    private static void showTab(MainActivity main, int tab) {
        main.<com.google.android.material.bottomnavigation.BottomNavigationView>findViewById(R.id.bottomnavigationview)
                .setSelectedItemId(tab);
        idle();
    }

    /** As the billing client would: the store's purchases to the screen's BillingHelper. */
    private static void storeReports(Object screen, Purchase... purchases) throws Exception {
        ((BillingHelper.PurchasesListener) field(field(screen, "billingHelper"), "listener")).onPurchasesUpdated(Arrays.asList(purchases));
        // Runs posted work, so the purchase handling has finished when the caller asserts.
        idle();
    }

    /** The store after a good setup: owns nothing, prices every product asked for as "<sku> price". */
    private static class Store extends BillingClient {
        /**
         * One OK result shared by every call that reports success.
         */
        static final BillingResult OK = BillingResult.newBuilder().setResponseCode(BillingResponseCode.OK).build();

        @Override
        public void querySkuDetailsAsync(SkuDetailsParams params, SkuDetailsResponseListener listener) {
            List<SkuDetails> details = new ArrayList<>();
            for (String sku : params.getSkusList()) {
                try {
                    // Builds one product JSON per requested id with the query's type, e.g.
                    // "pro_lifetime" priced "pro_lifetime price".
                    details.add(new SkuDetails("{\"productId\":\"" + sku + "\",\"type\":\"" + params.getSkuType()
                            + "\",\"price\":\"" + sku + " price\"}"));
                } catch (JSONException e) {
                    // A JSONException here means the JSON built above is malformed, so it ends the
                    // test.
                    throw new AssertionError(e);
                }
            }
            listener.onSkuDetailsResponse(OK, details);
        }

        @Override
        public void queryPurchasesAsync(String type, PurchasesResponseListener listener) {
            // Reports success with no purchases owned.
            listener.onQueryPurchasesResponse(OK, new ArrayList<>());
        }

        /**
         * The rest report a ready, connected client and succeed or do nothing; startConnection
         * never calls back, so tests finish setup themselves.
         */
        @Override public boolean isReady() { return true; }
        @Override public int getConnectionState() { return ConnectionState.CONNECTED; }
        @Override public BillingResult isFeatureSupported(String feature) { return OK; }
        @Override public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) { return OK; }
        @Override public Purchase.PurchasesResult queryPurchases(String type) { return null; }
        @Override public void acknowledgePurchase(AcknowledgePurchaseParams p, AcknowledgePurchaseResponseListener l) { }
        @Override public void consumeAsync(ConsumeParams p, ConsumeResponseListener l) { }
        @Override public void endConnection() { }
        @Override public void launchPriceChangeConfirmationFlow(Activity a, PriceChangeFlowParams p, PriceChangeConfirmationListener l) { }
        @Override public void queryPurchaseHistoryAsync(String type, PurchaseHistoryResponseListener l) { }
        @Override public void startConnection(BillingClientStateListener l) { }
    }

    /** purchaseState 4: pending. */
    private static Purchase purchase(String sku, int state) throws Exception {
        // State 0 is used for a completed purchase; the token is "t-" followed by the id, the
        // purchase is already acknowledged and the signature is empty.
        return new Purchase("{\"productId\":\"" + sku + "\",\"purchaseState\":" + state
                + ",\"purchaseToken\":\"t-" + sku + "\",\"acknowledged\":true}", "");
    }

    private static boolean flag(String key) {
        return PrefsHelper.getBoolean(key, false);
    }

    private static boolean logged(String part) {
        // True if any logged message contains the text; entries with a null message are skipped.
        return ShadowLog.getLogs().stream().anyMatch(l -> l.msg != null && l.msg.contains(part));
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void idle(long ms) {
        ShadowLooper.idleMainLooper(ms, java.util.concurrent.TimeUnit.MILLISECONDS);
    }

    private static Object field(Object o, String name) throws Exception {
        // getDeclaredField sees only fields of the object's own class, so a field declared in a
        // superclass throws NoSuchFieldException.
        Field f = o.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(o);
    }

}
