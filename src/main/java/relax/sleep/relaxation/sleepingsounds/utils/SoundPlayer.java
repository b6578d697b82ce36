package relax.sleep.relaxation.sleepingsounds.utils;

import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;

import relax.sleep.relaxation.sleepingsounds.App;

import unnamed.Logger2;

/**
 * Plays one raw sound through a MediaPlayer, looping as asked. pause() keeps the position for the
 * next play(); stop() ends playback and frees the MediaPlayer but remembers the sound, so
 * prepare() or play() can start it again; release() frees it and forgets the sound.
 * A sound that cannot be opened (MediaPlayer.create gives null) stays silent.
 */
public class SoundPlayer {
    private static final int FADE_STEPS = 20;
    private static final long FADE_STEP_MS = 500;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private MediaPlayer player;
    private int rawId;
    private float volume = 1f;
    private boolean looping = true;
    private Runnable fadeStep;

    /** Opens the remembered sound again when it has no player (after stop or release). */
    public void prepare() {
        if (player == null && rawId != 0) {
            player = open(rawId);
        }
    }

    /** Starts (or resumes) rawId at the given volume. */
    public void play(int rawId, float volume, boolean loop) {
        cancelFade();
        if (player != null && this.rawId != rawId) {
            freePlayer();
        }
        this.rawId = rawId;
        this.volume = volume;
        this.looping = loop;
        if (player == null) {
            player = open(rawId);
        }
        if (player == null) {
            return;
        }
        player.setLooping(looping);
        player.setVolume(volume, volume);
        if (!player.isPlaying()) {
            player.start();
        }
    }

    public void setVolume(float volume) {
        this.volume = volume;
        if (player != null) {
            player.setVolume(volume, volume);
        }
    }

    public void pause() {
        cancelFade();
        if (player != null && player.isPlaying()) {
            player.pause();
        }
    }

    public void stop() {
        cancelFade();
        freePlayer();
    }

    public void release() {
        stop();
        rawId = 0;
    }

    /**
     * Lowers the volume step by step to silence over ten seconds (the end of a sleep timer).
     * The set volume is kept, so the next play() is at full level again.
     */
    public void fadeOut() {
        cancelFade();
        if (player == null) {
            return;
        }
        fadeStep = new Runnable() {
            int step = FADE_STEPS;

            @Override
            public void run() {
                if (player == null) {
                    return;
                }
                step--;
                float v = volume * step / FADE_STEPS;
                player.setVolume(v, v);
                if (step > 0) {
                    handler.postDelayed(this, FADE_STEP_MS);
                } else {
                    fadeStep = null;
                }
            }
        };
        handler.postDelayed(fadeStep, FADE_STEP_MS);
    }

    private void cancelFade() {
        if (fadeStep != null) {
            handler.removeCallbacks(fadeStep);
            fadeStep = null;
        }
    }

    private MediaPlayer open(int rawId) {
        MediaPlayer mp = MediaPlayer.create(App.getAppContext(), rawId);
        if (mp == null) {
            Logger2.logError("cannot open sound " + rawId);
        }
        return mp;
    }

    private void freePlayer() {
        if (player != null) {
            if (player.isPlaying()) {
                player.stop();
            }
            player.release();
            player = null;
        }
    }
}
