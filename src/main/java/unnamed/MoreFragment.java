/*
 * Builds the app's "More" settings screen: it wires each row of the inflated layout to an action
 * (links, email, sharing, store pages, FAQ, upgrade) and reflects premium state read from
 * PrefsHelper. The rate rows open a five-star dialog whose confirm button starts disabled and is
 * re-enabled by whichever star handler runs. The chosen rating is kept in starCount, and the
 * dialog in the dialog field, both shared between the star handlers and the button listeners.
 * EventBus registration in onCreate and removal in onDestroy let config and upgrade events refresh
 * the premium labels after the view is built.
 */
package unnamed;

import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.lxj.xpopup.core.BasePopupView;
import android.net.Uri;
import com.zhengo.zhengo.sleep.R;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import relax.sleep.relaxation.sleepingsounds.IntentUtil;
import relax.sleep.relaxation.sleepingsounds.activity.FaqActivity;
import relax.sleep.relaxation.sleepingsounds.activity.MoreAppsActivity;
import relax.sleep.relaxation.sleepingsounds.activity.PremiumUpgradeActivity;
import relax.sleep.relaxation.sleepingsounds.utils.AppHelper;
import relax.sleep.relaxation.sleepingsounds.utils.ConnectivityUtils;
import relax.sleep.relaxation.sleepingsounds.utils.PrefsHelper;
import relax.sleep.relaxation.sleepingsounds.utils.ToastUtils;
import relax.sleep.relaxation.sleepingsounds.view.XDialog;

public class MoreFragment extends BaseFragment {
    private TextView premiumTextView;
    private View premiumAccountView;
    /**
     * The current rating dialog, replaced on every handleRateAction call; the star handlers and
     * disableConfirmButton dereference it, so they must run only after a dialog has been created.
     */
    private XDialog dialog;
    /**
     * Stays 0 until a star is tapped and is not reset when a new dialog opens, so a second dialog
     * starts with the previous rating still stored.
     */
    private int starCount;

    @Override
    public int getLayoutId() {
        return R.layout.fragment_more;
    }

    @Override
    public void onViewCreated(View view) {
        TextView appVersion = view.findViewById(R.id.app_version_tv);
        appVersion.setText(AppHelper.getAppVersionName());
        view.findViewById(R.id.privacy_policy_group).setOnClickListener(v -> IntentUtil.openPrivacyPolicy(getActivity()));
        view.findViewById(R.id.rate_group).setOnClickListener(this::onRateClick);
        view.findViewById(R.id.rate_us_iv).setOnClickListener(this::onRateUsClick);
        view.findViewById(R.id.feedback_group).setOnClickListener(this::onFeedbackClick);
        view.findViewById(R.id.more_free_apps_group).setOnClickListener(this::onMoreAppsClick);
        premiumTextView = view.findViewById(R.id.go_premium_tv);
        // The lifetime flag is read once here; when it is set, the upgrade row gets no click
        // listener at all and only its text changes.
        if (!PrefsHelper.getBoolean(PrefKeys.PREMIUM_LIFETIME, false)) {
            view.findViewById(R.id.upgrade_group).setOnClickListener(this::onUpgradeClick);
        } else {
            premiumTextView.setText(getString(R.string.premium_lifetime));
        }
        view.findViewById(R.id.share_group).setOnClickListener(this::onShareClick);
        premiumAccountView = view.findViewById(R.id.premium_account_tv);
        // The account label uses the literal key "upgrade_user", separate from PREMIUM_LIFETIME,
        // so either flag can be set without the other.
        premiumAccountView.setVisibility(PrefsHelper.getBoolean("upgrade_user", false) ? View.VISIBLE : View.GONE);
        view.findViewById(R.id.help_translate_group).setOnClickListener(this::onHelpTranslateClick);
        view.findViewById(R.id.credit_group).setOnClickListener(this::onCreditClick);
        view.findViewById(R.id.faq_group).setOnClickListener(this::onFaqClick);
        view.findViewById(R.id.manage_subscriptions_group).setOnClickListener(this::onManageSubscriptionsClick);
    }

    public void onRateClick(View v) {
        handleRateAction(false);
    }

    public void onFeedbackClick(View v) {
        AppHelper.sendFeedbackEmail(getActivity());
    }

    public void onMoreAppsClick(View v) {
        startActivity(new Intent(getActivity(), MoreAppsActivity.class));
    }

    public void onUpgradeClick(View v) {
        // Re-checks the flag because it can become true after onViewCreated attached this
        // listener; with no network the tap does nothing and shows no message.
        if (PrefsHelper.getBoolean(PrefKeys.PREMIUM_LIFETIME, false)) {
            ToastUtils.show(R.string.already_premium_lifetime);
        } else if (ConnectivityUtils.isNetworkAvailable(getActivity())) {
            startActivity(new Intent(getActivity(), PremiumUpgradeActivity.class));
        }
    }

    public void onShareClick(View v) {
        shareApp();
    }

    public void onHelpTranslateClick(View v) {
        AppHelper.sendTranslationEmail(getActivity());
    }

    public void onCreditClick(View v) {
        // Inflated with a null parent, so the root's layout parameters from XML are not applied;
        // the builder decides how the view is placed.
        View view = getLayoutInflater().inflate(R.layout.dialog_custom_volunteers, null);
        XDialog.Builder builder = new XDialog.Builder(getActivity());
        builder.setTitle(R.string.credit);
        builder.setView(view);
        // A null listener gives the button no action of its own here; the dialog only carries the
        // credits view.
        builder.setPositiveButton(R.string.sure, null);
        builder.create().show();
    }

    public void onFaqClick(View v) {
        startActivity(new Intent(getActivity(), FaqActivity.class));
    }

    public void onManageSubscriptionsClick(View v) {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/account/subscriptions"));
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Logger2.log(e.toString());
            ToastUtils.show("Failed to open, please go to Google Play -> Subscriptions");
        }
    }

    public void onPrivacyPolicyClick(View v) {
        AppHelper.openUrl(getActivity(), "http://htmlpreview.github.io/?https://github.com/ExampleStudio/docs/blob/master/Privacy%20Policy.md");
    }

    public void onRateUsClick(View view) {
        handleRateAction(false);
    }

    /**
     * The flag reaches only NotNowListener; both callers in this class pass false, so "Not now"
     * leaves the stored prompt count unchanged.
     */
    private void handleRateAction(boolean rate) {
        XDialog.Builder builder = new XDialog.Builder(getActivity());
        builder.setTitle(R.string.rate_us);
        builder.setView(createRateView());
        builder.setPositiveButton(R.string.sure, new RateConfirmListener(this));
        builder.setNeutralButton(R.string.feedback, new FeedbackListener(this));
        builder.setNegativeButton(R.string.not_now, new NotNowListener(this, rate));
        dialog = builder.create();
        dialog.show();
        // Posted rather than called directly so it runs after show() has returned and the current
        // main-thread message finishes; until a star is tapped the confirm button stays dimmed and
        // unclickable.
        new Handler().post(new DisableConfirmTask(this));
    }

    /**
     * Static, so a listener holding only the flag can call it. Counts only when rate is true,
     * adding one per "Not now" tap with no upper limit. popup and which are ignored.
     */
    static void incrementPromptCount(boolean rate, BasePopupView popup, int which) {
        // Example: with a stored count of 2 and rate true, the preference becomes 3; with rate
        // false nothing is read or written.
        if (rate) {
            int count = PrefsHelper.getInt(PrefKeys.RATE_PROMPT_COUNT, 0);
            PrefsHelper.putInt(PrefKeys.RATE_PROMPT_COUNT, count + 1);
        }
    }

    public void disableConfirmButton() {
        try {
            // Setting clickable to false and alpha to 0.5 is what the star handlers undo with true
            // and 1.0; any exception is printed and the button is left as it was.
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).setClickable(false);
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).setAlpha(0.5f);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private View createRateView() {
        View view = getLayoutInflater().inflate(R.layout.dialog_rate, null);
        ImageView star1 = view.findViewById(R.id.star_iv1);
        ImageView star2 = view.findViewById(R.id.star_iv2);
        ImageView star3 = view.findViewById(R.id.star_iv3);
        ImageView star4 = view.findViewById(R.id.star_iv4);
        ImageView star5 = view.findViewById(R.id.star_iv5);
        // Every star gets all five views so the chosen handler can repaint the whole row, not just
        // the tapped star.
        star1.setOnClickListener(v -> onStar1Selected(star1, star2, star3, star4, star5, v));
        star2.setOnClickListener(v -> onStar2Selected(star1, star2, star3, star4, star5, v));
        star3.setOnClickListener(v -> onStar3Selected(star1, star2, star3, star4, star5, v));
        star4.setOnClickListener(v -> onStar4Selected(star1, star2, star3, star4, star5, v));
        star5.setOnClickListener(v -> onStar5Selected(star1, star2, star3, star4, star5, v));
        return view;
    }

    public void onRateConfirm(BasePopupView popup, int which) {
        // Example: starCount 3 shows a progress dialog, then 500 ms later showRateThanks dismisses
        // it, sets RATE_DONE and toasts; starCount 5 skips the delay and opens the store page with
        // a thank-you toast instead.
        if (starCount != 5) {
            showProgressDialog(getString(R.string.please_wait));
            // The delay is run on a Handler bound to the calling thread, so showRateThanks
            // executes on the same thread that handled the click.
            new Handler().postDelayed(this::showRateThanks, 500);
        } else {
            AppHelper.openMarketView(getActivity(), false);
            ToastUtils.show(getString(R.string.thanks_five_star));
        }
    }

    public void onFeedbackConfirm(BasePopupView popup, int which) {
        AppHelper.sendFeedbackEmail(getActivity());
        // Sending feedback sets the same RATE_DONE flag as showRateThanks.
        PrefsHelper.putBoolean(PrefKeys.RATE_DONE, true);
    }

    private void shareApp() {
        try {
            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setType("text/plain");
            intent.putExtra(Intent.EXTRA_TEXT, getString(R.string.share_msg));
            // The flag is set on the inner send intent; the chooser wraps it, and any exception
            // from either step is only logged, with no message to the user.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(Intent.createChooser(intent, getString(R.string.share)));
        } catch (Exception e) {
            Logger2.log(e.toString());
        }
    }

    public void showRateThanks() {
        // Must run after onRateConfirm showed the progress dialog, since this closes it before
        // recording RATE_DONE.
        dismissProgressDialog();
        PrefsHelper.putBoolean(PrefKeys.RATE_DONE, true);
        Toast.makeText(getActivity(), getString(R.string.thank_feedback), Toast.LENGTH_SHORT).show();
    }

    public void onStar1Selected(ImageView star1, ImageView star2,
                                 ImageView star3, ImageView star4, ImageView star5, View view) {
        // Each star handler follows one pattern: stars 1 through n turn yellow, the rest turn
        // plain, and the confirm button is made clickable at full alpha again.
        starCount = 1;
        // Only one star is selected
        star1.setImageResource(R.mipmap.ic_star_yellow);
        star2.setImageResource(R.mipmap.ic_star);
        star3.setImageResource(R.mipmap.ic_star);
        star4.setImageResource(R.mipmap.ic_star);
        star5.setImageResource(R.mipmap.ic_star);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).setClickable(true);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).setAlpha(1.0f);
    }

    public void onStar2Selected(ImageView star1, ImageView star2,
                                 ImageView star3, ImageView star4, ImageView star5, View view) {
        // Example: two stars gives yellow, yellow, plain, plain, plain and starCount 2.
        starCount = 2;
        star1.setImageResource(R.mipmap.ic_star_yellow);
        star2.setImageResource(R.mipmap.ic_star_yellow);
        star3.setImageResource(R.mipmap.ic_star);
        star4.setImageResource(R.mipmap.ic_star);
        star5.setImageResource(R.mipmap.ic_star);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).setClickable(true);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).setAlpha(1.0f);
    }

    public void onStar3Selected(ImageView star1, ImageView star2,
                                 ImageView star3, ImageView star4, ImageView star5, View view) {
        starCount = 3;
        star1.setImageResource(R.mipmap.ic_star_yellow);
        star2.setImageResource(R.mipmap.ic_star_yellow);
        star3.setImageResource(R.mipmap.ic_star_yellow);
        star4.setImageResource(R.mipmap.ic_star);
        star5.setImageResource(R.mipmap.ic_star);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).setClickable(true);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).setAlpha(1.0f);
    }

    public void onStar4Selected(ImageView star1, ImageView star2,
                                 ImageView star3, ImageView star4, ImageView star5, View view) {
        starCount = 4;
        star1.setImageResource(R.mipmap.ic_star_yellow);
        star2.setImageResource(R.mipmap.ic_star_yellow);
        star3.setImageResource(R.mipmap.ic_star_yellow);
        star4.setImageResource(R.mipmap.ic_star_yellow);
        star5.setImageResource(R.mipmap.ic_star);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).setClickable(true);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).setAlpha(1.0f);
    }

    public void onStar5Selected(ImageView star1, ImageView star2,
                                 ImageView star3, ImageView star4, ImageView star5, View view) {
        starCount = 5;
        star1.setImageResource(R.mipmap.ic_star_yellow);
        star2.setImageResource(R.mipmap.ic_star_yellow);
        star3.setImageResource(R.mipmap.ic_star_yellow);
        star4.setImageResource(R.mipmap.ic_star_yellow);
        star5.setImageResource(R.mipmap.ic_star_yellow);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).setClickable(true);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).setAlpha(1.0f);
        // Unlike the other four handlers, five stars refreshes the dialog and opens the store page
        // at once, without waiting for confirm; pressing confirm afterwards takes the starCount 5
        // branch and opens it again.
        dialog.refresh();
        AppHelper.openMarketView(getActivity(), false);
        ToastUtils.show(getString(R.string.thanks_five_star));
    }

    @Subscribe
    public void onEvent(ConfigUpdatedEvent event) {
        if (premiumAccountView != null) {
            premiumAccountView.setVisibility(PrefsHelper.getBoolean("upgrade_user", false) ? View.VISIBLE : View.GONE);
        }
        if (premiumTextView != null && PrefsHelper.getBoolean(PrefKeys.PREMIUM_LIFETIME, false)) {
            premiumTextView.setText(getString(R.string.premium_lifetime));
        }
    }

    @Subscribe
    public void onEvent(UpgradedEvent event) {
        if (premiumAccountView != null) {
            premiumAccountView.setVisibility(PrefsHelper.getBoolean("upgrade_user", false) ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered in onCreate rather than with the view, so events are delivered for the
        // fragment's whole lifetime until onDestroy unregisters it.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Each nested listener holds the fragment and forwards the XDialog button callback to one of
     * its methods, keeping the button wiring out of handleRateAction.
     */
    static class RateConfirmListener implements XDialog.OnButtonClickListener {
        final MoreFragment fragment;

        RateConfirmListener(MoreFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public final void onButtonClick(BasePopupView popup, int which) {
            // Forwards the popup and button index unchanged; onRateConfirm ignores both and
            // decides only by starCount.
            this.fragment.onRateConfirm(popup, which);
        }
    }

    static class NotNowListener implements XDialog.OnButtonClickListener {
        final MoreFragment fragment;
        final boolean rate;

        NotNowListener(MoreFragment fragment, boolean rate) {
            this.fragment = fragment;
            this.rate = rate;
        }

        @Override
        public final void onButtonClick(BasePopupView popup, int which) {
            // Calls the static counter with the flag captured at dialog creation, so the count
            // depends on how handleRateAction was called, not on the fragment's current state.
            MoreFragment.incrementPromptCount(this.rate, popup, which);
        }
    }

    /**
     * Feedback button listener for the rating dialog; onFeedbackConfirm sends email and sets RATE_DONE.
     */
    static class FeedbackListener implements XDialog.OnButtonClickListener {
        final MoreFragment fragment;

        FeedbackListener(MoreFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public final void onButtonClick(BasePopupView popup, int which) {
            // After this call RATE_DONE is set just as if a rating below five had been confirmed.
            this.fragment.onFeedbackConfirm(popup, which);
        }
    }

    static class DisableConfirmTask implements Runnable {
        final MoreFragment fragment;

        DisableConfirmTask(MoreFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public final void run() {
            // Runs when the Handler posted in handleRateAction delivers it, acting on whatever
            // dialog the fragment holds at that moment.
            this.fragment.disableConfirmButton();
        }
    }
}
