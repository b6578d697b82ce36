/*
 * Mutable model of one mixable sound. The grid adapter reads its name, icon, selection and volume
 * and writes the volume from the seek bar, while the player field ties it to a SoundPlayer.
 * Nothing here keeps selected, playing and the player in step; each setter only stores its value,
 * so callers must change them together.
 */
package relax.sleep.relaxation.sleepingsounds.entity;

import relax.sleep.relaxation.sleepingsounds.utils.SoundPlayer;

/**
 * One mixable sound: its shown name, raw audio, icon, volume and state. While it plays it holds
 * its own player.
 */
public class Sound {
    private String name;
    private int rawId;
    private int imageResId;
    /** 0..1; a sound with no saved volume plays at 0.8, the mixer's default. */
    private float volume = 0.8f;
    /**
     * Drives the grid icon's selected state and opacity, and whether its volume bar is shown.
     */
    private boolean selected;
    private boolean playing;
    /**
     * Null until a caller attaches one; replacing it neither stops nor releases the previous
     * player.
     */
    private SoundPlayer audioPlayer;

    public Sound() {
    }

    public Sound(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getRawId() {
        return rawId;
    }

    public void setRawId(int rawId) {
        this.rawId = rawId;
    }

    public int getImageResId() {
        return imageResId;
    }

    public void setImageResId(int imageResId) {
        this.imageResId = imageResId;
    }

    public float getVolume() {
        return volume;
    }

    /**
     * Stores any float without clamping; the grid's seek bar passes progress / 10, so progress 7
     * gives 0.7.
     */
    public void setVolume(float volume) {
        this.volume = volume;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public boolean isPlaying() {
        return playing;
    }

    public void setPlaying(boolean playing) {
        this.playing = playing;
    }

    public SoundPlayer getAudioPlayer() {
        return audioPlayer;
    }

    public void setAudioPlayer(SoundPlayer audioPlayer) {
        this.audioPlayer = audioPlayer;
    }

    @Override
    public String toString() {
        return "Sound{" + name + ", volume=" + volume + ", selected=" + selected + ", playing=" + playing + "}";
    }
}
