/*
 * FAQ screen whose two buttons either close it or open settings for this app. On the listed
 * manufacturers it opens the app's details page in system settings. It falls back to
 * SettingsOpener when that intent throws or on any other device. View lookups go through a small
 * cache.
 */
package relax.sleep.relaxation.sleepingsounds.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.view.View;

import com.zhengo.zhengo.sleep.R;

import java.util.LinkedHashMap;
import java.util.Map;

import relax.sleep.relaxation.sleepingsounds.utils.SettingsOpener;

public final class FaqActivity extends BaseActivity {
    public Map<Integer, View> viewCache = new LinkedHashMap();

    private static final void onSettingsClick(FaqActivity activity, View view) {
        String manufacturer = Build.MANUFACTURER.toLowerCase();

        // The manufacturer is lowercased before comparing, so mixed-case values still match. The
        // third brand qualifies only above API 30 (R), so on API 30 it takes the fallback.
        if ("xiaomi".equals(manufacturer)
                || "google".equals(manufacturer)
                || ("samsung".equals(manufacturer) && Build.VERSION.SDK_INT > Build.VERSION_CODES.R)) {
            try {
                Uri uri = Uri.parse("package:" + activity.getPackageName());
                Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, uri);
                activity.startActivity(intent);
            } catch (Exception e) {
                SettingsOpener.openFallbackSettings(activity);
            }
        } else {
            SettingsOpener.openFallbackSettings(activity);
        }

    }

    private static final void onBackClick(FaqActivity activity, View view) {
        activity.finish();
    }

    /**
     * Initializes and sets up listeners for UI components related to FAQs.
     * This method sets listeners for the back action and the settings button of the FAQ screen.
     */
    @Override
    public void initListeners() {
        findView(R.id.action_back).setOnClickListener(v -> onBackClick(this, v));

        findView(R.id.go_to_settings_btn).setOnClickListener(v -> onSettingsClick(this, v));
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_faq;
    }

    /**
     * Memoizes findViewById by id. A miss is not stored, so an id absent from the layout is
     * searched again on every call and returns null.
     */
    public View findView(int id) {
        View result = this.viewCache.get(id);
        if (result == null) {
            View found = this.findViewById(id);
            if (found != null) {
                result = found;
                this.viewCache.put(id, found);
            } else {
                result = null;
            }
        }

        return result;
    }

}
