/*
 * Shows the stored sound scenes in a two-column grid, loading them on a worker thread and applying
 * them to the adapter on the UI thread, and mixes in a native ad row and a gated interstitial. A
 * tap on a sound card records it in selectedSound, then either shows a ready interstitial and
 * opens the sound screen from that ad's hidden or display-failed callback, or opens the sound
 * screen at once. Long presses and child clicks open a menu whose entries sort, edit or delete
 * scenes; deletions and refresh events reload the list and request a new native ad. Both ad types
 * retry failed loads with exponential backoff on the callback thread's looper. The event bus
 * registration spans onCreate to onDestroy, where the ad objects are also released.
 */
package unnamed;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdViewAdListener;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.ads.MaxInterstitialAd;
import com.applovin.mediation.nativeAds.MaxNativeAdListener;
import com.applovin.mediation.nativeAds.MaxNativeAdLoader;
import com.applovin.mediation.nativeAds.MaxNativeAdView;
import com.applovin.mediation.nativeAds.MaxNativeAdViewBinder;
import com.applovin.sdk.AppLovinSdk;
import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.zhengo.zhengo.sleep.R;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import relax.sleep.relaxation.sleepingsounds.App;
import relax.sleep.relaxation.sleepingsounds.activity.MainActivity;
import relax.sleep.relaxation.sleepingsounds.activity.MainSoundActivity;
import relax.sleep.relaxation.sleepingsounds.activity.SaveCustomActivity;
import relax.sleep.relaxation.sleepingsounds.activity.SortSoundActivity;
import relax.sleep.relaxation.sleepingsounds.adapter.MainSoundAdapter;
import relax.sleep.relaxation.sleepingsounds.entity.MainSound;
import relax.sleep.relaxation.sleepingsounds.utils.AdConfig;
import relax.sleep.relaxation.sleepingsounds.utils.ForegroundServiceLauncher;
import relax.sleep.relaxation.sleepingsounds.utils.PrefsHelper;
import relax.sleep.relaxation.sleepingsounds.utils.ThrottleUtils;
import relax.sleep.relaxation.sleepingsounds.utils.ToastUtils;
import relax.sleep.relaxation.sleepingsounds.view.WrapContentGridLayoutManager;
import relax.sleep.relaxation.sleepingsounds.view.XMenuDialog;

/**
 * Displays sound cards. Shows native ad after 3rd card.
 */
public final class SoundListFragment extends BaseFragment {
   /**
    * Views found by findViewCached, keyed by resource id. It is emptied in onDestroyView, so a
    * recreated view never gets back views from the old hierarchy.
    */
   public Map<Integer, View> viewCache = new LinkedHashMap<>();
   /**
    * Consecutive native load failures, used as the backoff exponent. A successful load that is
    * actually placed in the list resets it to zero.
    */
   private double nativeRetryAttempt;
   private MaxInterstitialAd interstitialAd;
   /**
    * Consecutive interstitial load failures, used as the backoff exponent and reset in onAdLoaded.
    */
   private double interstitialRetryAttempt;
   /**
    * Set only after onAdLoaded sees isReady. It is cleared when a new interstitial is created,
    * when one is hidden, and when loading or display fails. onItemClick shows the interstitial
    * only while this is true.
    */
   private boolean interstitialReady;
   /**
    * Replaced on every loadNativeAd call. The delayed retry and onDestroy use whichever loader is
    * stored here at that time.
    */
   private MaxNativeAdLoader nativeAdLoader;
   private MaxNativeAdView nativeAdView;
   private MainSoundAdapter soundAdapter;
   /**
    * The ad currently shown in the list. It is destroyed through the loader before a newly loaded
    * ad replaces it, and again in onDestroy.
    */
   private MaxAd nativeAd;
   /**
    * Set by onItemClick before any ad is shown and read by openMainSoundScreen. This is how the
    * screen opened after an interstitial is hidden still gets the card that was tapped.
    */
   private MainSound selectedSound;

   @Override
   public int getLayoutId() {
      return R.layout.fragment_main;
   }

   @Override
   public void onViewCreated(View view) {
      // The adapter must exist before loading starts, because applySounds and updateAdapter call
      // setNewData on it. The first load passes false, so it does not request a native ad.
      initRecyclerView(view);
      loadSoundsAsync(false);
   }

   public final void refreshNativeAd() {
      // Nothing is requested while native ads are turned off in AdConfig.
      if (!AdConfig.isNativeEnabled()) {
         return;
      }

      try {
         // A reload happens only once the ad SDK is initialized. Clearing the adapter's
         // nativeAdView is what lets onNativeAdLoaded accept the next ad, since it ignores any ad
         // while one is already set. Exceptions are logged and swallowed.
         if (AppLovinSdk.getInstance(getActivity()).isInitialized()) {
            MainSoundAdapter adapter = soundAdapter;
            if (adapter != null) {
               adapter.nativeAdView = null;
            }
            loadNativeAd();
         }
      } catch (Exception e) {
         Logger2.logError(e.toString());
      }
   }

   public final void loadAds() {
      // The native ad is always requested. The interstitial is only loaded when the throttle check
      // passes with a one-day argument, using the same key that onAdDisplayed stamps with the show
      // time.
      loadNativeAd();

      if (!ThrottleUtils.isProcessAllowedByDays("latest_showed_full_ads", 1)) {
         return;
      }

      // This listener runs when the interstitial is hidden or fails to display. It opens the sound
      // screen for selectedSound with skipRatingPrompt true.
      loadInterstitialAd(new AdDismissListener() {
         @Override
         public void onDismissed() {
            openMainSoundScreen(true);
         }
      });
   }

   @Override
   public void onCreate(Bundle savedInstanceState) {
      // Because registration lasts until onDestroy, refresh events still arrive while the
      // fragment's view is destroyed.
      super.onCreate(savedInstanceState);
      // Subscribe to event bus
      EventBus.getDefault().register(this);
   }

   @Override
   public void onDestroy() {
      // Destroy the ads
      MaxInterstitialAd ad = interstitialAd;
      // Releases the interstitial, and the native ad held by the current loader, before the base
      // class is torn down.
      if (ad != null) {
         ad.destroy();
      }
      MaxNativeAdLoader loader = nativeAdLoader;
      if (loader != null) {
         loader.destroy(nativeAd);
      }

      super.onDestroy();

      // Unregister from event bus
      EventBus.getDefault().unregister(this);
   }

   @Subscribe
   public final void onEvent(final SoundsRefreshEvent event) {
      // Reloads with a native ad refresh. The reload is asynchronous, so the scroll below does not
      // wait for the new data to land.
      loadSoundsAsync(true);

      // Events that ask to skip scrolling leave the current scroll position as it is.
      if (event.shouldSkipScroll()) {
         return;
      }

      // Null while the fragment has no view, e.g. on the back stack.
      RecyclerView rv = (RecyclerView) findViewCached(R.id.recycler_view);
      if (rv != null) {
         rv.scrollToPosition(0);
      }
   }

   @Override
   public void onResume() {
      super.onResume();
      // Returning to the list clears MainActivity's static scene-player flag.
      MainActivity.isScenePlayerOpen = false;
   }

   /**
    * Looks in viewCache first, then in the fragment's root view. Only views that are found get
    * cached, so a miss returns null and is looked up again on the next call. The result is null
    * whenever getView is null.
    */
   public View findViewCached(int id) {
      View view = this.viewCache.get(id);
      if (view == null) {
         View root = this.getView();
         if (root != null) {
            view = root.findViewById(id);
            if (view != null) {
               this.viewCache.put(id, view);
               return view;
            }
         }
         view = null;
      }

      return view;
   }

   public void clearViewCacheEntries() {
      this.viewCache.clear();
   }

   @Override
   public void onDestroyView() {
      super.onDestroyView();
      // The cache is cleared after the view is gone, so entries never outlive their hierarchy.
      clearViewCacheEntries();
   }

   private static final void applySounds(SoundListFragment fragment, List<MainSound> soundsList, boolean refreshAd) {
      fragment.soundAdapter.setNewData(soundsList);
      // setNewData replaces the whole list, which also drops any earlier ad row. The native ad is
      // requested only after that, so its row lands in the fresh list. The refresh-event and delete
      // paths pass true; the first load passes false.
      if (refreshAd) {
         fragment.refreshNativeAd();
      }
   }

   /**
    * Runs on the worker thread started by loadSoundsAsync. Default sounds are seeded while the
    * init_sounds preference is false. Each sound then gets either its preset cover and localized
    * name or a custom cover, all before the list is handed to the UI thread.
    */
   private static final void loadSounds(SoundListFragment fragment, boolean refreshAd) {
      if (!PrefsHelper.getBoolean("init_sounds", false)) {
         DeviceInfo.getInstance().initDefaultSounds();
      }

      List<MainSound> soundsList = DeviceInfo.getInstance().getSounds();
      for (MainSound sound : soundsList) {
         // Presets skip assignCustomCover, and custom scenes skip the preset name lookup.
         if (sound.getPreset()) {
            fragment.setPresetSoundInfo(sound);
            continue;
         }
         assignCustomCover(sound);
      }

      // With an activity, applySounds runs on its UI thread and may refresh the ad. Without one,
      // the list is still posted to the main looper through updateAdapter, which never requests an
      // ad.
      if (fragment.getActivity() != null) {
         FragmentActivity activity = fragment.getActivity();
         activity.runOnUiThread(() -> applySounds(fragment, soundsList, refreshAd));
      } else {
         new Handler(Looper.getMainLooper()).post(() -> updateAdapter(fragment, soundsList));
      }
   }

   private final void loadSoundsAsync(final boolean refreshAd) {
      // Each call starts its own thread. When two loads overlap, for example a deletion followed
      // by a refresh event, whichever posts last decides the list that is shown.
      new Thread(() -> loadSounds(this, refreshAd)).start();
   }

   /** The cover of a custom scene, here and in the sort screen. */
   public static void assignCustomCover(MainSound sound) {
      // An imageIndex from 0 to 6 picks a cover; for example 3 gives bg_sky. Any other value
      // leaves resId unchanged.
      switch (sound.imageIndex) {
      case 0:
         sound.resId = R.drawable.bg_cosmos;
         break;
      case 1:
         sound.resId = R.drawable.bg_aurora;
         break;
      case 2:
         sound.resId = R.drawable.bg_mountain;
         break;
      case 3:
         sound.resId = R.drawable.bg_sky;
         break;
      case 4:
         sound.resId = R.drawable.bg_leaves;
         break;
      case 5:
         sound.resId = R.drawable.bg_city;
         break;
      case 6:
         sound.resId = R.drawable.bg_keyboard;
         break;
      default:
         break;
      }
   }

   /**
    * The menu arguments are ignored, so any choice in the preset menu opens the sort screen.
    */
   private static final void openSortScreen(SoundListFragment fragment, XMenuDialog dialog, View view, int which, CharSequence text) {
      fragment.startActivity(new Intent(fragment.getActivity(), SortSoundActivity.class));
   }

   /**
    * The position indexes the adapter's data, which includes the ad row once it has been inserted.
    */
   private final void showItemMenu(int position) {
      BaseQuickAdapter adapter = this.soundAdapter;
      if (adapter != null) {
         MainSound item = (MainSound) adapter.getItem(position);
         if (item != null) {
            Logger2.log("", "position: " + position + " , item：" + item);
            // Only rows of itemType 0 are sound cards. The ad row inserted by onNativeAdLoaded has
            // itemType 1 and gets no menu.
            if (item.itemType != 0) {
               return;
            }

            // Presets offer only sorting, while custom scenes also offer edit and delete.
            if (item.isPreset) {
               FragmentActivity activity = this.getActivity();
               if (activity != null) {
                  XMenuDialog.Builder dialog = new XMenuDialog.Builder(activity);
                  dialog.setItems(this.getString(R.string.sort_sounds));
                  dialog.setMenuClickListener(1001, (menuDialog, view, which, text) -> openSortScreen(this, menuDialog, view, which, text));
                  dialog.setPositiveButton(this.getString(R.string.sure));
                  dialog.show();
               }
            } else {
               this.showCustomMenu(item, position);
            }
         }
      }
   }

   private final void openEditScreen(final MainSound item) {
      // Opens the save screen in edit mode with the scene attached. Passing it through putExtra
      // requires MainSound to be Parcelable or Serializable.
      Intent intent = new Intent(this.getActivity(), SaveCustomActivity.class);
      intent.putExtra("extra_edit", true);
      intent.putExtra("extra_sound", item);
      this.startActivity(intent);
   }

   private final void deleteSound(MainSound item, int position) {
      // The sound is removed from storage first, then from the list by the position captured when
      // the menu opened. The store closes the gap in the order, so the list is reloaded from it:
      // the scenes after the deleted one must not keep their old positions.
      DeviceInfo.getInstance().deleteSound(item);
      BaseMultiItemQuickAdapter adapter = this.soundAdapter;
      if (adapter != null) {
         adapter.remove(position);
      }
      loadSoundsAsync(true);

      ToastUtils.show(this.getString(R.string.deleted));
   }

   /**
    * skipRatingPrompt is true on the path after an interstitial and false on the direct path; it
    * is sent as extra_no_check_reputation. Playback is started through the launcher after the
    * activity is started.
    */
   private final void openMainSoundScreen(boolean skipRatingPrompt) {
      Intent intent = new Intent(this.getActivity(), MainSoundActivity.class);
      intent.putExtra("extra_sound", this.selectedSound);
      intent.putExtra("extra_no_check_reputation", skipRatingPrompt);
      this.startActivity(intent);
      ForegroundServiceLauncher.startPlayback(this.getActivity(), true, true);
   }

   /**
    * which is the index into the items set in showCustomMenu: 0 sorts, 1 edits and 2 deletes; any
    * other value does nothing. Reordering those items requires the same change here.
    */
   private static final void onCustomMenuClick(SoundListFragment fragment, MainSound item, int position, XMenuDialog dialog, View view, int which, CharSequence text) {
      Logger2.log("position: " + which);
      if (which != 0) {
         if (which != 1) {
            if (which == 2) {
               fragment.deleteSound(item, position);
            }
         } else {
            fragment.openEditScreen(item);
         }
      } else {
         fragment.startActivity(new Intent(fragment.getActivity(), SortSoundActivity.class));
      }
   }

   private final void showCustomMenu(final MainSound item, final int position) {
      FragmentActivity activity = this.getActivity();
      if (activity != null) {
         XMenuDialog.Builder dialog = new XMenuDialog.Builder(activity);
         // This order defines the which values that onCustomMenuClick expects. The position
         // captured here is used later by deleteSound.
         dialog.setItems(this.getString(R.string.sort_sounds), this.getString(R.string.edit_custom), this.getString(R.string.delete));
         dialog.setMenuClickListener(1001, (menuDialog, view, which, text) -> onCustomMenuClick(this, item, position, menuDialog, view, which, text));
         dialog.setPositiveButton(this.getString(R.string.sure));
         dialog.show();
      }
   }

   /**
    * A fresh view is built for every load and retry. It is inflated from the native ad layout,
    * with the title, body, icon and call-to-action ids bound so the SDK can fill them.
    */
   private final MaxNativeAdView buildNativeAdView() {
      // Create a native ad view.
      MaxNativeAdViewBinder binder = new MaxNativeAdViewBinder.Builder(R.layout.layout_native_ad_mopub)
         .setTitleTextViewId(R.id.native_title)
         .setBodyTextViewId(R.id.native_text)
         .setIconImageViewId(R.id.native_icon_image)
         .setCallToActionButtonId(R.id.native_cta)
         .build();
      return new MaxNativeAdView(binder, this.getActivity());
   }

   private static final void onNativeAdRevenue(MaxAd ad) {
      // Revenue callbacks only reach the same logging call used for clicks.
      Logger2.logClick();
   }

   private final void loadNativeAd() {
      try {
         // Each call creates a new loader and stores it in nativeAdLoader, then attaches the
         // revenue and ad listeners before the first request below. Any exception during setup is
         // logged.
         MaxNativeAdLoader loader = new MaxNativeAdLoader(AdConfig.getNativeAdUnitId(), getActivity());
         nativeAdLoader = loader;
         loader.setRevenueListener(ad -> onNativeAdRevenue(ad));
         nativeAdLoader.setNativeAdListener(new MaxNativeAdListener() {
            @Override
            public void onNativeAdLoaded(MaxNativeAdView view, MaxAd ad) {
               Logger2.log("Native ad has loaded.");
               // A loaded ad is dropped when there is no activity or it is finishing.
               if (getActivity() == null) {
                  return;
               }

               FragmentActivity activity = getActivity();
               if (activity.isFinishing()) {
                  return;
               }

               MainSoundAdapter adapter = soundAdapter;
               // If the adapter already shows an ad, the new one is neither stored nor placed, and
               // the retry counter is not reset. refreshNativeAd clears this view first when a new
               // ad is wanted.
               if ((adapter != null ? adapter.nativeAdView : null) != null) {
                  return;
               }

               try {
                  // Destroy any previous native ad.
                  if (nativeAd != null) {
                     nativeAdLoader.destroy(nativeAd);
                  }

                  // The new row is an empty MainSound whose itemType 1 marks it as the ad row, and
                  // notifyDataSetChanged redraws the whole grid. Any exception while inserting is
                  // printed, and the counter below is still reset.
                  nativeAd = ad;
                  nativeAdView = view;
                  MainSound adRow = new MainSound();
                  adRow.itemType = 1;
                  if (adapter != null) {
                     adapter.addData(3, adRow);
                     adapter.setNativeAdView(nativeAdView);
                     adapter.notifyDataSetChanged();
                  }
               } catch (Exception e) {
                  e.printStackTrace();
               }

               nativeRetryAttempt = 0.0;
            }

            @Override
            public void onNativeAdLoadFailed(String adUnitId, MaxError error) {
               Logger2.logError("Native ad failed to load with error: ");
               nativeRetryAttempt += 1.0;
               // Worked example: the first failure waits 2^1 = 2 s and the second 4 s. From the
               // sixth failure on, the exponent is capped at 6, giving 64 s.
               long delayRetry = TimeUnit.SECONDS.toMillis((long) Math.pow(2.0, Math.min(6.0, nativeRetryAttempt)));
               // The retry is posted on the looper of the thread running this callback. If that
               // thread has none, no retry is scheduled, and nothing loads until refreshNativeAd
               // or loadAds runs again.
               Looper looper = Looper.myLooper();
               if (looper != null) {
                  new Handler(looper).postDelayed(() -> retryNativeAdLoad(SoundListFragment.this), delayRetry);
               }
               Logger2.logInfo("native retryAttempt, after: " + delayRetry + " 毫秒");
               // Clears only the fragment's field. The adapter's nativeAdView is left as it was.
               nativeAdView = null;
            }

            @Override
            public void onNativeAdClicked(MaxAd ad) {
               Logger2.logClick();
            }

            // Runs after the delay and does nothing when the fragment has no activity or the
            // activity is finishing. It reuses the loader stored at that moment with a fresh view,
            // so the listeners attached in loadNativeAd stay in place.
            private void retryNativeAdLoad(SoundListFragment fragment) {
               if (fragment.getActivity() != null) {
                  FragmentActivity activity = fragment.getActivity();
                  if (!(activity != null && activity.isFinishing())) {
                     try {
                        MaxNativeAdLoader loader = fragment.nativeAdLoader;
                        if (loader != null) {
                           loader.loadAd(fragment.buildNativeAdView());
                        }
                     } catch (Exception e) {
                        Logger2.logError(e.toString());
                     }
                  }
               }
            }
         });
         nativeAdLoader.loadAd(buildNativeAdView());
      } catch (Exception e) {
         Logger2.logError(e.toString());
      }
   }

   /**
    * Uses the same checks as the native retry. It loads whichever interstitial is stored in the
    * field when the delay ends.
    */
   private static final void retryInterstitialLoad(SoundListFragment fragment) {
      if (fragment.getActivity() != null) {
         FragmentActivity activity = fragment.getActivity();
         if (!(activity != null && activity.isFinishing())) {
            MaxInterstitialAd ad = fragment.getInterstitialAd();
            if (ad != null) {
               ad.loadAd();
            }
         }
      }
   }

   protected final MaxInterstitialAd getInterstitialAd() {
      return interstitialAd;
   }

   protected final void setInterstitialReady(boolean ready) {
      interstitialReady = ready;
   }

   protected final void loadInterstitialAd(final AdDismissListener dismissListener) {
      // The new interstitial replaces the field, and it counts as not ready until its own
      // onAdLoaded confirms isReady.
      interstitialReady = false;

      // Create the interstitial ad.
      MaxInterstitialAd ad = new MaxInterstitialAd(AdConfig.getInterstitialAdUnitId(), getActivity());
      interstitialAd = ad;

      // A call-back for listening to state changes for the interstitial.
      if (ad != null) {
         ad.setListener(new MaxAdViewAdListener() {
            @Override
            public void onAdCollapsed(MaxAd ad) {
               Logger2.log("onInterstitialCollapsed");
            }

            @Override
            public void onAdDisplayFailed(MaxAd ad, MaxError error) {
               Logger2.log("onInterstitialAdDisplayFailed");
               setInterstitialReady(false);
               // Proactively load the next interstitial.
               MaxInterstitialAd nextAd = getInterstitialAd();
               if (nextAd != null) {
                  nextAd.loadAd();
               }
               // No ad will be hidden, so the sound screen opens here instead.
               dismissListener.onDismissed();
            }

            @Override
            public void onAdDisplayed(MaxAd ad) {
               // Interstitial Ad is shown. Remember when it was shown.
               Logger2.log("onInterstitialShown");
               // This timestamp is what the throttle check in loadAds reads under the same key.
               PrefsHelper.putLong("latest_showed_full_ads", System.currentTimeMillis());
            }

            @Override
            public void onAdExpanded(MaxAd ad) {
               Logger2.log("onInterstitialExpanded");
            }

            @Override
            public void onAdHidden(MaxAd ad) {
               Logger2.log("onInterstitialDismissed");
               // Interstitial Ad is hidden.
               setInterstitialReady(false);
               dismissListener.onDismissed();
            }

            @Override
            public void onAdLoadFailed(String adUnitId, MaxError error) {
               // Interstitial ad failed to load.
               Logger2.logError("onInterstitialFailed, errorCode: " + error.getCode());
               setInterstitialReady(false);

               // Uses the same backoff as the native ad: attempt 1 waits 2 s, attempt 3 waits 8 s,
               // capped at 64 s. The retry is only posted when the callback thread has a looper.
               interstitialRetryAttempt += 1.0;

               // Retry again in a few seconds.
               long delayRetry = TimeUnit.SECONDS.toMillis((long) Math.pow(2.0, Math.min(6.0, interstitialRetryAttempt)));
               Looper looper = Looper.myLooper();
               if (looper != null) {
                  new Handler(looper).postDelayed(() -> retryInterstitialLoad(SoundListFragment.this), delayRetry);
               }
               Logger2.logInfo("full retryAttempt, after: " + delayRetry + " 毫秒");
            }

            @Override
            public void onAdClicked(MaxAd ad) {
               Logger2.logClick();
               AdConfig.recordAdClick();
            }

            @Override
            public void onAdLoaded(MaxAd ad) {
               // Interstitial ad is ready to be shown.
               Logger2.log("onInterstitialLoaded");
               try {
                  // getInterstitialAd returns the current field, which is a newer ad if
                  // loadInterstitialAd ran again in between. If isReady throws, the error is
                  // logged and the ready flag stays false.
                  if (getInterstitialAd().isReady()) {
                     setInterstitialReady(true);
                  }
               } catch (Exception e) {
                  Logger2.logError(e.toString());
               }
               // Reset retry attempt
               interstitialRetryAttempt = 0.0;
            }
         });
      }

      // Load the first ad.
      if (interstitialAd != null) {
         interstitialAd.loadAd();
      }
   }

   /**
    * Returns true so the long press is consumed. Unlike clicks, long presses are not throttled.
    */
   private static final boolean onItemLongClick(SoundListFragment fragment, BaseQuickAdapter adapter, View view, int position) {
      fragment.showItemMenu(position);
      return true;
   }

   private static final void onItemChildClick(SoundListFragment fragment, BaseQuickAdapter adapter, View view, int position) {
      // Child-view clicks within the click interval are dropped; otherwise they open the same menu
      // as a long press.
      if (ThrottleUtils.isWithinClickInterval()) {
         return;
      }
      fragment.showItemMenu(position);
   }

   private static final void onItemClick(SoundListFragment fragment, BaseQuickAdapter adapter, View view, int position) {
      if (ThrottleUtils.isWithinClickInterval()) {
         return;
      }
      BaseQuickAdapter soundListAdapter = fragment.soundAdapter;
      if (soundListAdapter != null) {
         MainSound item = (MainSound) soundListAdapter.getItem(position);
         if (item != null) {
            fragment.selectedSound = item;
            Logger2.log("", "position: " + position + " , item：" + fragment.selectedSound);
            MainSound sound = fragment.selectedSound;
            // A tapped ad row is still stored in selectedSound, but the tap ends here.
            if (!(sound != null && sound.itemType == 0)) {
               return;
            }
            // The interstitial path needs native ads enabled in AdConfig, a ready interstitial and
            // an initialized SDK. The sound screen then opens from the ad's hidden or
            // display-failed callback. SoundClickEvent is posted on both paths right after.
            if (AdConfig.isNativeEnabled()
                  && fragment.interstitialReady
                  && AppLovinSdk.getInstance(fragment.getActivity()).isInitialized()) {
               MaxInterstitialAd ad = fragment.interstitialAd;
               if (ad != null) {
                  ad.showAd();
               }
               EventBus.getDefault().post(new SoundClickEvent());
            } else {
               fragment.openMainSoundScreen(false);
               EventBus.getDefault().post(new SoundClickEvent());
            }
         }
      }
   }

   private final void initRecyclerView(View view) {
      // The adapter starts with no data, and the grid uses two columns. setClickListeners must run
      // after the adapter is created, because it skips wiring when soundAdapter is null.
      soundAdapter = new MainSoundAdapter(null);
      WrapContentGridLayoutManager layoutManager = new WrapContentGridLayoutManager(this.getActivity(), 2);
      RecyclerView recyclerView = view.findViewById(R.id.recycler_view);
      recyclerView.setLayoutManager(layoutManager);
      recyclerView.setAdapter(soundAdapter);

      setClickListeners();
   }

   /**
    * Presets are matched by their stored savedName, while the shown name comes from a localized
    * string resource, so savedName stays the key. For example, "Ocean" gets bg_beach and
    * R.string.ocean.
    */
   private final void setPresetSoundInfo(MainSound sound) {
      String savedName = sound.savedName;
      if (savedName != null) {
         // The match is an exact string compare. A null or unknown savedName leaves both resId and
         // name unchanged. Names come from the app: this runs on a worker thread, after which the
         // fragment may already be detached.
         switch (savedName) {
         case "Harmony":
            sound.resId = R.drawable.bg_harmony;
            sound.setName(App.getAppContext().getString(R.string.harmony));
            break;
         case "Cafe":
            sound.resId = R.drawable.bg_cafe;
            sound.setName(App.getAppContext().getString(R.string.cafe));
            break;
         case "Cave":
            sound.resId = R.drawable.bg_cave;
            sound.setName(App.getAppContext().getString(R.string.cave));
            break;
         case "Farm":
            sound.resId = R.drawable.bg_farm;
            sound.setName(App.getAppContext().getString(R.string.farm));
            break;
         case "Fire":
            sound.resId = R.drawable.bg_fire;
            sound.setName(App.getAppContext().getString(R.string.fire));
            break;
         case "Lake":
            sound.resId = R.drawable.bg_lake;
            sound.setName(App.getAppContext().getString(R.string.lake));
            break;
         case "Rain":
            sound.resId = R.drawable.bg_rain;
            sound.setName(App.getAppContext().getString(R.string.rain));
            break;
         case "Creek":
            sound.resId = R.drawable.bg_water_flow;
            sound.setName(App.getAppContext().getString(R.string.creek));
            break;
         case "Night":
            sound.resId = R.drawable.bg_night;
            sound.setName(App.getAppContext().getString(R.string.night));
            break;
         case "Ocean":
            sound.resId = R.drawable.bg_beach;
            sound.setName(App.getAppContext().getString(R.string.ocean));
            break;
         case "Look Within":
            sound.resId = R.drawable.bg_look_within;
            sound.setName(App.getAppContext().getString(R.string.look_within));
            break;
         case "Train Journey":
            sound.resId = R.drawable.bg_train;
            sound.setName(App.getAppContext().getString(R.string.train_journey));
            break;
         case "Underwater":
            sound.resId = R.drawable.bg_underwater;
            sound.setName(App.getAppContext().getString(R.string.underwater));
            break;
         case "Hope for Better":
            sound.resId = R.drawable.bg_hope_for_better;
            sound.setName(App.getAppContext().getString(R.string.hope_for_better));
            break;
         case "Grassland":
            sound.resId = R.drawable.bg_grassland;
            sound.setName(App.getAppContext().getString(R.string.grassland));
            break;
         case "Air Travel":
            sound.resId = R.drawable.bg_airplane;
            sound.setName(App.getAppContext().getString(R.string.air_travel));
            break;
         case "Waterfall":
            sound.resId = R.drawable.bg_waterfall;
            sound.setName(App.getAppContext().getString(R.string.waterfall));
            break;
         case "Desert":
            sound.resId = R.drawable.bg_desert;
            sound.setName(App.getAppContext().getString(R.string.desert));
            break;
         case "Forest":
            sound.resId = R.drawable.bg_forest;
            sound.setName(App.getAppContext().getString(R.string.forest));
            break;
         default:
            break;
         }
      }
   }

   private final void setClickListeners() {
      if (this.soundAdapter != null) {
         // Each listener forwards to a static helper with this fragment, and each helper reads
         // soundAdapter when the event fires.
         this.soundAdapter.setOnItemClickListener((quickAdapter, view, position) -> onItemClick(this, quickAdapter, view, position));
         this.soundAdapter.setOnItemChildClickListener((quickAdapter, view, position) -> onItemChildClick(this, quickAdapter, view, position));
         this.soundAdapter.setOnItemLongClickListener((quickAdapter, view, position) -> onItemLongClick(this, quickAdapter, view, position));
      }
   }

   /**
    * Used when the fragment has no activity. Unlike applySounds, it never requests a native ad.
    */
   private static final void updateAdapter(SoundListFragment fragment, List<MainSound> soundsList) {
      fragment.soundAdapter.setNewData(soundsList);
   }

   /**
    * Called by the interstitial listener when the ad is hidden or fails to display. loadAds
    * supplies one that opens the sound screen with skipRatingPrompt true.
    */
   public interface AdDismissListener {
      void onDismissed();
   }
}
