/*
 * Plays a mix of background sounds for the scene passed in the launch intent, with a play/stop
 * button, a sleep timer and rating prompts. The selected sounds live in the shared SelectedSounds
 * list: loadSounds fills it, updateSoundIcons draws it, initAudioPlayers gives each entry a
 * SoundPlayer, and playAllSounds, pauseAllSounds and stopAllSounds act on it. The `playing` flag
 * is the user-facing state; each play, pause or stop passes it on to the foreground service.
 * EventBus events from other screens change the mix, the timer and playback, and a Handler ticks
 * the timer once a second against an end time kept in preferences.
 */
package relax.sleep.relaxation.sleepingsounds.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.applovin.sdk.AppLovinSdk;
import com.applovin.sdk.AppLovinSdkConfiguration;
import com.google.gson.Gson;
import com.lxj.xpopup.core.BasePopupView;
import com.zhengo.zhengo.sleep.R;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;

import net.pubnative.lite.sdk.HyBid;
import net.pubnative.lite.sdk.vpaid.enums.AudioState;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import relax.sleep.relaxation.sleepingsounds.entity.MainSound;
import relax.sleep.relaxation.sleepingsounds.entity.SelectedSound;
import relax.sleep.relaxation.sleepingsounds.entity.Sound;
import relax.sleep.relaxation.sleepingsounds.entity.SoundSave;
import relax.sleep.relaxation.sleepingsounds.utils.SoundUtils.SoundPrefKeys;
import relax.sleep.relaxation.sleepingsounds.utils.AppHelper;
import relax.sleep.relaxation.sleepingsounds.utils.BackgroundUtils;
import relax.sleep.relaxation.sleepingsounds.utils.TimeUtils;
import relax.sleep.relaxation.sleepingsounds.utils.ForegroundServiceLauncher;
import relax.sleep.relaxation.sleepingsounds.utils.ThrottleUtils;
import relax.sleep.relaxation.sleepingsounds.utils.SoundPlayer;
import relax.sleep.relaxation.sleepingsounds.utils.AdConfig;
import relax.sleep.relaxation.sleepingsounds.utils.ToastUtils;
import relax.sleep.relaxation.sleepingsounds.utils.PrefsHelper;
import relax.sleep.relaxation.sleepingsounds.view.XDialog;

import unnamed.PlayEvent;
import unnamed.TimerEvent;
import unnamed.MixerEvent;
import unnamed.PrefKeys;
import unnamed.CloseEvent;
import unnamed.Logger2;
import unnamed.PlayPauseEvent;
import unnamed.ConfigUpdatedEvent;
import unnamed.SoundsUpdatedEvent;

public final class MainSoundActivity extends BaseActivity {
    /**
     * Star count from the last tap in the rating view (1 to 5), read by onRateConfirmed. It stays
     * 0 until a star is tapped, and the positive button stays disabled until then.
     */
    private int starCount;

    /**
     * Makes the timer's early stop, about 10 seconds before expiry, happen only once per
     * countdown. It is reset at expiry and on every playAllSounds, so playback that resumes late
     * in a countdown can be cut again.
     */
    private boolean soundsStoppedNearEnd;

    /**
     * Set to true when the ad SDK's initialization callback runs.
     */
    private boolean sdkInitialized;

    /**
     * The star dialog currently shown. The star listeners and disableRateButton reach its positive
     * button through this field, and showRateDialog assigns it before the dialog can receive taps.
     */
    private XDialog rateDialog;

    /**
     * Views already found, keyed by resource id. getViewById fills it lazily, so each id goes
     * through findViewById only once.
     */
    public Map<Integer, View> viewCache = new LinkedHashMap<>();

    /**
     * A Handler built without a Looper uses the looper of the constructing thread. Activities are
     * constructed on the main thread, so timerRunnable runs there and may touch views.
     */
    private final Handler handler = new Handler();

    /**
     * Wall-clock time in epoch milliseconds at which the sleep timer ends; 0 means no timer.
     * applyTimerSetting briefly holds a duration here before turning it into an end time.
     */
    private long timerEndMillis;

    /**
     * One tick of the sleep-timer countdown. Each tick either handles expiry or updates the label
     * and posts itself again one second later.
     */
    private final Runnable timerRunnable = new Runnable() {

        @Override
        public void run() {
            // Remaining time is taken from the wall clock on every tick instead of counting ticks,
            // so late ticks do not make the display drift.
            long remaining = timerEndMillis - System.currentTimeMillis();
            if (remaining <= 0) {
                // On expiry the chain stops and the "set timer" label replaces the countdown.
                // Playback is then paused and the button returns to its play icon.
                removeTimerCallbacks();
                ((TextView) getViewById(R.id.set_timer_tv)).setVisibility(View.VISIBLE);
                ((TextView) getViewById(R.id.timer_tv)).setVisibility(View.GONE);
                // The flag is cleared before pausing so that the foreground-service call inside
                // pauseAllSounds reports playback as stopped.
                playing = false;
                pauseAllSounds();
                ((ImageView) getViewById(R.id.stat_stop_iv)).setImageResource(R.mipmap.ic_play);
                // Cleared so that the next countdown can do its early stop again.
                soundsStoppedNearEnd = false;
            } else {
                ((TextView) getViewById(R.id.timer_tv)).setText(TimeUtils.formatDuration(remaining));
                // The next tick is posted before the early-stop check, so the countdown keeps
                // running after the sounds go quiet.
                handler.postDelayed(this, 1000);
                // Stop the sounds once, shortly before the timer runs out
                if (remaining <= 10000 && !soundsStoppedNearEnd) {
                    // Players are stopped but neither released nor cleared, and only each sound's
                    // own flag drops; `playing` stays true. Example: with a 10-minute timer, once
                    // remaining reaches 10000 ms the sounds fall silent, and at 0 pauseAllSounds
                    // releases the players. A playAllSounds in between would prepare and start
                    // them again, because their flags are now false.
                    for (Sound s : SelectedSounds.list()) {
                        if (s.getAudioPlayer() != null) s.getAudioPlayer().stop();
                        s.setPlaying(false);
                    }
                    // Set once the loop is done so later ticks skip the loop.
                    soundsStoppedNearEnd = true;
                }
            }
        }
    };

    /**
     * The user-facing playback state, true by default because sounds start when the screen opens.
     * It picks the button icon, decides whether a SoundsUpdatedEvent restarts playback, and goes
     * to the foreground service and to SelectSoundActivity.
     */
    private boolean playing = true;

    /**
     * Asks whether the user likes the app. After it is shown, showRatingPrompt uses its milestone
     * branch on later openings.
     */
    private void showLikeAppDialog(){
        XDialog.Builder builder = new XDialog.Builder(this);
        builder.setMessage(R.string.do_you_like_this_app);
        // The positive answer opens the star dialog, while the negative one leads to the feedback
        // dialog.
        builder.setPositiveButton(R.string.a_yes, this::onRatePositive);
        builder.setNegativeButton(R.string.a_no, this::onRateNegative);
        builder.create().show();
        // The flag is written as soon as the dialog is shown, so closing it without answering
        // still counts as asked.
        PrefsHelper.putBoolean("already_showed_if_like_app", true);
    }

    /**
     * Does nothing when ads are turned off. If the ad SDK is already initialized the banner loads
     * at once; otherwise the SDK is set up and initialized, and its completion callback loads the
     * banner.
     */
    public final void initAds(){
        if (!AdConfig.isAdsEnabled()) return;
        if(AppLovinSdk.getInstance(this).isInitialized()){
            loadBannerAd();
        } else {
            // A failure during setup is logged and swallowed, so the screen stays usable and only
            // the banner is missing.
            try {
                // These settings are applied before initializeSdk so that they are in place when
                // initialization starts.
                AppLovinSdk.getInstance( this ).setMediationProvider( "max" );
                AppLovinSdk.getInstance( this ).getSettings().setMuted( true );
                AppLovinSdk.getInstance( this ).getSettings().setVerboseLogging( false );
                // The callback passes this activity to a static helper, which marks the SDK as
                // ready and loads the banner.
                AppLovinSdk.getInstance( this ).initializeSdk(configuration -> onAppLovinInitialized(this, configuration));
            } catch (Exception exception){
                Logger2.error(exception.toString());
            }
        }
    }

    /**
     * Sets up the screen from the MainSound parcel in the "extra_sound" extra, wires the controls,
     * then starts playback and restores any running timer.
     */
    @Override
    public void initListeners() {
        MainSound item = getIntent().getParcelableExtra("extra_sound");
        // Every later step depends on the scene, so without the extra the activity closes at once.
        if (item == null) {
            finish();
            return;
        }
        ((TextView) getViewById(R.id.title_tv)).setText(item.name);
        // Presets, and custom scenes without an image path, use the bundled resId; other custom
        // scenes use the image file at imagePath.
        if (item.isPreset || TextUtils.isEmpty(item.getImagePath())) {
            BackgroundUtils.setResource(((LinearLayout) getViewById(R.id.background)), this, item.resId);
        } else {
            BackgroundUtils.setImage(((LinearLayout) getViewById(R.id.background)), this, item.imagePath);
        }
        ((ImageView) getViewById(R.id.stat_stop_iv)).setOnClickListener(MainSoundActivity::noOp);
        ((ImageView) getViewById(R.id.action_back)).setOnClickListener(v -> { closeActivity(); ThrottleUtils.isWithinClickInterval(); });
        ((ImageView) getViewById(R.id.sound_iv1)).setOnClickListener(v -> { if (ThrottleUtils.isWithinClickInterval()) return; openSelectSound(item); });
        ((ImageView) getViewById(R.id.sound_iv2)).setOnClickListener(v -> { if (ThrottleUtils.isWithinClickInterval()) return; openSelectSound(item); });
        ((ImageView) getViewById(R.id.sound_iv3)).setOnClickListener(v -> { if (ThrottleUtils.isWithinClickInterval()) return; openSelectSound(item); });
        ((ImageView) getViewById(R.id.stat_stop_iv)).setOnClickListener(v -> togglePlayback());
        ((FrameLayout) getViewById(R.id.timer_group)).setOnClickListener(v -> openSetTimer());
        // The order matters. title_tv must already hold the scene name, because loadSounds may
        // fall back to fillSoundsFromTitle. Players must exist before playAllSounds, which skips
        // sounds that have none. The timer is restored last.
        loadSounds(item);
        updateSoundIcons();
        initAudioPlayers();
        playAllSounds();
        refreshTimerDisplay();
    }

    /**
     * Leaves through the default back handling, then calls the throttle check.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // The return value of the throttle call is not used here.
        ThrottleUtils.isWithinClickInterval();
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_main_sound;
    }

    /**
     * Marks the scene player as open in MainActivity (cleared in onDestroy), subscribes to events,
     * starts ad setup, and may show a rating prompt.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MainActivity.isScenePlayerOpen = true;
        // Registered here and unregistered in onDestroy, because the bus keeps a reference to
        // every registered subscriber.
        EventBus.getDefault().register(this);
        initAds();
        // Callers can pass "extra_no_check_reputation" as true to skip the rating prompt for this
        // opening.
        if (!getIntent().getBooleanExtra("extra_no_check_reputation", false)) {
            showRatingPrompt();
        }
    }

    /**
     * Decides on each opening whether to ask for a rating, using a usage counter and two
     * preference flags.
     */
    private void showRatingPrompt() {
        // RATE_DISABLED is set by showFeedbackPrompt, so answering "no" to the first question ends
        // all later prompts.
        boolean disableRate = PrefsHelper.getBoolean(PrefKeys.RATE_DISABLED, false);
        if (disableRate) {
            return;
        }
        boolean alreadyAsked = PrefsHelper.getBoolean("already_showed_if_like_app", false);
        // First phase: the like-app dialog has never been shown yet.
        if (!alreadyAsked) {
            int usedTimes = PrefsHelper.getInt(PrefKeys.USED_TIMES, 0);
            // Before the first prompt, the counter rises by one per opening until it exceeds 3.
            // From then on the dialog shows on each opening until showLikeAppDialog stores the
            // "already shown" flag.
            if (usedTimes > 3) {
                // The counter is not raised on this branch. Example: openings read 0, 1, 2 and 3
                // and store 1 to 4; the next one reads 4 and shows the dialog.
                showLikeAppDialog();
            } else if (usedTimes <= 3) {
                PrefsHelper.putInt(PrefKeys.USED_TIMES, usedTimes + 1);
            }
        } else {
            if (!disableRate) {
                int usedTimes = PrefsHelper.getInt(PrefKeys.USED_TIMES, 0);
                Logger2.log("usedTimes: " + usedTimes);
                // The counter is raised while it is at most 130, so it stops at 131. Example: a
                // stored 24 becomes 25 and shows the dialog; after 130 becomes 131, no milestone
                // can match again.
                if (usedTimes <= 130) {
                    usedTimes++;
                    PrefsHelper.putInt(PrefKeys.USED_TIMES, usedTimes);
                }
                // The check uses the value after the increment, so each milestone shows the dialog
                // on exactly one opening.
                if (usedTimes == 25 || usedTimes == 50 || usedTimes == 80 || usedTimes == 130) {
                    showLikeAppDialog();
                }
            }
        }
    }

    /**
     * Tears down playback and the timer when the screen goes away.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        MainActivity.isScenePlayerOpen = false;
        // The flag is cleared before stopAllSounds so that its foreground-service call reports
        // playback as stopped; the service is then stopped outright.
        playing = false;
        stopAllSounds();
        ForegroundServiceLauncher.stopService(this);
        EventBus.getDefault().unregister(this);
        // Pending ticks are removed so the runnable does not keep posting itself and touching this
        // screen's views after destruction.
        handler.removeCallbacks(timerRunnable);
    }

    /**
     * Always redraws the icons. Playback resumes, and the stop icon returns, only if it was
     * paused; if already playing, only the icons change.
     */
    @Subscribe
    public final void onEvent(PlayEvent event) {
        updateSoundIcons();
        if (!playing) {
            playing = true;
            playAllSounds();
            ((ImageView) getViewById(R.id.stat_stop_iv)).setImageResource(R.mipmap.ic_stop2);
        }
    }

    /**
     * Rebuilds the mix after the saved selection changed elsewhere.
     */
    @Subscribe
    public final void onEvent(SoundsUpdatedEvent event) {
        // Old players are released before loadSounds clears the list; in the other order their
        // references would be lost without a release.
        stopAllSounds();
        MainSound item = getIntent().getParcelableExtra("extra_sound");
        // The same intent scene is reloaded, so the saved JSON for its savedName decides the new
        // mix.
        if (item != null) loadSounds(item);
        updateSoundIcons();
        initAudioPlayers();
        // Playback restarts only if the user had not paused it.
        if (playing) playAllSounds();
    }

    @Subscribe
    public final void onEvent(TimerEvent event) {
        // Sets or clears the sleep timer from the chosen option.
        applyTimerSetting(event);
    }

    /**
     * Pauses like the stop button does, and also stops the foreground service.
     */
    @Subscribe
    public final void onEvent(CloseEvent event) {
        playing = false;
        pauseAllSounds();
        ((ImageView) getViewById(R.id.stat_stop_iv)).setImageResource(R.mipmap.ic_play);
        ForegroundServiceLauncher.stopService(this);
    }

    @Subscribe
    public final void onEvent(PlayPauseEvent event) {
        // Same as tapping the play/stop button.
        togglePlayback();
    }

    @Subscribe
    public final void onEvent( MixerEvent event ){
        // Opens the timer screen.
        openSetTimer();
    }

    @Subscribe
    public final void onEvent(ConfigUpdatedEvent event) {
        // bannerAd can be null when no banner was loaded. In that case there is nothing to
        // hide or destroy.
        if (bannerAd != null) {
            bannerAd.setVisibility(View.GONE);
            bannerAd.stopAutoRefresh();
            bannerAd.destroy();
        }
    }

    /**
     * Fills SelectedSounds for the scene. It uses saved JSON stored under a key derived from
     * savedName, or the title-based defaults when nothing is saved, the JSON holds no sounds, or
     * anything fails.
     */
    private void loadSounds(MainSound item) {
        String json = PrefsHelper.getString(SoundPrefKeys.getSoundKey(this, item.savedName), null);
        Logger2.json(json);
        try {
            // The list is cleared first, so a reload never mixes old and new entries.
            SelectedSounds.list().clear();
            if (json == null) {
                fillSoundsFromTitle(SelectedSounds.list());
            } else {
                // Malformed JSON makes Gson throw, which the catch below turns into the default
                // mix.
                SelectedSound selected = new Gson().fromJson(json, SelectedSound.class);
                if (selected != null && selected.getSounds() != null) {
                    for (SoundSave s : selected.getSounds()) {
                        // Each saved entry keeps its name and volume; audio and icon resources are
                        // then looked up from that name.
                        Sound newSound = new Sound(s.getName());
                        newSound.setVolume(s.getVolume());
                        assignSoundResources(newSound);
                        SelectedSounds.list().add(newSound);
                    }
                } else {
                    fillSoundsFromTitle(SelectedSounds.list());
                }
            }
        } catch (Exception e) {
            // Cleared again because an exception partway through the loop may leave some entries
            // already added.
            SelectedSounds.list().clear();
            fillSoundsFromTitle(SelectedSounds.list());
        }
    }


    /**
     * Sets the raw audio id and icon of a sound by comparing its name with
     * SoundPrefKeys.getSoundKey of each label. Saved names are therefore matched in key form, not
     * as display labels. The first match wins, and a name that matches no label leaves both fields
     * as they were.
     */
    private void assignSoundResources(Sound sound) {
        String n = sound.getName();
        if (Objects.equals(n, SoundPrefKeys.getSoundKey(this, getString(R.string.light_rain))))
            {
                sound.setRawId(R.raw.nature_rain); sound.setImageResId(R.mipmap.ic_rain);
            }
        else if (Objects.equals(n, SoundPrefKeys.getSoundKey(this, getString(R.string.heavy_rain)))) {
                sound.setRawId(R.raw.nature_heavy_rain);
                sound.setImageResId(R.mipmap.ic_heavy_rain);
            }
        else if (Objects.equals(n, SoundPrefKeys.getSoundKey(this, getString(R.string.thunder)))) {
                sound.setRawId(R.raw.nature_thunder); sound.setImageResId(R.mipmap.ic_thunder);
            }
        else if (Objects.equals(n, SoundPrefKeys.getSoundKey(this, getString(R.string.rain_on_umbrella)))) {
                sound.setRawId(R.raw.rain_on_umbrella);
                sound.setImageResId(R.mipmap.ic_rain_on_umbrella);
            }
        else if (Objects.equals(n, SoundPrefKeys.getSoundKey(this, getString(R.string.rain_on_window)))) {
                sound.setRawId(R.raw.rain_on_window) ;
                sound.setImageResId(R.mipmap.ic_rain_on_window);
            }
        else if (Objects.equals(n, SoundPrefKeys.getSoundKey(this, getString(R.string.snow)))) {
                sound.setRawId(R.raw.snow) ;
                sound.setImageResId(R.mipmap.ic_snow);
            }
        else if (Objects.equals(n, SoundPrefKeys.getSoundKey(this, getString(R.string.ocean)))){
                sound.setRawId(R.raw.ocean) ;
                sound.setImageResId(R.mipmap.ic_sea);
            }
        else if (Objects.equals(n, SoundPrefKeys.getSoundKey(this, getString(R.string.lake)))){
                // Resource names do not always follow the label: the lake label plays nature_sea,
                // and creek plays nature_water_flow.
                sound.setRawId(R.raw.nature_sea) ;
                sound.setImageResId(R.mipmap.ic_lake);
            }
        else if (Objects.equals(n, SoundPrefKeys.getSoundKey(this, getString(R.string.creek)))){
                sound.setRawId(R.raw.nature_water_flow) ;
                sound.setImageResId(R.mipmap.ic_water);
            }
        else if (Objects.equals(n, SoundPrefKeys.getSoundKey(this, getString(R.string.forest)))){
                sound.setRawId(R.raw.nature_forest) ;
                sound.setImageResId(R.mipmap.ic_forest);
            }
        else if (Objects.equals(n, SoundPrefKeys.getSoundKey(this, getString(R.string.wind)))) {
                sound.setRawId(R.raw.nature_wind) ;
                sound.setImageResId(R.mipmap.ic_wind);
            }
        else if (Objects.equals(n, SoundPrefKeys.getSoundKey(this, getString(R.string.wind_leaves)))){
                sound.setRawId(R.raw.wind_leaves) ;
                sound.setImageResId(R.mipmap.ic_wind_leaves);
            }
        else if (Objects.equals(n, SoundPrefKeys.getSoundKey(this, getString(R.string.waterfall)))){
                sound.setRawId(R.raw.waterfall) ;
                sound.setImageResId(R.mipmap.ic_waterfall);
            }
        else if (Objects.equals(n, SoundPrefKeys.getSoundKey(this, getString(R.string.dripping)))) {
                sound.setRawId(R.raw.nature_dripping) ;
                sound.setImageResId(R.mipmap.ic_dripping);
            }
        else if (Objects.equals(n, SoundPrefKeys.getSoundKey(this, getString(R.string.underwater)))){
                sound.setRawId(R.raw.under_water) ;
                sound.setImageResId(R.mipmap.ic_underwater);
            }
        else if (Objects.equals(n, SoundPrefKeys.getSoundKey(this, getString(R.string.farm)))){
                sound.setRawId(R.raw.farm) ;
                sound.setImageResId(R.mipmap.ic_farm);
            }
        else if (Objects.equals(n, SoundPrefKeys.getSoundKey(this, getString(R.string.grassland)))){
                sound.setRawId(R.raw.grassland) ;
                sound.setImageResId(R.mipmap.ic_grassland);
            }
        else if (Objects.equals(n, SoundPrefKeys.getSoundKey(this, getString(R.string.fire)))){
                sound.setRawId(R.raw.nature_firewood) ;
                sound.setImageResId(R.mipmap.ic_fire);
            }
        else if (Objects.equals(n, SoundPrefKeys.getSoundKey(this, getString(R.string.bird)))){
                sound.setRawId(R.raw.animal_bird) ;
                sound.setImageResId(R.mipmap.ic_bird);
            }
        else if (Objects.equals(n, SoundPrefKeys.getSoundKey(this, getString(R.string.frog)))){
                sound.setRawId(R.raw.animal_frog) ;
                sound.setImageResId(R.mipmap.ic_frog);
            }
        else if (Objects.equals(n, SoundPrefKeys.getSoundKey(this, getString(R.string.cricket)))){
                sound.setRawId(R.raw.animal_cricket) ;
                sound.setImageResId(R.mipmap.ic_cricket);
            }
        else if (Objects.equals(n, SoundPrefKeys.getSoundKey(this, getString(R.string.cat_purring)))){
                sound.setRawId(R.raw.cat_purring) ;
                sound.setImageResId(R.mipmap.ic_cat_purring);
            }
        else if (Objects.equals(n, SoundPrefKeys.getSoundKey(this, getString(R.string.whale)))){
                sound.setRawId(R.raw.whale) ;
                sound.setImageResId(R.mipmap.ic_whale);
            }
        else if (Objects.equals(n, SoundPrefKeys.getSoundKey(this, getString(R.string.owl)))){
                sound.setRawId(R.raw.animal_owl) ;
                sound.setImageResId(R.mipmap.ic_owl);
            }
        else if (Objects.equals(n, SoundPrefKeys.getSoundKey(this, getString(R.string.train)))){
                sound.setRawId(R.raw.instrument_train) ;
                sound.setImageResId(R.mipmap.ic_train);
            }
        else if (Objects.equals(n, SoundPrefKeys.getSoundKey(this, getString(R.string.car)))) {
                sound.setRawId(R.raw.instrument_car) ;
                sound.setImageResId(R.mipmap.ic_car);
            }
        else if (Objects.equals(n, SoundPrefKeys.getSoundKey(this, getString(R.string.ariplane))))
            {
                sound.setRawId(R.raw.instrument_aircraft) ;
                sound.setImageResId(R.mipmap.ic_aircraft);
            }
        else if (Objects.equals(n, SoundPrefKeys.getSoundKey(this, getString(R.string.clock)))){
                sound.setRawId(R.raw.instrument_clock) ;
                sound.setImageResId(R.mipmap.ic_clock);
            }
        else if (Objects.equals(n, SoundPrefKeys.getSoundKey(this, getString(R.string.keyboard)))){
                sound.setRawId(R.raw.instrument_keyborad) ;
                sound.setImageResId(R.mipmap.ic_keyboard);
            }
        else if (Objects.equals(n, SoundPrefKeys.getSoundKey(this, getString(R.string.fan)))){
                sound.setRawId(R.raw.instrument_fan) ;
                sound.setImageResId(R.mipmap.ic_fan);
            }
        else if (Objects.equals(n, SoundPrefKeys.getSoundKey(this, getString(R.string.cafe)))){
                sound.setRawId(R.raw.cafe) ;
                sound.setImageResId(R.mipmap.ic_cafe);
            }
        else if (Objects.equals(n, SoundPrefKeys.getSoundKey(this, getString(R.string.crowd)))){
                sound.setRawId(R.raw.crowd) ;
                sound.setImageResId(R.mipmap.ic_crowd);
            }
        else if (Objects.equals(n, SoundPrefKeys.getSoundKey(this, getString(R.string.heartbeat)))){
                sound.setRawId(R.raw.heartbeat) ;
                sound.setImageResId(R.mipmap.ic_heartbeat);
            }
        else if (Objects.equals(n, SoundPrefKeys.getSoundKey(this, getString(R.string.construction_site)))){
                sound.setRawId(R.raw.construction_site) ;
            sound.setImageResId(R.mipmap.ic_construction_site);
        }
        else if (Objects.equals(n, SoundPrefKeys.getSoundKey(this, getString(R.string.white_noise)))){
                sound.setRawId(R.raw.white_noise) ;
                sound.setImageResId(R.mipmap.ic_white_noise);
            }
        else if (Objects.equals(n, SoundPrefKeys.getSoundKey(this, getString(R.string.brown_noise)))){
                sound.setRawId(R.raw.brown_noise) ;
                sound.setImageResId(R.mipmap.ic_brown_noise);
            }
        else if (Objects.equals(n, SoundPrefKeys.getSoundKey(this, getString(R.string.pink_noise)))){
                sound.setRawId(R.raw.pink_noise) ;
                sound.setImageResId(R.mipmap.ic_pink_noise);
            }
        else if (Objects.equals(n, SoundPrefKeys.getSoundKey(this, getString(R.string.guitar)))) {
                // The instrument labels map to track names: guitar plays harmony, piano plays
                // hope_for_better, and flute plays look_within.
                sound.setRawId(R.raw.harmony);
                sound.setImageResId(R.mipmap.ic_guitar);
            }
        else if (Objects.equals(n, SoundPrefKeys.getSoundKey(this, getString(R.string.piano)))){
                sound.setRawId(R.raw.hope_for_better);
                sound.setImageResId(R.mipmap.ic_piano);
            }
        else if (Objects.equals(n, SoundPrefKeys.getSoundKey(this, getString(R.string.flute)))){
                sound.setRawId(R.raw.look_within) ;
                sound.setImageResId(R.mipmap.ic_flute);
            }
        else if (Objects.equals(n, SoundPrefKeys.getSoundKey(this, getString(R.string.rain_on_roof)))) {
                sound.setRawId(R.raw.rain_on_roof) ;
                sound.setImageResId(R.mipmap.ic_rain_on_roof);
            }
        else if (Objects.equals(n, SoundPrefKeys.getSoundKey(this, getString(R.string.rain_on_tent)))) {
                sound.setRawId(R.raw.rain_on_tent) ;
                sound.setImageResId(R.mipmap.ic_rain_on_tent);
            }
        else if (Objects.equals(n, SoundPrefKeys.getSoundKey(this, getString(R.string.rain_on_puddle)))) {
                sound.setRawId(R.raw.rain_on_puddle) ;
                sound.setImageResId(R.mipmap.ic_rain_on_puddle);
            }
        else if (Objects.equals(n, SoundPrefKeys.getSoundKey(this, getString(R.string.lullaby)))){
                sound.setRawId(R.raw.sleep_tight) ;
                sound.setImageResId(R.mipmap.ic_lullaby);
            }
        else if (Objects.equals(n, SoundPrefKeys.getSoundKey(this, getString(R.string.dryer)))) {
                sound.setRawId(R.raw.dryer) ;
                sound.setImageResId(R.mipmap.ic_dryer);
            }
        else if (Objects.equals(n, SoundPrefKeys.getSoundKey(this, getString(R.string.violin)))) {
                sound.setRawId(R.raw.violin) ;
                sound.setImageResId(R.mipmap.ic_violin);
            }
        else if (Objects.equals(n, SoundPrefKeys.getSoundKey(this, getString(R.string.harp)))) {
                sound.setRawId(R.raw.harp) ;
                sound.setImageResId(R.mipmap.ic_harp);
            }
        else if (Objects.equals(n, SoundPrefKeys.getSoundKey(this, getString(R.string.wind_chime)))) {
                sound.setRawId(R.raw.wind_chime) ;
                sound.setImageResId(R.mipmap.ic_wind_chime);
            }
        else if (Objects.equals(n, SoundPrefKeys.getSoundKey(this, getString(R.string.bird2)))){
                sound.setRawId(R.raw.bird2) ;
                sound.setImageResId(R.mipmap.ic_bird2);
            }
        else if (Objects.equals(n, SoundPrefKeys.getSoundKey(this, getString(R.string.bird3)))){
                sound.setRawId(R.raw.bird3) ;
                sound.setImageResId(R.mipmap.ic_bird3);
            }
        else if (Objects.equals(n, SoundPrefKeys.getSoundKey(this, getString(R.string.seagull)))){
                sound.setRawId(R.raw.seagull) ;
                sound.setImageResId(R.mipmap.ic_seagull);
            }
        else if (Objects.equals(n, SoundPrefKeys.getSoundKey(this, getString(R.string.hair_dryer)))){
                sound.setRawId(R.raw.hair_dryer) ;
                sound.setImageResId(R.mipmap.ic_hair_dryer);
            }
        else if (Objects.equals(n, SoundPrefKeys.getSoundKey(this, getString(R.string.vacuum_cleaner)))) {
                sound.setRawId(R.raw.vacuum_cleaner) ;
                sound.setImageResId(R.mipmap.ic_vacuum_cleaner);
            }
        else if (Objects.equals(n, SoundPrefKeys.getSoundKey(this, getString(R.string.meditation_bell)))){
                sound.setRawId(R.raw.meditation_bell) ;
                sound.setImageResId(R.mipmap.ic_meditation_bell);
            }
        else if (Objects.equals(n, SoundPrefKeys.getSoundKey(this, getString(R.string.cicada)))){
                sound.setRawId(R.raw.cicada) ;
                sound.setImageResId(R.mipmap.ic_cicada);
            }
        else if (Objects.equals(n, SoundPrefKeys.getSoundKey(this, getString(R.string.wolf)))){
                sound.setRawId(R.raw.wolf) ;
                sound.setImageResId(R.mipmap.ic_wolf);
            }
        else if (Objects.equals(n, SoundPrefKeys.getSoundKey(this, getString(R.string.loon)))){
                sound.setRawId(R.raw.loon) ;
                sound.setImageResId(R.mipmap.ic_loon);
            }
        else if (Objects.equals(n, SoundPrefKeys.getSoundKey(this, getString(R.string.wiper)))){
                sound.setRawId(R.raw.wiper) ;
                sound.setImageResId(R.mipmap.ic_wiper);
            }
        else if (Objects.equals(n, SoundPrefKeys.getSoundKey(this, getString(R.string.cars_passing)))) {
                sound.setRawId(R.raw.cars_passing) ;
                sound.setImageResId(R.mipmap.ic_passing_car);
            }
        else if (Objects.equals(n, SoundPrefKeys.getSoundKey(this, getString(R.string.guzheng))))
        {
                sound.setRawId(R.raw.guzheng) ;
                sound.setImageResId(R.mipmap.ic_guzheng);
            }
    }
    /**
     * Gives every listed sound a fresh SoundPlayer. It must run after the list is loaded and
     * before playAllSounds.
     */
    private void initAudioPlayers() {
        for (Sound s : SelectedSounds.list()) s.setAudioPlayer(new SoundPlayer());
    }

    /**
     * Shows at most two sound icons plus a count badge. Example: with 4 sounds, icons 1 and 2 show
     * and the badge reads "4"; with 2 the badge is hidden; with 1 only the first icon shows; with
     * 0 everything is hidden. sound_iv3 is not changed here.
     */
    private void updateSoundIcons() {
        if (SelectedSounds.list().size() > 1) {
            ((ImageView) getViewById(R.id.sound_iv1)).setImageResource(SelectedSounds.list().get(0).getImageResId());
            ((ImageView) getViewById(R.id.sound_iv2)).setImageResource(SelectedSounds.list().get(1).getImageResId());
            ((ImageView) getViewById(R.id.sound_iv1)).setVisibility(View.VISIBLE);
            ((ImageView) getViewById(R.id.sound_iv2)).setVisibility(View.VISIBLE);
            if (SelectedSounds.list().size() > 2) {
                ((TextView) getViewById(R.id.mark_tv)).setVisibility(View.VISIBLE);
                ((TextView) getViewById(R.id.mark_tv)).setText(String.valueOf(SelectedSounds.list().size()));
            } else {
                ((TextView) getViewById(R.id.mark_tv)).setVisibility(View.GONE);
            }
        } else if (SelectedSounds.list().size() == 1) {
            ((ImageView) getViewById(R.id.sound_iv1)).setImageResource(SelectedSounds.list().get(0).getImageResId());
            ((ImageView) getViewById(R.id.sound_iv1)).setVisibility(View.VISIBLE);
            ((ImageView) getViewById(R.id.sound_iv2)).setVisibility(View.GONE);
            ((TextView) getViewById(R.id.mark_tv)).setVisibility(View.GONE);
        } else {
            ((ImageView) getViewById(R.id.sound_iv1)).setVisibility(View.GONE);
            ((ImageView) getViewById(R.id.sound_iv2)).setVisibility(View.GONE);
            ((TextView) getViewById(R.id.mark_tv)).setVisibility(View.GONE);
        }
    }

    /**
     * Builds the default mix from the scene title on screen, so title_tv must be set first. A
     * title that matches no case leaves the list empty. Resources are set directly here, not
     * through assignSoundResources.
     */
    private void fillSoundsFromTitle(ArrayList<Sound> list) {
        CharSequence title = ((TextView) getViewById(R.id.title_tv)).getText();
        if (title.equals(getString(R.string.ocean))) {
            Sound s = new Sound(getString(R.string.ocean)); s.setRawId(R.raw.ocean);  s.setImageResId(R.mipmap.ic_sea); list.add(s);
        }
        else if (title.equals(getString(R.string.forest))) {
            // The forest scene defaults to the bird sound, not to the forest track.
            Sound s = new Sound(getString(R.string.bird)); s.setRawId(R.raw.animal_bird);  s.setImageResId(R.mipmap.ic_bird); list.add(s);
        }else if (title.equals(getString(R.string.rain))) {
            Sound s = new Sound(getString(R.string.light_rain)); s.setRawId(R.raw.nature_rain);  s.setImageResId(R.mipmap.ic_rain); list.add(s);
        }else if (title.equals(getString(R.string.night))) {
            // The night scene plays the cricket recording under the night label.
            Sound s = new Sound(getString(R.string.night)); s.setRawId(R.raw.animal_cricket);   s.setImageResId(R.mipmap.ic_cricket); list.add(s);
        }else if (title.equals(getString(R.string.lake))) {
            Sound s = new Sound(getString(R.string.lake)); s.setRawId(R.raw.nature_sea); s.setImageResId(R.mipmap.ic_lake); list.add(s);
        }else if (title.equals(getString(R.string.waterfall))) {
            Sound s = new Sound(getString(R.string.waterfall)); s.setRawId(R.raw.waterfall); s.setImageResId(R.mipmap.ic_waterfall); list.add(s);
        }else if (title.equals(getString(R.string.grassland))) {
            Sound s = new Sound(getString(R.string.grassland)); s.setRawId(R.raw.grassland); s.setImageResId(R.mipmap.ic_grassland); list.add(s);
        }else if (title.equals(getString(R.string.underwater))) {
            Sound s = new Sound(getString(R.string.underwater)); s.setRawId(R.raw.under_water); s.setImageResId(R.mipmap.ic_underwater); list.add(s);
        }else if (title.equals(getString(R.string.farm))) {
            Sound s = new Sound(getString(R.string.farm)); s.setRawId(R.raw.farm); s.setImageResId(R.mipmap.ic_farm); list.add(s);
        }else if (title.equals(getString(R.string.creek))) {
            Sound s = new Sound(getString(R.string.creek)); s.setRawId(R.raw.nature_water_flow); s.setImageResId(R.mipmap.ic_water); list.add(s);
        }else if (title.equals(getString(R.string.desert))) {
            Sound s = new Sound(getString(R.string.desert)); s.setRawId(R.raw.nature_wind); s.setImageResId(R.mipmap.ic_wind); list.add(s);
        }else if (title.equals(getString(R.string.cave))) {
            Sound s = new Sound(getString(R.string.cave)); s.setRawId(R.raw.nature_dripping); s.setImageResId(R.mipmap.ic_dripping); list.add(s);
        }else if (title.equals(getString(R.string.fire))) {
            Sound s = new Sound(getString(R.string.fire)); s.setRawId(R.raw.nature_firewood); s.setImageResId(R.mipmap.ic_fire); list.add(s);
        }else if (title.equals(getString(R.string.train_journey))) {
            Sound s = new Sound(getString(R.string.train)); s.setRawId(R.raw.instrument_train); s.setImageResId(R.mipmap.ic_train); list.add(s);
        }else if (title.equals(getString(R.string.air_travel))) {
            Sound s = new Sound(getString(R.string.ariplane)); s.setRawId(R.raw.instrument_aircraft); s.setImageResId(R.mipmap.ic_aircraft); list.add(s);
        }else if (title.equals(getString(R.string.cafe))) {
            // Café is the only default with two sounds; the café layer is set to volume 0.3 under
            // the crowd layer, which keeps its default volume.
            Sound s1 = new Sound(getString(R.string.cafe)); s1.setRawId(R.raw.cafe); s1.setImageResId(R.mipmap.ic_cafe); s1.setVolume(0.3f);
            list.add(s1);
            Sound s2 = new Sound(getString(R.string.crowd)); s2.setRawId(R.raw.crowd); s2.setImageResId(R.mipmap.ic_crowd); list.add(s2);
        }else if (title.equals(getString(R.string.harmony))) {
            Sound s = new Sound(getString(R.string.guitar)); s.setRawId(R.raw.harmony); s.setImageResId(R.mipmap.ic_guitar); list.add(s);
        }else if (title.equals(getString(R.string.hope_for_better))) {
            Sound s = new Sound(getString(R.string.piano)); s.setRawId(R.raw.hope_for_better); s.setImageResId(R.mipmap.ic_piano); list.add(s);
        }else if (title.equals(getString(R.string.look_within))) {
            Sound s = new Sound(getString(R.string.flute)); s.setRawId(R.raw.look_within); s.setImageResId(R.mipmap.ic_flute); list.add(s);
        }
    }

    /**
     * Releases every player and drops its reference, then reports the current `playing` state to
     * the foreground service. Because the players become null, playAllSounds skips these sounds
     * until initAudioPlayers runs again.
     */
    private void stopAllSounds() {
        for (Sound s : SelectedSounds.list()) {
            if (s.getAudioPlayer() != null) {
                s.getAudioPlayer().release();
                s.setAudioPlayer(null);
            }
            s.setPlaying(false);
        }
        ForegroundServiceLauncher.startPlayback(this, playing, true);
    }

    /**
     * Turns a timer option into an absolute end time. Option 0 clears the timer; options 1 to 10
     * are fixed spans from 10 minutes to 8 hours; option 11 takes a custom length from the event.
     * The largest fixed span, 8*60*60*1000 = 28,800,000 ms, fits in int arithmetic.
     */
    private void applyTimerSetting(TimerEvent event) {
        switch (event.getOption()) {
            case 0:
                timerEndMillis = 0;
                break;
            case 1:
                timerEndMillis = 10 * 60 * 1000;
                break;
            case 2:
                timerEndMillis = 15 * 60 * 1000;
                break;
            case 3:
                timerEndMillis = 20 * 60 * 1000;
                break;
            case 4:
                timerEndMillis = 30 * 60 * 1000;
                break;
            case 5:
                timerEndMillis = 40 * 60 * 1000;
                break;
            case 6:
                timerEndMillis = 60 * 60 * 1000;
                break;
            case 7:
                timerEndMillis = 2 * 60 * 60 * 1000;
                break;
            case 8:
                timerEndMillis = 3 * 60 * 60 * 1000;
                break;
            case 9:
                timerEndMillis = 4 * 60 * 60 * 1000;
                break;
            case 10:
                timerEndMillis = 8 * 60 * 60 * 1000;
                break;
            case 11:
                timerEndMillis = event.getCustomMillis();
                break;
            default:
                break;
        }
        // Cancelling clears the stored end time, brings back the "set timer" label and stops
        // ticking.
        if (timerEndMillis == 0) {
            PrefsHelper.putLong(PrefKeys.TIMER_END, 0);
            ((TextView) getViewById(R.id.set_timer_tv)).setVisibility(View.VISIBLE);
            ((TextView) getViewById(R.id.timer_tv)).setVisibility(View.GONE);
            removeTimerCallbacks();
            return;
        }
        // One extra second is added to the chosen span. Example: option 2 gives 900000 ms, so the
        // end is now + 901000. The end time is stored so that refreshTimerDisplay can resume the
        // countdown when the screen reopens.
        timerEndMillis = System.currentTimeMillis() + 1000 + timerEndMillis;
        PrefsHelper.putLong(PrefKeys.TIMER_END, timerEndMillis);
        ((TextView) getViewById(R.id.set_timer_tv)).setVisibility(View.GONE);
        ((TextView) getViewById(R.id.timer_tv)).setVisibility(View.VISIBLE);
        ((TextView) getViewById(R.id.timer_tv)).setText(TimeUtils.formatDuration(timerEndMillis - System.currentTimeMillis()));
        // The first tick is posted at once, so the countdown label refreshes right away.
        restartTimer();
    }

    /**
     * Resumes a countdown saved in preferences. An end time already in the past is simply cleared,
     * without pausing the sounds that just started.
     */
    private void refreshTimerDisplay() {
        timerEndMillis = PrefsHelper.getLong(PrefKeys.TIMER_END, 0);
        if (0 != timerEndMillis) {
            long remaining = timerEndMillis - System.currentTimeMillis();
            if (remaining <= 0) {
                PrefsHelper.putLong(PrefKeys.TIMER_END, 0);
                return;
            }
            ((TextView) getViewById(R.id.set_timer_tv)).setVisibility(View.GONE);
            ((TextView) getViewById(R.id.timer_tv)).setVisibility(View.VISIBLE);
            ((TextView) getViewById(R.id.timer_tv)).setText(TimeUtils.formatDuration(remaining));
            restartTimer();
        }
    }

    private void removeTimerCallbacks() {
        handler.removeCallbacks(timerRunnable);
    }

    /**
     * Pending ticks are removed before posting, so two tick chains never run at once.
     */
    private void restartTimer() {
        removeTimerCallbacks();
        handler.post(timerRunnable);
    }

    /**
     * Opens sound selection for this scene, passing its saved name, its preset flag and the
     * current playback state.
     */
    private void openSelectSound(MainSound item) {
        Intent intent = new Intent(this, SelectSoundActivity.class);
        intent.putExtra("extra_name", item.savedName);
        intent.putExtra("extra_preset", item.isPreset);
        intent.putExtra("extra_playing", playing);
        startActivity(intent);
    }

    private void openSetTimer() {
        startActivity(new Intent(this, SetTimerActivity.class));
        // The timer screen slides in from the bottom; 0 as the exit animation means none for this
        // screen.
        overridePendingTransition(R.anim.move_in_bottom, 0);
    }

    private void closeActivity() {
        finish();
    }

    /**
     * The flag is flipped before playing or pausing, so the foreground-service call inside those
     * methods sees the new state.
     */
    private void togglePlayback() {
        playing = !playing;
        if (playing) {
            playAllSounds();
            ((ImageView) getViewById(R.id.stat_stop_iv)).setImageResource(R.mipmap.ic_stop2);
        } else {
            pauseAllSounds();
            ((ImageView) getViewById(R.id.stat_stop_iv)).setImageResource(R.mipmap.ic_play);
        }
    }

    /**
     * Prepares and starts only sounds that have a player and are not already playing, so calling
     * it again does not restart running sounds. It then updates the foreground service and re-arms
     * the timer's early stop.
     */
    private void playAllSounds() {
        for (Sound s : SelectedSounds.list()) {
            if (s.getAudioPlayer() != null && !s.isPlaying()) {
                s.getAudioPlayer().prepare();
                s.getAudioPlayer().play(s.getRawId(), s.getVolume(), true);
                s.setPlaying(true);
            }
        }
        ForegroundServiceLauncher.startPlayback(this, playing, true);
        soundsStoppedNearEnd = false;
    }

    /**
     * Releases each player but keeps the reference, unlike stopAllSounds, so a later playAllSounds
     * calls prepare on the same player object again.
     */
    private void pauseAllSounds() {
        for (Sound s : SelectedSounds.list()) {
            if (s.getAudioPlayer() != null) s.getAudioPlayer().release();
            s.setPlaying(false);
        }
        ForegroundServiceLauncher.startPlayback(this, playing, true);
    }

    /**
     * Builds the five-star rating view for showRateDialog. Its listeners store the choice in
     * starCount and use rateDialog, which is assigned before any tap can arrive.
     */
    private View createRatingView() {
        View root = getLayoutInflater().inflate(R.layout.dialog_rate, null);
        final ImageView s1 = root.findViewById(R.id.star_iv1);
        final ImageView s2 = root.findViewById(R.id.star_iv2);
        final ImageView s3 = root.findViewById(R.id.star_iv3);
        final ImageView s4 = root.findViewById(R.id.star_iv4);
        final ImageView s5 = root.findViewById(R.id.star_iv5);
        // Picking star n lights stars 1 to n and enables the positive button, which starts dimmed
        // and unclickable.
        s1.setOnClickListener(v -> { starCount = 1; s1.setImageResource(R.mipmap.ic_star_yellow); s2.setImageResource(R.mipmap.ic_star); s3.setImageResource(R.mipmap.ic_star); s4.setImageResource(R.mipmap.ic_star); s5.setImageResource(R.mipmap.ic_star); rateDialog.getButton(DialogInterface.BUTTON_POSITIVE).setClickable(true); rateDialog.getButton(DialogInterface.BUTTON_POSITIVE).setAlpha(1f); });
        s2.setOnClickListener(v -> { starCount = 2; s1.setImageResource(R.mipmap.ic_star_yellow); s2.setImageResource(R.mipmap.ic_star_yellow); s3.setImageResource(R.mipmap.ic_star); s4.setImageResource(R.mipmap.ic_star); s5.setImageResource(R.mipmap.ic_star); rateDialog.getButton(DialogInterface.BUTTON_POSITIVE).setClickable(true); rateDialog.getButton(DialogInterface.BUTTON_POSITIVE).setAlpha(1f); });
        s3.setOnClickListener(v -> { starCount = 3; s1.setImageResource(R.mipmap.ic_star_yellow); s2.setImageResource(R.mipmap.ic_star_yellow); s3.setImageResource(R.mipmap.ic_star_yellow); s4.setImageResource(R.mipmap.ic_star); s5.setImageResource(R.mipmap.ic_star); rateDialog.getButton(DialogInterface.BUTTON_POSITIVE).setClickable(true); rateDialog.getButton(DialogInterface.BUTTON_POSITIVE).setAlpha(1f); });
        s4.setOnClickListener(v -> { starCount = 4; s1.setImageResource(R.mipmap.ic_star_yellow); s2.setImageResource(R.mipmap.ic_star_yellow); s3.setImageResource(R.mipmap.ic_star_yellow); s4.setImageResource(R.mipmap.ic_star_yellow); s5.setImageResource(R.mipmap.ic_star); rateDialog.getButton(DialogInterface.BUTTON_POSITIVE).setClickable(true); rateDialog.getButton(DialogInterface.BUTTON_POSITIVE).setAlpha(1f); });
        // Five stars skip the "sure" button: the dialog closes at once, the store listing opens,
        // and a thank-you toast appears.
        s5.setOnClickListener(v -> { starCount = 5; s1.setImageResource(R.mipmap.ic_star_yellow); s2.setImageResource(R.mipmap.ic_star_yellow); s3.setImageResource(R.mipmap.ic_star_yellow); s4.setImageResource(R.mipmap.ic_star_yellow); s5.setImageResource(R.mipmap.ic_star_yellow); rateDialog.getButton(DialogInterface.BUTTON_POSITIVE).setClickable(true); rateDialog.getButton(DialogInterface.BUTTON_POSITIVE).setAlpha(1f); rateDialog.dismiss();
            AppHelper.openMarketView(MainSoundActivity.this, false);
            ToastUtils.show(getString(R.string.thanks_five_star)); });
        return root;
    }

    private static final void noOp(final View view) {
    }

    /**
     * Runs when the ad SDK finishes initializing. It marks the SDK as ready, sets HyBid's
     * interstitial skip offsets to 0 and its video audio to muted, then loads the banner.
     */
    private static final void onAppLovinInitialized(final MainSoundActivity activity, AppLovinSdkConfiguration appLovinSdkConfiguration) {
        Logger2.log("onInitializationFinished");
        activity.sdkInitialized = true;
        HyBid.setHtmlInterstitialSkipOffset(0);
        HyBid.setVideoInterstitialSkipOffset(0);
        HyBid.setVideoAudioStatus(AudioState.MUTED);
        activity.loadBannerAd();
    }

    /**
     * Handles "sure" in the star dialog. Below five stars it shows a wait dialog, and 500 ms later
     * showFeedbackSent closes it and shows thanks. Five stars open the store listing instead.
     */
    public static void onRateConfirmed(MainSoundActivity activity, BasePopupView dialog, int which){
        if (activity.starCount != 5) {
            activity.showProgressDialog(activity.getString(R.string.please_wait));
            new Handler().postDelayed(() -> activity.showFeedbackSent(), 500);
        } else {
            AppHelper.openMarketView(activity, false);
            ToastUtils.show(activity.getString(R.string.thanks_five_star));
        }
    }

    private void onRatePositive(BasePopupView dialog, int which){
        // "Yes" to the like-app question leads to the star dialog.
        showRateDialog();
    }

    private void onRateNegative(BasePopupView dialog, int which){
        // "No" leads to the feedback prompt, which also turns off later rating prompts.
        showFeedbackPrompt(this);
    }

    /**
     * Dims the positive button to half opacity and makes it unclickable until a star is tapped. It
     * runs after show(), and the null checks turn it into a no-op when the dialog or its button is
     * absent.
     */
    private void disableRateButton() {
        TextView btnOk = (rateDialog != null) ? rateDialog.getButton(DialogInterface.BUTTON_POSITIVE) : null;
        if (btnOk != null) {
            btnOk.setClickable(false);
            btnOk.setAlpha(0.5f);
        }
    }

    /**
     * Ends the wait shown by onRateConfirmed and thanks the user.
     */
    private void showFeedbackSent(){
        dismissProgressDialog();
        ToastUtils.show(getString(R.string.thank_feedback));
    }

    /**
     * Shows the star dialog and keeps it in rateDialog. The button is disabled only after show(),
     * so no confirmation is possible before a star is picked.
     */
    private void showRateDialog() {
        XDialog.Builder builder = new XDialog.Builder(this);
        builder.setTitle(R.string.rate_us);
        builder.setView(createRatingView());
        builder.setPositiveButton(R.string.sure, (dialog, which) -> onRateConfirmed(this, dialog, which));
        builder.setNegativeButton(R.string.not_now, null);
        rateDialog = builder.create();
        rateDialog.show();
        disableRateButton();
    }

    private void onFeedbackSelected(BasePopupView dialog, int which){
        // Opens a feedback email through AppHelper.
        AppHelper.sendFeedbackEmail(MainSoundActivity.this);
    }

    /**
     * Invites feedback after a "no", offering an email button. RATE_DISABLED is written as soon as
     * the prompt is shown, so no rating prompt appears again, whichever button is pressed.
     */
    private static void showFeedbackPrompt(MainSoundActivity activity){
        XDialog.Builder builder = new XDialog.Builder(activity);
        builder.setMessage(R.string.tell_us_bad_places);
        builder.setPositiveButton(R.string.feedback, activity::onFeedbackSelected);
        builder.setNegativeButton(R.string.a_no, null);
        builder.show();
        PrefsHelper.putBoolean(PrefKeys.RATE_DISABLED, true);
    }

    /**
     * Looks a view up through viewCache, falling back to findViewById. Only non-null results are
     * cached, so a missing id is searched again on every call and returns null.
     */
    public View getViewById(int id) {
        View view = viewCache.get(id);
        if (view == null) {
            view = findViewById(id);
            if (view != null) {
                viewCache.put(id, view);
            }
        }
        return view;
    }

}
