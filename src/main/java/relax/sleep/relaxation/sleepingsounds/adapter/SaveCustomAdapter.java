/*
 * Renders cover choices. Each Integer item is a drawable resource id, except the value 0, which is
 * the slot for a custom image at customImagePath. The choice equal to selectedCover gets a check
 * mark. The setters only change state, so rows show the change once they are rebound.
 */
package relax.sleep.relaxation.sleepingsounds.adapter;

import android.text.TextUtils;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.MultiTransformation;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.zhengo.zhengo.sleep.R;

import java.util.List;

import relax.sleep.relaxation.sleepingsounds.utils.AppHelper;

public class SaveCustomAdapter extends BaseQuickAdapter<Integer, BaseViewHolder> {

    /**
     * Compared with each item's value, so bg_cosmos is marked until another choice is set; marking
     * the custom slot means setting 0.
     */
    private int selectedCover = R.drawable.bg_cosmos;
    /**
     * Null or empty makes the custom slot show bg_default instead.
     */
    private String customImagePath = null;

    public SaveCustomAdapter(List<Integer> data) {
        super(R.layout.item_save_custom, data);
    }

    public void setSelectedCover(int selectedCover) {
        this.selectedCover = selectedCover;
    }

    public void setCustomImagePath(String customImagePath) {
        this.customImagePath = customImagePath;
    }

    @Override
    protected void convert(BaseViewHolder baseViewHolder, Integer res) {
        // Item 0 is the custom cover slot; other items are drawable resource ids
        if (res == 0) {
            if (TextUtils.isEmpty(customImagePath)) {
                Glide.with(mContext).load(R.drawable.bg_default)
                        .placeholder(R.color.main)
                        .transform(new MultiTransformation<>(new CenterCrop(), new RoundedCorners(AppHelper.dpToPx(8.0F))))
                        .into((ImageView) baseViewHolder.getView(R.id.main_sound_iv));
            } else {
                // Disk and memory caches are skipped, so a new image saved under the same path
                // shows up instead of an old cached copy.
                Glide.with(mContext).load(customImagePath).diskCacheStrategy(DiskCacheStrategy.NONE).skipMemoryCache(true)
                        .placeholder(R.color.main)
                        .transform(new MultiTransformation<>(new CenterCrop(), new RoundedCorners(AppHelper.dpToPx(8.0F))))
                        .into((ImageView) baseViewHolder.getView(R.id.main_sound_iv));
            }
            // The pro label appears only on the custom slot.
            baseViewHolder.setVisible(R.id.pro_tv, true);
        } else {
            Glide.with(mContext).load(res)
                    .placeholder(R.color.main)
                    .transform(new MultiTransformation<>(new CenterCrop(), new RoundedCorners(AppHelper.dpToPx(8.0F))))
                    .into((ImageView) baseViewHolder.getView(R.id.main_sound_iv));
            baseViewHolder.setVisible(R.id.pro_tv, false);
        }

        // res unboxes for the comparison, so values are compared; for example, selectedCover 0
        // marks the custom slot.
        baseViewHolder.setVisible(R.id.selected_mark_iv, selectedCover == res);

    }
}
