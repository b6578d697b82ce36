/*
 * Binds MainSound items to item_main_sound rows in a draggable list, showing the name, a rounded
 * cover and a cover-edit button. Drag handling comes from the base class. The edit button's
 * visibility depends on setHideCoverEdit and on whether the sound is preset.
 */
package relax.sleep.relaxation.sleepingsounds.adapter;

import android.text.TextUtils;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.MultiTransformation;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.chad.library.adapter.base.BaseItemDraggableAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.zhengo.zhengo.sleep.R;

import java.util.List;

import relax.sleep.relaxation.sleepingsounds.entity.MainSound;
import relax.sleep.relaxation.sleepingsounds.utils.AppHelper;

public class MainSoundSortAdapter extends BaseItemDraggableAdapter<MainSound, BaseViewHolder> {

    private boolean hideCoverEdit;

    public MainSoundSortAdapter(List<MainSound> mainSoundList) {
        super(R.layout.item_main_sound, mainSoundList);
    }

    /**
     * Affects only rows bound after the call; rows already on screen keep their state until they
     * are rebound.
     */
    public void setHideCoverEdit(boolean hideCover) {
        hideCoverEdit = hideCover;
    }

    @Override
    protected void convert(BaseViewHolder baseViewHolder, MainSound mainSound) {
        baseViewHolder.setText(R.id.sound_name_tv, mainSound.getName());
        baseViewHolder.addOnClickListener(R.id.change_cover_et);
        // Preset sounds, and custom ones with no image path, use the drawable from getResId; the
        // rest load from their file path.
        if (mainSound.isPreset || TextUtils.isEmpty(mainSound.getImagePath())) {
            Glide.with(mContext).load(mainSound.getResId())
                    .placeholder(R.color.main)
                    .transform(new MultiTransformation<>(new CenterCrop(), new RoundedCorners(AppHelper.dpToPx(8.0F))))
                    .into((ImageView) baseViewHolder.getView(R.id.main_sound_iv));
        }else {
            Glide.with(mContext).load(mainSound.getImagePath())
                    .placeholder(R.color.main)
                    .transform(new MultiTransformation<>(new CenterCrop(), new RoundedCorners(AppHelper.dpToPx(8.0F))))
                    .into((ImageView) baseViewHolder.getView(R.id.main_sound_iv));
        }
        // True hides the edit button on every row; otherwise only non-preset sounds show it. Both
        // cases are set on each bind so recycled rows stay correct.
        if (hideCoverEdit) {
            baseViewHolder.setVisible(R.id.change_cover_et, false);
        } else {
            baseViewHolder.setVisible(R.id.change_cover_et, !mainSound.isPreset);
        }
    }
}
