/*
 * Lets the user name a custom sound and pick its cover from a two-column grid of seven built-in
 * pictures plus a custom-image slot, either creating a new sound or editing one passed in the
 * intent. Tapping the custom slot checks the upgrade flag, requests storage permission and opens
 * the album screen, whose chosen picture returns as an ImageSelectedEvent over EventBus.
 * imageIndex and imagePath hold the current choice and are written by the grid clicks and that
 * event, then read by the complete button, which saves the edited sound and posts a refresh or
 * posts a CustomSoundEvent. An interstitial is loaded at start and, if ready, shown on completion,
 * with finish deferred to its close callback.
 */
package relax.sleep.relaxation.sleepingsounds.activity;

import android.Manifest;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdViewAdListener;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.ads.MaxInterstitialAd;
import com.applovin.sdk.AppLovinSdk;
import com.qw.soul.permission.SoulPermission;
import com.zhengo.zhengo.sleep.R;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

import net.pubnative.lite.sdk.HyBid;
import net.pubnative.lite.sdk.vpaid.enums.AudioState;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import relax.sleep.relaxation.sleepingsounds.adapter.SaveCustomAdapter;
import relax.sleep.relaxation.sleepingsounds.entity.MainSound;
import relax.sleep.relaxation.sleepingsounds.utils.AdConfig;
import relax.sleep.relaxation.sleepingsounds.utils.ThrottleUtils;
import relax.sleep.relaxation.sleepingsounds.utils.ToastUtils;
import relax.sleep.relaxation.sleepingsounds.utils.PrefsHelper;
import relax.sleep.relaxation.sleepingsounds.utils.customcover.AlbumActivity;
import relax.sleep.relaxation.sleepingsounds.view.WrapContentGridLayoutManager;
import relax.sleep.relaxation.sleepingsounds.view.XDialog;

import unnamed.CustomSoundEvent;
import kotlin.jvm.internal.Intrinsics;
import unnamed.Permission;
import unnamed.PermissionCallback;
import unnamed.DeviceInfo;
import unnamed.ImageSelectedEvent;
import unnamed.Logger2;
import unnamed.SoundsRefreshEvent;

/**
 * 保存/修改自定义声音
 */
public final class SaveCustomActivity extends BaseActivity {
    /**
     * Created in initViews, so the null checks below cover calls made before it exists.
     */
    private SaveCustomAdapter adapter;
    /**
     * 0–6 select a built-in picture and 7 the custom image; the default 0 maps to bg_cosmos.
     */
    private int imageIndex;//用来区分系统默认图片与自定义图片
    private boolean isEdit; //true:修改，false:保存
    /**
     * Non-null only after a custom image is chosen or loaded from an edited sound; choosing a
     * built-in cover sets it back to null.
     */
    private String imagePath;//自定义图片路径
    private MainSound sound;

    /**
     * Set true only when a load finishes and the ad reports isReady, and it is the gate the
     * complete button checks before showing.
     */
    private boolean interstitialReady;
    private MaxInterstitialAd interstitialAd;
    /**
     * Counts consecutive load failures for the retry delay and is reset to 0 when a load succeeds;
     * kept as a double so it feeds Math.min and Math.pow directly.
     */
    private double retryAttempt;

    /**
     * Static accessors for the retry count and the custom cover's file name; the permission
     * callback below reads and sets the file name through them.
     */
    public static final void setRetryAttempt(SaveCustomActivity activity, double value) {
        activity.retryAttempt = value;
    }

    /**
     * Created lazily on the first permitted album launch and reused afterwards, so later launches
     * in the same screen pass the same file name.
     */
    private String customFileName;

    public static final void setCustomFileName(SaveCustomActivity saveCustomActivity, String fileName) {
        saveCustomActivity.customFileName = fileName;
    }

    public static final double getRetryAttempt(SaveCustomActivity activity) {
        return activity.retryAttempt;
    }

    public static final String getCustomFileName(SaveCustomActivity saveCustomActivity) {
        return saveCustomActivity.customFileName;
    }

    /**
     * Maps a view id to the view found for it, so each id is looked up through findViewById at
     * most once once found.
     */
    public Map<Integer, View> viewCache = new LinkedHashMap<>();

    @Override
    public int getLayoutId() {
        return R.layout.activity_save_custom;
    }

    @Override
    public void initListeners() {
        // Edit mode is off unless the caller passes the extra; a new sound needs no extra_sound.
        isEdit = getIntent().getBooleanExtra("extra_edit", false);
        sound = getIntent().getParcelableExtra("extra_sound");
        // In edit mode without a sound nothing below runs, so the grid, buttons and ad loading are
        // not set up.
        if (isEdit && sound == null) return;// 若为编辑且自定义声音为空,则直接返回

        // Must run before the edit block, which uses the adapter created here.
        initViews();
        /*编辑状态显示更多内容*/
        if (isEdit) {
            ((TextView) findViewCached(R.id.title_tv)).setText(getString(R.string.edit_custom));
            Intrinsics.checkNotNull(sound);
            if (!TextUtils.isEmpty(sound.getName()))
                ((EditText) findViewCached(R.id.name_et)).setText(sound.getName());
            imagePath = sound != null ? sound.getImagePath() : null;
            Integer index = sound != null ? sound.getImageIndex() : null;
            // Edit mode requires the sound to carry a cover index; a null index fails this check
            // instead of unboxing.
            Intrinsics.checkNotNull(index);//数值不为空
            imageIndex = index;
            if (adapter != null) adapter.setCustomImagePath(imagePath);
            // Translates the saved index to the grid's item value, e.g. index 3 gives bg_sky and
            // index 7 gives 0, matching the custom slot's entry.
            if (adapter != null) adapter.setSelectedCover(getImageResource());
            if (adapter != null) adapter.notifyDataSetChanged();
        }

        // If the SDK is already running the ad loads at once; otherwise it is configured and
        // initialized first and the load happens in the init callback. Either way the screen
        // finishes when the ad closes.
        if (AdConfig.isInterstitialEnabled()) {
            if (AppLovinSdk.getInstance(this).isInitialized()) {
                loadInterstitialAd(new InterstitialCallback() {
                    @Override
                    public void onClosed() {
                        finish();
                    }
                });
            } else {
                // These settings are applied before initializeSdk so they are in effect once it
                // starts.
                AppLovinSdk.getInstance(this).setMediationProvider("max");
                AppLovinSdk.getInstance(this).getSettings().setMuted(true);
                AppLovinSdk.getInstance(this).getSettings().setVerboseLogging(false);

                AppLovinSdk.getInstance(this).initializeSdk(config -> {
                    Logger2.d("onInitializationFinished");
                    // The user may have left while the SDK was starting: no ad for a closed screen.
                    if (isDestroyed()) return;
                    // Skip offsets and muted audio are set before the first load so they apply to
                    // the ads requested afterwards.
                    HyBid.setHtmlInterstitialSkipOffset(0);
                    HyBid.setVideoInterstitialSkipOffset(0);
                    HyBid.setVideoAudioStatus(AudioState.MUTED);

                    loadInterstitialAd(new InterstitialCallback() {
                        @Override
                        public void onClosed() {
                            finish();
                        }
                    });
                });
            }
        }
    }

    private void initViews() {
        ArrayList<Integer> data = new ArrayList<>();
        fillImageList(data);
        // The same list is given to the constructor and again to setNewData.
        adapter = new SaveCustomAdapter(data);
        ((RecyclerView) findViewCached(R.id.recycler_view)).setHasFixedSize(true);
        ((RecyclerView) findViewCached(R.id.recycler_view)).setLayoutManager(new WrapContentGridLayoutManager(this, 2));
        ((RecyclerView) findViewCached(R.id.recycler_view)).setAdapter(adapter);
        if (adapter != null) adapter.setNewData(data);
        setItemClickListener();

        // Cancelling posts no event and saves nothing.
        findViewCached(R.id.cancel_iv).setOnClickListener(v -> {
            finish();
            exitWithAnimation();
        });

        findViewCached(R.id.complete_iv).setOnClickListener(v -> {
            if (isEdit) {//编辑状态下，更新声音数据
                // The edited fields are written into the same MainSound received from the intent,
                // which is then saved and the list told to refresh.
                if (sound != null) sound.setName(((EditText) findViewCached(R.id.name_et)).getText().toString());
                if (sound != null) sound.setImageIndex(imageIndex);
                if (sound != null) sound.setImagePath(imagePath);
                DeviceInfo.getInstance().saveSound(sound);
                EventBus.getDefault().post(new SoundsRefreshEvent(true));//通知刷新列表
            } else {
                // For a new sound nothing is saved here; the name, index and path travel in the
                // event to whoever subscribes.
                CustomSoundEvent event = new CustomSoundEvent(((EditText) findViewCached(R.id.name_et)).getText().toString(), imageIndex, imagePath);
                EventBus.getDefault().post(event);
            }

            // When the ad is shown, finish() is left to the onClosed callback run from onAdHidden
            // or onAdDisplayFailed.
            // Otherwise the screen closes at once, including when the ad never became ready.
            if (AdConfig.isInterstitialEnabled() && interstitialReady && AppLovinSdk.getInstance(this).isInitialized()) {
                // showAd only starts the display; finishing happens later through onAdHidden or
                // onAdDisplayFailed.
                if (interstitialAd != null) interstitialAd.showAd();
            } else {
                finish();
            }
        });
    }


    private void setItemClickListener() {
        if (adapter != null) adapter.setOnItemClickListener((baseQuickAdapter, view, position) -> {
            //获取内容
            Integer item = adapter != null ? adapter.getItem(position) : null;

            Logger2.d("position: " + position + " ,item：" + item);

            // Position 7 is the custom slot, the 0 entry that fillImageList appends last.
            if (7 == position) {
                // Users without the upgrade flag get the premium dialog and the permission request
                // is skipped.
                if (!PrefsHelper.getBoolean("upgrade_user", false)) {
                    showPremiumDialog();
                    return;
                }
                PermissionCallback permissionListener = new PermissionCallback() {
                    @Override
                    public void onPermissionGranted(@NonNull Permission permission) {
                        Logger2.d("permission granted");
                        // A grant that arrives within the throttle interval of a previous one is
                        // dropped, avoiding a second album screen.
                        if (ThrottleUtils.isWithinClickInterval()) return;
                        //设置文件名
                        if (getCustomFileName(SaveCustomActivity.this) == null) {
                            setCustomFileName(SaveCustomActivity.this, UUID.randomUUID().toString());
                        }
                        //处理页面跳转
                        Intent intent = new Intent(SaveCustomActivity.this, AlbumActivity.class);
                        intent.putExtra("extra_file_name", getCustomFileName(SaveCustomActivity.this));
                        startActivity(intent);
                        overridePendingTransition(R.anim.move_in_bottom, 0);
                    }

                    @Override
                    public void onPermissionDenied(@NonNull Permission permission) {
                        Logger2.w("permission denied!");
                        // The toast pointing to settings appears only when shouldRationale returns
                        // false; otherwise the denial is only logged.
                        if (!permission.shouldRationale())
                            ToastUtils.show(getString(R.string.enable_permission_in_settings));
                    }
                };
                // The album screen opens only from the granted callback, never directly from the
                // click.
                SoulPermission.getInstance().checkAndRequestPermission(Manifest.permission.READ_EXTERNAL_STORAGE, permissionListener);
                // Returning here leaves imageIndex unchanged until an ImageSelectedEvent arrives.
                return;
            }

            // For built-in covers the position is the index, and any earlier custom image path is
            // dropped.
            imageIndex = position;
            imagePath = null;
            // The item is the drawable id, which the adapter uses to mark the selected cover.
            if (item != null) if (adapter != null) adapter.setSelectedCover(item);
            if (adapter != null) adapter.notifyDataSetChanged();
        });
    }

    /**
     * Order matters: entry i must match case i of getImageResource, and the trailing 0 marks the
     * custom slot.
     */
    private void fillImageList(ArrayList<Integer> data) {
        data.add(R.drawable.bg_cosmos);
        data.add(R.drawable.bg_aurora);
        data.add(R.drawable.bg_mountain);
        data.add(R.drawable.bg_sky);
        data.add(R.drawable.bg_leaves);
        data.add(R.drawable.bg_city);
        data.add(R.drawable.bg_keyboard);
        data.add(0);
    }

    /**
     * @return 显示图片资源
     */
    private int getImageResource() {
        // Indexes outside 0–7 keep this default, so an unknown saved index shows the first
        // picture.
        int img = R.drawable.bg_cosmos;
        switch (imageIndex) {
            case 0:
                img = R.drawable.bg_cosmos;
                break;
            case 1:
                img = R.drawable.bg_aurora;
                break;
            case 2:
                img = R.drawable.bg_mountain;
                break;
            case 3:
                img = R.drawable.bg_sky;
                break;
            case 4:
                img = R.drawable.bg_leaves;
                break;
            case 5:
                img = R.drawable.bg_city;
                break;
            case 6:
                img = R.drawable.bg_keyboard;
                break;
            case 7:
                // 0 is the same marker used for the custom slot in the list and in onEvent.
                img = 0;
                break;
        }
        return img;
    }


    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // The transition override follows super.onBackPressed, which finishes the activity, so it
        // applies to this exit.
        exitWithAnimation();
    }

    /**
     * 退场动画（非编辑状态）
     */
    private void exitWithAnimation() {
        // Edit mode keeps the default exit; only the new-sound flow zooms out.
        if (isEdit) return;
        overridePendingTransition(0, R.anim.zoomout);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registration here pairs with unregister in onDestroy and enables onEvent to receive
        // ImageSelectedEvent from the album screen.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onDestroy() {
        // The ad is released before the activity is torn down.
        if (interstitialAd != null)
            interstitialAd.destroy();
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Subscribe
    public final void onEvent(ImageSelectedEvent event) {
        // A picked image always becomes the custom cover: index 7, the given path, and selection 0
        // to match the custom slot's item.
        imageIndex = 7;
        imagePath = event.getImagePath();
        if (adapter != null) adapter.setSelectedCover(0);
        if (adapter != null) adapter.setCustomImagePath(imagePath);
        if (adapter != null) adapter.notifyDataSetChanged();
    }

    /**
     * Show upgrade to premium dialog
     * */
    private void showPremiumDialog() {
        XDialog.Builder builder = new XDialog.Builder(this);
        builder.setTitle(R.string.custom);
        builder.setMessage(getString(R.string.upgrade_premium_msg));
        // The dialog only opens the upgrade screen; this screen stays open underneath.
        builder.setPositiveButton(getString(R.string.update_to_premium), (popup, which) -> {
            Intent intent = new Intent(this, PremiumUpgradeActivity.class);
            startActivity(intent);
        });
        builder.create().show();
    }

    /**
     * Lets each loadInterstitialAd caller decide what happens after the ad is gone; here it always
     * finishes the activity.
     */
    public interface InterstitialCallback {
        void onClosed();
    }

    protected final void setInterstitialReady(boolean ready) {
        interstitialReady = ready;
    }

    protected final MaxInterstitialAd getInterstitialAd() {
        return interstitialAd;
    }

    /**
     * Each call replaces the field with a new ad object and listener, and the listener keeps the
     * callback for later close or display failure.
     */
    protected final void loadInterstitialAd(SaveCustomActivity.InterstitialCallback callback) {
        Intrinsics.checkNotNullParameter(callback, "callback");
        // Cleared first so the previous ad's readiness cannot let the complete button show an ad
        // that is still loading.
        interstitialReady = false;
        interstitialAd = new MaxInterstitialAd(AdConfig.getInterstitialAdUnitId(), this);
        if (interstitialAd != null)
            interstitialAd.setListener(new MaxAdViewAdListener() {
                @Override
                public void onAdLoaded(@NonNull MaxAd ad) {
                    Intrinsics.checkNotNullParameter(ad, "ad");
                    Logger2.d("onInterstitialLoaded");
                    try {
                        // Read through the getter because the field may have been replaced since
                        // this listener was attached.
                        MaxInterstitialAd loadedAd = getInterstitialAd();
                        Intrinsics.checkNotNull(loadedAd);
                        if (loadedAd.isReady()) {
                            setInterstitialReady(true);
                        }
                    } catch (Exception e) {
                        Logger2.e(e.toString());
                    }
                    // Reset even when isReady is false, so the next failure starts its backoff
                    // again at 2 seconds.
                    retryAttempt = 0;
                }

                @Override
                public void onAdDisplayed(@NonNull MaxAd ad) {
                    Intrinsics.checkNotNullParameter(ad, "ad");
                    Logger2.d("onInterstitialShown");
                    // Stores the time this full-screen ad was shown in preferences.
                    PrefsHelper.putLong("latest_showed_full_ads", System.currentTimeMillis());
                }

                @Override
                public void onAdHidden(@NonNull MaxAd ad) {
                    Intrinsics.checkNotNullParameter(ad, "ad");
                    Logger2.d("onInterstitialDismissed");
                    // Readiness is cleared and no new load starts; the callback then closes the
                    // screen.
                    setInterstitialReady(false);
                    callback.onClosed();
                }

                @Override
                public void onAdClicked(@NonNull MaxAd ad) {
                    Intrinsics.checkNotNullParameter(ad, "ad");
                    Logger2.trace();
                    // Each click is recorded through AdConfig.
                    AdConfig.recordAdClick();
                }

                @Override
                public void onAdLoadFailed(@NonNull String adUnitId, @NonNull MaxError error) {
                    Intrinsics.checkNotNullParameter(adUnitId, "adUnitId");
                    Intrinsics.checkNotNullParameter(error, "error");
                    Logger2.e("onInterstitialFailed, errorCode: " + error.getCode());
                    setInterstitialReady(false);

                    // Interstitial ad failed to load. We recommend retrying with exponentially higher delays, up to a maximum delay (in this case 64 seconds)
                    retryAttempt++;
                    // The delay doubles per failure and is capped at 2^6 seconds: attempt 1 gives
                    // 2000 ms, 3 gives 8000 ms, and 6 or more gives 64000 ms.
                    long delayMillis = TimeUnit.SECONDS.toMillis((long) Math.pow(2, Math.min(6, retryAttempt)));

                    // The retry is posted to the current thread's looper; when there is none, no
                    // retry is scheduled.
                    final Looper myLooper = Looper.myLooper();
                    if (myLooper != null)
                        new Handler(myLooper).postDelayed(() -> {
                            // A retry that fires after the screen began finishing does nothing.
                            if (isFinishing()) return;
                            MaxInterstitialAd retryAd = getInterstitialAd();
                            if (retryAd != null)
                                retryAd.loadAd();
                        }, delayMillis);
                    Logger2.w("full retryAttempt, after: " + delayMillis + " 毫秒");
                }

                @Override
                public void onAdDisplayFailed(@NonNull MaxAd ad, @NonNull MaxError error) {
                    Intrinsics.checkNotNullParameter(ad, "ad");
                    Intrinsics.checkNotNullParameter(error, "error");
                    Logger2.d("onInterstitialAdDisplayFailed");
                    setInterstitialReady(false);
                    //重新加载广告
                    MaxInterstitialAd failedAd = getInterstitialAd();
                    if (failedAd != null)
                        failedAd.loadAd();
                    // No ad will be hidden, so the screen closes here instead.
                    callback.onClosed();
                }

                @Override
                public void onAdExpanded(@NonNull MaxAd ad) {
                    Intrinsics.checkNotNullParameter(ad, "ad");
                    Logger2.d("onInterstitialExpanded");
                }

                @Override
                public void onAdCollapsed(@NonNull MaxAd ad) {
                    Intrinsics.checkNotNullParameter(ad, "ad");
                    Logger2.d("onInterstitialCollapsed");
                }
            });
        //加载广告
        if (interstitialAd != null)
            interstitialAd.loadAd();
    }

    /**
     * A hit is served from the cache; misses are not cached, so a missing id calls findViewById
     * each time and returns null.
     */
    public View findViewCached(int id) {
        View view = this.viewCache.get(id);
        if (view == null) {
            View found = findViewById(id);
            if (found != null) {
                this.viewCache.put(id, found);
                view = found;
            } else {
                view = null;
            }
        }
        return view;
    }
}
