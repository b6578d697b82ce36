/*
 * Shows a sectioned three-column grid of sounds that the user toggles on and off, plays each
 * selected sound at once through copies kept in SelectedSounds.list(), and on Complete saves the
 * selection as JSON, possibly showing an interstitial before closing. Each tap passes a ten-sound
 * limit, a premium lock that upgrading or a rewarded video can lift, and a rule that keeps a
 * preset's main sound selected. A locked tap is parked in pendingSound, and updateSelectedSounds
 * applies it only after onUserRewarded or a second load failure stores the unlock flag. The
 * rewarded path runs onWatchClicked, an SDK start if needed, then loadRewardedAd with a 15-second
 * timeout, and ends either in the ad or in showRewardedFailedDialog. The interstitial is preloaded
 * from initListeners with backoff retries, and EventBus carries PlayEvent, SoundsUpdatedEvent and
 * RefreshEvent out and ConfigUpdatedEvent in.
 */
package relax.sleep.relaxation.sleepingsounds.activity

import android.annotation.SuppressLint
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.applovin.mediation.MaxAd
import com.applovin.mediation.MaxAdViewAdListener
import com.applovin.mediation.MaxError
import com.applovin.mediation.MaxReward
import com.applovin.mediation.MaxRewardedAdListener
import com.applovin.mediation.ads.MaxInterstitialAd
import com.applovin.mediation.ads.MaxRewardedAd
import com.applovin.sdk.AppLovinSdk
import com.chad.library.adapter.base.BaseQuickAdapter
import com.google.gson.Gson
import com.zhengo.zhengo.sleep.R
import java.util.ArrayList
import java.util.concurrent.TimeUnit
import kotlin.math.min
import kotlin.math.pow
import net.pubnative.lite.sdk.HyBid
import net.pubnative.lite.sdk.vpaid.enums.AudioState
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import relax.sleep.relaxation.sleepingsounds.App
import relax.sleep.relaxation.sleepingsounds.adapter.SoundAdapter
import relax.sleep.relaxation.sleepingsounds.entity.SelectedSound
import relax.sleep.relaxation.sleepingsounds.entity.Sound
import relax.sleep.relaxation.sleepingsounds.entity.SoundSave
import relax.sleep.relaxation.sleepingsounds.entity.SoundSection
import relax.sleep.relaxation.sleepingsounds.utils.AdConfig
import relax.sleep.relaxation.sleepingsounds.utils.AppHelper
import relax.sleep.relaxation.sleepingsounds.utils.ConnectivityUtils
import relax.sleep.relaxation.sleepingsounds.utils.PrefsHelper
import relax.sleep.relaxation.sleepingsounds.utils.SoundPlayer
import relax.sleep.relaxation.sleepingsounds.utils.SoundUtils.SoundPrefKeys
import relax.sleep.relaxation.sleepingsounds.utils.ToastUtils
import relax.sleep.relaxation.sleepingsounds.view.WrapContentGridLayoutManager
import relax.sleep.relaxation.sleepingsounds.view.XDialog
import unnamed.Logger2
import unnamed.RefreshEvent
import unnamed.ConfigUpdatedEvent
import unnamed.PlayEvent
import unnamed.SoundsUpdatedEvent

/**
 * sound select screen
 * */
class SelectSoundActivity : BaseActivity() {

    /**
     * The grid adapter, created once in setupRecyclerView; onCompleteClicked, selectedCount and
     * onEvent all read the selection flags straight from its rows.
     */
    private var soundAdapter: SoundAdapter? = null
    private var layoutManager: WrapContentGridLayoutManager? = null
    private var recyclerView: RecyclerView? = null
    /**
     * Set by any toggle or volume change, unlocked toggles included; only onCancelClicked and
     * onBackPressed read it, to decide whether to post PlayEvent.
     */
    private var selectionChanged = false
    /**
     * The adapter item last tapped while unselected under the rewarded-ads rule, with pendingIndex
     * as its adapter position; updateSelectedSounds toggles this item and redraws that position
     * once an unlock is stored.
     */
    private var pendingSound: Sound? = null
    private var pendingIndex = 0
    /**
     * Assigned on each loadRewardedAd call; its listener is replaced per load, set to null on a
     * load failure and again in onDestroy.
     */
    private var rewardedAd: MaxRewardedAd? = null
    /**
     * Reset to false when a rewarded load starts and set true by both onAdLoaded and
     * onAdLoadFailed, so the 15-second timeout acts only while a request is still unanswered.
     */
    private var rewardedLoaded = false
    private var userRewarded = false
    /**
     * True for a load started from the Watch button and false for one started from Try again;
     * showRewardedFailedDialog uses it to choose between offering a retry and unlocking outright.
     */
    private var retryOnFailure = true
    /**
     * Count of consecutive interstitial load failures, kept as a Double because it feeds pow in
     * the backoff delay; a successful load sets it back to 0.
     */
    private var retryAttempt = 0.0
    /**
     * Rebuilt by each loadInterstitialAd call; interstitialReady is the flag onCompleteClicked
     * checks before calling showAd on it.
     */
    private var interstitialAd: MaxInterstitialAd? = null
    private var interstitialReady = false

    /**
     * Each loadRewardedAd call creates both the runnable and its Handler; both load callbacks
     * remove the runnable, so it runs only when neither callback came within 15 seconds.
     */
    private var timeoutRunnable: Runnable? = null
    private var timeoutHandler: Handler? = null

    /**
     * Builds the row list with addSounds before the adapter exists, so each row's selection and
     * volume already come from applySavedState. The footer is inflated against the RecyclerView's
     * parent only for layout params, not attached, then handed to the adapter so it sits after the
     * last section. recyclerView must already be bound, which initListeners does first.
     */
    @SuppressLint("InflateParams")
    private fun setupRecyclerView() {
        val data = ArrayList<SoundSection>()

        addSounds(data)

        soundAdapter = SoundAdapter(this@SelectSoundActivity, data)
        // Volume changes reported by the adapter go to onSoundVolumeChanged, which passes them on
        // to the matching running player.
        soundAdapter?.setOnSoundChanged(true, { sound -> onSoundVolumeChanged(sound) })
        recyclerView?.setHasFixedSize(true)

        // Three cells per row for sound items.
        layoutManager = WrapContentGridLayoutManager(this, 3)
        recyclerView?.layoutManager = layoutManager
        recyclerView?.adapter = soundAdapter
        soundAdapter?.setNewData(data)
        val footer = layoutInflater.inflate(R.layout.item_sound_footer, recyclerView?.parent as ViewGroup, false)
        val btn = footer.findViewById<View>(R.id.more_meditation_music_tv)
        btn.setOnClickListener { showMoreMeditationMusic() }
        soundAdapter?.addFooterView(footer)

        // Child clicks go through onItemChildClicked, where the limit, premium lock and preset
        // rules are applied.
        initItemClickListener()
    }

    /**
     * Walks the adapter rows in display order, skips headers and unselected sounds, and turns each
     * selected sound into a SoundSave keyed by SoundPrefKeys.getSoundKey for its name, carrying
     * its current volume. Example: with light rain at 0.5 and owl at 0.8 selected, the JSON holds
     * two entries, light rain first, since rain rows come before animal rows.
     */
    private fun onCompleteClicked() {
        val saves = ArrayList<SoundSave>()
        for (section in soundAdapter!!.data) {
            if (section.isHeader) continue
            val sound: Sound? = section.t
            if (sound == null || !sound.isSelected) continue
            val key = SoundPrefKeys.getSoundKey(this, sound.name)
            val save = SoundSave(key)
            save.volume = sound.volume
            saves.add(save)
        }
        val selectedSound = SelectedSound(saves)
        // The whole selection becomes one JSON string, stored under a single key below.
        val json = Gson().toJson(selectedSound)
        Logger2.logJson(json)
        // The preset name from the launching intent picks the storage key; when the intent has no
        // extra_name, null is passed as the key.
        val extraName = intent.getStringExtra("extra_name")
        PrefsHelper.putString(if (extraName != null) SoundPrefKeys.getSoundKey(this, extraName) else null, json)
        // Posted before either exit path below, so listeners learn of the saved selection even
        // when the interstitial keeps the screen open.
        EventBus.getDefault().post(SoundsUpdatedEvent())
        // interstitialReady is true only after a load reported isReady, and it is cleared when
        // the ad is hidden or fails. When the ad is shown, finish is deferred to onAdHidden
        // through the OnFinishListener given in initListeners. Otherwise the screen closes right
        // away. The selection is saved and SoundsUpdatedEvent is posted before either path.
        if (AdConfig.isAdsEnabled() && interstitialReady && AppLovinSdk.getInstance(this).isInitialized) {
            interstitialAd?.showAd()
        } else {
            finish()
        }
    }

    /**
     * Leaves without saving; PlayEvent is posted only when something was toggled or a volume
     * moved, the same rule onBackPressed uses.
     */
    private fun onCancelClicked() {
        if (selectionChanged) EventBus.getDefault().post(PlayEvent())
        finish()
    }

    /**
     * Runs 15 seconds after loadRewardedAd posts it. rewardedLoaded is true after either a load or
     * a load failure, so this acts only when the SDK gave no answer and the screen is not
     * finishing, and then it takes the same failure path as a reported load error.
     */
    private fun onRewardedTimeout(featureShareStr: String) {
        if (!rewardedLoaded && !isFinishing) {
            showRewardedFailedDialog(featureShareStr)
        }
    }

    /**
     * Opens the store page for a fixed package id, then closes the dialog that offered it if it is
     * still showing.
     */
    private fun onInstallClicked(dialog: XDialog) {
        AppHelper.openMarketDetails("yoga.meditation.yogamusic.meditationmusic")
        if (dialog.isShowing) {
            dialog.dismiss()
        }
    }

    /**
     * The content view is inflated with no parent, which is what the lint suppression covers. The
     * install button's listener is bound after show and captures the dialog, so onInstallClicked
     * can dismiss it.
     */
    @SuppressLint("InflateParams")
    private fun showMoreMeditationMusic() {
        val contentView = layoutInflater.inflate(R.layout.dialog_meditation_music, null)
        val builder = XDialog.Builder(this)
        builder.setTitle(getString(R.string.more_meditation_music))
        builder.setView(contentView)
        // The Close button has no listener of its own; tapping it only closes the dialog.
        builder.setPositiveButton(getString(R.string.close), null)
        val dialog = builder.create()
        dialog.show()
        contentView.findViewById<View>(R.id.install_btn).setOnClickListener { onInstallClicked(dialog) }
    }

    /**
     * With no network it returns at once, without a message or dialog. Otherwise it sets
     * retryOnFailure so the first failure offers a retry, shows the progress dialog that the load
     * callbacks or the failure path dismiss, and starts the SDK first when it is not yet
     * initialized.
     */
    private fun onWatchClicked(featureShareStr: String) {
        if (ConnectivityUtils.isNetworkUnavailable(this)) {
            return
        }
        retryOnFailure = true
        showProgressDialog(getString(R.string.loading_rewarded))
        if (AppLovinSdk.getInstance(this).isInitialized) {
            loadRewardedAd(featureShareStr)
        } else {
            initSdkAndLoadRewarded(featureShareStr)
        }
    }

    /**
     * The adapter's Sound and its running copy in SelectedSounds are separate objects, so they are
     * matched by rawId and only the first match is updated. An unselected sound has no copy; then
     * only the flag below changes.
     */
    private fun onSoundVolumeChanged(sound: Sound) {
        for (selected in SelectedSounds.list()) {
            if (sound.rawId != selected.rawId) continue
            selected.volume = sound.volume
            if (selected.audioPlayer != null) {
                selected.audioPlayer.setVolume(selected.volume)
            }
            break
        }
        // Set even when no copy matched, so Cancel or Back still posts PlayEvent after a volume
        // change on an unselected sound.
        selectionChanged = true
    }

    private fun initItemClickListener() {
        soundAdapter?.setOnItemChildClickListener { adapter, _, position -> onItemChildClicked(adapter, position)
        }
    }

    /**
     * Checks run in a fixed order: resolve the row, the ten-sound limit, the premium lock, the
     * preset's main sound, then the toggle. Each check that fails returns early with a toast or
     * dialog and leaves the selection untouched.
     */
    private fun onItemChildClicked(adapter: BaseQuickAdapter<*, *>, position: Int) {
        val sound: Sound?
        try {
            sound = (adapter.getItem(position) as SoundSection).t
        } catch (e: Exception) {
            Logger2.logError(e.toString())
            return
        }
        if (sound == null) return
        Logger2.log("position: $position ,item\uff1a$sound")
        // The count comes from the adapter's flags. Example: with ten sounds selected, tapping an
        // eleventh unselected one shows the toast, while tapping one of the ten still goes through
        // and deselects it, because the check needs !sound.isSelected.
        if (selectedCount() >= 10 && !sound.isSelected) {
            ToastUtils.show(getString(R.string.maxium_sound_number))
            return
        }
        // The lock guards only selecting, and only while the show_rewarded_ads pref is on and
        // upgrade_user is off; deselecting is never stopped here.
        if (!sound.isSelected
            && PrefsHelper.getBoolean("show_rewarded_ads", false)
            && !PrefsHelper.getBoolean("upgrade_user", false)) {
            // Recorded before the name check, so it is also set for sounds that turn out to be
            // free; updateSelectedSounds reads it only from the unlock paths.
            pendingSound = sound
            pendingIndex = position
            // Premium sounds stay locked until upgraded or unlocked by a rewarded video
            when (sound.name) {
                // Names are compared with the same localized strings addSounds assigns, so the
                // lock holds in any locale. Each premium sound has its own pref flag, and that
                // flag's key is also passed along to become the key written on unlock. Unlisted
                // sounds, and premium ones whose flag is already true, fall through to the normal
                // toggle.
                App.getAppContext().getString(R.string.clock) -> if (!PrefsHelper.getBoolean("premium_sounds_clock", false)) {
                    showPremiumDialog("premium_sounds_clock")
                    return
                }
                App.getAppContext().getString(R.string.keyboard) -> if (!PrefsHelper.getBoolean("premium_sounds_keyboard", false)) {
                    showPremiumDialog("premium_sounds_keyboard")
                    return
                }
                App.getAppContext().getString(R.string.meditation_bell) -> if (!PrefsHelper.getBoolean("premium_sounds_meditation_bell", false)) {
                    showPremiumDialog("premium_sounds_meditation_bell")
                    return
                }
                App.getAppContext().getString(R.string.violin) -> if (!PrefsHelper.getBoolean("premium_sounds_violin", false)) {
                    showPremiumDialog("premium_sounds_violin")
                    return
                }
                App.getAppContext().getString(R.string.harp) -> if (!PrefsHelper.getBoolean("premium_sounds_harp", false)) {
                    showPremiumDialog("premium_sounds_harp")
                    return
                }
                App.getAppContext().getString(R.string.wind_chime) -> if (!PrefsHelper.getBoolean("premium_sounds_wind_chime", false)) {
                    showPremiumDialog("premium_sounds_wind_chime")
                    return
                }
                App.getAppContext().getString(R.string.cat_purring) -> if (!PrefsHelper.getBoolean("premium_sounds_cat_purring", false)) {
                    showPremiumDialog("premium_sounds_cat_purring")
                    return
                }
                App.getAppContext().getString(R.string.whale) -> if (!PrefsHelper.getBoolean("premium_sounds_whale", false)) {
                    showPremiumDialog("premium_sounds_whale")
                    return
                }
                App.getAppContext().getString(R.string.wiper) -> if (!PrefsHelper.getBoolean("premium_sounds_wiper", false)) {
                    showPremiumDialog("premium_sounds_wiper")
                    return
                }
                App.getAppContext().getString(R.string.cars_passing) -> if (!PrefsHelper.getBoolean("premium_sounds_cars_passing", false)) {
                    showPremiumDialog("premium_sounds_cars_passing")
                    return
                }
                App.getAppContext().getString(R.string.guzheng) -> if (!PrefsHelper.getBoolean("premium_sounds_guzheng", false)) {
                    showPremiumDialog("premium_sounds_guzheng")
                    return
                }
                App.getAppContext().getString(R.string.owl) -> if (!PrefsHelper.getBoolean("premium_sounds_owl", false)) {
                    showPremiumDialog("premium_sounds_owl")
                    return
                }
            }
        }
        // extra_preset defaults to true, so an intent without it is treated as a preset.
        if (intent.getBooleanExtra("extra_preset", true)) {
            val extraName = intent.getStringExtra("extra_name")
            // The main sound of a preset cannot be removed from it
            val defaultSound = when (extraName) {
                "Ocean" -> getString(R.string.ocean)
                "Forest" -> getString(R.string.bird)
                "Rain" -> getString(R.string.light_rain)
                "Night" -> getString(R.string.cricket)
                "Lake" -> getString(R.string.lake)
                "Creek" -> getString(R.string.creek)
                "Waterfall" -> getString(R.string.waterfall)
                "Grassland" -> getString(R.string.grassland)
                "Underwater" -> getString(R.string.underwater)
                "Farm" -> getString(R.string.farm)
                "Fire" -> getString(R.string.fire)
                "Desert" -> getString(R.string.wind)
                "Cave" -> getString(R.string.dripping)
                "Train Journey" -> getString(R.string.train)
                "Air Travel" -> getString(R.string.ariplane)
                "Cafe" -> getString(R.string.cafe)
                "Harmony" -> getString(R.string.guitar)
                "Hope for Better" -> getString(R.string.piano)
                "Look Within" -> getString(R.string.flute)
                else -> extraName
            }
            // Only removing the preset's main sound is blocked; selecting it is allowed. Example:
            // in the "Forest" preset, bird cannot be deselected. For a preset name missing from
            // the table, the name itself is compared, so it blocks only a sound with exactly that
            // name, and a null extra_name blocks nothing.
            if (defaultSound == sound.name && sound.isSelected) {
                ToastUtils.show(getString(R.string.cannot_remove_default_sound))
                return
            }
        }
        // The flag flips first and the row is redrawn; isPlaying then follows the new selection
        // state.
        sound.isSelected = !sound.isSelected
        adapter.notifyItemChanged(position)
        sound.isPlaying = sound.isSelected
        if (sound.isSelected) {
            sound.isPlaying = sound.isSelected

            // An existing copy with the same rawId is stopped and removed first, so this path does
            // not leave two entries or two players for one sound.
            var selectedIndex = -1
            for (index in SelectedSounds.list().indices) {
                if (sound.rawId == SelectedSounds.list()[index].rawId) {
                    selectedIndex = index
                    break
                }
            }
            if (-1 != selectedIndex) {
                val selectedSound: Sound? = SelectedSounds.list()[selectedIndex]
                if (selectedSound!!.audioPlayer != null) {
                    selectedSound.audioPlayer.stop()
                    selectedSound.audioPlayer = null
                }
                SelectedSounds.list().removeAt(selectedIndex)
            }

            // A fresh Sound copies the display fields and gets its own SoundPlayer, started at the
            // row's current volume; the player is attached to this copy, which goes into
            // SelectedSounds.
            val newSound = Sound()
            newSound.name = sound.name
            newSound.volume = sound.volume
            newSound.imageResId = sound.imageResId
            newSound.rawId = sound.rawId
            val soundPlayer = SoundPlayer()
            soundPlayer.play(sound.rawId, sound.volume, true)
            newSound.audioPlayer = soundPlayer
            // Copies that have a player but are not flagged as playing are restarted, so all
            // selected sounds play together after a change. The new copy is added only after this
            // loop, so the loop never touches it.
            for (selected in SelectedSounds.list()) {
                if (selected.isPlaying) continue
                if (null != selected.audioPlayer) {
                    selected.isPlaying = true
                    selected.audioPlayer.play(selected.rawId, selected.volume, true)
                }
            }
            SelectedSounds.list().add(newSound)
        } else {
            sound.isPlaying = sound.isSelected

            // Deselecting stops and drops the matching copy; when none exists the list is
            // unchanged.
            var selectedIndex = -1
            for (index in SelectedSounds.list().indices) {
                if (sound.rawId == SelectedSounds.list()[index].rawId) {
                    selectedIndex = index
                    break
                }
            }
            if (-1 != selectedIndex) {
                val selectedSound: Sound? = SelectedSounds.list()[selectedIndex]
                if (selectedSound!!.audioPlayer != null) {
                    selectedSound.audioPlayer.stop()
                    selectedSound.audioPlayer = null
                }
                SelectedSounds.list().removeAt(selectedIndex)
            }
        }
        selectionChanged = true
    }

    /**
     * Offers two ways forward: the negative button opens PremiumUpgradeActivity, and the positive
     * button starts the free unlock with the same pref key. The tapped sound stays unselected
     * either way until updateSelectedSounds runs.
     */
    private fun showPremiumDialog(featureShareStr: String) {
        val builder = XDialog.Builder(this)
        builder.setTitle(R.string.premium_sounds)
        builder.setMessage(R.string.upgrade_premium_msg2)
        builder.setNegativeButton(R.string.update_to_premium) { _, _ ->
            startActivity(Intent(this@SelectSoundActivity, PremiumUpgradeActivity::class.java))
        }
        builder.setPositiveButton(R.string.unlock_for_free) { _, _ -> showRewardedDialog(featureShareStr) }
        builder.create().show()
    }

    /**
     * Watch goes on to onWatchClicked; Cancel only closes the dialog, and pendingSound stays as it
     * was.
     */
    private fun showRewardedDialog(featureShareStr: String) {
        val builder = XDialog.Builder(this)
        builder.setTitle(R.string.unlock_for_free)
        builder.setMessage(getString(R.string.watch_video_unlock_feature))
        builder.setPositiveButton(R.string.watch) { _, _ -> onWatchClicked(featureShareStr) }
        builder.setNegativeButton(R.string.cancel, null)
        builder.create().show()
    }

    /**
     * This is called when the interstitial is dismissed or fails to display.
     */
    interface OnFinishListener { fun onFinish()
    }

    /**
     * A new Handler bound to the calling thread's looper and a 15-second timeout are posted before
     * the request, so a load that never answers still reaches showRewardedFailedDialog through
     * onRewardedTimeout. Both load callbacks remove that runnable before doing anything else.
     */
    private fun loadRewardedAd(featureShareStr: String) {
        timeoutHandler = Handler()
        timeoutRunnable = Runnable { onRewardedTimeout(featureShareStr) }
        timeoutHandler!!.postDelayed(timeoutRunnable!!, 15000L)

        // Reset here so the timeout treats this request as unanswered until a callback arrives.
        rewardedLoaded = false
        // getInstance returns the SDK's instance for this ad unit id, so setting the listener
        // replaces the one from any earlier attempt.
        rewardedAd = MaxRewardedAd.getInstance(AdConfig.getRewardedAdUnitId(), this)
        rewardedAd?.setListener(object : MaxRewardedAdListener {
            override fun onAdLoaded(ad: MaxAd) {
                Logger2.logEvent()

                // The ad is shown as soon as it loads; there is no separate step that waits for a
                // user tap.
                rewardedLoaded = true
                if (timeoutHandler != null) timeoutHandler!!.removeCallbacks(timeoutRunnable!!)
                dismissProgressDialog()
                rewardedAd?.showAd()
            }

            override fun onAdDisplayed(ad: MaxAd) {
                Logger2.logEvent()
            }

            // Only the progress dialog is closed here; no unlock and no retry dialog follow a
            // display failure.
            override fun onAdDisplayFailed(ad: MaxAd, error: MaxError) {
                Logger2.logEvent()
                dismissProgressDialog()
            }

            override fun onAdClicked(ad: MaxAd) {
                Logger2.logEvent()
            }

            override fun onAdHidden(ad: MaxAd) {
                Logger2.logEvent()
            }

            override fun onAdLoadFailed(adUnitId: String, error: MaxError) {
                Logger2.logCode(error.code)
                // Set true despite the failure, so a timeout that runs later sees the request as
                // answered; the progress dialog is closed inside showRewardedFailedDialog.
                rewardedLoaded = true
                if (timeoutHandler != null) timeoutHandler!!.removeCallbacks(timeoutRunnable!!)
                showRewardedFailedDialog(featureShareStr)
            }

            override fun onRewardedVideoStarted(ad: MaxAd) {
                Logger2.logEvent()
            }

            override fun onRewardedVideoCompleted(ad: MaxAd) {
                Logger2.logEvent()
            }

            // featureShareStr is the per-sound pref key chosen in onItemChildClicked, for example
            // premium_sounds_owl, so writing true leaves that sound unlocked for later taps. The
            // parked tap is applied next, and the congratulation dialog appears 200 ms later on
            // the main thread.
            override fun onUserRewarded(ad: MaxAd, reward: MaxReward) {
                Logger2.log("featureShareStr: $featureShareStr")
                PrefsHelper.putBoolean(featureShareStr, true)
                userRewarded = true
                updateSelectedSounds()

                Handler(Looper.getMainLooper()).postDelayed({ showUnlockedDialog() }, 200L)
            }

        })
        rewardedAd?.loadAd()
    }

    /**
     * Any exception while building or showing the dialog is swallowed, so the reward callback does
     * not throw from here.
     */
    private fun showUnlockedDialog() {
        try {
            val builder = XDialog.Builder(this)
            builder.setTitle(R.string.congrats)
            builder.setMessage(getString(R.string.unlocked_feature_for_free))
            builder.setPositiveButton(R.string.sure, null)
            builder.create().show()
        } catch (e: Exception) {
        }
    }

    /**
     * Works like onWatchClicked but skips the network check and clears retryOnFailure, so the next
     * failure, reported or by timeout, unlocks the sound instead of asking again.
     */
    private fun onTryAgainClicked(featureShareStr: String) {
        retryOnFailure = false
        showProgressDialog(getString(R.string.loading_rewarded))
        if (AppLovinSdk.getInstance(this).isInitialized) {
            loadRewardedAd(featureShareStr)
        } else {
            initSdkAndLoadRewarded(featureShareStr)
        }
    }

    /**
     * Reached from onAdLoadFailed or from the timeout. Clearing the listener first means a late
     * load from this attempt neither shows an ad nor reaches this method again. Trace: a first
     * failure shows Try again; tapping it clears retryOnFailure; a second failure stores the
     * unlock flag, applies the parked tap and shows the congratulation dialog 200 ms later.
     */
    private fun showRewardedFailedDialog(featureShareStr: String) {
        dismissProgressDialog()
        rewardedAd?.setListener(null)
        if (retryOnFailure) {
            // This dialog offers only Try again; none of its buttons unlocks the sound.
            val builder = XDialog.Builder(this)
            builder.setTitle(R.string.oops)
            builder.setMessage(R.string.try_again_later)
            builder.setPositiveButton(R.string.try_again) { _, _ -> onTryAgainClicked(featureShareStr) }
            builder.create().show()
        } else {
            // A second failure unlocks the feature without a video
            PrefsHelper.putBoolean(featureShareStr, true)
            updateSelectedSounds()
            showNoNeedWatchDialogLater()
        }
    }

    /**
     * Provider, mute and logging settings are applied before initializeSdk, and the rewarded load
     * starts only in its completion callback, once the SDK can serve it. initListeners uses the
     * same setup for the interstitial.
     */
    private fun initSdkAndLoadRewarded(featureShareStr: String) {
        AppLovinSdk.getInstance(this).setMediationProvider("max")
        AppLovinSdk.getInstance(this).settings.setMuted(true)
        AppLovinSdk.getInstance(this).settings.setVerboseLogging(false)
        AppLovinSdk.getInstance(this).initializeSdk { _ ->
            Logger2.log("onInitializationFinished")
            // The user may have left while the SDK was starting: no ad for a closed screen.
            if (isDestroyed) return@initializeSdk
            // HyBid's interstitial skip offsets and muted video audio are set each time the SDK
            // finishes starting from this path, before the load.
            HyBid.setHtmlInterstitialSkipOffset(0)
            HyBid.setVideoInterstitialSkipOffset(0)
            HyBid.setVideoAudioStatus(AudioState.MUTED)
            loadRewardedAd(featureShareStr)
        }
    }

    /**
     * Shown after the unlock granted on a second failure; exceptions are swallowed as in
     * showUnlockedDialog.
     */
    private fun showNoNeedWatchDialog() {
        try {
            val builder = XDialog.Builder(this)
            builder.setTitle(R.string.congrats)
            builder.setMessage(getString(R.string.no_need_watch_video))
            builder.setPositiveButton(R.string.sure, null)
            builder.create()?.show()
        } catch (e: Exception) {
        }
    }

    /**
     * Applies the tap held back by the lock to pendingSound at pendingIndex, with the same toggle
     * and player steps as onItemChildClicked, but without the limit and preset checks, which ran
     * at tap time. Its only callers in this screen run after the unlock flag is stored.
     * pendingSound was recorded only while unselected, so this normally selects it. Exceptions are
     * logged rather than thrown, since it runs from SDK and Handler callbacks.
     */
    fun updateSelectedSounds() {
        try {
            if (pendingSound == null) return
            pendingSound!!.isSelected = !pendingSound!!.isSelected
            soundAdapter?.notifyItemChanged(pendingIndex)
            pendingSound!!.isPlaying = pendingSound!!.isSelected
            if (pendingSound!!.isSelected) {

                pendingSound!!.isPlaying = pendingSound!!.isSelected

                // Find exist sound
                var selectedIndex = -1
                for (index in SelectedSounds.list().indices) {
                    if (pendingSound!!.rawId == SelectedSounds.list()[index].rawId) {
                        selectedIndex = index
                        break
                    }
                }

                if (-1 != selectedIndex) {
                    val selectedSound: Sound? = SelectedSounds.list()[selectedIndex]
                    if (selectedSound!!.audioPlayer != null) {
                        selectedSound.audioPlayer.stop()
                        selectedSound.audioPlayer = null
                    }
                    SelectedSounds.list().removeAt(selectedIndex)

                }

                val sound = Sound()
                sound.name = pendingSound!!.name
                sound.volume = pendingSound!!.volume
                sound.imageResId = pendingSound!!.imageResId
                sound.rawId = pendingSound!!.rawId
                val soundPlayer = SoundPlayer()
                soundPlayer.play(pendingSound!!.rawId, pendingSound!!.volume, true)
                sound.audioPlayer = soundPlayer
                for (selected in SelectedSounds.list()) {
                    if (selected.isPlaying) continue
                    if (null != selected.audioPlayer) {
                        selected.isPlaying = true
                        selected.audioPlayer.play(selected.rawId, selected.volume, true)
                    }
                }


                SelectedSounds.list().add(sound)
            } else {
                pendingSound!!.isPlaying = pendingSound!!.isSelected

                var selectedIndex = -1
                for (index in SelectedSounds.list().indices) {
                    if (pendingSound!!.rawId == SelectedSounds.list()[index].rawId) {
                        selectedIndex = index
                        break
                    }
                }
                if (-1 != selectedIndex) {
                    val selectedSound: Sound? = SelectedSounds.list()[selectedIndex]
                    if (selectedSound!!.audioPlayer != null) {
                        selectedSound.audioPlayer.stop()
                        selectedSound.audioPlayer = null
                    }
                    SelectedSounds.list().removeAt(selectedIndex)
                }
            }
            selectionChanged = true
            // Only this deferred path posts RefreshEvent; a direct tap in onItemChildClicked does
            // not.
            EventBus.getDefault().post(RefreshEvent())
        } catch (e: Exception) {
            Logger2.logError(e.toString())
        }
    }


    /**
     * Accessor used by the interstitial listener object to reach the current instance.
     */
    protected fun getInterstitialAdInstance(): MaxInterstitialAd? {
        return interstitialAd
    }

    /**
     * Setter the listener object uses for interstitialReady.
     */
    protected fun setInterstitialReady(ready: Boolean) {
        interstitialReady = ready
    }

    /**
     * interstitialReady starts false and becomes true only once a loaded ad reports isReady.
     * retryAttempt is reset on each successful load.
     */
    protected fun loadInterstitialAd(onFinishListener: OnFinishListener) {
        // Cleared before the new instance is built, so onCompleteClicked does not show anything
        // until this load reports ready.
        interstitialReady = false
        interstitialAd = MaxInterstitialAd(AdConfig.getInterstitialAdUnitId(), this)
        interstitialAd?.setListener(object : MaxAdViewAdListener {
            override fun onAdLoaded(ad: MaxAd) {
                Logger2.log("onInterstitialLoaded")
                try {
                    // isReady is read from the current instance; if that read throws, the flag
                    // stays false and the error is only logged.
                    if (getInterstitialAdInstance()!!.isReady) {
                        setInterstitialReady(true)
                    }
                } catch (e: Exception) {
                    Logger2.logError(e.toString())
                }
                retryAttempt = 0.0
            }

            // Backoff example: a first failure makes retryAttempt 1, so the delay is 2^1 s = 2000
            // ms; a third gives 8000 ms; from the sixth on, min keeps the exponent at 6, so the
            // delay stays 64000 ms.
            override fun onAdLoadFailed(adUnitId: String, error: MaxError) {
                Logger2.logError("onInterstitialFailed" + ", errorCode: " + error.code)
                setInterstitialReady(false)
                retryAttempt++
                // Exponential backoff, capped at 64 seconds
                val delayMillis = TimeUnit.SECONDS.toMillis(2.0.pow(
                    min(6.0, retryAttempt)).toLong())
                // Looper.myLooper is null on a thread without a looper; then no retry is scheduled
                // and only the log line is written.
                val myLooper = Looper.myLooper()
                if (myLooper != null) {
                    Handler(myLooper).postDelayed({ reloadInterstitial() }, delayMillis)
                }
                Logger2.logRetry("full retryAttempt" + ", after: $delayMillis 毫秒")
            }

            override fun onAdDisplayed(ad: MaxAd) {
                Logger2.log("onInterstitialShown")
                // Show time in milliseconds is stored under latest_showed_full_ads.
                PrefsHelper.putLong("latest_showed_full_ads", System.currentTimeMillis())
            }

            override fun onAdClicked(ad: MaxAd) {
                Logger2.logEvent()
                // Each click is also counted through AdConfig.recordAdClick.
                AdConfig.recordAdClick()
            }

            override fun onAdHidden(ad: MaxAd) {
                Logger2.log("onInterstitialDismissed")
                // After the user closes the ad, the listener runs; in initListeners it finishes
                // the screen that onCompleteClicked kept open.
                setInterstitialReady(false)
                onFinishListener.onFinish()
            }

            // A display failure clears the ready flag, triggers a reload and hands control to the
            // caller's listener, as no ad will be hidden.
            override fun onAdDisplayFailed(ad: MaxAd, error: MaxError) {
                Logger2.log("onInterstitialAdDisplayFailed")
                setInterstitialReady(false)
                getInterstitialAdInstance()?.loadAd()
                onFinishListener.onFinish()
            }

            // Skips the reload once the screen is finishing, since a backoff timer can still fire
            // after the user has left.
            private fun reloadInterstitial() {
                if(isFinishing) return
                getInterstitialAdInstance()?.loadAd()
            }

            // Collapse and expand are only logged; they do not change the ready flag.
            override fun onAdCollapsed(ad: MaxAd) {
                Logger2.log("onInterstitialCollapsed")
            }

            override fun onAdExpanded(ad: MaxAd) {
                Logger2.log("onInterstitialExpanded")
            }

        })
        interstitialAd?.loadAd()
    }

    /**
     * Views are bound and the list is built before the click handlers, since setupRecyclerView
     * needs recyclerView. The interstitial is preloaded only when ads are enabled, so it can be
     * ready by the time Complete is tapped. When the SDK is not yet running, it is started with
     * the same settings as the rewarded path and loads in the callback, skipped if the screen is
     * destroyed. Both branches pass a listener that finishes the activity.
     */
    override fun initListeners() {

        recyclerView = findViewById(R.id.recycler_view)
        setupRecyclerView()

        findViewById<View>(R.id.cancel_iv).setOnClickListener {
            onCancelClicked()
        }

        findViewById<View>(R.id.complete_iv).setOnClickListener { onCompleteClicked()
        }

        if (AdConfig.isAdsEnabled()) {
            if (AppLovinSdk.getInstance(this).isInitialized) {
                loadInterstitialAd(object : OnFinishListener {
                    override fun onFinish() {
                        finish()
                    }
                })
            } else {
                AppLovinSdk.getInstance(this).setMediationProvider("max")
                AppLovinSdk.getInstance(this).settings.setMuted(true)
                AppLovinSdk.getInstance(this).settings.setVerboseLogging(false)
                AppLovinSdk.getInstance(this).initializeSdk { _ ->
                    Logger2.log("onInitializationFinished")
                    if (isDestroyed) return@initializeSdk
                    HyBid.setHtmlInterstitialSkipOffset(0)
                    HyBid.setVideoInterstitialSkipOffset(0)
                    HyBid.setVideoAudioStatus(AudioState.MUTED)
                    loadInterstitialAd(object : OnFinishListener {
                        override fun onFinish() {
                            finish()
                        }
                    })
                }
            }
        }
    }

    /**
     * Counts selected rows from the adapter's flags, skipping headers; returns 0 before the
     * adapter exists.
     */
    private fun selectedCount() : Int {
        var count = 0
        if (soundAdapter != null) {
            for (item in soundAdapter!!.getData()) {
                if (item.isHeader) continue
                val sound: Sound = item.t
                if (sound.isSelected) count++
            }
        }
        return count
    }

    /**
     * Builds the rows in display order: a header SoundSection(true, title) for each section,
     * followed by one SoundSection per sound, seven headers in all. Adapter positions follow this
     * order, which pendingIndex relies on. The localized names set here are the same strings the
     * premium and preset checks compare.
     */
    private fun addSounds(data: ArrayList<SoundSection>) {
        // Rain and thunders
        data.add(SoundSection(true, getString(R.string.rain_thunders)))

        val lightRain = Sound()
        lightRain.imageResId = R.mipmap.ic_rain
        lightRain.name = getString(R.string.light_rain)
        lightRain.rawId = R.raw.nature_rain
        // Called after rawId is set because the lookup matches on it; a running copy's selection
        // and volume replace the defaults.
        applySavedState(lightRain)
        data.add(SoundSection(lightRain))

        val heavyRain = Sound()
        heavyRain.imageResId = R.mipmap.ic_heavy_rain
        heavyRain.name = getString(R.string.heavy_rain)
        heavyRain.rawId = R.raw.nature_heavy_rain
        applySavedState(heavyRain)
        data.add(SoundSection(heavyRain))

        val thunder = Sound()
        thunder.imageResId = R.mipmap.ic_thunder
        thunder.name = getString(R.string.thunder)
        thunder.rawId = R.raw.nature_thunder
        applySavedState(thunder)
        data.add(SoundSection(thunder))

        val umbrella = Sound()
        umbrella.imageResId = R.mipmap.ic_rain_on_umbrella
        umbrella.name = getString(R.string.rain_on_umbrella)
        umbrella.rawId = R.raw.rain_on_umbrella
        applySavedState(umbrella)
        data.add(SoundSection(umbrella))

        val window = Sound()
        window.imageResId = R.mipmap.ic_rain_on_window
        window.name = getString(R.string.rain_on_window)
        window.rawId = R.raw.rain_on_window
        applySavedState(window)
        data.add(SoundSection(window))

        val walking_snow = Sound()
        walking_snow.imageResId = R.mipmap.ic_snow
        walking_snow.name = getString(R.string.snow)
        walking_snow.rawId = R.raw.snow
        applySavedState(walking_snow)
        data.add(SoundSection(walking_snow))

        val roof = Sound()
        roof.imageResId = R.mipmap.ic_rain_on_roof
        roof.name = getString(R.string.rain_on_roof)
        roof.rawId = R.raw.rain_on_roof
        applySavedState(roof)
        data.add(SoundSection(roof))

        val tentOnTheRain = Sound()
        tentOnTheRain.imageResId = R.mipmap.ic_rain_on_tent
        tentOnTheRain.name = getString(R.string.rain_on_tent)
        tentOnTheRain.rawId = R.raw.rain_on_tent
        applySavedState(tentOnTheRain)
        data.add(SoundSection(tentOnTheRain))

        val puddle = Sound()
        puddle.imageResId = R.mipmap.ic_rain_on_puddle
        puddle.name = getString(R.string.rain_on_puddle)
        puddle.rawId = R.raw.rain_on_puddle
        applySavedState(puddle)
        data.add(SoundSection(puddle))

        // Nature
        data.add(SoundSection(true, getString(R.string.nature)))

        val sea = Sound()
        sea.imageResId = R.mipmap.ic_sea
        sea.name = getString(R.string.ocean)
        sea.rawId = R.raw.ocean
        applySavedState(sea)
        data.add(SoundSection(sea))

        val lake = Sound()
        lake.imageResId = R.mipmap.ic_lake
        lake.name = getString(R.string.lake)
        lake.rawId = R.raw.nature_sea
        applySavedState(lake)
        data.add(SoundSection(lake))

        val water = Sound()
        water.imageResId = R.mipmap.ic_water
        water.name = getString(R.string.creek)
        water.rawId = R.raw.nature_water_flow
        applySavedState(water)
        data.add(SoundSection(water))

        val forest = Sound()
        forest.imageResId = R.mipmap.ic_forest
        forest.name = getString(R.string.forest)
        forest.rawId = R.raw.nature_forest
        applySavedState(forest)
        data.add(SoundSection(forest))

        val leaves = Sound()
        leaves.imageResId = R.mipmap.ic_wind_leaves
        leaves.name = getString(R.string.wind_leaves)
        leaves.rawId = R.raw.wind_leaves
        applySavedState(leaves)
        data.add(SoundSection(leaves))

        val wind = Sound()
        wind.imageResId = R.mipmap.ic_wind
        wind.name = getString(R.string.wind)
        wind.rawId = R.raw.nature_wind
        applySavedState(wind)
        data.add(SoundSection(wind))

        val waterfall = Sound()
        waterfall.imageResId = R.mipmap.ic_waterfall
        waterfall.name = getString(R.string.waterfall)
        waterfall.rawId = R.raw.waterfall
        applySavedState(waterfall)
        data.add(SoundSection(waterfall))

        val dripping = Sound()
        dripping.imageResId = R.mipmap.ic_dripping
        dripping.name = getString(R.string.dripping)
        dripping.rawId = R.raw.nature_dripping
        applySavedState(dripping)
        data.add(SoundSection(dripping))

        val underwater = Sound()
        underwater.imageResId = R.mipmap.ic_underwater
        underwater.name = getString(R.string.underwater)
        underwater.rawId = R.raw.under_water
        applySavedState(underwater)
        data.add(SoundSection(underwater))

        val farm = Sound()
        farm.imageResId = R.mipmap.ic_farm
        farm.name = getString(R.string.farm)
        farm.rawId = R.raw.farm
        applySavedState(farm)
        data.add(SoundSection(farm))

        val grassland = Sound()
        grassland.imageResId = R.mipmap.ic_grassland
        grassland.name = getString(R.string.grassland)
        grassland.rawId = R.raw.grassland
        applySavedState(grassland)
        data.add(SoundSection(grassland))


        val fire = Sound()
        fire.imageResId = R.mipmap.ic_fire
        fire.name = getString(R.string.fire)
        fire.rawId = R.raw.nature_firewood
        applySavedState(fire)
        data.add(SoundSection(fire))

        // Animal
        data.add(SoundSection(true, getString(R.string.animal)))

        val bird = Sound()
        bird.imageResId = R.mipmap.ic_bird
        bird.name = getString(R.string.bird)
        bird.rawId = R.raw.animal_bird
        applySavedState(bird)
        data.add(SoundSection(bird))

        val bird2 = Sound()
        bird2.imageResId = R.mipmap.ic_bird2
        bird2.name = getString(R.string.bird2)
        bird2.rawId = R.raw.bird2
        applySavedState(bird2)
        data.add(SoundSection(bird2))

        val seagull = Sound()
        seagull.imageResId = R.mipmap.ic_seagull
        seagull.name = getString(R.string.seagull)
        seagull.rawId = R.raw.seagull
        applySavedState(seagull)
        data.add(SoundSection(seagull))

        val frog = Sound()
        frog.imageResId = R.mipmap.ic_frog
        frog.name = getString(R.string.frog)
        frog.rawId = R.raw.animal_frog
        applySavedState(frog)
        data.add(SoundSection(frog))

        val frog2 = Sound()
        frog2.imageResId = R.mipmap.ic_bird3
        frog2.name = getString(R.string.frog2)
        frog2.rawId = R.raw.bird3
        applySavedState(frog2)
        data.add(SoundSection(frog2))

        val cricket = Sound()
        cricket.imageResId = R.mipmap.ic_cricket
        cricket.name = getString(R.string.cricket)
        cricket.rawId = R.raw.animal_cricket
        applySavedState(cricket)
        data.add(SoundSection(cricket))

        val cicade = Sound()
        cicade.imageResId = R.mipmap.ic_cicada
        cicade.name = getString(R.string.cicada)
        cicade.rawId = R.raw.cicada
        applySavedState(cicade)
        data.add(SoundSection(cicade))

        val wolf = Sound()
        wolf.imageResId = R.mipmap.ic_wolf
        wolf.name = getString(R.string.wolf)
        wolf.rawId = R.raw.wolf
        applySavedState(wolf)
        data.add(SoundSection(wolf))

        val loon = Sound()
        loon.imageResId = R.mipmap.ic_loon
        loon.name = getString(R.string.loon)
        loon.rawId = R.raw.loon
        applySavedState(loon)
        data.add(SoundSection(loon))

        val catPurring = Sound()
        catPurring.imageResId = R.mipmap.ic_cat_purring
        catPurring.name = getString(R.string.cat_purring)
        catPurring.rawId = R.raw.cat_purring
        applySavedState(catPurring)
        data.add(SoundSection(catPurring))

        val whale = Sound()
        whale.imageResId = R.mipmap.ic_whale
        whale.name = getString(R.string.whale)
        whale.rawId = R.raw.whale
        applySavedState(whale)
        data.add(SoundSection(whale))

        val owl = Sound()
        owl.imageResId = R.mipmap.ic_owl
        owl.name = getString(R.string.owl)
        owl.rawId = R.raw.animal_owl
        applySavedState(owl)
        data.add(SoundSection(owl))

        // Transport
        data.add(SoundSection(true, getString(R.string.transport)))

        val train = Sound()
        train.imageResId = R.mipmap.ic_train
        train.name = getString(R.string.train)
        train.rawId = R.raw.instrument_train
        applySavedState(train)
        data.add(SoundSection(train))

        val car = Sound()
        car.imageResId = R.mipmap.ic_car
        car.name = getString(R.string.car)
        car.rawId = R.raw.instrument_car
        applySavedState(car)
        data.add(SoundSection(car))

        val aircraft = Sound()
        aircraft.imageResId = R.mipmap.ic_aircraft
        aircraft.name = getString(R.string.ariplane)
        aircraft.rawId = R.raw.instrument_aircraft
        // Set before applySavedState, so 0.3 is only the starting volume; a running copy's volume
        // replaces it.
        aircraft.volume = 0.3f
        applySavedState(aircraft)
        data.add(SoundSection(aircraft))

        // City & instrument
        data.add(SoundSection(true, getString(R.string.city_and_instrument)))

        val cafe = Sound()
        cafe.imageResId = R.mipmap.ic_cafe
        cafe.name = getString(R.string.cafe)
        cafe.rawId = R.raw.cafe
        applySavedState(cafe)
        data.add(SoundSection(cafe))

        val crowd = Sound()
        crowd.imageResId = R.mipmap.ic_crowd
        crowd.name = getString(R.string.crowd)
        crowd.rawId = R.raw.crowd
        applySavedState(crowd)
        data.add(SoundSection(crowd))

        val heartbeat = Sound()
        heartbeat.imageResId = R.mipmap.ic_heartbeat
        heartbeat.name = getString(R.string.heartbeat)
        heartbeat.rawId = R.raw.heartbeat
        applySavedState(heartbeat)
        data.add(SoundSection(heartbeat))

        val construction = Sound()
        construction.imageResId = R.mipmap.ic_construction_site
        construction.name = getString(R.string.construction_site)
        construction.rawId = R.raw.construction_site
        applySavedState(construction)
        data.add(SoundSection(construction))

        val lullaby = Sound()
        lullaby.imageResId = R.mipmap.ic_lullaby
        lullaby.name = getString(R.string.lullaby)
        lullaby.rawId = R.raw.sleep_tight
        applySavedState(lullaby)
        data.add(SoundSection(lullaby))

        val dryer = Sound()
        dryer.imageResId = R.mipmap.ic_dryer
        dryer.name = getString(R.string.dryer)
        dryer.rawId = R.raw.dryer
        applySavedState(dryer)
        data.add(SoundSection(dryer))

        val hairDryer = Sound()
        hairDryer.imageResId = R.mipmap.ic_hair_dryer
        hairDryer.name = getString(R.string.hair_dryer)
        hairDryer.rawId = R.raw.hair_dryer
        applySavedState(hairDryer)
        data.add(SoundSection(hairDryer))

        val vacuumCleaner = Sound()
        vacuumCleaner.imageResId = R.mipmap.ic_vacuum_cleaner
        vacuumCleaner.name = getString(R.string.vacuum_cleaner)
        vacuumCleaner.rawId = R.raw.vacuum_cleaner
        applySavedState(vacuumCleaner)
        data.add(SoundSection(vacuumCleaner))

        val fan = Sound()
        fan.imageResId = R.mipmap.ic_fan
        fan.name = getString(R.string.fan)
        fan.rawId = R.raw.instrument_fan
        applySavedState(fan)
        data.add(SoundSection(fan))

        val clock = Sound()
        clock.imageResId = R.mipmap.ic_clock
        clock.name = getString(R.string.clock)
        clock.rawId = R.raw.instrument_clock
        applySavedState(clock)
        data.add(SoundSection(clock))

        val keyboard = Sound()
        keyboard.imageResId = R.mipmap.ic_keyboard
        keyboard.name = getString(R.string.keyboard)
        keyboard.rawId = R.raw.instrument_keyborad
        applySavedState(keyboard)
        data.add(SoundSection(keyboard))

        val wiper = Sound()
        wiper.imageResId = R.mipmap.ic_wiper
        wiper.name = getString(R.string.wiper)
        wiper.rawId = R.raw.wiper
        applySavedState(wiper)
        data.add(SoundSection(wiper))

        val carsPassing = Sound()
        carsPassing.imageResId = R.mipmap.ic_passing_car
        carsPassing.name = getString(R.string.cars_passing)
        carsPassing.rawId = R.raw.cars_passing
        applySavedState(carsPassing)
        data.add(SoundSection(carsPassing))

        val windChime = Sound()
        windChime.imageResId = R.mipmap.ic_wind_chime
        windChime.name = getString(R.string.wind_chime)
        windChime.rawId = R.raw.wind_chime
        applySavedState(windChime)
        data.add(SoundSection(windChime))

        val meditationBell = Sound()
        meditationBell.imageResId = R.mipmap.ic_meditation_bell
        meditationBell.name = getString(R.string.meditation_bell)
        meditationBell.rawId = R.raw.meditation_bell
        applySavedState(meditationBell)
        data.add(SoundSection(meditationBell))

        val violin = Sound()
        violin.imageResId = R.mipmap.ic_violin
        violin.name = getString(R.string.violin)
        violin.rawId = R.raw.violin
        applySavedState(violin)
        data.add(SoundSection(violin))

        val harp = Sound()
        harp.imageResId = R.mipmap.ic_harp
        harp.name = getString(R.string.harp)
        harp.rawId = R.raw.harp
        applySavedState(harp)
        data.add(SoundSection(harp))

        val guzheng = Sound()
        guzheng.imageResId = R.mipmap.ic_guzheng
        guzheng.name = getString(R.string.guzheng)
        guzheng.rawId = R.raw.guzheng
        applySavedState(guzheng)
        data.add(SoundSection(guzheng))

        // White noise
        data.add(SoundSection(true, getString(R.string.white_noise)))

        val whiteNoise = Sound()
        whiteNoise.imageResId = R.mipmap.ic_white_noise
        whiteNoise.name = getString(R.string.white_noise)
        whiteNoise.rawId = R.raw.white_noise
        applySavedState(whiteNoise)
        data.add(SoundSection(whiteNoise))

        val brownNoise = Sound()
        brownNoise.imageResId = R.mipmap.ic_brown_noise
        brownNoise.name = getString(R.string.brown_noise)
        brownNoise.rawId = R.raw.brown_noise
        applySavedState(brownNoise)
        data.add(SoundSection(brownNoise))

        val pinkNoise = Sound()
        pinkNoise.imageResId = R.mipmap.ic_pink_noise
        pinkNoise.name = getString(R.string.pink_noise)
        pinkNoise.rawId = R.raw.pink_noise
        applySavedState(pinkNoise)
        data.add(SoundSection(pinkNoise))

        // Meditation
        data.add(SoundSection(true, getString(R.string.meditation)))

        // Guitar, piano and flute play the tracks named for the Harmony, Hope for Better and Look
        // Within presets, and the preset check maps those presets to these three sounds.
        val guitar = Sound()
        guitar.imageResId = R.mipmap.ic_guitar
        guitar.name = getString(R.string.guitar)
        guitar.rawId = R.raw.harmony
        applySavedState(guitar)
        data.add(SoundSection(guitar))

        val piano = Sound()
        piano.imageResId = R.mipmap.ic_piano
        piano.name = getString(R.string.piano)
        piano.rawId = R.raw.hope_for_better
        applySavedState(piano)
        data.add(SoundSection(piano))

        val flute = Sound()
        flute.imageResId = R.mipmap.ic_flute
        flute.name = getString(R.string.flute)
        flute.rawId = R.raw.look_within
        applySavedState(flute)
        data.add(SoundSection(flute))
    }

    private fun showNoNeedWatchDialogLater() {
        // The no-argument Handler binds to the calling thread's looper; the dialog appears 200 ms
        // later.
        Handler().postDelayed({ showNoNeedWatchDialog() }, 200L) }

    /**
     * The first rawId match in SelectedSounds marks the row selected and copies its volume; with
     * no match the row stays unselected at its default volume.
     */
    private fun applySavedState(sound: Sound) {
        for (selected in SelectedSounds.list()) {
            if (sound.rawId == selected.rawId) {
                sound.isSelected = true
                sound.volume = selected.volume
                break
            }
        }
    }

    override fun getLayoutId() = R.layout.activity_select_sound

    /**
     * super runs first and closes the screen; PlayEvent is then posted on the same condition as
     * Cancel, and nothing is saved.
     */
    override fun onBackPressed() {
        super.onBackPressed()
        if (selectionChanged) EventBus.getDefault().post(PlayEvent())
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // EventBus requires a registered class to have at least one @Subscribe method, which
        // onEvent provides; onDestroy removes this registration.
        EventBus.getDefault().register(this@SelectSoundActivity)
    }

    /**
     * The interstitial is destroyed and the shared rewarded ad let go before super.onDestroy, and
     * the EventBus registration made in onCreate is removed here.
     */
    override fun onDestroy() {
        interstitialAd?.destroy()
        rewardedAd?.setListener(null)
        super.onDestroy()
        EventBus.getDefault().unregister(this@SelectSoundActivity)
    }

    /**
     * With no threadMode given, EventBus delivers this on the posting thread. refresh runs on the
     * adapter first, then notifyDataSetChanged rebinds every row.
     */
    @Subscribe
    fun onEvent(event: ConfigUpdatedEvent) {
        soundAdapter?.refresh()
        soundAdapter?.notifyDataSetChanged()
    }
}
