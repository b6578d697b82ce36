/*
 * Feeds MainSound items into two row layouts chosen by item type. Type 0 shows a sound name, a
 * rounded cover image and a cover-edit button. Type 1 hosts the one native ad view handed in
 * through setNativeAdView. Cover images come from a drawable resource for preset sounds or sounds
 * without an image path, and from the stored path otherwise. Because one ad view object is shared,
 * binding an ad row first detaches it from any earlier parent and then adds it.
 */
package relax.sleep.relaxation.sleepingsounds.adapter;

import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.applovin.mediation.nativeAds.MaxNativeAdView;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.MultiTransformation;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.zhengo.zhengo.sleep.R;

import java.util.List;

import relax.sleep.relaxation.sleepingsounds.entity.MainSound;
import relax.sleep.relaxation.sleepingsounds.utils.AppHelper;

import unnamed.Logger2;

public class MainSoundAdapter extends BaseMultiItemQuickAdapter<MainSound, BaseViewHolder> {

    private boolean hideCoverEdit;
    /**
     * Shown in ad rows; while it is null, ad rows are bound with nothing in them.
     */
    public MaxNativeAdView nativeAdView;

    public MainSoundAdapter(List<MainSound> data) {
        super(data);
        // The item's type value picks the layout: 0 for sound rows and 1 for ad rows.
        addItemType(0, R.layout.item_main_sound);
        addItemType(1, R.layout.item_main_sound_native_ad);
    }

    public void setNativeAdView(MaxNativeAdView nativeAdView) {
        this.nativeAdView = nativeAdView;
    }

    @Override
    protected void convert(BaseViewHolder baseViewHolder, MainSound mainSound) {
        if (baseViewHolder.getItemViewType() == 0) {
            baseViewHolder.setText(R.id.sound_name_tv, mainSound.getName());
            // Routes taps on the edit button to the adapter's child-click callback, so the owner
            // handles them by view id.
            baseViewHolder.addOnClickListener(R.id.change_cover_et);
            if (mainSound.isPreset || TextUtils.isEmpty(mainSound.getImagePath())) {
                // Both branches center-crop first and then round the corners by 8dp, so the
                // rounding applies to the area that is actually visible.
                Glide.with(mContext).load(mainSound.getResId())
                        .placeholder(R.color.main)
                        .transform(new MultiTransformation<>(new CenterCrop(), new RoundedCorners(AppHelper.dpToPx(8.0F))))
                        .into((ImageView) baseViewHolder.getView(R.id.main_sound_iv));
            } else {
                Glide.with(mContext).load(mainSound.getImagePath())
                        .placeholder(R.color.main)
                        .transform(new MultiTransformation<>(new CenterCrop(), new RoundedCorners(AppHelper.dpToPx(8.0F))))
                        .into((ImageView) baseViewHolder.getView(R.id.main_sound_iv));
            }
            // Visibility is set in both branches on every bind because recycled rows would
            // otherwise keep the previous item's state.
            if (hideCoverEdit) {
                baseViewHolder.setVisible(R.id.change_cover_et, false);
            } else {
                baseViewHolder.setVisible(R.id.change_cover_et, !mainSound.isPreset);
            }
        } else {
            // Native ad row: move the shared ad view into this row's container
            if (nativeAdView == null) {
                return;
            }
            try {
                FrameLayout adContainer = baseViewHolder.getView(R.id.ad_unit);
                // A non-empty container means the ad is already here, so rebinding does not re-add
                // it. A view may have only one parent, which is why it is removed from its current
                // parent first.
                if (adContainer.getChildCount() == 0) {
                    FrameLayout currentParent = (FrameLayout) nativeAdView.getParent();
                    if (currentParent != null) {
                        currentParent.removeView(nativeAdView);
                    }
                    adContainer.addView(nativeAdView);
                    adContainer.setVisibility(View.VISIBLE);
                }
            } catch (Exception e) {
                // Failures, such as a parent that is not a FrameLayout failing the cast, are
                // logged and the row is left as it was.
                Logger2.log(e.toString());
            }
        }

    }
}
