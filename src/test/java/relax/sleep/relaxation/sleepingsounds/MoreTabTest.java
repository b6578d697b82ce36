/*
 * Robolectric tests cover the More tab: each test launches the main screen, switches the bottom
 * navigation to the third tab, clicks a row and checks the intent started, the toast shown or the
 * dialog opened. Rows that open other apps are also tested when nothing can handle them, through
 * checkActivities(true), which stops intents that resolve to no activity from being started.
 * Offline behaviour is tested by clearing the active network info. The FAQ and more-apps screens
 * are then built from the intents the tab started and tested the same way. The rate dialog is
 * tested through the XDialog view inside its window.
 */
package relax.sleep.relaxation.sleepingsounds;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.zhengo.zhengo.sleep.R;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.TimeUnit;

import relax.sleep.relaxation.sleepingsounds.activity.FaqActivity;
import relax.sleep.relaxation.sleepingsounds.activity.MainActivity;
import relax.sleep.relaxation.sleepingsounds.activity.MoreAppsActivity;
import relax.sleep.relaxation.sleepingsounds.activity.PremiumUpgradeActivity;
import relax.sleep.relaxation.sleepingsounds.utils.PrefsHelper;
import relax.sleep.relaxation.sleepingsounds.view.XDialog;
import unnamed.ConfigUpdatedEvent;
import unnamed.PrefKeys;
import unnamed.UpgradedEvent;

/** The More tab and the FAQ and More apps screens it opens. */
@RunWith(RobolectricTestRunner.class)
public class MoreTabTest {
    /**
     * Assigned when each test instance is created, so it is the application of the test that is
     * running.
     */
    private final App app = (App) App.getAppContext();

    /** Launches the app and selects the third tab, as the user does. */
    private MainActivity more() {
        MainActivity main = Host.launch();
        ((BottomNavigationView) main.findViewById(R.id.bottomnavigationview)).setSelectedItemId(R.id.tab_three);
        shadowOf(Looper.getMainLooper()).idle();
        // The third tab must show the third page of the pager, index 2; a changed mapping between
        // tabs and pages fails here.
        assertEquals(2, ((ViewPager) main.findViewById(R.id.viewpager)).getCurrentItem());
        return main;
    }

    private Intent click(Activity a, int id) {
        a.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // getNextStartedActivity takes the intent off the queue, so each call returns a newer
        // intent or null when nothing was started.
        return shadowOf(app).getNextStartedActivity();
    }

    private static String data(Intent i) {
        // String.valueOf turns a missing Uri into the text "null" instead of throwing, so an
        // intent with no data still fails an equality check cleanly.
        return String.valueOf(i.getData());
    }

    @Test
    public void versionLabelShowsVersionName() throws Exception {
        MainActivity main = more();
        String name = app.getPackageManager().getPackageInfo(app.getPackageName(), 0).versionName;
        assertEquals(name, ((TextView) main.findViewById(R.id.app_version_tv)).getText().toString());
    }

    @Test
    public void privacyAndSubscriptionsOpenTheirPagesOrToast() {
        MainActivity main = more();
        Intent privacy = click(main, R.id.privacy_policy_group);
        assertEquals(Intent.ACTION_VIEW, privacy.getAction());
        // Only checks that the page's data contains "privacy", so the exact address may change
        // without breaking the test.
        assertTrue(data(privacy).contains("privacy"));
        Intent subs = click(main, R.id.manage_subscriptions_group);
        assertEquals("https://play.google.com/store/account/subscriptions", data(subs));

        // From here on, an intent that resolves to no activity is not started, which is how an
        // unavailable store is simulated.
        shadowOf(app).checkActivities(true);
        assertNull(click(main, R.id.manage_subscriptions_group));
        // When the page can't open, nothing is started and a toast beginning "Failed to open" is
        // shown instead.
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Failed to open"));
    }

    private XDialog openRateDialog(MainActivity main, int row) {
        main.findViewById(row).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The XDialog is the first child of the dialog's content root, so this depends on the
        // dialog putting that view first.
        return (XDialog) ((ViewGroup) ShadowDialog.getLatestDialog().findViewById(android.R.id.content)).getChildAt(0);
    }

    @Test
    public void rateDialogFiveStarsOpensStoreFewerStarsThankAndMarkRated() {
        MainActivity main = more();
        XDialog dialog = openRateDialog(main, R.id.rate_group);
        View confirm = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
        // Before any star is chosen the confirm button can't be clicked and is drawn at half
        // opacity.
        assertFalse(confirm.isClickable());
        assertEquals(0.5f, confirm.getAlpha(), 0f);

        // Five stars open the store page right on the star click, with no confirm, and show the
        // five-star thanks toast.
        dialog.findViewById(R.id.star_iv5).performClick();
        assertTrue(confirm.isClickable());
        Intent store = shadowOf(app).getNextStartedActivity();
        assertEquals("market://details?id=" + app.getPackageName(), data(store));
        assertEquals(main.getString(R.string.thanks_five_star), ShadowToast.getTextOfLatestToast());

        // The header icon opens the same rate dialog as the row.
        dialog = openRateDialog(main, R.id.rate_us_iv);
        dialog.findViewById(R.id.star_iv3).performClick();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Dialog progress = ShadowDialog.getLatestDialog();
        assertTrue(progress.isShowing());
        assertEquals(main.getString(R.string.please_wait),
                ((TextView) progress.findViewById(R.id.xprocess_message)).getText().toString());
        // The rated flag is still unset while the progress dialog shows; it is written once the
        // 500 ms below have passed.
        assertFalse(PrefsHelper.getBoolean(PrefKeys.RATE_DONE, false));
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
        assertFalse(progress.isShowing());
        assertTrue(PrefsHelper.getBoolean(PrefKeys.RATE_DONE, false));
        assertEquals(main.getString(R.string.thank_feedback), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void rateDialogStarsPaintRowNoStoreOfflineFeedbackMailsAndMarksRated() {
        MainActivity main = more();
        XDialog dialog = openRateDialog(main, R.id.rate_group);
        // Four stars and then two: the last choice wins, so only the first two stars stay yellow.
        dialog.findViewById(R.id.star_iv4).performClick();
        dialog.findViewById(R.id.star_iv2).performClick();
        int[] stars = {R.id.star_iv1, R.id.star_iv2, R.id.star_iv3, R.id.star_iv4, R.id.star_iv5};
        for (int i = 0; i < 5; i++) {
            ImageView star = dialog.findViewById(stars[i]);
            assertEquals(i < 2 ? R.mipmap.ic_star_yellow : R.mipmap.ic_star, shadowOf(star.getDrawable()).getCreatedFromResId());
        }
        // Fewer than five stars open no store page.
        assertNull(shadowOf(app).getNextStartedActivity());
        // With no active network, even five stars open no store page.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        dialog.findViewById(R.id.star_iv5).performClick();
        assertNull(shadowOf(app).getNextStartedActivity());
        // The neutral button starts an e-mail, marks the app as rated and closes the dialog.
        dialog.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        assertEquals(Intent.ACTION_SENDTO, shadowOf(app).getNextStartedActivity().getAction());
        assertTrue(PrefsHelper.getBoolean(PrefKeys.RATE_DONE, false));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void feedbackAndTranslateStartEmailOrToast() {
        MainActivity main = more();
        Intent mail = click(main, R.id.feedback_group);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto:support@mail.example", data(mail));
        String subject = mail.getStringExtra(Intent.EXTRA_SUBJECT);
        // The subject holds the app version and the device model with all whitespace removed, so a
        // model such as "Some Phone" appears as "SomePhone".
        assertTrue(subject, subject.contains("1.0.0.0") && subject.contains(Build.MODEL.replaceAll("\\s*", "")));
        Intent translate = click(main, R.id.help_translate_group);
        assertEquals("mailto:support@mail.example", data(translate));
        // Translation help goes to the same mail address as feedback but adds the help-translate
        // text as the body.
        assertEquals(main.getString(R.string.help_translate_msg), translate.getStringExtra(Intent.EXTRA_TEXT));

        shadowOf(app).checkActivities(true);
        assertNull(click(main, R.id.feedback_group));
        assertEquals(main.getString(R.string.send_email_to), ShadowToast.getTextOfLatestToast());
        // Clears the toast, so the next assertion sees the toast from the translate row and not
        // the one from the feedback row.
        ShadowToast.reset();
        assertNull(click(main, R.id.help_translate_group));
        assertEquals(main.getString(R.string.send_email_to), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void shareOpensChooserWithShareText() {
        MainActivity main = more();
        Intent chooser = click(main, R.id.share_group);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps a single ACTION_SEND intent that carries the share text.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals(main.getString(R.string.share_msg), send.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void upgradeRowOpensPremiumOnlineAndBadgeFollowsEvents() {
        MainActivity main = more();
        // While online, the upgrade row opens the premium screen.
        assertEquals(PremiumUpgradeActivity.class.getName(), click(main, R.id.upgrade_group).getComponent().getClassName());
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        // While offline, the upgrade row starts nothing.
        assertNull(click(main, R.id.upgrade_group));

        View badge = main.findViewById(R.id.premium_account_tv);
        assertEquals(View.GONE, badge.getVisibility());
        PrefsHelper.putBoolean("upgrade_user", true);
        // The badge is checked right after posting with no looper idling, so the subscriber runs
        // on the posting thread, reading upgrade_user again.
        EventBus.getDefault().post(new UpgradedEvent());
        assertEquals(View.VISIBLE, badge.getVisibility());
        PrefsHelper.putBoolean("upgrade_user", false);
        PrefsHelper.putBoolean(PrefKeys.PREMIUM_LIFETIME, true);
        EventBus.getDefault().post(new ConfigUpdatedEvent());
        // A lifetime purchase hides the badge even though the label switches to lifetime, and the
        // upgrade row then only shows a toast.
        assertEquals(View.GONE, badge.getVisibility());
        assertEquals(main.getString(R.string.premium_lifetime),
                ((TextView) main.findViewById(R.id.go_premium_tv)).getText().toString());
        assertNull(click(main, R.id.upgrade_group));
        assertEquals(main.getString(R.string.already_premium_lifetime), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void lifetimeMemberSeesLifetimeLabelAndBadge() {
        // Both flags are set before launch, so the tab shows the lifetime label and the badge from
        // its first layout, with no event.
        PrefsHelper.putBoolean(PrefKeys.PREMIUM_LIFETIME, true);
        PrefsHelper.putBoolean("upgrade_user", true);
        MainActivity main = more();
        assertEquals(main.getString(R.string.premium_lifetime),
                ((TextView) main.findViewById(R.id.go_premium_tv)).getText().toString());
        assertEquals(View.VISIBLE, main.findViewById(R.id.premium_account_tv).getVisibility());
        // A lifetime member's tap on the upgrade row starts no screen.
        assertNull(click(main, R.id.upgrade_group));
    }

    @Test
    public void creditShowsVolunteersAndFaqBackAndSettings() {
        MainActivity main = more();
        main.findViewById(R.id.credit_group).performClick();
        Dialog credit = ShadowDialog.getLatestDialog();
        assertTrue(credit.isShowing());
        assertEquals(main.getString(R.string.credit), ((TextView) credit.findViewById(R.id.xdialog_title)).getText().toString());
        // The credit text is the first child of the dialog's content area.
        TextView body = (TextView) ((ViewGroup) credit.findViewById(R.id.xdialog_content)).getChildAt(0);
        assertEquals(main.getString(R.string.volunteers_thanks), body.getText().toString());

        Intent open = click(main, R.id.faq_group);
        assertEquals(FaqActivity.class.getName(), open.getComponent().getClassName());
        // The FAQ screen is built from the intent the tab started, so it gets the same extras as a
        // real launch.
        FaqActivity faq = Robolectric.buildActivity(FaqActivity.class, open).setup().get();
        // Which settings page the button opens depends on Build.MANUFACTURER: with this value it
        // is the app's details page, with any other value the general settings.
        ShadowBuild.setManufacturer("Google");
        Intent details = click(faq, R.id.go_to_settings_btn);
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, details.getAction());
        assertEquals("package:" + app.getPackageName(), data(details));
        ShadowBuild.setManufacturer("other");
        assertEquals(Settings.ACTION_SETTINGS, click(faq, R.id.go_to_settings_btn).getAction());
        faq.findViewById(R.id.action_back).performClick();
        // The back action finishes the FAQ screen.
        assertTrue(faq.isFinishing());
    }

    @Test
    public void moreAppsListsFourAppsAndOpensTheirStorePages() {
        MainActivity main = more();
        Intent open = click(main, R.id.more_free_apps_group);
        assertEquals(MoreAppsActivity.class.getName(), open.getComponent().getClassName());
        MoreAppsActivity apps = Robolectric.buildActivity(MoreAppsActivity.class, open).setup().get();
        RecyclerView list = apps.findViewById(R.id.more_apps_recycler_view);
        // Runs posted work after setup so the list lays out and findViewByPosition(1) returns a
        // view.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(4, list.getAdapter().getItemCount());
        // Position 1 is the lullaby app; its name, description, icon and store page are all
        // checked.
        View row = list.getLayoutManager().findViewByPosition(1);
        assertEquals(apps.getString(R.string.lullaby), ((TextView) row.findViewById(R.id.name_tv)).getText().toString());
        assertEquals(apps.getString(R.string.lullaby_msg), ((TextView) row.findViewById(R.id.description_tv)).getText().toString());
        assertEquals(R.mipmap.ic_launcher_lullaby,
                shadowOf(((ImageView) row.findViewById(R.id.icon_iv)).getDrawable()).getCreatedFromResId());
        row.performClick();
        assertEquals("market://details?id=lullabies.babylullaby.lullabymusic.babymusic.lullaby",
                data(shadowOf(app).getNextStartedActivity()));
    }
}
