package relax.sleep.relaxation.sleepingsounds;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.zhengo.zhengo.sleep.R;

import org.greenrobot.eventbus.EventBus;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.TimeUnit;

import me.toptas.fancyshowcase.FancyShowCaseView;
import relax.sleep.relaxation.sleepingsounds.activity.MainActivity;
import relax.sleep.relaxation.sleepingsounds.activity.MainSoundActivity;
import relax.sleep.relaxation.sleepingsounds.activity.PremiumUpgradeActivity;
import relax.sleep.relaxation.sleepingsounds.activity.SaveCustomActivity;
import relax.sleep.relaxation.sleepingsounds.activity.SelectedSounds;
import relax.sleep.relaxation.sleepingsounds.activity.SetTimerActivity;
import relax.sleep.relaxation.sleepingsounds.activity.SortSoundActivity;
import relax.sleep.relaxation.sleepingsounds.entity.MainSound;
import relax.sleep.relaxation.sleepingsounds.entity.Sound;
import relax.sleep.relaxation.sleepingsounds.entity.SoundSection;
import relax.sleep.relaxation.sleepingsounds.utils.PrefsHelper;
import relax.sleep.relaxation.sleepingsounds.utils.ThrottleUtils;
import relax.sleep.relaxation.sleepingsounds.utils.customcover.AlbumActivity;
import relax.sleep.relaxation.sleepingsounds.utils.customcover.AlbumDetailActivity;
import relax.sleep.relaxation.sleepingsounds.utils.customcover.AlbumManager;
import relax.sleep.relaxation.sleepingsounds.utils.customcover.ImageBucket;
import unnamed.DeviceInfo;
import unnamed.TimerEvent;

/** Issue 5: the mixer tab, saving a mix as a scene, editing/deleting/sorting scenes, cover photos. */
@RunWith(RobolectricTestRunner.class)
public class MixerTest {

    @Before
    public void reset() throws Exception {
        clear(DeviceInfo.class, "instance", null);
        clear(EventBus.class, "defaultInstance", null);
        clear(AlbumManager.class, "instance", null);
        clear(ThrottleUtils.class, "lastClickTime", -1000L);
        SelectedSounds.list().clear();
        MainActivity.isUpgradeActive = MainActivity.needsRecreate = MainActivity.isStarted = false;
        Host.mediaInfo();
    }

    private static void clear(Class<?> type, String name, Object value) throws Exception {
        Field f = type.getDeclaredField(name);
        f.setAccessible(true);
        f.set(null, value);
    }

    private static void idle(long ms) {
        ShadowLooper.idleMainLooper(ms, TimeUnit.MILLISECONDS);
    }

    private static void layout(RecyclerView rv) {
        int w = rv.getWidth() > 0 ? rv.getWidth() : 320;
        int h = rv.getHeight() > 0 ? rv.getHeight() : 470;
        rv.measure(View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.EXACTLY));
        rv.layout(rv.getLeft(), rv.getTop(), rv.getLeft() + w, rv.getTop() + h);
    }

    /** The row at pos, laid out. */
    private static View row(RecyclerView rv, int pos) {
        rv.scrollToPosition(pos);
        layout(rv);
        return rv.findViewHolderForAdapterPosition(pos).itemView;
    }

    /** Long-presses the row and drags it onto the row at pos to (a user's touches). */
    private static void drag(RecyclerView rv, int from, int to) {
        View a = row(rv, from);
        View b = row(rv, to);
        float x = a.getLeft() + a.getWidth() / 2f;
        float y = a.getTop() + a.getHeight() / 2f;
        float dx = b.getLeft() - a.getLeft();
        float dy = (b.getTop() - a.getTop()) * 1.1f;
        long t = SystemClock.uptimeMillis();
        rv.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        a.performLongClick();
        for (int i = 1; i <= 2; i++) {
            rv.dispatchTouchEvent(MotionEvent.obtain(t, t + 50 * i, MotionEvent.ACTION_MOVE, x + dx, y + dy, 0));
        }
        rv.dispatchTouchEvent(MotionEvent.obtain(t, t + 150, MotionEvent.ACTION_UP, x + dx, y + dy, 0));
        idle(1000);
    }

    /** A tap at x on the slider. */
    private static void touch(View slider, float x) {
        long t = SystemClock.uptimeMillis();
        slider.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, 0, 0));
        slider.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, x, 0, 0));
    }

    /** Opens the long-press menu of the scene at pos and taps its item. */
    private static void menu(RecyclerView scenes, int pos, int item, int items) {
        row(scenes, pos).performLongClick();
        ViewGroup list = ShadowDialog.getLatestDialog().findViewById(R.id.xmenu_items);
        assertEquals(items, list.getChildCount());
        list.getChildAt(item).performClick();
        idle(600);
    }

    @SuppressWarnings("unchecked")
    private static <T> List<T> data(RecyclerView rv) {
        return ((BaseQuickAdapter) rv.getAdapter()).getData();
    }

    private static View mixer(MainActivity main) {
        main.findViewById(R.id.tab_two).performClick();
        idle(0);
        return main.getSupportFragmentManager().getFragments().get(1).getView();
    }

    /** Taps the sound's icon in the mixer; returns the sound. */
    private static Sound tap(View mixer, int nameId) {
        RecyclerView rv = mixer.findViewById(R.id.recycler_view);
        List<SoundSection> data = data(rv);
        for (int i = 0; i < data.size(); i++) {
            if (!data.get(i).isHeader && data.get(i).t.getName().equals(rv.getContext().getString(nameId))) {
                row(rv, i).findViewById(R.id.sound_iv).performClick();
                idle(300);
                return data.get(i).t;
            }
        }
        throw new AssertionError(nameId);
    }

    private static void press(int which) {
        ShadowDialog.getLatestDialog().findViewById(which == DialogInterface.BUTTON_POSITIVE
                ? R.id.xdialog_positive : R.id.xdialog_negative).performClick();
        idle(300);
    }

    private static App app() {
        return (App) App.getAppContext();
    }

    @Test
    public void mixerPlaysTimesAndShowsTheVolumeDialog() throws Exception {
        MainActivity main = Host.launch();
        View mixer = mixer(main);
        View bar = mixer.findViewById(R.id.play_group);
        assertEquals(View.GONE, bar.getVisibility());
        Sound rain = tap(mixer, R.string.light_rain);
        assertTrue(rain.isSelected() && rain.isPlaying());
        assertEquals(View.VISIBLE, bar.getVisibility());
        Sound thunder = tap(mixer, R.string.thunder);
        ViewGroup decor = (ViewGroup) main.getWindow().getDecorView();
        assertTrue(decor.getChildAt(decor.getChildCount() - 1) instanceof FancyShowCaseView);

        mixer.findViewById(R.id.start_stop_iv).performClick();
        assertFalse(rain.isPlaying() || thunder.isPlaying());
        mixer.findViewById(R.id.start_stop_iv).performClick();
        assertTrue(rain.isPlaying() && thunder.isPlaying());

        mixer.findViewById(R.id.timer_iv).performClick();
        SetTimerActivity timer = Host.next(SetTimerActivity.class);
        row(timer.findViewById(R.id.recycler_view), 2).performClick(); // 10 minutes
        TextView left = mixer.findViewById(R.id.timer_tv);
        assertEquals("00:10:00", left.getText().toString());
        EventBus.getDefault().post(new TimerEvent(0, false)); // the player's timer: not ours
        assertEquals(View.VISIBLE, mixer.findViewById(R.id.timer_group).getVisibility());
        Thread.sleep(1100);
        idle(1000);
        assertTrue(left.getText().toString().startsWith("00:09:5")); // counts down

        bar.findViewById(R.id.sound_iv).performClick();
        idle(0);
        View panel = ShadowDialog.getLatestDialog().findViewById(R.id.save_custom_tv).getRootView();
        SeekBar system = panel.findViewById(R.id.sound_sb);
        assertEquals(15, system.getMax());
        touch(system, system.getWidth());
        assertEquals(15, ((android.media.AudioManager) app().getSystemService(android.content.Context.AUDIO_SERVICE))
                .getStreamVolume(android.media.AudioManager.STREAM_MUSIC));
        RecyclerView selected = panel.findViewById(R.id.recycler_view);
        assertEquals(2, selected.getAdapter().getItemCount());
        SeekBar volume = row(selected, 0).findViewById(R.id.sound_sb);
        touch(volume, 0);
        assertEquals(0f, PrefsHelper.getFloat("light_rain_volume", -1f), 0f);
        row(selected, 1).findViewById(R.id.cancel_iv).performClick();
        assertEquals(1, selected.getAdapter().getItemCount());
        assertFalse(thunder.isSelected() || thunder.isPlaying());

        // restart: the selection and the volume come back; tapping the last sound hides the bar
        View again = mixer(Host.launch());
        assertEquals(View.VISIBLE, again.findViewById(R.id.play_group).getVisibility());
        Sound rain2 = tap(again, R.string.light_rain);
        assertFalse(rain2.isSelected());
        assertEquals(0f, rain2.getVolume(), 0f);
        assertEquals(View.GONE, again.findViewById(R.id.play_group).getVisibility());
    }

    @Test
    public void premiumSoundUnlocksAfterTwoFailedRewardedAds() {
        View mixer = mixer(Host.launch());
        Sound clock = tap(mixer, R.string.clock);
        assertFalse(clock.isSelected());
        press(DialogInterface.BUTTON_POSITIVE); // unlock for free
        press(DialogInterface.BUTTON_POSITIVE); // watch: no ad -> "try again"
        assertFalse(clock.isSelected());
        press(DialogInterface.BUTTON_POSITIVE); // try again: no ad again -> unlocked
        assertTrue(clock.isSelected() && clock.isPlaying());
        assertTrue(PrefsHelper.getBoolean("premium_sounds_clock", false));
    }

    @Test
    public void selectionIsStoredUnderStableKeysAndCappedAtTen() {
        String[] keys = {"light_rain", "heavy_rain", "thunder", "rain_on_umbrella", "rain_on_window", "snow",
                "rain_on_roof", "rain_on_tent", "rain_on_puddle", "ocean"};
        for (String key : keys) {
            PrefsHelper.putBoolean(key + "_selected", true);
        }
        PrefsHelper.putFloat("ocean_volume", 0.3f);
        View mixer = mixer(Host.launch());
        assertEquals("10", ((TextView) mixer.findViewById(R.id.sound_size_tv)).getText().toString());
        assertEquals(View.VISIBLE, mixer.findViewById(R.id.play_group).getVisibility());
        Sound lake = tap(mixer, R.string.lake);
        assertFalse(lake.isSelected());
        assertEquals(app().getString(R.string.maxium_sound_number), ShadowToast.getTextOfLatestToast());
        Sound ocean = tap(mixer, R.string.ocean); // at the cap a sound can still be removed
        assertFalse(ocean.isSelected());
        assertFalse(PrefsHelper.getBoolean("ocean_selected", true));
        assertTrue(tap(mixer, R.string.lake).isSelected());
        assertTrue(tap(mixer, R.string.ocean) != null && ocean.getVolume() == 0.3f);
    }

    @Test
    public void savedMixBecomesAPlayableScene() {
        MainActivity main = Host.launch();
        View mixer = mixer(main);
        tap(mixer, R.string.light_rain);
        tap(mixer, R.string.thunder);
        mixer.findViewById(R.id.play_group).findViewById(R.id.sound_iv).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.save_custom_tv).performClick();
        SaveCustomActivity save = Host.next(SaveCustomActivity.class);
        ((EditText) save.findViewById(R.id.name_et)).setText("My mix");
        row(save.findViewById(R.id.recycler_view), 2).performClick();
        save.findViewById(R.id.complete_iv).performClick();
        assertTrue(save.isFinishing());

        RecyclerView scenes = main.findViewById(R.id.recycler_view);
        Host.waitFor(() -> data(scenes).size() == 20);
        MainSound mine = (MainSound) data(scenes).get(19);
        assertEquals("My mix", mine.getName());
        assertEquals(R.drawable.bg_mountain, mine.getResId());
        idle(600);
        row(scenes, 19).performClick();
        Host.next(MainSoundActivity.class);
        List<Sound> playing = SelectedSounds.list();
        assertEquals(2, playing.size());
        assertEquals(R.raw.nature_rain, playing.get(0).getRawId());
        assertEquals(R.raw.nature_thunder, playing.get(1).getRawId());
        assertTrue(playing.get(0).isPlaying() && playing.get(1).isPlaying());
    }

    @Test
    public void scenesAreEditedDeletedAndSorted() {
        DeviceInfo.getInstance().initDefaultSounds();
        DeviceInfo.getInstance().insertSound(new MainSound(null, "Mine", "mine-id", 0, 1, null, 19, false));
        MainActivity main = Host.launch();
        RecyclerView scenes = main.findViewById(R.id.recycler_view);
        Host.waitFor(() -> data(scenes).size() == 20);

        menu(scenes, 19, 1, 3); // edit
        SaveCustomActivity edit = Host.next(SaveCustomActivity.class);
        EditText name = edit.findViewById(R.id.name_et);
        assertEquals("Mine", name.getText().toString());
        name.setText("Renamed");
        row(edit.findViewById(R.id.recycler_view), 4).performClick();
        edit.findViewById(R.id.complete_iv).performClick();
        Host.waitFor(() -> "Renamed".equals(((MainSound) data(scenes).get(19)).getName()));
        assertEquals(R.drawable.bg_leaves, ((MainSound) data(scenes).get(19)).getResId());
        layout(scenes);
        assertTrue(((androidx.recyclerview.widget.LinearLayoutManager) scenes.getLayoutManager()).findFirstVisibleItemPosition() > 0);

        row(scenes, 19).findViewById(R.id.change_cover_et).performClick(); // the cover button: same menu
        ((ViewGroup) ShadowDialog.getLatestDialog().findViewById(R.id.xmenu_items)).getChildAt(2).performClick();
        assertEquals(19, data(scenes).size());
        assertEquals(19, DeviceInfo.getInstance().getSoundCount());

        menu(scenes, 0, 0, 1); // a preset: sort only
        ActivityController<SortSoundActivity> sort = Robolectric.buildActivity(SortSoundActivity.class,
                shadowOf(app()).getNextStartedActivity()).setup();
        RecyclerView grid = sort.get().findViewById(R.id.recycler_view);
        Host.waitFor(() -> data(grid).size() == 19);
        drag(grid, 0, 2);
        assertEquals("Ocean", DeviceInfo.getInstance().getSound(2).savedName);
        sort.get().findViewById(R.id.action_back).performClick();
        sort.pause().stop().destroy();
        Host.waitFor(() -> "Ocean".equals(((MainSound) data(scenes).get(2)).savedName));
        assertEquals("Forest", ((MainSound) data(scenes).get(0)).savedName);
        assertEquals("Rain", ((MainSound) data(scenes).get(1)).savedName);
    }

    @Test
    public void moveSoundShiftsTheScenesBetween() {
        DeviceInfo store = DeviceInfo.getInstance();
        store.initDefaultSounds();
        SortSoundActivity sort = Robolectric.buildActivity(SortSoundActivity.class).setup().get();
        sort.moveSound(5, 2); // up: 2..4 move down one
        sort.moveSound(7, 8); // neighbours swap
        sort.moveSound(9, 12); // down: 10..12 move up one
        String[] order = new String[store.getSoundCount()];
        for (MainSound s : store.getSounds()) {
            order[s.getIndex()] = s.savedName;
        }
        assertEquals("[Ocean, Forest, Waterfall, Rain, Night, Lake, Grassland, Farm, Underwater, Desert, Cave, Fire, "
                + "Creek, Train Journey, Air Travel, Cafe, Harmony, Hope for Better, Look Within]", java.util.Arrays.toString(order));
    }

    /** The device's media store: images (newest first) of two albums. */
    public static class Media extends ContentProvider {
        static final String[] COLUMNS = {"_id", "bucket_id", "_data", "bucket_display_name", "date_modified"};
        static Object[][] rows;

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor cursor = new MatrixCursor(projection);
            for (Object[] row : rows) {
                if (args != null && !args[0].equals(row[1])) continue;
                Object[] out = new Object[projection.length];
                for (int i = 0; i < out.length; i++) {
                    out[i] = row[java.util.Arrays.asList(COLUMNS).indexOf(projection[i])];
                }
                cursor.addRow(out);
            }
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @Test
    public void coverPhotoIsCopiedFromAnAlbum() throws Exception {
        File dir = new File(app().getCacheDir(), "DCIM");
        dir.mkdirs();
        String[] paths = new String[3];
        for (int i = 0; i < 3; i++) {
            paths[i] = new File(dir, i + ".jpg").getPath();
            Files.write(new File(paths[i]).toPath(), new byte[]{(byte) i, 1, 2});
        }
        Media.rows = new Object[][]{{"1", "cam", paths[0], "Camera", 300}, {"2", "dl", paths[1], "Download", 200},
                {"3", "cam", paths[2], "Camera", 100}};
        Robolectric.setupContentProvider(Media.class, "media");
        SaveCustomActivity save = Robolectric.buildActivity(SaveCustomActivity.class).setup().get();
        RecyclerView covers = save.findViewById(R.id.recycler_view);
        row(covers, 7).performClick();
        press(DialogInterface.BUTTON_POSITIVE); // not upgraded: the upgrade screen
        assertEquals(PremiumUpgradeActivity.class.getName(), shadowOf(app()).getNextStartedActivity().getComponent().getClassName());

        PrefsHelper.putBoolean("upgrade_user", true);
        shadowOf(app()).grantPermissions(android.Manifest.permission.READ_EXTERNAL_STORAGE);
        row(covers, 7).performClick();
        AlbumActivity albums = Host.next(AlbumActivity.class);
        RecyclerView list = albums.findViewById(R.id.recycler_view);
        Host.waitFor(() -> data(list).size() == 3);
        List<ImageBucket> buckets = data(list);
        assertEquals(app().getString(R.string.recent), buckets.get(0).bucketName);
        assertEquals(3, buckets.get(0).imageCount);
        assertEquals("Camera", buckets.get(2).bucketName);
        row(list, 2).performClick();
        AlbumDetailActivity detail = Host.next(AlbumDetailActivity.class);
        RecyclerView photos = detail.findViewById(R.id.recycler_view);
        Host.waitFor(() -> data(photos).size() == 2);
        row(photos, 0).performClick();
        assertTrue(detail.isFinishing() && albums.isFinishing());
        File copy = new File(app().getExternalFilesDir(android.os.Environment.DIRECTORY_PICTURES),
                "sleep_sounds/" + albums.getIntent().getStringExtra("extra_file_name") + ".jpg");
        org.junit.Assert.assertArrayEquals(new byte[]{0, 1, 2}, Files.readAllBytes(copy.toPath()));
        assertEquals(View.VISIBLE, row(covers, 7).findViewById(R.id.selected_mark_iv).getVisibility());

        idle(600);
        row(covers, 7).performClick();
        AlbumActivity albums2 = Host.next(AlbumActivity.class);
        Host.waitFor(() -> data(albums2.findViewById(R.id.recycler_view)).size() == 3);
        row(albums2.findViewById(R.id.recycler_view), 1).performClick();
        AlbumDetailActivity detail2 = Host.next(AlbumDetailActivity.class);
        detail2.findViewById(R.id.action_cancel).performClick();
        assertTrue(detail2.isFinishing() && albums2.isFinishing());
    }
}
