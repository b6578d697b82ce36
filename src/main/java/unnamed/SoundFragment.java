/*
 * Builds a sectioned three-column grid of looping ambient sounds and lets the user mix up to ten
 * of them, driving a shared play/stop button, a countdown sleep timer that fades the mix out, and
 * a system-volume panel that lists the current mix. Each Sound entity in the grid adapter's data
 * holds its selected flag, volume, playing flag and player, and the count, pause, resume and stop
 * helpers all walk that one list and skip header rows. The selected flag and volume are persisted
 * under the sound's pref key plus "_selected" or "_volume", so the mix survives restarts. Tapping
 * a locked sound either opens the upgrade screen or loads a rewarded ad, and the load is raced
 * against a 15 second timeout. EventBus events drive pausing, timer selection, saving a custom mix
 * and refreshing the grid, and the timer end is stored as an absolute wall-clock time that
 * onResume restores.
 */
package unnamed;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.MaxReward;
import com.applovin.mediation.MaxRewardedAdListener;
import com.applovin.mediation.ads.MaxRewardedAd;
import com.applovin.sdk.AppLovinSdk;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.google.gson.Gson;
import com.zhengo.zhengo.sleep.R;

import java.util.ArrayList;
import java.util.UUID;

import me.toptas.fancyshowcase.FancyShowCaseView;

import net.pubnative.lite.sdk.HyBid;
import net.pubnative.lite.sdk.vpaid.enums.AudioState;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import relax.sleep.relaxation.sleepingsounds.App;
import relax.sleep.relaxation.sleepingsounds.activity.MainActivity;
import relax.sleep.relaxation.sleepingsounds.activity.PremiumUpgradeActivity;
import relax.sleep.relaxation.sleepingsounds.activity.SaveCustomActivity;
import relax.sleep.relaxation.sleepingsounds.activity.SetTimerActivity;
import relax.sleep.relaxation.sleepingsounds.adapter.SelectedSoundsAdapter;
import relax.sleep.relaxation.sleepingsounds.adapter.SoundAdapter;
import relax.sleep.relaxation.sleepingsounds.entity.MainSound;
import relax.sleep.relaxation.sleepingsounds.entity.SelectedSound;
import relax.sleep.relaxation.sleepingsounds.entity.Sound;
import relax.sleep.relaxation.sleepingsounds.entity.SoundSave;
import relax.sleep.relaxation.sleepingsounds.entity.SoundSection;
import relax.sleep.relaxation.sleepingsounds.utils.AdConfig;
import relax.sleep.relaxation.sleepingsounds.utils.AppHelper;
import relax.sleep.relaxation.sleepingsounds.utils.ConnectivityUtils;
import relax.sleep.relaxation.sleepingsounds.utils.ForegroundServiceLauncher;
import relax.sleep.relaxation.sleepingsounds.utils.PrefsHelper;
import relax.sleep.relaxation.sleepingsounds.utils.SoundPlayer;
import relax.sleep.relaxation.sleepingsounds.utils.SoundUtils.SoundPrefKeys;
import relax.sleep.relaxation.sleepingsounds.utils.TimeUtils;
import relax.sleep.relaxation.sleepingsounds.utils.ToastUtils;
import relax.sleep.relaxation.sleepingsounds.view.WrapContentGridLayoutManager;
import relax.sleep.relaxation.sleepingsounds.view.XDialog;

/**
 * Fragment holding the sound grid, the play/stop and timer controls, and the reward-ad unlock
 * flow; getLayoutId names its layout and onViewCreated wires every view, so most fields are null
 * until that has run.
 */
public class SoundFragment extends BaseFragment {
    ImageView soundIcon;
    private RecyclerView soundRecycler;
    private RecyclerView selectedRecycler;
    private TextView saveCustomText;
    private SoundAdapter soundAdapter;
    private SelectedSoundsAdapter selectedAdapter;
    private View selectedPanel;
    private SeekBar volumeSeekBar;
    private ImageView volumeIcon;
    private VolumeReceiver volumeReceiver;
    /**
     * Obtained in loadAudioManager from the application context; the sound-icon click, the initial
     * icon check in onViewCreated and VolumeReceiver all read it, so it must be set before any of
     * them runs.
     */
    AudioManager audioManager;
    private TextView soundCountText;
    private LinearLayout timerGroup;
    private ImageView timerIcon;
    private ImageView timer2Icon;
    private TextView timerText;
    private ImageView startStopIcon;
    private Drawable playDrawable;
    private Drawable stopDrawable;
    private Drawable soundDrawable;
    private Drawable soundSilentDrawable;
    /**
     * Absolute end time in epoch milliseconds, with 0 meaning no timer; applyTimerSelection
     * briefly stores a duration here before turning it into an end time.
     */
    private long timerEndMillis;
    /**
     * Created with no looper argument, so it is bound to the looper of the thread that constructs
     * the fragment; the one-second ticker is posted and removed through it.
     */
    private Handler tickHandler = new Handler();
    /**
     * Keeps fadeOut to a single call per countdown; cleared when the timer expires and when
     * togglePlayback starts the mix again.
     */
    private boolean fadeOutStarted;
    CardView playGroup;

    /**
     * Self-reposting one-second tick: on expiry it stops itself and pauses everything, otherwise
     * it refreshes the countdown text and, once the remaining time is ten seconds or less, fades
     * every player once.
     */
    private Runnable timerTicker = new Runnable() {
        @Override
        public void run() {
            // Remaining time is recomputed from the wall clock on each tick rather than counted
            // down, so late ticks do not drift; for example an end of 1,000,500 and a current time
            // of 1,000,000 gives 500 ms remaining.
            long remaining = timerEndMillis - System.currentTimeMillis();
            if (remaining <= 0) {
                // Expiry path: the ticker is removed first so no further tick runs, then the timer
                // group is swapped back to the timer icon and the mix is paused; the stored end
                // time stays in preferences until restoreTimerEnd finds it past and zeroes it.
                stopTimerTicker();
                timerIcon.setVisibility(View.VISIBLE);
                timerGroup.setVisibility(View.GONE);
                startStopIcon.setImageDrawable(playDrawable);
                MainActivity.isMixerPlaying = false;
                pauseAllSounds();
                fadeOutStarted = false;
            } else {
                timerText.setText(TimeUtils.formatDuration(remaining));
                // Reposting here keeps a single chain alive, because startTimerTicker and
                // stopTimerTicker both remove pending callbacks of this same Runnable.
                tickHandler.postDelayed(this, 1000L);
                // fade the sounds out during the last ten seconds
                if (remaining <= 10000L && !fadeOutStarted) {
                    // Trace: at 9,800 ms remaining each non-header sound that has a player gets
                    // fadeOut, then the flag is set, so the tick at 8,800 ms skips this block; a
                    // null adapter skips the loop but still sets the flag.
                    if (null != soundAdapter) {
                        for (int i = 0; i < soundAdapter.getData().size(); i++) {
                            SoundSection soundSection = soundAdapter.getData().get(i);
                            if (soundSection.isHeader) continue;
                            Sound sound = soundSection.t;
                            if (sound.getAudioPlayer() != null) {
                                sound.getAudioPlayer().fadeOut();
                            }
                        }
                    }
                    fadeOutStarted = true;
                }
            }
        }
    };

    @Override
    public void onViewCreated(View view) {
        // Order matters: setupSoundList must run before countSelectedSounds and startSoundPlayers
        // because both walk soundAdapter's data, and loadAudioManager must run before the
        // music-stream volume is read further down.
        soundRecycler = view.findViewById(R.id.recycler_view);
        setupSoundList();
        loadAudioManager();
        timerIcon = view.findViewById(R.id.timer_iv);
        soundCountText = view.findViewById(R.id.sound_size_tv);
        startStopIcon = view.findViewById(R.id.start_stop_iv);
        soundIcon = view.findViewById(R.id.sound_iv);
        // The count is concatenated into a String because TextView.setText(int) would treat a bare
        // int as a string resource id.
        soundCountText.setText("" + countSelectedSounds());
        Drawable timerDrawable = getResources().getDrawable(R.mipmap.ic_timer);
        // Drawables are loaded once and kept in fields so the play/stop and sound/silent icon
        // swaps elsewhere reuse the same instances.
        playDrawable = getResources().getDrawable(R.mipmap.ic_start);
        stopDrawable = getResources().getDrawable(R.mipmap.ic_stop);
        soundDrawable = getResources().getDrawable(R.mipmap.ic_sound);
        soundSilentDrawable = getResources().getDrawable(R.mipmap.ic_sound_slient);
        timerIcon.setImageDrawable(timerDrawable);
        startStopIcon.setImageDrawable(playDrawable);
        soundIcon.setImageDrawable(soundDrawable);
        playGroup = view.findViewById(R.id.play_group);
        timerGroup = view.findViewById(R.id.timer_group);
        timer2Icon = view.findViewById(R.id.timer2_iv);
        timerText = view.findViewById(R.id.timer_tv);
        startStopIcon.setOnClickListener((View v) -> togglePlayback());
        timerIcon.setOnClickListener((View v) -> openSetTimer());
        timerGroup.setOnClickListener((View v) -> openSetTimer());
        timerText.setTextColor(Color.WHITE);
        // The panel is inflated again on every tap; its views go into fields so VolumeReceiver,
        // the selected-sound listeners and the custom-save handler can reach them while this
        // dialog is open.
        soundIcon.setOnClickListener((View view1) -> {
            selectedPanel = getLayoutInflater().inflate(R.layout.dialog_system_sound, null);
            volumeIcon = selectedPanel.findViewById(R.id.sound_iv);
            volumeSeekBar = selectedPanel.findViewById(R.id.sound_sb);
            selectedRecycler = selectedPanel.findViewById(R.id.recycler_view);
            saveCustomText = selectedPanel.findViewById(R.id.save_custom_tv);
            tintSeekBar(volumeSeekBar, Color.WHITE);
            // 15 is only a fallback used if asking for the music stream's maximum throws; the seek
            // bar range 0..max then matches the stream's volume index steps.
            int maxVolume = 15;
            try {
                maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
            } catch (Exception e) {
                Logger2.error(e.toString());
            }
            volumeSeekBar.setMax(maxVolume);
            int currentVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
            volumeSeekBar.setProgress(currentVolume);
            volumeSeekBar.setOnSeekBarChangeListener(new VolumeSeekListener(SoundFragment.this));
            // The panel icon starts as silent only when the music stream index is exactly 0;
            // VolumeReceiver keeps it in step afterwards.
            if (currentVolume == 0) {
                volumeIcon.setImageDrawable(soundSilentDrawable);
            } else {
                volumeIcon.setImageDrawable(soundDrawable);
            }
            // Must follow the lookup of selectedRecycler, since it installs the adapter on that
            // view.
            setupSelectedSounds();
            XDialog.Builder builder = new XDialog.Builder(getActivity());
            builder.setView(selectedPanel);
            builder.setPositiveButton(R.string.cancel, null);
            // Nulling these on dismiss stops VolumeReceiver from updating the closed panel's
            // views; selectedAdapter and saveCustomText are left set, so the CustomSoundEvent
            // handler still sees the last opened selection list.
            builder.setOnDismissListener(dialog -> {
                volumeSeekBar = null;
                volumeIcon = null;
            });
            XDialog dialog = builder.create();
            dialog.show();
            // Attached after show, using the dialog captured from this click, so opening the save
            // screen also closes the panel.
            saveCustomText.setOnClickListener((View view2) -> {
                Intent intent = new Intent(getActivity(), SaveCustomActivity.class);
                startActivity(intent);

                if (getActivity() != null) {
                    getActivity().overridePendingTransition(R.anim.zoomin, 0);
                }
                dialog.dismiss();
            });
        });
        // The grid's sound icon reflects the music stream at startup; later changes arrive through
        // VolumeReceiver.
        if (audioManager.getStreamVolume(AudioManager.STREAM_MUSIC) == 0) {
            soundIcon.setImageDrawable(soundSilentDrawable);
        } else {
            soundIcon.setImageDrawable(soundDrawable);
        }

        // Gives every persisted-selected sound an idle player and reveals the play group, without
        // starting any audio.
        startSoundPlayers();

        // The flag is cleared before acting, so the delayed togglePlayback is scheduled only once
        // per set of the flag; the 500 ms delay posts it to a new Handler on the current looper.
        if (MainActivity.resumeMixerAfterRecreate) {
            MainActivity.resumeMixerAfterRecreate = false;
            new Handler().postDelayed(() -> togglePlayback(), 500L);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // Receiver and EventBus registration happen here and are undone in onDestroy, so every
        // @Subscribe handler below can fire only between these two points.
        super.onActivityCreated(savedInstanceState);
        registerVolumeReceiver();
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy() {
        // Unregisters from EventBus first so no event handler runs during teardown, then releases
        // every player, removes the pending timer tick and detaches the ad listener so later ad
        // callbacks do not reach this fragment.
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        stopAllSounds();
        if (getActivity() != null) {
            getActivity().unregisterReceiver(volumeReceiver);
        }
        tickHandler.removeCallbacks(timerTicker);
        if (rewardedAd != null) {
            rewardedAd.setListener(null);
        }
    }

    @Subscribe
    public void onEvent(SoundsUpdatedEvent event) {
        if (isAnyPlaying()) {
            pauseAllSounds();
            startStopIcon.setImageDrawable(playDrawable);
            MainActivity.isMixerPlaying = false;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        restoreTimerEnd();
    }

    @Subscribe
    public void onEvent(TimerEvent event) {
        if (!event.isFromMixer())
            return;

        applyTimerSelection(event);
    }

    @Subscribe
    public void onEvent(CustomSoundEvent event) {
        if (null == selectedAdapter)
            return;

        // Concatenating with an empty string yields the UUID's standard hyphenated text form.
        String uid = "" + UUID.randomUUID();
        MainSound customSound = new MainSound(
                null,
                event.getName(),
                uid,
                0,
                event.getImageIndex(),
                event.getImagePath(),
                DeviceInfo.getInstance().getSoundCount(),
                false
        );

        // The sound record is inserted before its mix JSON is written, and SoundsRefreshEvent is
        // posted only after both, so listeners see a complete entry.
        DeviceInfo.getInstance().insertSound(customSound);
        ArrayList<SoundSave> saveList = new ArrayList<>();
        // Example: with two sounds selected at volumes 0.8 and 0.5 the list holds two SoundSave
        // entries carrying those volumes, and Gson serialises the wrapping SelectedSound to the
        // JSON string saved under uid.
        for (Sound sound : selectedAdapter.getData()) {
            SoundSave saved = new SoundSave(SoundPrefKeys.getSoundKey(getActivity(), sound.getName()));
            saved.setVolume(sound.getVolume());
            saveList.add(saved);
        }
        SelectedSound selected = new SelectedSound(saveList);
        String selectedJson = new Gson().toJson(selected);
        Logger2.debug(selectedJson);
        PrefsHelper.putString(uid, selectedJson);
        EventBus.getDefault().post(new SoundsRefreshEvent());
    }

    @Subscribe
    public void onEvent(CloseEvent event) {
        if (MainActivity.isScenePlayerOpen) {
            return;
        }
        pauseAllSounds();
        startStopIcon.setImageDrawable(playDrawable);
        MainActivity.isMixerPlaying = false;
        ForegroundServiceLauncher.stopService(getActivity());
    }

    @Subscribe
    public void onEvent(PlayPauseEvent event) {
        if (MainActivity.isScenePlayerOpen) {
            return;
        }
        togglePlayback();
    }

    @Subscribe
    public void onEvent(MixerEvent event) {
        if (MainActivity.isScenePlayerOpen) {
            return;
        }
        openSetTimer();
    }

    @Subscribe
    public void onEvent(RefreshEvent event) {
        try {
            soundAdapter.refresh();
            soundAdapter.notifyDataSetChanged();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds the panel's list from the sounds currently selected in the grid, then wires two
     * listeners: a volume change applies, persists and mirrors the new volume, and a child click
     * removes the sound from the mix.
     */
    private void setupSelectedSounds() {
        ArrayList<Sound> selected = new ArrayList<>();
        for (SoundSection section : soundAdapter.getData()) {
            if (section.isHeader)
                continue;
            Sound sound = section.t;
            if (sound != null && sound.isSelected()) {
                selected.add(sound);
            }
        }
        selectedAdapter = new SelectedSoundsAdapter(selected);
        selectedRecycler.setLayoutManager(new LinearLayoutManager(getActivity()));
        selectedRecycler.setAdapter(selectedAdapter);
        selectedAdapter.setEmptyView(R.layout.empty_view, (ViewGroup) selectedRecycler.getParent());
        // Volume path: the live player gets the new volume, the value is stored under the
        // "_volume" key that loadSoundPrefs reads (default 0.8), and the matching grid entry,
        // found by name, is updated and its cell redrawn; the loop stops at the first name match.
        selectedAdapter.setListener(sound -> {
            if (null == sound)
                return;

            if (sound.getAudioPlayer() != null) {
                sound.getAudioPlayer().setVolume(sound.getVolume());
            }
            PrefsHelper.putFloat(SoundPrefKeys.getSoundKey(getActivity(), sound.getName()) + "_volume", sound.getVolume());
            for (int i = 0; i < soundAdapter.getData().size(); i++) {
                SoundSection section = soundAdapter.getData().get(i);
                if (section.isHeader) continue;
                Sound entity = section.t;
                if (entity == null) continue;
                if (sound.getName().equals(entity.getName())) {
                    entity.setVolume(sound.getVolume());
                    soundAdapter.notifyItemChanged(i);
                    break;
                }
            }
        });
        // Removing a row also deselects the same-named sound in the grid, persists the change,
        // stops and drops its player, and hides the play group once nothing is selected.
        selectedAdapter.setOnItemChildClickListener((BaseQuickAdapter adapter, View view, final int position) -> {
            Logger2.trace();
            Sound selectedSound;
            try {
                // An out-of-range position or a failed cast is logged and the click ignored.
                selectedSound = (Sound) adapter.getItem(position);
            } catch (Exception e) {
                Logger2.error(e.toString());
                return;
            }

            if (null == selectedSound)
                return;

            Logger2.info("position: " + position + " ,item：" + selectedSound.toString());

            // With an already empty list there is nothing to remove, so only the save link is
            // hidden.
            if (selectedAdapter.getData().size() <= 0) {
                saveCustomText.setVisibility(View.GONE);
                return;
            }

            try {
                selectedAdapter.remove(position);
            } catch (Exception e) {
                Logger2.error(e.toString());
            }

            // The full refresh after remove keeps the remaining rows' positions consistent with
            // their data; the save link is hidden once the last row is gone.
            selectedAdapter.notifyDataSetChanged();
            if (selectedAdapter.getData().size() <= 0) {
                saveCustomText.setVisibility(View.GONE);
            }
            for (int i = 0; i < soundAdapter.getData().size(); i++) {
                SoundSection section = soundAdapter.getData().get(i);
                if (section.isHeader) continue;
                Sound entity = section.t;
                if (entity == null) continue;
                if (entity.getName().equals(selectedSound.getName())) {
                    entity.setSelected(false);
                    soundAdapter.notifyItemChanged(i);
                    PrefsHelper.putBoolean(SoundPrefKeys.getSoundKey(getActivity(), entity.getName()) + "_selected", entity.isSelected());
                    entity.setPlaying(false);
                    if (entity.getAudioPlayer() != null) {
                        entity.getAudioPlayer().stop();
                        entity.setAudioPlayer(null);
                    }
                    // Runs only when the last selected sound was just removed and the play group
                    // is showing: scale and alpha animate from 1 to 0 over 200 ms, and the view
                    // becomes GONE only in onAnimationEnd so it stays visible while fading; the
                    // listener is added after start, which works because the animation ends on a
                    // later frame.
                    if (countSelectedSounds() < 1 && playGroup.getVisibility() == View.VISIBLE) {
                        ObjectAnimator playXAnimator = ObjectAnimator.ofFloat(playGroup, "scaleX", 1f, 0f);
                        playXAnimator.setDuration(200);
                        ObjectAnimator playYAnimator = ObjectAnimator.ofFloat(playGroup, "scaleY", 1f, 0f);
                        playYAnimator.setDuration(200);
                        ObjectAnimator playAlphaAnimator = ObjectAnimator.ofFloat(playGroup, "alpha", 1f, 0f);
                        playAlphaAnimator.setDuration(200);
                        AnimatorSet backAnimatorSet = new AnimatorSet();
                        backAnimatorSet.setInterpolator(new LinearInterpolator());
                        backAnimatorSet.playTogether(playXAnimator, playYAnimator, playAlphaAnimator);
                        backAnimatorSet.start();
                        backAnimatorSet.addListener(new AnimatorListenerAdapter() {
                            @Override
                            public void onAnimationEnd(Animator animation) {
                                super.onAnimationEnd(animation);
                                playGroup.setVisibility(View.GONE);
                            }
                        });
                        MainActivity.isMixerPlaying = false;
                        ForegroundServiceLauncher.stopService(getActivity());
                    }
                }
            }
            soundCountText.setText("" + countSelectedSounds());
        });
    }

    /**
     * The grid item the user tried to select while it was locked; toggleSelectedSound applies the
     * selection to it once an ad reward or the fallback unlock arrives.
     */
    private int pendingIndex = 0;
    private Sound pendingSound = null;
    /**
     * Reward-ad attempt state: rewardHandler and rewardTimeoutTask hold the 15 second timeout,
     * rewardResolved tells the timeout that a load callback has already answered, rewardEnabled
     * decides whether a failure offers one retry or unlocks directly, and rewardGranted is set
     * when the reward callback fires.
     */
    private Handler rewardHandler;
    private Runnable rewardTimeoutTask;
    private MaxRewardedAd rewardedAd;
    private boolean rewardEnabled = true;
    private boolean rewardResolved;
    private boolean rewardGranted;

    /**
     * Performs the same select/deselect sequence as the grid click handler, but on pendingSound
     * and pendingIndex; any exception is logged instead of being thrown back into the ad or dialog
     * callback that called it.
     */
    private void toggleSelectedSound() {
        try {
            if (null == pendingSound)
                return;
            pendingSound.setSelected(!pendingSound.isSelected());
            soundAdapter.notifyItemChanged(pendingIndex);
            PrefsHelper.putBoolean(SoundPrefKeys.getSoundKey(getActivity(), pendingSound.getName()) + "_selected", pendingSound.isSelected());
            // Setting playing before resumeAllSounds matters: the new sound already counts as
            // playing, so resumeAllSounds skips it and only restarts other selected sounds whose
            // players are idle, which resumes a paused mix alongside the new sound.
            pendingSound.setPlaying(pendingSound.isSelected());
            if (pendingSound.isSelected()) {
                // Any older player is stopped and dropped first, so a sound never has two players
                // running; the new one loops at the sound's stored volume.
                if (pendingSound.getAudioPlayer() != null) {
                    pendingSound.getAudioPlayer().stop();
                    pendingSound.setAudioPlayer(null);
                }
                SoundPlayer player = new SoundPlayer();
                player.play(pendingSound.getRawId(), pendingSound.getVolume(), true);
                pendingSound.setAudioPlayer(player);
                resumeAllSounds();
                pendingSound.setPlaying(pendingSound.isSelected());
                if (isAnyPlaying()) {
                    // Shows the play group with the reverse animation, scale and alpha from 0 to 1
                    // over 200 ms, only if it was GONE, then marks the mixer as playing.
                    if (View.GONE == playGroup.getVisibility()) {
                        playGroup.setVisibility(View.VISIBLE);
                        ObjectAnimator playXAnimator = ObjectAnimator.ofFloat(playGroup, "scaleX", 0f, 1f);
                        playXAnimator.setDuration(200);
                        ObjectAnimator playYAnimator = ObjectAnimator.ofFloat(playGroup, "scaleY", 0f, 1f);
                        playYAnimator.setDuration(200);
                        ObjectAnimator playAlphaAnimator = ObjectAnimator.ofFloat(playGroup, "alpha", 0f, 1f);
                        playAlphaAnimator.setDuration(200);
                        AnimatorSet backAnimatorSet = new AnimatorSet();
                        backAnimatorSet.setInterpolator(new LinearInterpolator());
                        backAnimatorSet.playTogether(playXAnimator, playYAnimator, playAlphaAnimator);
                        backAnimatorSet.start();
                    }
                    startStopIcon.setImageDrawable(stopDrawable);
                    MainActivity.isMixerPlaying = true;
                }
            } else {
                if (pendingSound.getAudioPlayer() != null) {
                    pendingSound.getAudioPlayer().stop();
                    pendingSound.setAudioPlayer(null);
                }
                pendingSound.setPlaying(pendingSound.isSelected());
                // Same hide animation and service stop as in the panel's remove handler, triggered
                // only when no sound remains selected.
                if (countSelectedSounds() < 1 && playGroup.getVisibility() == View.VISIBLE) {
                    ObjectAnimator playXAnimator = ObjectAnimator.ofFloat(playGroup, "scaleX", 1f, 0f);
                    playXAnimator.setDuration(200);
                    ObjectAnimator playYAnimator = ObjectAnimator.ofFloat(playGroup, "scaleY", 1f, 0f);
                    playYAnimator.setDuration(200);
                    ObjectAnimator playAlphaAnimator = ObjectAnimator.ofFloat(playGroup, "alpha", 1f, 0f);
                    playAlphaAnimator.setDuration(200);
                    AnimatorSet backAnimatorSet = new AnimatorSet();
                    backAnimatorSet.setInterpolator(new LinearInterpolator());
                    backAnimatorSet.playTogether(playXAnimator, playYAnimator, playAlphaAnimator);
                    backAnimatorSet.start();
                    backAnimatorSet.addListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            super.onAnimationEnd(animation);
                            playGroup.setVisibility(View.GONE);
                        }
                    });
                    MainActivity.isMixerPlaying = false;
                    ForegroundServiceLauncher.stopService(getActivity());
                }
            }

            soundCountText.setText("" + countSelectedSounds());
            // Example: selecting a second sound makes the count 2, so if the guide flag is still
            // true and DeviceInfo reports at most 19 sounds the guide shows once and the flag is
            // cleared.
            if (countSelectedSounds() > 1) {
                boolean showGuide = PrefsHelper.getBoolean(PrefKeys.SHOW_CUSTOM_GUIDE, true);
                if (showGuide && DeviceInfo.getInstance().getSoundCount() <= 19) {
                    showCustomSoundsGuide();
                    PrefsHelper.putBoolean(PrefKeys.SHOW_CUSTOM_GUIDE, false);
                }
            }
        } catch (Exception e) {
            Logger2.error(e.toString());
        }
    }

    /**
     * Starts one ad attempt: the timeout is posted before rewardResolved is reset, which is
     * harmless because both run on the main thread so the timeout cannot fire in between; the
     * listener then reports load, failure or reward back into this fragment.
     */
    private void loadRewardedAd(final String featureShareStr) {
        rewardHandler = new Handler();
        // give up waiting for the ad after 15 seconds
        rewardTimeoutTask = () -> {
            // The timeout acts only if no load callback has answered and the activity still exists
            // and is not finishing; it then falls through to the same retry-or-unlock dialog as a
            // failed load.
            if (!rewardResolved && getActivity() != null && !getActivity().isFinishing()) {
                showRewardAdDialog(featureShareStr);
            }
        };
        rewardHandler.postDelayed(rewardTimeoutTask, 15_000);
        rewardResolved = false;
        rewardedAd = MaxRewardedAd.getInstance(AdConfig.getRewardedAdUnitId(), getActivity());
        rewardedAd.setListener(new MaxRewardedAdListener() {
            @Override
            public void onAdClicked(MaxAd maxAd) {
                Logger2.trace();
            }

            @Override
            public void onAdDisplayed(MaxAd maxAd) {
                Logger2.trace();
            }

            @Override
            public void onUserRewarded(MaxAd maxAd, MaxReward maxReward) {
                Logger2.info("featureShareStr: " + featureShareStr);
                PrefsHelper.putBoolean(featureShareStr, true);
                rewardGranted = true;
                toggleSelectedSound();

                // The congratulations dialog is posted 200 ms later, and any exception while
                // building or showing it is printed and dropped.
                new Handler().postDelayed(() -> {
                    try {
                        XDialog.Builder builder = new XDialog.Builder(getActivity());
                        builder.setTitle(R.string.congrats);
                        builder.setMessage(getString(R.string.unlocked_feature_for_free));
                        builder.setPositiveButton(R.string.sure, null);
                        builder.create().show();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }, 200L);
            }

            @Override
            public void onAdDisplayFailed(MaxAd maxAd, MaxError maxError) {
                Logger2.trace();
                dismissProgressDialog();
            }

            @Override
            public void onAdHidden(MaxAd maxAd) {
                Logger2.trace();
            }

            @Override
            public void onAdLoaded(MaxAd maxAd) {
                Logger2.trace();
                rewardResolved = true;
                if (rewardHandler != null) {
                    rewardHandler.removeCallbacks(rewardTimeoutTask);
                }
                dismissProgressDialog();
                rewardedAd.showAd();
            }

            @Override
            public void onAdLoadFailed(String s, MaxError maxError) {
                Logger2.error(maxError);
                rewardResolved = true;
                if (rewardHandler != null) {
                    rewardHandler.removeCallbacks(rewardTimeoutTask);
                }
                showRewardAdDialog(featureShareStr);
            }

            @Override
            public void onRewardedVideoStarted(MaxAd maxAd) {
                Logger2.trace();
            }

            @Override
            public void onRewardedVideoCompleted(MaxAd maxAd) {
                Logger2.trace();
            }


        });
        rewardedAd.loadAd();
    }

    /**
     * Reached from the timeout or a load failure; detaching the listener makes callbacks from the
     * abandoned load do nothing, and a retry installs a fresh listener in loadRewardedAd.
     */
    private void showRewardAdDialog(String featureSharePrefKey) {
        dismissProgressDialog();
        rewardedAd.setListener(null);

        // Trace: Watch sets rewardEnabled true, the first failure shows this retry dialog, Try
        // again sets it false and loads again, and a second failure takes the else branch;
        // dismissing the dialog without retrying leaves it true.
        if (rewardEnabled) {
            try {
                XDialog.Builder builder = new XDialog.Builder(getActivity());
                builder.setTitle(R.string.oops);
                builder.setMessage(R.string.try_again_later);
                builder.setPositiveButton(R.string.try_again, (dialog, which) -> {
                    rewardEnabled = false;
                    showProgressDialog(getString(R.string.loading_rewarded));
                    // Loads straight away when the ad SDK is already initialized, otherwise
                    // initializes it first and loads from its completion callback.
                    if (AppLovinSdk.getInstance(getActivity()).isInitialized()) {
                        loadRewardedAd(featureSharePrefKey);
                    } else {
                        initAdsSdk(featureSharePrefKey);
                    }
                });
                builder.create().show();
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            // the second failure unlocks the feature without an ad
            PrefsHelper.putBoolean(featureSharePrefKey, true);
            // Applies the pending selection exactly as a granted reward would, then shows the
            // congratulations dialog that tells the user no video is needed.
            toggleSelectedSound();
            showCongratsDialog();
        }
    }

    /**
     * Builds the item list, attaches the adapter to a three-column grid, adds a footer that opens
     * or advertises a separate meditation-music app, and finally wires the item clicks.
     */
    private void setupSoundList() {
        final ArrayList<SoundSection> sounds = new ArrayList<>();
        addSoundItems(sounds);
        soundAdapter = new SoundAdapter(getActivity(), sounds);
        // Declares that the RecyclerView's own size does not change with adapter contents, so item
        // changes do not force it to relayout itself.
        soundRecycler.setHasFixedSize(true);
        gridLayoutManager = new WrapContentGridLayoutManager(getActivity(), 3);
        soundRecycler.setLayoutManager(gridLayoutManager);
        soundRecycler.setAdapter(soundAdapter);
        soundAdapter.setNewData(sounds);
        // Inflated against the recycler's parent for layout params but not attached, because
        // addFooterView adds it to the adapter.
        final View footer = getLayoutInflater().inflate(R.layout.item_sound_footer, (ViewGroup) soundRecycler.getParent(), false);
        footer.findViewById(R.id.more_meditation_music_tv).setOnClickListener(v -> {
            // If the other app is installed its launch intent is started, skipping it when the
            // package has no launchable activity; otherwise a dialog offers an install button that
            // opens the market page and closes the dialog.
            if (isMeditationAppInstalled()) {
                Intent intent = getActivity().getPackageManager()
                        .getLaunchIntentForPackage("yoga.meditation.yogamusic.meditationmusic");
                if (intent != null) {
                    startActivity(intent);
                }
            } else {
                View customView = getLayoutInflater().inflate(R.layout.dialog_meditation_music, null);
                XDialog.Builder builder = new XDialog.Builder(getActivity());
                builder.setTitle(getString(R.string.more_meditation_music));
                builder.setView(customView);
                builder.setNegativeButton(getString(R.string.close), null);
                XDialog dialog = builder.create();
                dialog.show();
                customView.findViewById(R.id.install_btn).setOnClickListener(v1 -> {
                    AppHelper.openMarketDetails("yoga.meditation.yogamusic.meditationmusic");
                    if (dialog.isShowing()) {
                        dialog.dismiss();
                    }
                });
            }
        });
        soundAdapter.addFooterView(footer);
        setupSoundClicks();
    }

    /**
     * PackageManager.getPackageInfo throws NameNotFoundException for a missing package; any
     * exception is treated as not installed.
     */
    private boolean isMeditationAppInstalled() {
        try {
            getActivity().getPackageManager().getPackageInfo("yoga.meditation.yogamusic.meditationmusic", 0);
        } catch (Exception e) {
            return false;
        }
        return true;
    }

    private WrapContentGridLayoutManager gridLayoutManager;

    /**
     * Grid tap handler: it ignores unreadable items, blocks selecting an eleventh sound, routes
     * the twelve locked sounds through the premium dialog, and otherwise toggles the tapped sound
     * with the same steps as toggleSelectedSound.
     */
    private void setupSoundClicks() {
        soundAdapter.setOnItemChildClickListener((BaseQuickAdapter adapter, View view, final int position) -> {
            Sound selectedSound;
            try {
                // A failed cast or lookup for the tapped position is logged and the tap ignored.
                SoundSection section = ((SoundSection) adapter.getItem(position));
                selectedSound = section.t;
            } catch (Exception e) {
                Logger2.error(e.toString());
                return;
            }

            if (null == selectedSound)
                return;

            Logger2.info("position: " + position + " ,item：" + selectedSound.toString());

            // The limit only blocks new selections: with ten selected, tapping an unselected sound
            // shows the toast, while tapping a selected one still deselects it.
            if (countSelectedSounds() >= 10) {
                if (!selectedSound.isSelected()) {
                    ToastUtils.show(getString(R.string.maxium_sound_number));
                    return;
                }
            }

            if (!selectedSound.isSelected()) {
                // The gate applies only to selecting, only while "show_rewarded_ads" is true and
                // "upgrade_user" is false, and only to the twelve names compared below, each with
                // its own unlock key.
                if (PrefsHelper.getBoolean("show_rewarded_ads", false)) {
                    if (!PrefsHelper.getBoolean("upgrade_user", false)) {
                        // Recorded for every gated-branch selection, not only locked ones; only a
                        // locked sound whose key is still false returns before the toggle, leaving
                        // this state for the ad flow.
                        pendingSound = selectedSound;
                        pendingIndex = position;
                        // Names are compared against the same string resources that addSoundItems
                        // passes to setName, so the match follows the current locale.
                        if (App.getAppContext().getString(R.string.clock).equals(selectedSound.getName())) {
                            if (!PrefsHelper.getBoolean("premium_sounds_clock", false)) {
                                showPremiumSoundsDialog("premium_sounds_clock");
                                return;
                            }
                        } else if (App.getAppContext().getString(R.string.keyboard).equals(selectedSound.getName()) ) {
                            if (!PrefsHelper.getBoolean("premium_sounds_keyboard", false)) {
                                showPremiumSoundsDialog("premium_sounds_keyboard");
                                return;
                            }
                        } else if (App.getAppContext().getString(R.string.meditation_bell).equals(selectedSound.getName())) {
                            if (!PrefsHelper.getBoolean("premium_sounds_meditation_bell", false)) {
                                showPremiumSoundsDialog("premium_sounds_meditation_bell");
                                return;
                            }
                        } else if (App.getAppContext().getString(R.string.violin).equals(selectedSound.getName())) {
                            if (!PrefsHelper.getBoolean("premium_sounds_violin", false)) {
                                showPremiumSoundsDialog("premium_sounds_violin");
                                return;
                            }
                        } else if (App.getAppContext().getString(R.string.harp).equals(selectedSound.getName())) {
                            if (!PrefsHelper.getBoolean("premium_sounds_harp", false)) {
                                showPremiumSoundsDialog("premium_sounds_harp");
                                return;
                            }
                        } else if (App.getAppContext().getString(R.string.wind_chime).equals(selectedSound.getName())) {
                            if (!PrefsHelper.getBoolean("premium_sounds_wind_chime", false)) {
                                showPremiumSoundsDialog("premium_sounds_wind_chime");
                                return;
                            }
                        } else if (App.getAppContext().getString(R.string.cat_purring).equals(selectedSound.getName())) {
                            if (!PrefsHelper.getBoolean("premium_sounds_cat_purring", false)) {
                                showPremiumSoundsDialog("premium_sounds_cat_purring");
                                return;
                            }
                        } else if (App.getAppContext().getString(R.string.whale).equals(selectedSound.getName())) {
                            if (!PrefsHelper.getBoolean("premium_sounds_whale", false)) {
                                showPremiumSoundsDialog("premium_sounds_whale");
                                return;
                            }
                        } else if (App.getAppContext().getString(R.string.wiper).equals(selectedSound.getName())) {
                            if (!PrefsHelper.getBoolean("premium_sounds_wiper", false)) {
                                showPremiumSoundsDialog("premium_sounds_wiper");
                                return;
                            }
                        } else if (App.getAppContext().getString(R.string.cars_passing).equals(selectedSound.getName())) {
                            if (!PrefsHelper.getBoolean("premium_sounds_cars_passing", false)) {
                                showPremiumSoundsDialog("premium_sounds_cars_passing");
                                return;
                            }
                        } else if (App.getAppContext().getString(R.string.guzheng).equals(selectedSound.getName())) {
                            if (!PrefsHelper.getBoolean("premium_sounds_guzheng", false)) {
                                showPremiumSoundsDialog("premium_sounds_guzheng");
                                return;
                            }
                        } else if (App.getAppContext().getString(R.string.owl).equals(selectedSound.getName())) {
                            if (!PrefsHelper.getBoolean("premium_sounds_owl", false)) {
                                showPremiumSoundsDialog("premium_sounds_owl");
                                return;
                            }
                        }
                    }
                }
            }

            // From here the tap toggles the item directly, using the same player, animation,
            // service and guide steps as toggleSelectedSound.
            selectedSound.setSelected(!selectedSound.isSelected());
            adapter.notifyItemChanged(position);
            PrefsHelper.putBoolean(SoundPrefKeys.getSoundKey(getActivity(), selectedSound.getName()) + "_selected", selectedSound.isSelected());
            selectedSound.setPlaying(selectedSound.isSelected());
            if (selectedSound.isSelected()) {
                if (selectedSound.getAudioPlayer() != null) {
                    selectedSound.getAudioPlayer().stop();
                    selectedSound.setAudioPlayer(null);
                }
                SoundPlayer player = new SoundPlayer();
                player.play(selectedSound.getRawId(), selectedSound.getVolume(), true);
                selectedSound.setAudioPlayer(player);
                resumeAllSounds();
                selectedSound.setPlaying(selectedSound.isSelected());
                if (isAnyPlaying()) {
                    if (View.GONE == playGroup.getVisibility()) {
                        playGroup.setVisibility(View.VISIBLE);
                        ObjectAnimator playXAnimator = ObjectAnimator.ofFloat(playGroup, "scaleX", 0f, 1f);
                        playXAnimator.setDuration(200);
                        ObjectAnimator playYAnimator = ObjectAnimator.ofFloat(playGroup, "scaleY", 0f, 1f);
                        playYAnimator.setDuration(200);
                        ObjectAnimator playAlphaAnimator = ObjectAnimator.ofFloat(playGroup, "alpha", 0f, 1f);
                        playAlphaAnimator.setDuration(200);
                        AnimatorSet backAnimatorSet = new AnimatorSet();
                        backAnimatorSet.setInterpolator(new LinearInterpolator());
                        backAnimatorSet.playTogether(playXAnimator, playYAnimator, playAlphaAnimator);
                        backAnimatorSet.start();
                    }
                    startStopIcon.setImageDrawable(stopDrawable);
                    MainActivity.isMixerPlaying = true;
                }
            } else {
                if (selectedSound.getAudioPlayer() != null) {
                    selectedSound.getAudioPlayer().stop();
                    selectedSound.setAudioPlayer(null);
                }
                selectedSound.setPlaying(selectedSound.isSelected());
                if (countSelectedSounds() < 1 && playGroup.getVisibility() == View.VISIBLE) {
                    ObjectAnimator playXAnimator = ObjectAnimator.ofFloat(playGroup, "scaleX", 1f, 0f);
                    playXAnimator.setDuration(200);
                    ObjectAnimator playYAnimator = ObjectAnimator.ofFloat(playGroup, "scaleY", 1f, 0f);
                    playYAnimator.setDuration(200);
                    ObjectAnimator playAlphaAnimator = ObjectAnimator.ofFloat(playGroup, "alpha", 1f, 0f);
                    playAlphaAnimator.setDuration(200);
                    AnimatorSet backAnimatorSet = new AnimatorSet();
                    backAnimatorSet.setInterpolator(new LinearInterpolator());
                    backAnimatorSet.playTogether(playXAnimator, playYAnimator, playAlphaAnimator);
                    backAnimatorSet.start();
                    backAnimatorSet.addListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            super.onAnimationEnd(animation);
                            playGroup.setVisibility(View.GONE);
                        }
                    });
                    MainActivity.isMixerPlaying = false;
                    ForegroundServiceLauncher.stopService(getActivity());
                }
            }

            soundCountText.setText("" + countSelectedSounds());
            if (countSelectedSounds() > 1) {
                boolean showGuide = PrefsHelper.getBoolean(PrefKeys.SHOW_CUSTOM_GUIDE, true);
                if (showGuide && DeviceInfo.getInstance().getSoundCount() <= 19) {
                    showCustomSoundsGuide();
                    PrefsHelper.putBoolean(PrefKeys.SHOW_CUSTOM_GUIDE, false);
                }
            }
        });
        // Whole-item clicks do nothing; selection runs through the child-click listener above.
        soundAdapter.setOnItemClickListener((adapter, view, position) -> {

        });
    }

    /**
     * Posts the no-video congratulations dialog 200 ms later on a new Handler, printing and
     * dropping any exception raised while showing it.
     */
    protected void showCongratsDialog() {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    XDialog.Builder builder = new XDialog.Builder(getActivity());
                    builder.setTitle(R.string.congrats);
                    builder.setMessage(getString(R.string.no_need_watch_video));
                    builder.setPositiveButton(R.string.sure, null);
                    builder.create().show();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, 200L);
    }

    private void loadAudioManager() {
        // Uses the application context, so the AudioManager is not tied to the hosting activity.
        audioManager = (AudioManager) App.getAppContext().getSystemService(Context.AUDIO_SERVICE);
    }

    /**
     * Stops every player but keeps the player objects, unlike stopAllSounds, so resumeAllSounds
     * can call play on them again; since every sound is marked not playing first, the service
     * launcher is always told false here.
     */
    private void pauseAllSounds() {
        if (null != soundAdapter) {
            for (int i = 0; i < soundAdapter.getData().size(); i++) {
                SoundSection soundSection = soundAdapter.getData().get(i);
                if (soundSection.isHeader) continue;
                Sound soundEntity = soundSection.t;
                if (soundEntity.getAudioPlayer() != null) {
                    soundEntity.getAudioPlayer().stop();
                }
                soundEntity.setPlaying(false);
            }
        }
        ForegroundServiceLauncher.startPlayback(getActivity(), isAnyPlaying(), false);
    }

    /**
     * Returns true at the first sound marked playing; a null adapter or a list with no playing
     * sound gives false.
     */
    private boolean isAnyPlaying() {
        if (null != soundAdapter) {
            for (int i = 0; i < soundAdapter.getData().size(); i++) {
                SoundSection soundSection = soundAdapter.getData().get(i);
                if (soundSection.isHeader) continue;
                Sound sound = soundSection.t;
                if (sound.isPlaying()) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Restarts only sounds that have a player and are not marked playing: each is paused, started
     * again looping at its stored volume, and marked playing; sounds without a player, that is
     * unselected ones, are skipped.
     */
    private void resumeAllSounds() {
        if (null != soundAdapter) {
            for (int i = 0; i < soundAdapter.getData().size(); i++) {
                SoundSection soundSection = soundAdapter.getData().get(i);
                if (soundSection.isHeader) continue;
                Sound soundEntity = soundSection.t;
                if (soundEntity.getAudioPlayer() != null) {
                    if (!soundEntity.isPlaying()) {
                        soundEntity.getAudioPlayer().pause();
                        soundEntity.getAudioPlayer().play(soundEntity.getRawId(), soundEntity.getVolume(), true);
                        soundEntity.setPlaying(true);
                    }
                }
            }
        }
        // The launcher receives true when at least one sound ended up playing, whether it started
        // in this call or was already playing.
        ForegroundServiceLauncher.startPlayback(getActivity(), isAnyPlaying(), false);
    }

    private void loadSoundPrefs(Sound sound) {
        // Missing preferences give an unselected sound at volume 0.8; keys come from
        // SoundPrefKeys.getSoundKey with the sound's display name plus the "_selected" or
        // "_volume" suffix.
        sound.setSelected(PrefsHelper.getBoolean(SoundPrefKeys.getSoundKey(getActivity(), sound.getName()) + "_selected", false));
        sound.setVolume(PrefsHelper.getFloat(SoundPrefKeys.getSoundKey(getActivity(), sound.getName()) + "_volume", 0.8f));
    }

    /**
     * Gives each persisted-selected sound a fresh SoundPlayer without starting it; the resume
     * branch of togglePlayback calls play on these players for sounds not marked playing.
     */
    private void startSoundPlayers() {
        boolean anySelected = false;
        for (SoundSection section : soundAdapter.getData()) {
            if (section.isHeader)
                continue;
            Sound sound = section.t;
            if (sound != null && sound.isSelected()) {
                anySelected = true;
                sound.setAudioPlayer(new SoundPlayer());
            }
        }
        if (anySelected) {
            playGroup.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Appends 7 header rows and 60 sounds in display order, so list positions follow this order;
     * each sound loads its persisted selection and volume before it is added.
     */
    private void addSoundItems(ArrayList<SoundSection> soundList) {
        soundList.add(new SoundSection(true, getString(R.string.rain_thunders)));

        Sound sound0 = new Sound();
        sound0.setImageResId(R.mipmap.ic_rain);
        sound0.setName(getString(R.string.light_rain));
        sound0.setRawId(R.raw.nature_rain);
        loadSoundPrefs(sound0);
        soundList.add(new SoundSection(sound0));

        Sound sound1 = new Sound();
        sound1.setImageResId(R.mipmap.ic_heavy_rain);
        sound1.setName(getString(R.string.heavy_rain));
        sound1.setRawId(R.raw.nature_heavy_rain);
        loadSoundPrefs(sound1);
        soundList.add(new SoundSection(sound1));

        Sound sound2 = new Sound();
        sound2.setImageResId(R.mipmap.ic_thunder);
        sound2.setName(getString(R.string.thunder));
        sound2.setRawId(R.raw.nature_thunder);
        loadSoundPrefs(sound2);
        soundList.add(new SoundSection(sound2));

        Sound sound3 = new Sound();
        sound3.setImageResId(R.mipmap.ic_rain_on_umbrella);
        sound3.setName(getString(R.string.rain_on_umbrella));
        sound3.setRawId(R.raw.rain_on_umbrella);
        loadSoundPrefs(sound3);
        soundList.add(new SoundSection(sound3));


        Sound sound4 = new Sound();
        sound4.setImageResId(R.mipmap.ic_rain_on_window);
        sound4.setName(getString(R.string.rain_on_window));
        sound4.setRawId(R.raw.rain_on_window);
        loadSoundPrefs(sound4);
        soundList.add(new SoundSection(sound4));

        Sound sound5 = new Sound();
        sound5.setImageResId(R.mipmap.ic_snow);
        sound5.setName(getString(R.string.snow));
        sound5.setRawId(R.raw.snow);
        loadSoundPrefs(sound5);
        soundList.add(new SoundSection(sound5));

        Sound sound6 = new Sound();
        sound6.setImageResId(R.mipmap.ic_rain_on_roof);
        sound6.setName(getString(R.string.rain_on_roof));
        sound6.setRawId(R.raw.rain_on_roof);
        loadSoundPrefs(sound6);
        soundList.add(new SoundSection(sound6));

        Sound sound7 = new Sound();
        sound7.setImageResId(R.mipmap.ic_rain_on_tent);
        sound7.setName(getString(R.string.rain_on_tent));
        sound7.setRawId(R.raw.rain_on_tent);
        loadSoundPrefs(sound7);
        soundList.add(new SoundSection(sound7));

        Sound sound8 = new Sound();
        sound8.setImageResId(R.mipmap.ic_rain_on_puddle);
        sound8.setName(getString(R.string.rain_on_puddle));
        sound8.setRawId(R.raw.rain_on_puddle);
        loadSoundPrefs(sound8);
        soundList.add(new SoundSection(sound8));

        soundList.add(new SoundSection(true, getString(R.string.nature)));

        Sound sound9 = new Sound();
        sound9.setImageResId(R.mipmap.ic_sea);
        sound9.setName(getString(R.string.ocean));
        sound9.setRawId(R.raw.ocean);
        loadSoundPrefs(sound9);
        soundList.add(new SoundSection(sound9));

        Sound sound10 = new Sound();
        sound10.setImageResId(R.mipmap.ic_lake);
        sound10.setName(getString(R.string.lake));
        sound10.setRawId(R.raw.nature_sea);
        loadSoundPrefs(sound10);
        soundList.add(new SoundSection(sound10));

        Sound sound11 = new Sound();
        sound11.setImageResId(R.mipmap.ic_water);
        sound11.setName(getString(R.string.creek));
        sound11.setRawId(R.raw.nature_water_flow);
        loadSoundPrefs(sound11);
        soundList.add(new SoundSection(sound11));

        Sound sound12 = new Sound();
        sound12.setImageResId(R.mipmap.ic_forest);
        sound12.setName(getString(R.string.forest));
        sound12.setRawId(R.raw.nature_forest);
        loadSoundPrefs(sound12);
        soundList.add(new SoundSection(sound12));

        Sound sound13 = new Sound();
        sound13.setImageResId(R.mipmap.ic_wind_leaves);
        sound13.setName(getString(R.string.wind_leaves));
        sound13.setRawId(R.raw.wind_leaves);
        loadSoundPrefs(sound13);
        soundList.add(new SoundSection(sound13));

        Sound sound14 = new Sound();
        sound14.setImageResId(R.mipmap.ic_wind);
        sound14.setName(getString(R.string.wind));
        sound14.setRawId(R.raw.nature_wind);
        loadSoundPrefs(sound14);
        soundList.add(new SoundSection(sound14));

        Sound sound15 = new Sound();
        sound15.setImageResId(R.mipmap.ic_waterfall);
        sound15.setName(getString(R.string.waterfall));
        sound15.setRawId(R.raw.waterfall);
        loadSoundPrefs(sound15);
        soundList.add(new SoundSection(sound15));

        Sound sound16 = new Sound();
        sound16.setImageResId(R.mipmap.ic_dripping);
        sound16.setName(getString(R.string.dripping));
        sound16.setRawId(R.raw.nature_dripping);
        loadSoundPrefs(sound16);
        soundList.add(new SoundSection(sound16));

        Sound sound17 = new Sound();
        sound17.setImageResId(R.mipmap.ic_underwater);
        sound17.setName(getString(R.string.underwater));
        sound17.setRawId(R.raw.under_water);
        loadSoundPrefs(sound17);
        soundList.add(new SoundSection(sound17));

        Sound sound18 = new Sound();
        sound18.setImageResId(R.mipmap.ic_farm);
        sound18.setName(getString(R.string.farm));
        sound18.setRawId(R.raw.farm);
        loadSoundPrefs(sound18);
        soundList.add(new SoundSection(sound18));

        Sound sound19 = new Sound();
        sound19.setImageResId(R.mipmap.ic_grassland);
        sound19.setName(getString(R.string.grassland));
        sound19.setRawId(R.raw.grassland);
        loadSoundPrefs(sound19);
        soundList.add(new SoundSection(sound19));

        Sound sound20 = new Sound();
        sound20.setImageResId(R.mipmap.ic_fire);
        sound20.setName(getString(R.string.fire));
        sound20.setRawId(R.raw.nature_firewood);
        loadSoundPrefs(sound20);
        soundList.add(new SoundSection(sound20));


        soundList.add(new SoundSection(true, getString(R.string.animal)));

        Sound sound21 = new Sound();
        sound21.setImageResId(R.mipmap.ic_bird);
        sound21.setName(getString(R.string.bird));
        sound21.setRawId(R.raw.animal_bird);
        loadSoundPrefs(sound21);
        soundList.add(new SoundSection(sound21));

        Sound sound22 = new Sound();
        sound22.setImageResId(R.mipmap.ic_bird2);
        sound22.setName(getString(R.string.bird2));
        sound22.setRawId(R.raw.bird2);
        loadSoundPrefs(sound22);
        soundList.add(new SoundSection(sound22));

        Sound sound23 = new Sound();
        sound23.setImageResId(R.mipmap.ic_seagull);
        sound23.setName(getString(R.string.seagull));
        sound23.setRawId(R.raw.seagull);
        loadSoundPrefs(sound23);
        soundList.add(new SoundSection(sound23));


        Sound sound24 = new Sound();
        sound24.setImageResId(R.mipmap.ic_frog);
        sound24.setName(getString(R.string.frog));
        sound24.setRawId(R.raw.animal_frog);
        loadSoundPrefs(sound24);
        soundList.add(new SoundSection(sound24));

        Sound sound25 = new Sound();
        sound25.setImageResId(R.mipmap.ic_bird3);
        sound25.setName(getString(R.string.frog2));
        sound25.setRawId(R.raw.bird3);
        loadSoundPrefs(sound25);
        soundList.add(new SoundSection(sound25));

        Sound sound26 = new Sound();
        sound26.setImageResId(R.mipmap.ic_cricket);
        sound26.setName(getString(R.string.cricket));
        sound26.setRawId(R.raw.animal_cricket);
        loadSoundPrefs(sound26);
        soundList.add(new SoundSection(sound26));

        Sound sound27 = new Sound();
        sound27.setImageResId(R.mipmap.ic_cicada);
        sound27.setName(getString(R.string.cicada));
        sound27.setRawId(R.raw.cicada);
        loadSoundPrefs(sound27);
        soundList.add(new SoundSection(sound27));

        Sound sound28 = new Sound();
        sound28.setImageResId(R.mipmap.ic_wolf);
        sound28.setName(getString(R.string.wolf));
        sound28.setRawId(R.raw.wolf);
        loadSoundPrefs(sound28);
        soundList.add(new SoundSection(sound28));

        Sound sound29 = new Sound();
        sound29.setImageResId(R.mipmap.ic_loon);
        sound29.setName(getString(R.string.loon));
        sound29.setRawId(R.raw.loon);
        loadSoundPrefs(sound29);
        soundList.add(new SoundSection(sound29));

        Sound sound30 = new Sound();
        sound30.setImageResId(R.mipmap.ic_cat_purring);
        sound30.setName(getString(R.string.cat_purring));
        sound30.setRawId(R.raw.cat_purring);
        loadSoundPrefs(sound30);
        soundList.add(new SoundSection(sound30));

        Sound sound31 = new Sound();
        sound31.setImageResId(R.mipmap.ic_whale);
        sound31.setName(getString(R.string.whale));
        sound31.setRawId(R.raw.whale);
        loadSoundPrefs(sound31);
        soundList.add(new SoundSection(sound31));

        Sound sound32 = new Sound();
        sound32.setImageResId(R.mipmap.ic_owl);
        sound32.setName(getString(R.string.owl));
        sound32.setRawId(R.raw.animal_owl);
        loadSoundPrefs(sound32);
        soundList.add(new SoundSection(sound32));

        soundList.add(new SoundSection(true, getString(R.string.transport)));

        Sound sound33 = new Sound();
        sound33.setImageResId(R.mipmap.ic_train);
        sound33.setName(getString(R.string.train));
        sound33.setRawId(R.raw.instrument_train);
        loadSoundPrefs(sound33);
        soundList.add(new SoundSection(sound33));

        Sound sound34 = new Sound();
        sound34.setImageResId(R.mipmap.ic_car);
        sound34.setName(getString(R.string.car));
        sound34.setRawId(R.raw.instrument_car);
        loadSoundPrefs(sound34);
        soundList.add(new SoundSection(sound34));

        Sound sound35 = new Sound();
        sound35.setImageResId(R.mipmap.ic_aircraft);
        sound35.setName(getString(R.string.ariplane));
        sound35.setRawId(R.raw.instrument_aircraft);
        loadSoundPrefs(sound35);
        soundList.add(new SoundSection(sound35));

        soundList.add(new SoundSection(true, getString(R.string.city_and_instrument)));

        Sound sound36 = new Sound();
        sound36.setImageResId(R.mipmap.ic_cafe);
        sound36.setName(getString(R.string.cafe));
        sound36.setRawId(R.raw.cafe);
        loadSoundPrefs(sound36);
        soundList.add(new SoundSection(sound36));

        Sound sound37 = new Sound();
        sound37.setImageResId(R.mipmap.ic_crowd);
        sound37.setName(getString(R.string.crowd));
        sound37.setRawId(R.raw.crowd);
        loadSoundPrefs(sound37);
        soundList.add(new SoundSection(sound37));

        Sound sound38 = new Sound();
        sound38.setImageResId(R.mipmap.ic_heartbeat);
        sound38.setName(getString(R.string.heartbeat));
        sound38.setRawId(R.raw.heartbeat);
        loadSoundPrefs(sound38);
        soundList.add(new SoundSection(sound38));

        Sound sound39 = new Sound();
        sound39.setImageResId(R.mipmap.ic_construction_site);
        sound39.setName(getString(R.string.construction_site));
        sound39.setRawId(R.raw.construction_site);
        loadSoundPrefs(sound39);
        soundList.add(new SoundSection(sound39));

        Sound sound40 = new Sound();
        sound40.setImageResId(R.mipmap.ic_lullaby);
        sound40.setName(getString(R.string.lullaby));
        sound40.setRawId(R.raw.sleep_tight);
        loadSoundPrefs(sound40);
        soundList.add(new SoundSection(sound40));

        Sound sound41 = new Sound();
        sound41.setImageResId(R.mipmap.ic_dryer);
        sound41.setName(getString(R.string.dryer));
        sound41.setRawId(R.raw.dryer);
        loadSoundPrefs(sound41);
        soundList.add(new SoundSection(sound41));

        Sound sound42 = new Sound();
        sound42.setImageResId(R.mipmap.ic_hair_dryer);
        sound42.setName(getString(R.string.hair_dryer));
        sound42.setRawId(R.raw.hair_dryer);
        loadSoundPrefs(sound42);
        soundList.add(new SoundSection(sound42));

        Sound sound43 = new Sound();
        sound43.setImageResId(R.mipmap.ic_vacuum_cleaner);
        sound43.setName(getString(R.string.vacuum_cleaner));
        sound43.setRawId(R.raw.vacuum_cleaner);
        loadSoundPrefs(sound43);
        soundList.add(new SoundSection(sound43));

        Sound sound44 = new Sound();
        sound44.setImageResId(R.mipmap.ic_fan);
        sound44.setName(getString(R.string.fan));
        sound44.setRawId(R.raw.instrument_fan);
        loadSoundPrefs(sound44);
        soundList.add(new SoundSection(sound44));

        Sound sound45 = new Sound();
        sound45.setImageResId(R.mipmap.ic_clock);
        sound45.setName(getString(R.string.clock));
        sound45.setRawId(R.raw.instrument_clock);
        loadSoundPrefs(sound45);
        soundList.add(new SoundSection(sound45));

        Sound sound46 = new Sound();
        sound46.setImageResId(R.mipmap.ic_keyboard);
        sound46.setName(getString(R.string.keyboard));
        sound46.setRawId(R.raw.instrument_keyborad);
        loadSoundPrefs(sound46);
        soundList.add(new SoundSection(sound46));

        Sound sound47 = new Sound();
        sound47.setImageResId(R.mipmap.ic_wiper);
        sound47.setName(getString(R.string.wiper));
        sound47.setRawId(R.raw.wiper);
        loadSoundPrefs(sound47);
        soundList.add(new SoundSection(sound47));

        Sound sound48 = new Sound();
        sound48.setImageResId(R.mipmap.ic_passing_car);
        sound48.setName(getString(R.string.cars_passing));
        sound48.setRawId(R.raw.cars_passing);
        loadSoundPrefs(sound48);
        soundList.add(new SoundSection(sound48));

        Sound sound49 = new Sound();
        sound49.setImageResId(R.mipmap.ic_wind_chime);
        sound49.setName(getString(R.string.wind_chime));
        sound49.setRawId(R.raw.wind_chime);
        loadSoundPrefs(sound49);
        soundList.add(new SoundSection(sound49));

        Sound sound50 = new Sound();
        sound50.setImageResId(R.mipmap.ic_meditation_bell);
        sound50.setName(getString(R.string.meditation_bell));
        sound50.setRawId(R.raw.meditation_bell);
        loadSoundPrefs(sound50);
        soundList.add(new SoundSection(sound50));

        Sound sound51 = new Sound();
        sound51.setImageResId(R.mipmap.ic_violin);
        sound51.setName(getString(R.string.violin));
        sound51.setRawId(R.raw.violin);
        loadSoundPrefs(sound51);
        soundList.add(new SoundSection(sound51));

        Sound sound52 = new Sound();
        sound52.setImageResId(R.mipmap.ic_harp);
        sound52.setName(getString(R.string.harp));
        sound52.setRawId(R.raw.harp);
        loadSoundPrefs(sound52);
        soundList.add(new SoundSection(sound52));

        Sound sound53 = new Sound();
        sound53.setImageResId(R.mipmap.ic_guzheng);
        sound53.setName(getString(R.string.guzheng));
        sound53.setRawId(R.raw.guzheng);
        loadSoundPrefs(sound53);
        soundList.add(new SoundSection(sound53));

        soundList.add(new SoundSection(true, getString(R.string.white_noise)));

        Sound sound54 = new Sound();
        sound54.setImageResId(R.mipmap.ic_white_noise);
        sound54.setName(getString(R.string.white_noise));
        sound54.setRawId(R.raw.white_noise);
        loadSoundPrefs(sound54);
        soundList.add(new SoundSection(sound54));

        Sound sound55 = new Sound();
        sound55.setImageResId(R.mipmap.ic_brown_noise);
        sound55.setName(getString(R.string.brown_noise));
        sound55.setRawId(R.raw.brown_noise);
        loadSoundPrefs(sound55);
        soundList.add(new SoundSection(sound55));

        Sound sound56 = new Sound();
        sound56.setImageResId(R.mipmap.ic_pink_noise);
        sound56.setName(getString(R.string.pink_noise));
        sound56.setRawId(R.raw.pink_noise);
        loadSoundPrefs(sound56);
        soundList.add(new SoundSection(sound56));


        soundList.add(new SoundSection(true, getString(R.string.meditation)));

        Sound sound57 = new Sound();
        sound57.setImageResId(R.mipmap.ic_guitar);
        sound57.setName(getString(R.string.guitar));
        sound57.setRawId(R.raw.harmony);
        loadSoundPrefs(sound57);
        soundList.add(new SoundSection(sound57));

        Sound sound58 = new Sound();
        sound58.setImageResId(R.mipmap.ic_piano);
        sound58.setName(getString(R.string.piano));
        sound58.setRawId(R.raw.hope_for_better);
        loadSoundPrefs(sound58);
        soundList.add(new SoundSection(sound58));

        Sound sound59 = new Sound();
        sound59.setImageResId(R.mipmap.ic_flute);
        sound59.setName(getString(R.string.flute));
        sound59.setRawId(R.raw.look_within);
        loadSoundPrefs(sound59);
        soundList.add(new SoundSection(sound59));
    }

    /**
     * Counts selected non-header sounds; a null adapter counts 0.
     */
    private int countSelectedSounds() {
        int count = 0;
        if (null != soundAdapter) {
            for (int i = 0; i < soundAdapter.getData().size(); i++) {
                SoundSection soundSection = soundAdapter.getData().get(i);
                if (soundSection.isHeader) continue;
                Sound sound = soundSection.t;
                if (sound.isSelected()) {
                    count++;
                }
            }
        }
        return count;
    }

    /**
     * 0 means no timer. An end already past is reset to 0 in preferences; otherwise the timer
     * group replaces the icon, shows the remaining time and restarts the ticker, for example with
     * 120,000 ms left.
     */
    private void restoreTimerEnd() {
        timerEndMillis = PrefsHelper.getLong(PrefKeys.TIMER_END, 0L);
        if (0 != timerEndMillis) {
            long remaining = timerEndMillis - System.currentTimeMillis();
            if (remaining <= 0) {
                PrefsHelper.putLong(PrefKeys.TIMER_END, 0L);
            } else {
                timerIcon.setVisibility(View.GONE);
                timerGroup.setVisibility(View.VISIBLE);
                timerText.setText(TimeUtils.formatDuration(remaining));
                startTimerTicker();
            }
        }
    }

    /**
     * Options 0 to 10 map to fixed spans and 11 to a custom span; 0 clears the timer, and any
     * other span becomes an absolute end time that is stored and counted down.
     */
    private void applyTimerSelection(TimerEvent event) {
        switch (event.getOption()) {
            case 0:
                timerEndMillis = 0;
                break;
            case 1:
                // Example: option 4 gives 30 * 60 * 1000 = 1,800,000 ms, which later becomes now +
                // 1,800,000 + 1,000.
                timerEndMillis = 10 * 60 * 1000L;
                break;
            case 2:
                timerEndMillis = 15 * 60 * 1000L;
                break;
            case 3:
                timerEndMillis = 20 * 60 * 1000L;
                break;
            case 4:
                timerEndMillis = 30 * 60 * 1000L;
                break;
            case 5:
                timerEndMillis = 40 * 60 * 1000L;
                break;
            case 6:
                timerEndMillis = 60 * 60 * 1000L;
                break;
            case 7:
                timerEndMillis = 2 * 60 * 60 * 1000L;
                break;
            case 8:
                timerEndMillis = 3 * 60 * 60 * 1000L;
                break;
            case 9:
                timerEndMillis = 4 * 60 * 60 * 1000L;
                break;
            case 10:
                timerEndMillis = 8 * 60 * 60 * 1000L;
                break;
            case 11:
                timerEndMillis = event.getCustomMillis();
                break;
        }
        if (timerEndMillis == 0) {
            PrefsHelper.putLong(PrefKeys.TIMER_END, 0L);
            timerIcon.setVisibility(View.VISIBLE);
            timerGroup.setVisibility(View.GONE);
            stopTimerTicker();
        } else {
            // The extra 1,000 ms means the first tick, which startTimerTicker posts right away,
            // still sees at least the full chosen span left unless it runs more than a second
            // later.
            timerEndMillis = System.currentTimeMillis() + timerEndMillis + 1000L;
            PrefsHelper.putLong(PrefKeys.TIMER_END, timerEndMillis);
            timerIcon.setVisibility(View.GONE);
            timerGroup.setVisibility(View.VISIBLE);
            timerText.setText(TimeUtils.formatDuration(timerEndMillis - System.currentTimeMillis()));
            startTimerTicker();
        }
    }

    /**
     * The extra flag is set to true on the timer screen's intent, and the zoom animation is
     * applied only while an activity is attached.
     */
    private void openSetTimer() {
        Intent intent = new Intent(getActivity(), SetTimerActivity.class);
        intent.putExtra("extra_from_customer", true);
        startActivity(intent);

        if (getActivity() != null) {
            getActivity().overridePendingTransition(R.anim.zoomin, 0);
        }
    }

    /**
     * Points at the sound icon with a tap-to-close title; the library's showOnce id limits it to
     * one showing even if the caller's preference flag is reset.
     */
    private void showCustomSoundsGuide() {
        try {
            FancyShowCaseView.Builder builder = new FancyShowCaseView.Builder(getActivity());
            builder.focusOn(soundIcon);
            builder.closeOnTouch(true);
            builder.titleStyle(R.style.GuideTitleStyle, Gravity.CENTER);
            builder.title(getString(R.string.guide_save_custom));
            builder.showOnce("custom_sounds");
            builder.build().show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Applies one colour with a disabled variant: from API 21 through thumb and progress tint
     * lists, below that by wrapping and tinting the drawables, with the thumb tinted only from API
     * 16 where SeekBar.getThumb exists; any exception is printed and the seek bar left as it is.
     */
    static void tintSeekBar(SeekBar seekBar, int color) {
        try {
            int disabledColor = ContextCompat.getColor(seekBar.getContext(), R.color.ate_control_disabled_light);
            final ColorStateList tintList = createColorStateList(color, disabledColor);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                seekBar.setThumbTintList(tintList);
                seekBar.setProgressTintList(tintList);
            } else {
                final Drawable progressDrawable = tintDrawable(seekBar.getProgressDrawable(), tintList);
                seekBar.setProgressDrawable(progressDrawable);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    final Drawable thumbDrawable = tintDrawable(seekBar.getThumb(), tintList);
                    seekBar.setThumb(thumbDrawable);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * ColorStateList picks the first matching entry, so the not-enabled state, written as the
     * negated attribute, comes first and maps to the disabled colour, and the enabled state maps
     * to the normal colour.
     */
    private static ColorStateList createColorStateList(int normal, int disabled) {
        return new ColorStateList(
                new int[][]{
                        new int[]{-android.R.attr.state_enabled},
                        new int[]{android.R.attr.state_enabled},
                },
                new int[]{
                        disabled,
                        normal,
                }
        );
    }

    /**
     * mutate() keeps the tint from spreading to other drawables loaded from the same resource;
     * null input returns null.
     */
    static Drawable tintDrawable(Drawable drawable, ColorStateList colors) {
        if (drawable == null) return null;
        final Drawable wrappedDrawable = DrawableCompat.wrap(drawable.mutate());
        DrawableCompat.setTintList(wrappedDrawable, colors);
        return wrappedDrawable;
    }

    /**
     * Listens for the platform's volume-changed broadcast action by its string name; the receiver
     * object is created before the activity check, so the field is set even when registration is
     * skipped.
     */
    private void registerVolumeReceiver() {
        volumeReceiver = new VolumeReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("android.media.VOLUME_CHANGED_ACTION");
        if (getActivity() == null)
            return;
        getActivity().registerReceiver(volumeReceiver, filter);
    }

    /**
     * Unlike pauseAllSounds, this also releases each player by nulling it, so nothing can resume
     * afterwards without new players.
     */
    private void stopAllSounds() {
        if (null != soundAdapter) {
            for (int i = 0; i < soundAdapter.getData().size(); i++) {
                SoundSection soundSection = soundAdapter.getData().get(i);
                if (soundSection.isHeader) continue;
                Sound entity = soundSection.t;
                if (entity.getAudioPlayer() != null) {
                    entity.getAudioPlayer().stop();
                    entity.setAudioPlayer(null);
                }
                entity.setPlaying(false);
            }
        }
        ForegroundServiceLauncher.startPlayback(getActivity(), isAnyPlaying(), false);
    }

    /**
     * Removing first means repeated calls never stack two tick chains; the first tick is posted
     * right away.
     */
    private void startTimerTicker() {
        stopTimerTicker();
        tickHandler.post(timerTicker);
    }

    private void stopTimerTicker() {
        tickHandler.removeCallbacks(timerTicker);
    }

    /**
     * On each volume broadcast it re-reads the music stream index and updates the panel's seek bar
     * and icon if the panel is open, then the grid's sound icon; setProgress notifies the seek
     * bar's listener with fromUser false.
     */
    class VolumeReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                int currentVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
                if (volumeSeekBar != null) {
                    volumeSeekBar.setProgress(currentVolume);
                }
                if (volumeIcon != null) {
                    if (currentVolume == 0) {
                        volumeIcon.setImageDrawable(soundSilentDrawable);
                    } else {
                        volumeIcon.setImageDrawable(soundDrawable);
                    }
                }
                if (null != soundIcon) {
                    if (currentVolume == 0) {
                        soundIcon.setImageDrawable(soundSilentDrawable);
                    } else {
                        soundIcon.setImageDrawable(soundDrawable);
                    }
                }
            } catch (Exception e) {
                Logger2.error(e.toString());
            }
        }
    }

    private void initAdsSdk(String featureShareStr) {
        try {
            // Sets up the ad SDK before initializing it: the mediation provider, muted ads and no
            // verbose logging.
            AppLovinSdk.getInstance(getActivity()).setMediationProvider("max");
            AppLovinSdk.getInstance(getActivity()).getSettings().setMuted(true);
            AppLovinSdk.getInstance(getActivity()).getSettings().setVerboseLogging(false);
            AppLovinSdk.getInstance(getActivity()).initializeSdk(configuration -> {
                Logger2.info("onInitializationFinished");
                // The user may have left while the SDK was starting: no ad for a closed screen.
                if (getActivity() == null) return;
                // Mediated interstitial skip offsets are set to 0 and video audio muted before the
                // rewarded ad is requested.
                HyBid.setHtmlInterstitialSkipOffset(0);
                HyBid.setVideoInterstitialSkipOffset(0);
                HyBid.setVideoAudioStatus(AudioState.MUTED);
                loadRewardedAd(featureShareStr);
            });
        } catch (Exception e) {
            Logger2.error(e.toString());
        }
    }

    /**
     * Two routes to a locked sound: the upgrade screen, or a second dialog whose Watch button
     * requires a connection (returning silently when offline), resets rewardEnabled to true so one
     * retry will be offered, shows progress and starts an ad attempt for featureShareStr.
     */
    public void showPremiumSoundsDialog(String featureShareStr) {
        XDialog.Builder builder = new XDialog.Builder(getActivity());
        builder.setTitle(R.string.premium_sounds);
        builder.setMessage(R.string.upgrade_premium_msg2);
        builder.setNegativeButton(R.string.update_to_premium, (dialog, which) -> {
            Intent intent = new Intent(getActivity(), PremiumUpgradeActivity.class);
            startActivity(intent);
        });
        builder.setPositiveButton(R.string.unlock_for_free, (dialog, which) -> {
            XDialog.Builder watchBuilder = new XDialog.Builder(getActivity());
            watchBuilder.setTitle(R.string.unlock_for_free);
            watchBuilder.setMessage(getString(R.string.watch_video_unlock_feature));
            watchBuilder.setPositiveButton(R.string.watch, (dialog1, which1) -> {
                if (!ConnectivityUtils.isConnected(getActivity())) {
                    return;
                }
                rewardEnabled = true;
                showProgressDialog(getString(R.string.loading_rewarded));
                if (AppLovinSdk.getInstance(getActivity()).isInitialized()) {
                    loadRewardedAd(featureShareStr);
                } else {
                    initAdsSdk(featureShareStr);
                }
            });
            watchBuilder.setNegativeButton(R.string.cancel, null);
            watchBuilder.create().show();
        });
        builder.create().show();
    }

    @Override
    public int getLayoutId() {
        return R.layout.frament_sound;
    }

    /**
     * The current playing flags decide the direction: any playing sound pauses all, otherwise
     * every idle player restarts; resetting fadeOutStarted on resume lets a running timer fade the
     * mix again in its last ten seconds.
     */
    private void togglePlayback() {
        if (isAnyPlaying()) {
            pauseAllSounds();
            startStopIcon.setImageDrawable(playDrawable);
            MainActivity.isMixerPlaying = false;
        } else {
            resumeAllSounds();
            startStopIcon.setImageDrawable(stopDrawable);
            MainActivity.isMixerPlaying = true;
            fadeOutStarted = false;
        }
    }
}
