package unnamed;

import android.media.AudioManager;
import android.widget.SeekBar;

/**
 * The system volume slider of the mixer's volume dialog: moving it sets the music stream's volume;
 * SoundFragment's volume receiver then updates the icons.
 */
class VolumeSeekListener implements SeekBar.OnSeekBarChangeListener {
    private final SoundFragment fragment;

    VolumeSeekListener(SoundFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        if (fromUser) {
            fragment.audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, progress, 0);
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }
}
