/*
 * Binds each ImageItem to an item_local_album_detail cell by loading its file path into picture_iv
 * through Glide, with a colour placeholder while it loads.
 */
package relax.sleep.relaxation.sleepingsounds.utils.customcover;

import android.text.TextUtils;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.zhengo.zhengo.sleep.R;

import java.util.List;

public class LocalAlbumDetailAdapter extends BaseQuickAdapter<ImageItem, BaseViewHolder> {

    public LocalAlbumDetailAdapter(List<ImageItem> data) {
        super(R.layout.item_local_album_detail, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, ImageItem item) {
        // A null item or an empty path skips loading and leaves the cell's image view as it was.
        if (item != null) {
            String path = item.getPath();
            if (!TextUtils.isEmpty(path)) {
                Glide.with(mContext)
                        .load("file://" + path)
                        .placeholder(R.color.splash)
                        .into((ImageView) helper.getView(R.id.picture_iv));
            }
        }
    }

}
