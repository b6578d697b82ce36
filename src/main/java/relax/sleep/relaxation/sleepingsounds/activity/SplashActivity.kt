/*
 * Runs the launch screen: it drops duplicate launcher starts, updates launch bookkeeping in
 * preferences, then grows the logo from 1.0 to 1.2 scale over 1.5 seconds. When the animation
 * reaches its end value it switches to MainActivity. prepareAppData runs before the animation
 * starts, so the counters are written even if the user leaves during the splash. The animator is
 * kept in a field so that onDestroy can cancel it.
 */
package relax.sleep.relaxation.sleepingsounds.activity

import android.animation.FloatEvaluator
import android.animation.ValueAnimator
import android.content.Intent
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatImageView
import com.zhengo.zhengo.sleep.R
import relax.sleep.relaxation.sleepingsounds.App
import relax.sleep.relaxation.sleepingsounds.utils.AppHelper
import relax.sleep.relaxation.sleepingsounds.utils.CacheCleaner
import relax.sleep.relaxation.sleepingsounds.utils.PrefsHelper
import unnamed.PrefKeys

class SplashActivity : AppCompatActivity() {
    private var valueAnimator: ValueAnimator? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (!isTaskRoot) {
            // A launcher start on top of an existing task just closes this duplicate splash screen
            if (intent.hasCategory(Intent.CATEGORY_LAUNCHER) && intent.action == Intent.ACTION_MAIN) {
                finish()
                return
            }
        }
        setContentView(R.layout.activity_splash)
        AppHelper.setTranslucentStatusBar(this)
        prepareAppData()
        startSplashAnimation()
    }

    override fun onDestroy() {
        // A cancelled animation never reaches 1.2f, so a recreated splash opens the main screen once.
        valueAnimator?.cancel()
        super.onDestroy()
    }

    override fun onBackPressed() {
        // Back is ignored on the splash screen
    }

    private fun startSplashAnimation() {
        val appCompatImageView = findViewById<AppCompatImageView>(R.id.splash_iv)
        // ofObject with FloatEvaluator produces boxed Float values, which the update listener
        // casts back before use.
        val valueAnimator = ValueAnimator.ofObject(FloatEvaluator(), 1.0f, 1.2f)
        this.valueAnimator = valueAnimator
        valueAnimator.duration = 1500
        valueAnimator.addUpdateListener { animation ->
            val value = animation.animatedValue as Float
            // Each frame below the end value scales the image on both axes; the frame whose value
            // equals 1.2f opens the main screen instead of scaling.
            if (value != 1.2f) {
                appCompatImageView.scaleX = value
                appCompatImageView.scaleY = value
            } else {
                openMainActivity()
            }
        }
        valueAnimator.start()
    }

    private fun prepareAppData() {
        // Save the time when the app is first opened
        if (0L == PrefsHelper.getLong(PrefKeys.FIRST_LAUNCH_TIME, 0)) {
            PrefsHelper.putLong(PrefKeys.FIRST_LAUNCH_TIME, System.currentTimeMillis())
            // These two ad-related keys are written only on the launch that finds no first-launch
            // time, and the shown timestamp starts at that moment.
            PrefsHelper.putBoolean("show_rewarded_ads", true)
            PrefsHelper.putLong("latest_showed_full_ads", System.currentTimeMillis())
        }
        // Zero means no earlier launch has been counted.
        val launchCount: Int = PrefsHelper.getInt(PrefKeys.LAUNCH_COUNT, 0)
        // On a first launch the flag is set without clearing anything, so the cache is cleared
        // only when a launch finds the counter nonzero and the flag unset, and then only once.
        if (launchCount == 0) {
            PrefsHelper.putBoolean("cleaned_gide_cash", true)
        } else if (launchCount != 0 // Non-first start
            && !PrefsHelper.getBoolean(
                "cleaned_gide_cash",
                false
            )
        ) {
            CacheCleaner.getInstance().clearCache(App.getAppContext())
            // Mark cleared, avoid duplication
            PrefsHelper.putBoolean("cleaned_gide_cash", true)
        }
        // The counter stops at 200: a stored 199 becomes 200, and from 200 on it is left
        // unchanged.
        if (launchCount >= 200) {
            return
        }
        PrefsHelper.putInt(PrefKeys.LAUNCH_COUNT, launchCount + 1)
    }

    private fun openMainActivity() {
        startActivity(Intent(this, MainActivity::class.java))
        // Zero for the enter animation means MainActivity appears without one while the splash
        // fades out; finish then removes the splash from the back stack.
        overridePendingTransition(0, android.R.anim.fade_out)
        finish()
    }
}
