package relax.sleep.relaxation.sleepingsounds.adapter;

import android.content.Context;
import android.view.View;
import android.widget.SeekBar;

import com.chad.library.adapter.base.BaseSectionQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.zhengo.zhengo.sleep.R;

import java.util.List;

import relax.sleep.relaxation.sleepingsounds.entity.Sound;
import relax.sleep.relaxation.sleepingsounds.entity.SoundSection;
import relax.sleep.relaxation.sleepingsounds.utils.PrefsHelper;

/**
 * The sound grid: section titles and sounds (icon, name, selected state). Premium sounds that are
 * still locked carry the pro label. Taps on the icon reach the item child click listener.
 */
public class SoundAdapter extends BaseSectionQuickAdapter<SoundSection, BaseViewHolder> {

    /** Premium sounds; each unlocks under "premium_sounds_" + its string name. */
    private static final int[] PREMIUM_SOUNDS = {R.string.clock, R.string.keyboard,
            R.string.meditation_bell, R.string.violin, R.string.harp, R.string.wind_chime,
            R.string.cat_purring, R.string.whale, R.string.wiper, R.string.cars_passing,
            R.string.guzheng, R.string.owl};

    public interface OnVolumeChangeListener {
        void onVolumeChanged(Sound sound);
    }

    private final Context context;
    private boolean gated;
    private boolean showVolume;
    private OnVolumeChangeListener volumeListener;

    public SoundAdapter(Context context, List<SoundSection> data) {
        super(R.layout.item_sound, R.layout.item_sound_header, data);
        this.context = context;
        refresh();
    }

    /** With showVolume, selected sounds get a volume bar whose changes go to the listener. */
    public void setOnSoundChanged(boolean showVolume, OnVolumeChangeListener listener) {
        this.showVolume = showVolume;
        this.volumeListener = listener;
    }

    /**
     * Re-reads whether premium sounds are gated: only while rewarded unlocking is on and the user
     * has not upgraded. Rows change when the caller notifies the adapter.
     */
    public void refresh() {
        gated = PrefsHelper.getBoolean("show_rewarded_ads", false) && !PrefsHelper.getBoolean("upgrade_user", false);
    }

    /** A gated premium sound stays locked until its own unlock flag is set. */
    private boolean isLocked(String name) {
        if (!gated) {
            return false;
        }
        for (int id : PREMIUM_SOUNDS) {
            if (context.getString(id).equals(name)) {
                return !PrefsHelper.getBoolean("premium_sounds_" + context.getResources().getResourceEntryName(id), false);
            }
        }
        return false;
    }

    @Override
    protected void convertHead(BaseViewHolder helper, SoundSection item) {
        helper.setText(R.id.title_tv, item.header);
    }

    @Override
    protected void convert(BaseViewHolder helper, SoundSection item) {
        final Sound sound = item.t;
        helper.setImageResource(R.id.sound_iv, sound.getImageResId());
        helper.setText(R.id.sound_name_tv, sound.getName());
        View icon = helper.getView(R.id.sound_iv);
        icon.setSelected(sound.isSelected());
        icon.setAlpha(sound.isSelected() ? 1f : 0.5f);
        helper.addOnClickListener(R.id.sound_iv);
        helper.setVisible(R.id.pro_tv, isLocked(sound.getName()));

        SeekBar seekBar = helper.getView(R.id.sound_sb);
        seekBar.setOnSeekBarChangeListener(null);
        if (!showVolume || !sound.isSelected()) {
            seekBar.setVisibility(showVolume ? View.INVISIBLE : View.GONE);
            return;
        }
        seekBar.setVisibility(View.VISIBLE);
        // Volume 0..1 is shown as progress 0..10, as in SelectedSoundsAdapter.
        seekBar.setProgress((int) (sound.getVolume() * 10));
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
                if (!fromUser) {
                    return;
                }
                sound.setVolume(progress / 10f);
                if (volumeListener != null) {
                    volumeListener.onVolumeChanged(sound);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar bar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar bar) {
            }
        });
    }
}
