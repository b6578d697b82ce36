/*
 * Shows the user's sounds in a two-column grid and lets them reorder the sounds by drag and drop,
 * saving the new order through DeviceInfo. Sounds load on a background thread, where preset ones
 * get bundled covers and translated names, and the list is handed to the adapter on the UI thread.
 * A drag start records the dragged sound's stored index and copies the adapter list. A drag end
 * reads the stored index of the sound that held the drop position in that copy, and moveSound
 * renumbers the affected sounds. If any drop landed at a new position, a SoundsRefreshEvent is
 * posted when the activity is destroyed.
 */
package relax.sleep.relaxation.sleepingsounds.activity;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.view.View;
import android.view.animation.LinearInterpolator;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.callback.ItemDragAndSwipeCallback;
import com.chad.library.adapter.base.listener.OnItemDragListener;
import com.zhengo.zhengo.sleep.R;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import relax.sleep.relaxation.sleepingsounds.adapter.MainSoundSortAdapter;
import relax.sleep.relaxation.sleepingsounds.entity.MainSound;
import relax.sleep.relaxation.sleepingsounds.utils.AppHelper;
import relax.sleep.relaxation.sleepingsounds.utils.PrefsHelper;
import relax.sleep.relaxation.sleepingsounds.view.WrapContentGridLayoutManager;

import unnamed.DeviceInfo;
import unnamed.Logger2;
import unnamed.SoundListFragment;
import unnamed.SoundsRefreshEvent;

public final class SortSoundActivity extends BaseActivity {
    private MainSoundSortAdapter sortAdapter;
    /**
     * Copy of the adapter's list taken at drag start; because the adapter's list can change order
     * during the drag, the drop position is looked up here to find which sound originally sat
     * there.
     */
    private final ArrayList<MainSound> tempMainSounds = new ArrayList<>();
    /**
     * Stored index (getIndex) of the dragged sound, not its grid position.
     */
    private int startIndex;
    /**
     * Adapter position where the drag began; it is compared with the drop position to spot a drag
     * that ended where it started.
     */
    private int dragStartPosition;
    /**
     * Set after a drop at a new position; onDestroy checks it to decide whether to post a refresh
     * event.
     */
    private boolean notifyOnDestroy;
    /**
     * Ids mapped to views found by getViewById; only non-null results are stored.
     */
    public Map<Integer, View> viewCache = new LinkedHashMap<>();

    @Override
    public int getLayoutId() {
        return R.layout.activity_sort_sounds;
    }

    @Override
    public void initListeners() {
        findViewById(R.id.action_back).setOnClickListener(v -> finish());
        // The adapter must exist before loading starts, since the loading thread posts its result
        // into sortAdapter.
        setupRecyclerView();
        startLoadingSounds();
    }

    private void setupRecyclerView() {
        // Starts with no data; startLoadingSounds fills it later.
        sortAdapter = new MainSoundSortAdapter(null);
        sortAdapter.setHideCoverEdit(true);
        WrapContentGridLayoutManager spanLayoutManager = new WrapContentGridLayoutManager(this, 2);
        ((RecyclerView) getViewById(R.id.recycler_view)).setLayoutManager(spanLayoutManager);
        ((RecyclerView) getViewById(R.id.recycler_view)).setAdapter(sortAdapter);
        // The callback works on the adapter's data, so dragging reorders the grid items; saving
        // the order is left to the drag listener installed below.
        ItemDragAndSwipeCallback itemDragAndSwipeCallback = new ItemDragAndSwipeCallback(sortAdapter);
        ItemTouchHelper itemTouchHelper = new ItemTouchHelper(itemDragAndSwipeCallback);
        itemTouchHelper.attachToRecyclerView((RecyclerView) getViewById(R.id.recycler_view));
        enableDragListener(itemTouchHelper);
    }

    private void startLoadingSounds() {
        new Thread(() -> {
            // Default sounds are created first only while the init_sounds preference is false,
            // which is also the value used when it is unset.
            if (!PrefsHelper.getBoolean("init_sounds", false)) {
                DeviceInfo.getInstance().initDefaultSounds();
            }
            List<MainSound> mainSounds = DeviceInfo.getInstance().getSounds();
            for (MainSound mainSound : mainSounds) {
                // Preset sounds get a local cover and translated name; user sounds keep their
                // name and get their cover as in the scenes list.
                if (mainSound.getPreset()) {
                    localizeSound(mainSound);
                } else {
                    SoundListFragment.assignCustomCover(mainSound);
                }
            }
            // Adapter data must be set on the main thread; the sound objects were already adjusted
            // on this worker thread before the hand-off.
            runOnUiThread(() -> sortAdapter.setNewData(mainSounds));
        }).start();
    }

    /**
     * Gives a preset sound its bundled cover drawable and a display name from string resources,
     * chosen by its saved English key. A null or unmatched key leaves the sound unchanged.
     * Example: savedName "Ocean" gets bg_beach and the ocean string.
     */
    private void localizeSound(MainSound sound) {
        if (sound.savedName == null) {
            return;
        }
        switch (sound.savedName) {
            case "Creek":
                sound.resId = R.drawable.bg_water_flow;
                sound.setName(getString(R.string.creek));
                break;

            case "Fire":
                sound.resId = R.drawable.bg_fire;
                sound.setName(getString(R.string.fire));
                break;

            case "Rain":
                sound.resId = R.drawable.bg_rain;
                sound.setName(getString(R.string.rain));
                break;

            case "Harmony":
                sound.resId = R.drawable.bg_harmony;
                sound.setName(getString(R.string.harmony));
                break;

            case "Farm":
                sound.resId = R.drawable.bg_farm;
                sound.setName(getString(R.string.farm));
                break;

            case "Cave":
                sound.resId = R.drawable.bg_cave;
                sound.setName(getString(R.string.cave));
                break;

            case "Cafe":
                sound.resId = R.drawable.bg_cafe;
                sound.setName(getString(R.string.cafe));
                break;

            case "Night":
                sound.resId = R.drawable.bg_night;
                sound.setName(getString(R.string.night));
                break;

            case "Train Journey":
                sound.resId = R.drawable.bg_train;
                sound.setName(getString(R.string.train_journey));
                break;

            case "Underwater":
                sound.resId = R.drawable.bg_underwater;
                sound.setName(getString(R.string.underwater));
                break;

            case "Ocean":
                sound.resId = R.drawable.bg_beach;
                sound.setName(getString(R.string.ocean));
                break;

            case "Lake":
                sound.resId = R.drawable.bg_lake;
                sound.setName(getString(R.string.lake));
                break;

            case "Hope for Better":
                sound.resId = R.drawable.bg_hope_for_better;
                sound.setName(getString(R.string.hope_for_better));
                break;

            case "Look Within":
                sound.resId = R.drawable.bg_look_within;
                sound.setName(getString(R.string.look_within));
                break;
            case "Grassland":
                sound.resId = R.drawable.bg_grassland;
                sound.setName(getString(R.string.grassland));
                break;

            case "Desert":
                sound.resId = R.drawable.bg_desert;
                sound.setName(getString(R.string.desert));
                break;

            case "Air Travel":
                sound.resId = R.drawable.bg_airplane;
                sound.setName(getString(R.string.air_travel));
                break;
            case "Forest":
                sound.resId = R.drawable.bg_forest;
                sound.setName(getString(R.string.forest));
                break;

            case "Waterfall":
                sound.resId = R.drawable.bg_waterfall;
                sound.setName(getString(R.string.waterfall));
                break;

            default:
                break;
        }
    }

    /**
     * Turns on dragging for the adapter through the given touch helper and installs the listener
     * that turns a finished drag into saved index changes.
     */
    private void enableDragListener(ItemTouchHelper itemTouchHelper) {
        if (sortAdapter != null) {
            sortAdapter.enableDragItem(itemTouchHelper);
        }

        if (sortAdapter != null) {
            sortAdapter.setOnItemDragListener(new OnItemDragListener() {
                @Override
                public void onItemDragStart(RecyclerView.ViewHolder viewHolder, int pos) {
                    Logger2.log("start position: " + pos);
                    dragStartPosition = pos;
                    MainSound mainSound = sortAdapter != null ? sortAdapter.getItem(pos) : null;
                    if (mainSound == null) {
                        return;
                    }
                    // moveSound works with this stored index, not with pos.
                    startIndex = mainSound.getIndex();
                    Logger2.log("mStartIndex: " + startIndex);

                    // The copy is taken before any item moves, so at drag end
                    // tempMainSounds.get(pos) is the sound the dragged one displaced.
                    tempMainSounds.clear();
                    tempMainSounds.addAll(sortAdapter.getData());
                    // Enlarges the picked item and gives haptic feedback.
                    animateItemScale(pos, true);
                    AppHelper.vibrate();
                }

                @Override
                public void onItemDragMoving(RecyclerView.ViewHolder source, int from, RecyclerView.ViewHolder target, int to) {
                    Logger2.log("from: " + from + " ,to: " + to);
                }

                @Override
                public void onItemDragEnd(RecyclerView.ViewHolder viewHolder, int pos) {
                    Logger2.log("end position: " + pos);
                    // The item scales back whether or not its position changed.
                    animateItemScale(pos, false);
                    if (dragStartPosition == pos) {  //if failed move.
                        return;
                    }
                    // Example: dragging from position 1 onto position 4, where the copy holds a
                    // sound with index 3, while startIndex is 7, calls moveSound(7, 3).
                    int endIndex = tempMainSounds.get(pos).getIndex();
                    Logger2.log("endIndex: " + endIndex);
                    moveSound(startIndex, endIndex);
                    // The refresh is deferred to onDestroy, so several drops lead to one event.
                    notifyOnDestroy = true;
                }
            });
        }
    }

    /**
     * Animates scaleX and scaleY together for 100 ms with a linear interpolator: 1.0 to 1.1 when
     * enlarge is true, 1.1 to 1.0 otherwise. Nothing happens when the item's view is not found.
     */
    private void animateItemScale(int position, boolean enlarge) {
        View view = sortAdapter != null ? sortAdapter.getViewByPosition((RecyclerView) getViewById(R.id.recycler_view), position, R.id.main_sound_group) : null;
        if (view != null) {
            ObjectAnimator xScaleAnimator = ObjectAnimator.ofFloat(view, "scaleX", enlarge ? 1.0f : 1.1f, enlarge ? 1.1f : 1.0f);
            xScaleAnimator.setDuration(100);
            ObjectAnimator yScaleAnimator = ObjectAnimator.ofFloat(view, "scaleY", enlarge ? 1.0f : 1.1f, enlarge ? 1.1f : 1.0f);
            yScaleAnimator.setDuration(100);
            AnimatorSet animatorSet = new AnimatorSet();
            animatorSet.setInterpolator(new LinearInterpolator());
            animatorSet.playTogether(xScaleAnimator, yScaleAnimator);
            animatorSet.start();
        }
    }

    /**
     * Saves the move of the sound at stored index fromIndex to toIndex, shifting the sounds in
     * between by one. A missing sound makes requireNonNull throw. That exception and any other are
     * only logged, and saves already made stay in place. Equal indices change nothing.
     */
    public void moveSound(int fromIndex, int toIndex) {
        try {
            MainSound mainSound = DeviceInfo.getInstance().getSound(fromIndex);
            Objects.requireNonNull(mainSound);
            Logger2.log("from item: " + mainSound);

            MainSound targetSound = DeviceInfo.getInstance().getSound(toIndex);
            Objects.requireNonNull(targetSound);
            Logger2.log("to item: " + targetSound);

            // Neighbours just trade indices.
            if (isAdjacent(fromIndex, toIndex)) { //Swap order
                swapSounds(mainSound, targetSound, fromIndex, toIndex);
            } else {
                int d = fromIndex - toIndex;
                if (d > 0) {  //up -> Move down
                    // Example: from 5 to 2 fetches the sounds for 2 to 4, renumbers them 3 to 5,
                    // then gives the dragged sound 2.
                    List<MainSound> moveList = DeviceInfo.getInstance().getSoundsInRange(toIndex, fromIndex - 1);
                    reindexSounds(moveList, true, fromIndex, toIndex);
                    saveSoundIndex(mainSound, toIndex);
                } else if (d < 0) { //down -> Move up
                    // Example: from 2 to 5 fetches the sounds for 3 to 5, renumbers them 2 to 4,
                    // then gives the dragged sound 5.
                    List<MainSound> moveList = DeviceInfo.getInstance().getSoundsInRange(fromIndex + 1, toIndex);
                    reindexSounds(moveList, false, fromIndex, toIndex);
                    saveSoundIndex(mainSound, toIndex);
                }
            }
        } catch (Exception e) {
            Logger2.logError(e.toString());
        }
    }

    private boolean isAdjacent(int fromPos, int targetPos) {
        return Math.abs(fromPos - targetPos) == 1;
    }

    /**
     * Gives consecutive indices in list order, so items must come in ascending index order. When
     * up is true the run starts at toIndex + 1; otherwise it starts at fromIndex, the slot the
     * dragged sound left.
     */
    private void reindexSounds(List<MainSound> items, boolean up, int fromIndex, int toIndex) {
        int initIndex = up ? toIndex + 1 : fromIndex;

        for (MainSound item : items) {
            item.setIndex(initIndex++);
            DeviceInfo.getInstance().saveSound(item);
        }
    }

    /**
     * Each sound takes the other's index, and both are saved.
     */
    private void swapSounds(MainSound item1, MainSound item2, int fromIndex, int toIndex) {
        item1.setIndex(toIndex);
        item2.setIndex(fromIndex);
        DeviceInfo.getInstance().saveSound(item1);
        DeviceInfo.getInstance().saveSound(item2);
    }

    /**
     * Sets the index on the object and then saves it, so the stored copy matches.
     */
    private void saveSoundIndex(MainSound item, int index) {
        item.setIndex(index);
        DeviceInfo.getInstance().saveSound(item);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Posted only when a drop landed at a new position while this screen was open.
        if (notifyOnDestroy) {
            EventBus.getDefault().post(new SoundsRefreshEvent());
        }
    }

    // Looks up a view by id, caching it after the first lookup.
    public View getViewById(int id) {
        Map<Integer, View> map = viewCache;
        View view = map.get(id);
        if (view == null) {
            view = findViewById(id);
            // A missing view is not cached, so a later call searches again.
            if (view != null) {
                map.put(id, view);
            } else {
                view = null;
            }
        }
        return view;
    }

}
