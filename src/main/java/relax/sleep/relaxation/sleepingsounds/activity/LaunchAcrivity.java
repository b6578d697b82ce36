package relax.sleep.relaxation.sleepingsounds.activity;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import relax.sleep.relaxation.sleepingsounds.App;
import relax.sleep.relaxation.sleepingsounds.utils.CacheCleaner;
import relax.sleep.relaxation.sleepingsounds.utils.PrefsHelper;

import unnamed.PrefKeys;

public final class LaunchAcrivity extends AppCompatActivity {

    /**
     * Executes startup tasks during the application's first launch or subsequent launches.
     * Handles initial preference setup and performs cache cleanup based on launch count.
     */
    private final void runStartupTasks() {
        //第一次启动
        if (PrefsHelper.getLong(PrefKeys.FIRST_LAUNCH_TIME, 0L) == 0L) {
            PrefsHelper.putLong(PrefKeys.FIRST_LAUNCH_TIME, System.currentTimeMillis());
            PrefsHelper.putBoolean("show_rewarded_ads", true);
            PrefsHelper.putLong("latest_showed_full_ads", System.currentTimeMillis());
        }

        int launchCount = PrefsHelper.getInt(PrefKeys.LAUNCH_COUNT, 0);
        if (launchCount == 0) {
            PrefsHelper.putBoolean("cleaned_gide_cash", true);
        } else {
            if (launchCount != 0 && !PrefsHelper.getBoolean("cleaned_gide_cash", false)) {
                CacheCleaner.getInstance().clearCache(App.getAppContext());
                PrefsHelper.putBoolean("cleaned_gide_cash", true);
            }
        }

        if (launchCount >= 200) {
            return;
        }

        PrefsHelper.putInt(PrefKeys.LAUNCH_COUNT, launchCount + 1);
    }

    /**
     * Called when the activity is starting.
     * Handles initialization of the activity and redirects to either the splash screen or
     * the main activity based on the Android version.
     *
     * @param savedInstanceState The saved instance state bundle from a prior configuration change.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.R) {
            runStartupTasks();
            startActivity(new Intent(this, MainActivity.class));
            overridePendingTransition(0, android.R.anim.fade_out);
            finish();
        } else {
            startActivity(new Intent(this, SplashActivity.class));
            overridePendingTransition(0, 0);
            finish();
        }
    }
}
