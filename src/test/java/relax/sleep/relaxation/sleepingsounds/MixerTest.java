/*
 * Robolectric tests drive the mixer tab, saved custom scenes, the scene menu, scene sorting and
 * cover-photo import through the real screens, and check adapter data, views, preferences, toasts
 * and stored scenes. Static state is reset both before and after each test. Each test then seeds
 * preferences or the DeviceInfo store, launches screens through Host and acts as a user would,
 * with small helpers to click, long-press, drag and answer permission requests. Time is virtual:
 * the helpers advance the main looper by fixed milliseconds so posted work, dialogs and layout get
 * to run. The nested Media provider serves the rows in its static array as the device's media
 * store.
 */
package relax.sleep.relaxation.sleepingsounds;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.*;
import android.content.pm.PackageManager;
import android.database.*;
import android.net.Uri;
import android.os.*;
import android.view.*;
import android.widget.*;

import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.zhengo.zhengo.sleep.R;

import org.greenrobot.eventbus.EventBus;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.*;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.util.*;
import java.util.concurrent.TimeUnit;

import me.toptas.fancyshowcase.FancyShowCaseView;
import relax.sleep.relaxation.sleepingsounds.activity.*;
import relax.sleep.relaxation.sleepingsounds.entity.*;
import relax.sleep.relaxation.sleepingsounds.utils.*;
import relax.sleep.relaxation.sleepingsounds.utils.customcover.*;
import unnamed.DeviceInfo;
import unnamed.TimerEvent;

/** The mixer tab, custom scenes, sorting and cover photos. */
@RunWith(RobolectricTestRunner.class)
public class MixerTest {

    @Before
    @After // the statics of one test's app must not reach the next test
    public void reset() throws Exception {
        Host.freshProcess();
        // Nulls AlbumManager's static instance, so the next test builds a new one instead of
        // reusing one made under an earlier test's app.
        ReflectionHelpers.setStaticField(AlbumManager.class, "instance", null);
        Host.mediaInfo();
    }

    /**
     * The cast holds only while App is the application class the runner creates; otherwise it
     * throws ClassCastException.
     */
    private static App app() {
        return (App) App.getAppContext();
    }

    /**
     * Moves the main looper's clock forward by ms and runs every task due by then; with 0 it runs
     * only tasks already due.
     */
    private static void idle(long ms) {
        ShadowLooper.idleMainLooper(ms, TimeUnit.MILLISECONDS);
    }

    /**
     * The element type comes from the caller through an unchecked cast, so a wrong T fails only
     * when an element is used, not here.
     */
    private static <T> List<T> data(RecyclerView rv) {
        return ((BaseQuickAdapter) rv.getAdapter()).getData();
    }

    /**
     * Scrolls first because findViewHolderForAdapterPosition returns null for a position that is
     * not laid out, which would make this line throw NullPointerException.
     */
    private static View row(RecyclerView rv, int pos) {
        rv.scrollToPosition(pos);
        idle(50); // a frame: the list lays out
        return rv.findViewHolderForAdapterPosition(pos).itemView;
    }

    /**
     * Each event reuses one timestamp t as both down time and event time, at the same x and y with
     * no meta state, so a sequence such as DOWN then UP reads as an instant tap.
     */
    private static void touch(View view, float x, float y, int... actions) {
        long t = SystemClock.uptimeMillis();
        for (int action : actions) view.dispatchTouchEvent(MotionEvent.obtain(t, t, action, x, y, 0));
    }

    /** Long-presses row from and drags it onto row to. */
    private static void drag(RecyclerView rv, int from, int to) {
        // Both rows are fetched and laid out before any touch, because the move target is computed
        // from the positions of the two row views.
        View a = row(rv, from), b = row(rv, to);
        // The drag starts from the centre of the source row, in the list's own coordinates.
        float x = a.getLeft() + a.getWidth() / 2f, y = a.getTop() + a.getHeight() / 2f;
        touch(rv, x, y, MotionEvent.ACTION_DOWN);
        a.performLongClick();
        // x shifts by the column gap and y by 1.1 times the row gap, so the finger ends past the
        // target's edge; for rows 100 px tall moving from top 300 to top 100, y moves by -200 ×
        // 1.1 = -220.
        touch(rv, x + b.getLeft() - a.getLeft(), y + (b.getTop() - a.getTop()) * 1.1f,
                MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP);
        idle(1000);
    }

    /** Opens a scene's menu by a long press or its cover button and taps an item. */
    private static void menu(View scene, boolean coverButton, int item, int items) {
        // The cover button and the long press are the two ways a scene's menu is opened; both must
        // lead to the same latest dialog.
        if (coverButton) scene.findViewById(R.id.change_cover_et).performClick();
        else scene.performLongClick();
        ViewGroup list = ShadowDialog.getLatestDialog().findViewById(R.id.xmenu_items);
        // The item count is asserted before the tap, so a menu with the wrong items fails here
        // rather than tapping the wrong entry; item is a 0-based child index.
        assertEquals(items, list.getChildCount());
        list.getChildAt(item).performClick();
        idle(600);
    }

    private static void positive() {
        // Acts on whichever dialog was shown last; with no dialog shown yet, getLatestDialog
        // returns null and this line throws.
        ShadowDialog.getLatestDialog().findViewById(R.id.xdialog_positive).performClick();
        idle(300);
    }

    /** The device's answer to the screen's last permission request. */
    private static void answer(Activity screen, boolean allow) {
        ShadowActivity.PermissionsRequest request = shadowOf(screen).getLastRequestedPermission();
        // The permission is granted through the application's shadow only when allowed, so later
        // permission checks also pass; the second round of the cover-photo test relies on that.
        if (allow) shadowOf(app()).grantPermissions(request.requestedPermissions);
        screen.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{allow ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED});
        idle(0);
    }

    private static MainSound scene(RecyclerView scenes, int pos) {
        return (MainSound) data(scenes).get(pos);
    }

    /**
     * Selects the second tab and returns the view of the fragment at index 1, so this depends on
     * the fragment manager listing the mixer second.
     */
    private static View mixer(MainActivity main) {
        main.findViewById(R.id.tab_two).performClick();
        idle(0);
        return main.getSupportFragmentManager().getFragments().get(1).getView();
    }

    /** Taps the sound's icon in the mixer. */
    private static Sound tap(View mixer, int name) {
        RecyclerView rv = mixer.findViewById(R.id.recycler_view);
        List<SoundSection> data = data(rv);
        // The loop has no bound: if no non-header row carries the name, get(i) throws
        // IndexOutOfBoundsException and the test fails.
        for (int i = 0; ; i++) {
            // Header rows carry no sound, so they are skipped before the name is compared with the
            // resource string.
            if (!data.get(i).isHeader && data.get(i).t.getName().equals(app().getString(name))) {
                row(rv, i).findViewById(R.id.sound_iv).performClick();
                idle(300);
                return data.get(i).t;
            }
        }
    }

    @Test
    public void mixerPlaysTimesAndShowsTheVolumeDialog() throws Exception {
        MainActivity main = Host.launch();
        View mixer = mixer(main);
        View bar = mixer.findViewById(R.id.play_group);
        Sound rain = tap(mixer, R.string.light_rain);
        assertTrue(rain.isPlaying() && bar.getVisibility() == View.VISIBLE);
        Sound thunder = tap(mixer, R.string.thunder);
        ViewGroup decor = (ViewGroup) main.getWindow().getDecorView();
        // Choosing a second sound puts a showcase overlay on top of the window, as the last child
        // of the decor view.
        assertTrue(decor.getChildAt(decor.getChildCount() - 1) instanceof FancyShowCaseView);
        // start_stop_iv toggles every selected sound together: one click stops both, the next
        // starts both again.
        mixer.findViewById(R.id.start_stop_iv).performClick();
        assertFalse(rain.isPlaying() || thunder.isPlaying());
        mixer.findViewById(R.id.start_stop_iv).performClick();
        assertTrue(rain.isPlaying() && thunder.isPlaying());

        mixer.findViewById(R.id.timer_iv).performClick();
        row(Host.next(SetTimerActivity.class).findViewById(R.id.recycler_view), 2).performClick(); // 10 min
        TextView left = mixer.findViewById(R.id.timer_tv);
        assertEquals("00:10:00", left.getText().toString());
        EventBus.getDefault().post(new TimerEvent(0, false)); // the player's timer: ignored
        // A real second passes as well as a looper second, so the shown time drops below 10:00
        // whichever clock the countdown reads.
        Thread.sleep(1100);
        idle(1000);
        assertTrue(left.getText().toString().startsWith("00:09:5"));

        bar.findViewById(R.id.sound_iv).performClick();
        idle(0);
        RecyclerView selected = ShadowDialog.getLatestDialog().findViewById(R.id.recycler_view);
        // A tap at the seek bar's left edge sets the volume to 0, which is stored under the
        // sound's key followed by "_volume".
        touch(row(selected, 0).findViewById(R.id.sound_sb), 0, 0, MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP);
        assertEquals(0f, PrefsHelper.getFloat("light_rain_volume", -1f), 0f);
        // Removing thunder from the selected list leaves one row and both deselects and stops it.
        row(selected, 1).findViewById(R.id.cancel_iv).performClick();
        assertEquals(1, selected.getAdapter().getItemCount());
        assertFalse(thunder.isSelected() || thunder.isPlaying());
        // Tapping the last selected sound deselects it; with nothing selected, the play bar is
        // hidden.
        tap(mixer, R.string.light_rain);
        assertEquals(View.GONE, bar.getVisibility());
    }

    @Test
    public void soundsAreStoredUnderStableKeysGatedAndCappedAtTen() {
        // Nine sounds are preselected through their "_selected" keys, so the counter starts at 9
        // before anything is tapped.
        for (String key : new String[]{"light_rain", "heavy_rain", "thunder", "rain_on_umbrella", "rain_on_window",
                "snow", "rain_on_roof", "rain_on_tent", "ocean"}) {
            PrefsHelper.putBoolean(key + "_selected", true);
        }
        PrefsHelper.putFloat("ocean_volume", 0.3f);
        View mixer = mixer(Host.launch());
        assertEquals("9", ((TextView) mixer.findViewById(R.id.sound_size_tv)).getText().toString());
        // Clock is the tenth sound; it is added only after the unlock dialog's second positive
        // answer, and its unlock is stored under "premium_sounds_clock".
        Sound clock = tap(mixer, R.string.clock); // premium
        positive(); // "unlock for free"
        positive(); // "watch": no ad, "try again"
        assertFalse(clock.isSelected());
        positive(); // no ad again: unlocked
        assertTrue(clock.isPlaying() && PrefsHelper.getBoolean("premium_sounds_clock", false));
        // With ten selected, an eleventh sound is refused with the maximum-number toast.
        assertFalse(tap(mixer, R.string.lake).isSelected());
        assertEquals(app().getString(R.string.maxium_sound_number), ShadowToast.getTextOfLatestToast());
        Sound ocean = tap(mixer, R.string.ocean); // at the cap a sound can still be removed
        assertFalse(ocean.isSelected() || PrefsHelper.getBoolean("ocean_selected", true));
        // Removing ocean clears its selected key but keeps the volume it was stored with, 0.3.
        assertEquals(0.3f, ocean.getVolume(), 0f);
        // After ocean's removal the count is back at nine, so lake now fits.
        assertTrue(tap(mixer, R.string.lake).isSelected());
    }

    @Test
    public void savedMixBecomesAPlayableScene() {
        PrefsHelper.putBoolean("light_rain_selected", true);
        PrefsHelper.putBoolean("thunder_selected", true);
        MainActivity main = Host.launch();
        mixer(main).findViewById(R.id.play_group).findViewById(R.id.sound_iv).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.save_custom_tv).performClick();
        SaveCustomActivity save = Host.next(SaveCustomActivity.class);
        ((EditText) save.findViewById(R.id.name_et)).setText("My mix");
        // Cover row 2 maps to bg_mountain, as the assertion on the saved scene shows below.
        row(save.findViewById(R.id.recycler_view), 2).performClick();
        save.findViewById(R.id.complete_iv).performClick();

        RecyclerView scenes = main.findViewById(R.id.recycler_view);
        // The scene list grows from 19 to 20, so the saved mix lands at position 19, after the
        // scenes already there.
        Host.waitFor(() -> data(scenes).size() == 20);
        assertEquals("My mix", scene(scenes, 19).getName());
        assertEquals(R.drawable.bg_mountain, scene(scenes, 19).getResId());
        // Waits 600 ms before tapping the new scene so the list has settled after the change.
        idle(600);
        row(scenes, 19).performClick();
        Host.next(MainSoundActivity.class);
        List<Sound> mix = SelectedSounds.list();
        // The scene plays the two saved sounds in selection order: rain first, then thunder.
        assertEquals(2, mix.size());
        assertTrue(mix.get(0).isPlaying() && mix.get(0).getRawId() == R.raw.nature_rain);
        assertTrue(mix.get(1).isPlaying() && mix.get(1).getRawId() == R.raw.nature_thunder);
    }

    @Test
    public void scenesAreEditedDeletedAndSorted() {
        DeviceInfo.getInstance().initDefaultSounds();
        // Two custom scenes are stored at indices 19 and 20, after the preset scenes, so the list
        // holds 21.
        DeviceInfo.getInstance().insertSound(new MainSound(null, "Mine", "mine-id", 0, 1, null, 19, false));
        DeviceInfo.getInstance().insertSound(new MainSound(null, "Other", "other-id", 0, 6, null, 20, false));
        PrefsHelper.putBoolean("light_rain_selected", true);
        MainActivity main = Host.launch();
        RecyclerView scenes = main.findViewById(R.id.recycler_view);
        Host.waitFor(() -> data(scenes).size() == 21);

        // A custom scene's menu has three items: item 1 edits and item 2 deletes.
        menu(row(scenes, 19), false, 1, 3); // edit
        SaveCustomActivity edit = Host.next(SaveCustomActivity.class);
        EditText name = edit.findViewById(R.id.name_et);
        assertEquals("Mine", name.getText().toString());
        name.setText("Renamed");
        // Cover row 4 maps to bg_leaves, as checked after the save.
        row(edit.findViewById(R.id.recycler_view), 4).performClick();
        edit.findViewById(R.id.complete_iv).performClick();
        Host.waitFor(() -> "Renamed".equals(scene(scenes, 19).getName()));
        assertEquals(R.drawable.bg_leaves, scene(scenes, 19).getResId());

        menu(row(scenes, 19), true, 2, 3); // delete
        // Deleting the scene at 19 leaves 20 stored, and the scene that followed it moves up to
        // index 19.
        assertEquals(20, DeviceInfo.getInstance().getSoundCount());
        Host.waitFor(() -> data(scenes).size() == 20 && scene(scenes, 19).getIndex() == 19);
        menu(row(scenes, 19), false, 1, 3); // edit the next one: its position is written back
        Host.next(SaveCustomActivity.class).findViewById(R.id.complete_iv).performClick();
        mixer(main).findViewById(R.id.play_group).findViewById(R.id.sound_iv).performClick(); // and add one
        ShadowDialog.getLatestDialog().findViewById(R.id.save_custom_tv).performClick();
        SaveCustomActivity add = Host.next(SaveCustomActivity.class);
        ((EditText) add.findViewById(R.id.name_et)).setText("New");
        add.findViewById(R.id.complete_iv).performClick();
        Host.waitFor(() -> data(scenes).size() == 21);
        List<MainSound> stored = DeviceInfo.getInstance().getSounds();
        // After a delete, an edit and an add, the stored indices must run 0, 1, 2 … with no gap or
        // repeat.
        for (int i = 0; i < stored.size(); i++) assertEquals(i, stored.get(i).getIndex());

        // A preset's menu has a single item, which opens the sort screen.
        menu(row(scenes, 0), false, 0, 1); // a preset: sort only
        ActivityController<SortSoundActivity> sort = Robolectric.buildActivity(SortSoundActivity.class,
                shadowOf(app()).getNextStartedActivity()).setup();
        RecyclerView grid = sort.get().findViewById(R.id.recycler_view);
        Host.waitFor(() -> data(grid).size() == 21);
        assertEquals("a custom scene's cover", R.drawable.bg_keyboard, ((MainSound) data(grid).get(19)).getResId());
        // Dragging 20 onto 18 moves "New" to 18 and shifts the two scenes between down by one: the
        // preset at 18 goes to 19 and "Other" to 20.
        drag(grid, 20, 18);
        sort.get().findViewById(R.id.action_back).performClick();
        // The sort screen is taken through pause, stop and destroy before the main list is
        // checked, so the new order has been written back by then.
        sort.pause().stop().destroy();
        Host.waitFor(() -> "New".equals(scene(scenes, 18).getName()));
        assertEquals("Look Within", scene(scenes, 19).savedName);
        assertEquals("Other", scene(scenes, 20).getName());
    }

    @Test
    public void moveSoundShiftsTheScenesBetween() {
        DeviceInfo.getInstance().initDefaultSounds();
        SortSoundActivity sort = Robolectric.setupActivity(SortSoundActivity.class);
        sort.moveSound(5, 2); // up: 2..4 move down one
        sort.moveSound(7, 8); // neighbours swap
        sort.moveSound(9, 12); // down: 10..12 move up one
        StringBuilder order = new StringBuilder();
        for (int i = 0; i < 13; i++) order.append(DeviceInfo.getInstance().getSound(i).savedName).append(',');
        assertEquals("Ocean,Forest,Waterfall,Rain,Night,Lake,Grassland,Farm,Underwater,Desert,Cave,Fire,Creek,", order.toString());
    }

    /** The device's media store: rows of _id, bucket_id, _data, bucket_display_name, date_modified. */
    public static class Media extends ContentProvider {
        /**
         * Must be set before the provider is queried; every row needs one value per requested
         * column, in the order given in the class comment.
         */
        static Object[][] rows;

        @Override
        public Cursor query(Uri uri, String[] columns, String where, String[] args, String order) {
            // The query ignores the uri, selection, arguments and sort order, and returns every
            // row in array order under the columns asked for.
            MatrixCursor cursor = new MatrixCursor(columns);
            for (Object[] row : rows) cursor.addRow(row);
            return cursor;
        }

        /**
         * The remaining operations do nothing: no type, no insert, and zero rows deleted or
         * updated.
         */
        @Override public boolean onCreate() { return true; }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    @Test
    public void coverPhotoIsCopiedFromAnAlbum() throws Exception {
        File photo = new File(app().getCacheDir(), "a.jpg");
        // Two known bytes are written, so the copied cover can be compared byte for byte at the
        // end.
        Files.write(photo.toPath(), new byte[]{7, 1});
        // Two photos in two buckets, "c" and "d"; only the first exists on disk, and it is the one
        // picked below.
        Media.rows = new Object[][]{{1, "c", photo.getPath(), "Camera", 9}, {2, "d", "/b.jpg", "Download", 8}};
        Robolectric.setupContentProvider(Media.class, "media");
        SaveCustomActivity save = Robolectric.setupActivity(SaveCustomActivity.class);
        RecyclerView covers = save.findViewById(R.id.recycler_view);
        // Cover row 7 is the entry that opens the device's albums.
        row(covers, 7).performClick();
        // Without an upgrade, the positive answer leads to the upgrade screen instead of the
        // albums.
        positive(); // not upgraded: the upgrade screen
        assertEquals(PremiumUpgradeActivity.class.getName(), shadowOf(app()).getNextStartedActivity().getComponent().getClassName());

        PrefsHelper.putBoolean("upgrade_user", true);
        row(covers, 7).performClick();
        // A denied request gives the settings toast and opens no album screen.
        answer(save, false);
        assertEquals(app().getString(R.string.enable_permission_in_settings), ShadowToast.getTextOfLatestToast());
        // Round 0 grants the permission and picks a photo; round 1 finds the permission already
        // granted and cancels, so one photo is copied.
        for (int round = 0; round < 2; round++) {
            idle(600);
            row(covers, 7).performClick();
            if (round == 0) answer(save, true); // asked again; granted from then on
            AlbumActivity albums = Host.next(AlbumActivity.class);
            RecyclerView list = albums.findViewById(R.id.recycler_view);
            Host.waitFor(() -> data(list).size() == 3);
            ImageBucket recent = (ImageBucket) data(list).get(0);
            // The first entry is the recent-photos album, whose name followed by its count reads
            // as the recent label plus 2, one for each row.
            assertEquals(app().getString(R.string.recent) + 2, recent.bucketName + recent.imageCount);
            Parcel parcel = Parcel.obtain(); // an album handed between screens keeps its id
            ((ImageBucket) data(list).get(1)).writeToParcel(parcel, 0);
            parcel.setDataPosition(0);
            assertEquals("d", ImageBucket.CREATOR.createFromParcel(parcel).bucketId);
            row(list, 0).performClick();
            AlbumDetailActivity detail = Host.next(AlbumDetailActivity.class);
            if (round == 0) {
                row(detail.findViewById(R.id.recycler_view), 0).performClick();
            } else {
                detail.findViewById(R.id.action_cancel).performClick();
            }
            // Picking a photo or cancelling finishes both the detail screen and the album list.
            assertTrue(detail.isFinishing() && albums.isFinishing()); // a pick or cancel closes both
        }
        // The picked photo is copied into the sleep_sounds folder under the app's external
        // pictures directory.
        File copy = new File(app().getExternalFilesDir(Environment.DIRECTORY_PICTURES), "sleep_sounds");
        assertArrayEquals(new byte[]{7, 1}, Files.readAllBytes(copy.listFiles()[0].toPath()));
        assertEquals(View.VISIBLE, row(covers, 7).findViewById(R.id.selected_mark_iv).getVisibility());
    }
}
