/*
 * Binds each ImageBucket to an item_main_sound row, showing the bucket's first image as a rounded,
 * center-cropped cover and a caption with the bucket name and image count. convert returns early
 * for a null bucket or one with no images, which is what lets loadCover read index 0 without a
 * size check.
 */
package relax.sleep.relaxation.sleepingsounds.utils.customcover;

import android.text.TextUtils;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.MultiTransformation;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.zhengo.zhengo.sleep.R;

import relax.sleep.relaxation.sleepingsounds.utils.AppHelper;

public class LocalAlbumAdapter extends BaseQuickAdapter<ImageBucket, BaseViewHolder> {

    public LocalAlbumAdapter() {
        // Passes no initial data.
        super(R.layout.item_main_sound, null);
    }

    private void bindAlbumName(BaseViewHolder helper, ImageBucket item) {
        int count = item.imageCount;
        String folderName = item.bucketName;
        // An empty name leaves the caption as it was. The format string gets the name and then the
        // count, for example "Camera" and 12.
        if (!TextUtils.isEmpty(folderName)) {
            helper.setText(R.id.sound_name_tv, mContext.getString(R.string.picture_name_number,
                    folderName, count));
        }
    }

    private void loadCover(BaseViewHolder holder, ImageBucket item) {
        if (item.images.get(0) == null) {
            return;
        }
        String path = item.images.get(0).getPath();
        if (!TextUtils.isEmpty(path)) {
            // The path becomes a file URI, and the 8 dp corner radius is converted to pixels and
            // applied after the center crop.
            Glide.with(mContext)
                    .load("file://" + path)
                    .placeholder(R.color.splash)
                    .transform(new MultiTransformation<>(new CenterCrop(), new RoundedCorners(AppHelper.dpToPx(8.0F))))
                    .into((ImageView) holder.getView(R.id.main_sound_iv));
        }
    }

    @Override
    protected void convert(BaseViewHolder helper, ImageBucket item) {
        if (item == null || item.images.size() <= 0) return;
        loadCover(helper, item);
        bindAlbumName(helper, item);
    }

}
