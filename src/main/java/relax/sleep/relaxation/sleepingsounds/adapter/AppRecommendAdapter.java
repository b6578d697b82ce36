/*
 * Binds each AppRecommend entry to an item_app_recommend row, filling name and description text
 * and choosing an icon source. It starts with no data list; items are handed in later through the
 * base adapter.
 */
package relax.sleep.relaxation.sleepingsounds.adapter;

import android.text.TextUtils;
import android.widget.ImageView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import android.app.Activity;
import com.zhengo.zhengo.sleep.R;

import relax.sleep.relaxation.sleepingsounds.entity.AppRecommend;
import relax.sleep.relaxation.sleepingsounds.utils.GlideHelper;

public class AppRecommendAdapter extends BaseQuickAdapter<AppRecommend, BaseViewHolder> {

    Activity activity;
    public AppRecommendAdapter() {
        super(R.layout.item_app_recommend, null);
    }

    @Override
    protected void convert(BaseViewHolder baseViewHolder, AppRecommend appRecommend) {
        baseViewHolder.setText(R.id.name_tv, appRecommend.getAppName());
        baseViewHolder.setText(R.id.description_tv, appRecommend.getDescription());
        // An icon URL wins over a resource id; when the URL is empty and the id is 0, the icon
        // view is left untouched.
        if (!TextUtils.isEmpty(appRecommend.getIconUrl())) {
            GlideHelper.getRequestManager(activity).load(appRecommend.getIconUrl()).
                    into((ImageView) baseViewHolder.getView(R.id.icon_iv));
        } else if (appRecommend.getIconId() != 0) {
            baseViewHolder.setImageResource(R.id.icon_iv, appRecommend.getIconId());
        }
    }
}
