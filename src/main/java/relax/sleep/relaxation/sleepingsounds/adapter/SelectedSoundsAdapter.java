/*
 * Lists the currently selected sounds, each with its icon, a cancel button and a seek bar for
 * volume. Bar progress is the volume times 10. User drags write progress divided by 10 back into
 * the Sound and report it to the listener. A single tracking flag shared by all rows gates those
 * writes.
 */
package relax.sleep.relaxation.sleepingsounds.adapter;

import android.widget.SeekBar;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.zhengo.zhengo.sleep.R;

import java.util.List;

import relax.sleep.relaxation.sleepingsounds.entity.Sound;

import unnamed.Logger2;

public class SelectedSoundsAdapter extends BaseQuickAdapter<Sound, BaseViewHolder> {

    private SoundAdapter.OnVolumeChangeListener listener;

    public SelectedSoundsAdapter(List<Sound> sounds) {
        super(R.layout.item_selected_sounds, sounds);
    }

    /**
     * Shared by every row and true only between touch start and stop, so setProgress during
     * binding never changes a volume.
     */
    private boolean tracking;

    public void setListener(SoundAdapter.OnVolumeChangeListener listener) {
        this.listener = listener;
    }

    @Override
    protected void convert(BaseViewHolder baseViewHolder, Sound sound) {
        baseViewHolder.setImageResource(R.id.sound_iv, sound.getImageResId());
        // Cancel taps go to the owner's child-click callback, which decides what removal means.
        baseViewHolder.addOnClickListener(R.id.cancel_iv);

        SeekBar seekBar = baseViewHolder.getView(R.id.sound_sb);
        // The int cast truncates, so a volume of 0.55 shows as 5; dragging to 7 later stores 0.7.
        seekBar.setProgress((int) (sound.getVolume() * 10));
        // A fresh listener on each bind replaces the old one, so a recycled bar updates the sound
        // it now shows.
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Only react to changes made while the user drags the bar
                if (!tracking) {
                    return;
                }
                sound.setVolume(progress / 10f);
                // Without a listener, the new volume is still stored in the Sound but not
                // reported.
                if (listener != null) {
                    listener.onVolumeChanged(sound);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                Logger2.logTouch();
                tracking = true;
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                Logger2.logTouch();
                tracking = false;
            }
        });
    }
}
