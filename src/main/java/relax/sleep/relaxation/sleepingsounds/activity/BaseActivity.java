/*
 * Base for the app's screens. onCreate inflates the layout a subclass names through getLayoutId,
 * pads the status bar area, runs the subclass's initListeners and then installs the toolbar as the
 * action bar. It also offers a lazily created progress dialog, a banner ad that a subclass must
 * load explicitly and that onDestroy releases, a navigation helper and handling of the toolbar's
 * home button.
 */
package relax.sleep.relaxation.sleepingsounds.activity;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;

import androidx.annotation.LayoutRes;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdViewAdListener;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.ads.MaxAdView;
import com.zhengo.zhengo.sleep.R;

import relax.sleep.relaxation.sleepingsounds.utils.AdConfig;
import relax.sleep.relaxation.sleepingsounds.utils.AppHelper;
import relax.sleep.relaxation.sleepingsounds.view.XProcessDialog;

import unnamed.Logger2;

public abstract class BaseActivity extends AppCompatActivity {
    /**
     * Read only by setupToolbar during onCreate, so a subclass must set it before calling
     * super.onCreate.
     */
    protected boolean hideToolbarTitle = false;
    protected Toolbar toolbar;
    protected XProcessDialog progressDialog;



    private void setupToolbar() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        if (toolbar != null) {
            if (hideToolbarTitle) {
                toolbar.setTitle("");
            }
            setSupportActionBar(toolbar);
        }
    }

    private void createProgressDialog(String message, boolean cancelable) {
        progressDialog = new XProcessDialog(this);
        progressDialog.setMessage(message);
        progressDialog.setCancelable(cancelable);
        progressDialog.setCanceledOnTouchOutside(false);
    }

    /**
     * The dialog is created once, not cancelable, and reused afterwards with only its message
     * changed. Show and dismiss both call toggle, so each show is expected to be paired with one
     * dismiss.
     */
    protected void showProgressDialog(String message) {
        if (progressDialog == null) {
            createProgressDialog(message, false);
        } else {
            progressDialog.setMessage(message);
        }
        progressDialog.toggle();
    }

    /**
     * Null until loadBannerAd runs, which is why onDestroy checks it before destroying.
     */
    MaxAdView bannerAd;
    protected void loadBannerAd() {
        // Requires the current layout to contain a banner_mpv view; only onAdLoaded changes its
        // visibility, and only to visible.
        bannerAd = findViewById(R.id.banner_mpv);
        bannerAd.loadAd();
        bannerAd.setListener(new MaxAdViewAdListener() {
            //广告显示失败，广告显示但资源加载失败时调用
            @Override
            public void onAdDisplayFailed(MaxAd ad, MaxError error) {
                Logger2.logDebug("onBannerAdDisplayFailed");
            }

            //广告被点击时调用
            @Override
            public void onAdClicked(MaxAd ad) {
                Logger2.logDebug("onBannerClicked");
                AdConfig.recordAdClick();
            }

            //广告收缩时调用，多为可展开类型广告使用
            @Override
            public void onAdCollapsed(MaxAd ad) {
                Logger2.logDebug("onBannerCollapsed");
            }

            //广告被展示时调用
            @Override
            public void onAdDisplayed(MaxAd ad) {
                Logger2.logInfo("onBannerAdDisplayed");
            }

            //广告隐藏时调用
            @Override
            public void onAdHidden(MaxAd ad) {
                Logger2.logInfo("onBannerAdHidden");
            }

            //广告加载失败时调用
            @Override
            public void onAdLoadFailed(String adUnitIdentifier, MaxError error) {
                Logger2.logError("onBannerFailed:" + error.toString());
            }

            //广告加载完成时调用
            @Override
            public void onAdLoaded(MaxAd ad) {
                Logger2.logInfo("onBannerLoaded");
                // The banner is shown only if the activity is still alive and ads are still
                // enabled when the load completes; otherwise it keeps the visibility set by the
                // layout.
                if (!isFinishing() && bannerAd != null && AdConfig.isAdsEnabled()) {
                    bannerAd.setVisibility(View.VISIBLE);
                }

            }

            //广告展开时调用
            @Override
            public void onAdExpanded(MaxAd ad) {
                Logger2.logDebug("onBannerExpanded");
            }
        });

    }
    protected void navigateTo(Class<?> activityClass) {
        Intent intent = new Intent(this, activityClass);
        startActivity(intent);
    }

    public abstract void initListeners();

    @LayoutRes
    public abstract int getLayoutId();


    protected void dismissProgressDialog() {
        try {
            if (progressDialog != null) {
                progressDialog.toggle();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        try {
            super.onCreate(savedInstanceState);
        } catch (Exception e) {
            e.printStackTrace();
        }
        Logger2.logDebug(getClass().getSimpleName());
        // The layout must be set before any findViewById below, and initListeners runs after it so
        // subclasses can find their views.
        setContentView(getLayoutId());
        AppHelper.setStatusBarPadding(findViewById(R.id.background), this);
        toolbar = findViewById(R.id.toolbar);
        initListeners();
        setupToolbar();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Destroy the banner ad when the activity is destroyed
        if(bannerAd != null){
            bannerAd.destroy();
        }

    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // finishAfterTransition exists from API 21, so older versions just finish; the
                // event is still passed to super afterwards.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    finishAfterTransition();
                } else {
                    finish();
                }
                break;
        }
        return super.onOptionsItemSelected(item);
    }
}
