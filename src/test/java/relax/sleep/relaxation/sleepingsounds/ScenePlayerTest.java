/*
 * Robolectric tests that drive the scenes list, the scene player, its foreground-service
 * notification, the rating dialogs and the scene store through real activities and services. Each
 * test starts from the two Host calls, launches MainActivity through Host.launch, and reaches the
 * player through openScene. openScene taps a row and builds MainSoundActivity from the intent that
 * tap started. Playback is checked through SelectedSounds.list() and through the MediaPlayer read
 * by reflection from each Sound's SoundPlayer. Timers and delayed work only advance when idle
 * moves the main looper's clock, so every elapsed time in these tests is set explicitly.
 */
package relax.sleep.relaxation.sleepingsounds;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.*;
import android.media.MediaPlayer;
import android.view.View;
import android.widget.*;

import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.google.gson.Gson;
import com.zhengo.zhengo.sleep.R;

import org.greenrobot.eventbus.EventBus;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.*;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.*;
import java.util.concurrent.TimeUnit;

import relax.sleep.relaxation.sleepingsounds.activity.*;
import relax.sleep.relaxation.sleepingsounds.entity.*;
import relax.sleep.relaxation.sleepingsounds.service.ForegroundService;
import relax.sleep.relaxation.sleepingsounds.utils.*;
import relax.sleep.relaxation.sleepingsounds.utils.SoundUtils.SoundPrefKeys;
import unnamed.*;

/** The scenes list and the scene player (timer, notification, rating prompt). */
@RunWith(RobolectricTestRunner.class)
// app classes instrumented: their System.currentTimeMillis follows the looper's clock
@Config(instrumentedPackages = {"relax.sleep.relaxation.sleepingsounds", "unnamed"})
public class ScenePlayerTest {
    private final Context app = App.getAppContext();
    // Null until a test launches; openScene only launches when it is null, so after a test
    // reassigns it, later taps go to the new activity.
    private MainActivity main;
    // Set by runService so a test can send the same service a second command and then destroy it.
    private ServiceController<ForegroundService> service;

    @Before
    public void reset() throws Exception {
        Host.mediaInfo();
        Host.freshProcess();
    }

    @Test
    public void scenesTabListsAndKeepsPresetAndCustomScenes() throws Exception {
        main = Host.launch();
        assertTrue(PrefsHelper.getBoolean("init_sounds", false));
        // The relaunch at the end of this test still expects 20, one custom scene plus these 19
        // presets, so seeding must not run again.
        assertEquals(19, data().size());
        assertEquals("Ocean", text(row(0), R.id.sound_name_tv));
        assertEquals("Rain", data().get(2).name);
        assertEquals(R.drawable.bg_beach, data().get(0).resId);

        // a custom scene as the mixer stores it, with a built-in cover
        DeviceInfo.getInstance().insertSound(new MainSound(null, "My night", "uid-1", 0, 2, null, 19, false));
        // The reload is awaited on a condition rather than a fixed idle, since the list is
        // refilled after the event and not inside the post.
        EventBus.getDefault().post(new SoundsRefreshEvent());
        Host.waitFor(() -> data().size() == 20);
        // The cover stored in the record is turned into a drawable id when the list loads, just as
        // the presets' covers are.
        assertEquals(R.drawable.bg_mountain, data().get(19).resId);

        // the pager detaches the scenes tab when it is out of reach: no view, a refresh reloads all the same
        SoundListFragment scenes = (SoundListFragment) main.getSupportFragmentManager().getFragments().get(0);
        // commitNow detaches synchronously, so the post below reaches a fragment that has no view.
        main.getSupportFragmentManager().beginTransaction().detach(scenes).commitNow();
        ShadowLog.clear();
        EventBus.getDefault().post(new SoundsRefreshEvent());
        // EventBus logs "Could not dispatch" when a subscriber throws, so an empty match shows the
        // detached fragment's handler ran without failing.
        assertFalse(ShadowLog.getLogs().stream().anyMatch(l -> String.valueOf(l.msg).contains("Could not dispatch")));
        // the list's worker names the presets after the scenes tab has gone
        main.getSupportFragmentManager().beginTransaction().remove(scenes).commitNow();
        // loadSounds is a static method taking the fragment and a flag; calling it on a removed
        // fragment checks that its worker copes, and idle(0) runs whatever it posted back to the
        // main thread.
        Method load = SoundListFragment.class.getDeclaredMethod("loadSounds", SoundListFragment.class, boolean.class);
        load.setAccessible(true);
        load.invoke(null, scenes, false);
        idle(0);

        // restart: the store is opened again and nothing is seeded twice
        field(DeviceInfo.class, "instance").set(null, null);
        main = Host.launch();
        assertEquals(20, data().size());
        assertEquals("My night", data().get(19).name);
    }

    @Test
    public void tappedScenePlaysSavedMixOrDefault() throws Exception {
        List<SoundSave> mix = new ArrayList<>();
        for (String key : new String[]{"light_rain", "thunder", "wind"}) mix.add(new SoundSave(key));
        // The mix is stored under the key SoundPrefKeys derives from the scene name, which is
        // where the player looks for it.
        PrefsHelper.putString(SoundPrefKeys.getSoundKey(app, "Rain"), new Gson().toJson(new SelectedSound(mix)));
        // Position 2 is Rain in the preset order asserted by the first test.
        ActivityController<MainSoundActivity> player = openScene(2);
        MainSoundActivity a = player.get();
        assertEquals("Rain", text(a, R.id.title_tv));
        assertEquals(R.drawable.bg_rain, shadowOf(a.findViewById(R.id.background).getBackground()).getCreatedFromResId());
        List<Sound> sounds = SelectedSounds.list();
        assertEquals(3, sounds.size());
        for (Sound s : sounds) assertTrue(mediaPlayer(s).isPlaying() && mediaPlayer(s).isLooping());
        assertEquals(R.mipmap.ic_rain, drawableId(a, R.id.sound_iv1));
        assertEquals(R.mipmap.ic_thunder, drawableId(a, R.id.sound_iv2));
        // mark_tv shows the number of sounds in the mix: three here.
        assertEquals("3", text(a, R.id.mark_tv));

        // Stopping releases every MediaPlayer, so the reflected field reads null; starting again
        // builds new players rather than resuming the old ones.
        a.findViewById(R.id.stat_stop_iv).performClick();
        for (Sound s : sounds) assertNull(mediaPlayer(s));
        assertEquals(R.mipmap.ic_play, drawableId(a, R.id.stat_stop_iv));
        a.findViewById(R.id.stat_stop_iv).performClick();
        for (Sound s : sounds) assertTrue(mediaPlayer(s).isPlaying());

        a.findViewById(R.id.action_back).performClick();
        assertTrue(a.isFinishing());
        // Destroying the player drops each Sound's SoundPlayer entirely, not just its MediaPlayer.
        player.pause().stop().destroy();
        for (Sound s : sounds) assertNull(s.getAudioPlayer());

        // no saved mix: the scene's default sound
        a = openScene(0).get();
        assertEquals(1, SelectedSounds.list().size());
        assertEquals(R.raw.ocean, SelectedSounds.list().get(0).getRawId());
        assertTrue(mediaPlayer(SelectedSounds.list().get(0)).isPlaying());
        assertEquals(View.GONE, vis(a, R.id.sound_iv2));
    }

    @Test
    public void timerFromSetTimerCountsDownAndResumes() {
        ActivityController<MainSoundActivity> player = openScene(0);
        MainSoundActivity a = player.get();
        a.findViewById(R.id.timer_group).performClick();
        SetTimerActivity timer = Host.next(SetTimerActivity.class);
        RecyclerView options = timer.findViewById(R.id.recycler_view);
        // The 10-minute option is found by its label in the adapter data, so the test does not
        // depend on where it sits in the list.
        int pos = ((BaseQuickAdapter) options.getAdapter()).getData().indexOf(app.getString(R.string.minute_10));
        options.findViewHolderForAdapterPosition(pos).itemView.performClick();
        // Either 00:10:00 or 00:10:01 can show, depending on how the first tick rounds; after 3000
        // ms the same spread gives 9:57 or 9:58.
        assertTrue(text(a, R.id.timer_tv).matches("00:10:0[01]"));
        idle(3000);
        assertTrue(text(a, R.id.timer_tv).matches("00:09:5[78]"));

        // The countdown survives a rebuilt player: after one more second it still reads 9:5x
        // rather than resetting.
        player.pause().stop().destroy();
        a = openScene(0).get();
        idle(1000);
        assertTrue(text(a, R.id.timer_tv).startsWith("00:09:5"));
    }

    @Test
    public void timerCutsAtTenSecondsStopsAtZeroAndClears() throws Exception {
        MainSoundActivity a = openScene(0).get();
        Sound ocean = SelectedSounds.list().get(0);
        // A 15 s custom timer, shown as 15 or 16 seconds.
        TimerEvent custom = new TimerEvent(11, false);
        custom.setCustomMillis(15000);
        EventBus.getDefault().post(custom);
        assertTrue(text(a, R.id.timer_tv).matches("00:00:1[56]"));
        // At 5 s elapsed, 10 s remain and the cut is not yet due because ticks run late; by 7 s
        // the sound has stopped and its player is released.
        idle(5000);
        assertTrue(ocean.isPlaying());
        // each tick lands a few ms late under Robolectric
        idle(2000);
        assertFalse(ocean.isPlaying());
        assertNull(mediaPlayer(ocean));
        // Another 10 s passes zero: the countdown hides, the set-timer label returns and the
        // button shows play.
        idle(10000);
        assertEquals(View.GONE, vis(a, R.id.timer_tv));
        assertEquals(View.VISIBLE, vis(a, R.id.set_timer_tv));
        assertEquals(R.mipmap.ic_play, drawableId(a, R.id.stat_stop_iv));

        EventBus.getDefault().post(new TimerEvent(1, false));
        // Option 0 clears the timer: the stored end time is reset to 0 and the countdown hidden.
        EventBus.getDefault().post(new TimerEvent(0, false));
        assertEquals(0, PrefsHelper.getLong(PrefKeys.TIMER_END, -1));
        assertEquals(View.GONE, vis(a, R.id.timer_tv));

        // an end time already passed is dropped when the player opens again
        PrefsHelper.putLong(PrefKeys.TIMER_END, 1);
        // An end time of 1 ms is long past, so opening the player resets it to 0 and shows no
        // countdown.
        a = openScene(0).get();
        assertEquals(0, PrefsHelper.getLong(PrefKeys.TIMER_END, -1));
        assertEquals(View.GONE, vis(a, R.id.timer_tv));
    }

    @Test
    public void notificationShowsStateAndActionsDrivePlayer() throws Exception {
        ActivityController<MainSoundActivity> player = openScene(0);
        MainSoundActivity a = player.get();
        Sound ocean = SelectedSounds.list().get(0);
        // The service is built from the last start intent that pressing play queued, and it posts
        // the notification returned here.
        Notification n = runService();
        assertEquals(app.getString(R.string.playing), n.extras.getString(Notification.EXTRA_TEXT));
        assertOpensPlayer(shadowOf(n.contentIntent).getSavedIntent());
        a.findViewById(R.id.stat_stop_iv).performClick();
        n = runService();
        assertEquals(app.getString(R.string.pausing), n.extras.getString(Notification.EXTRA_TEXT));
        Object session = n.extras.getParcelable(Notification.EXTRA_MEDIA_SESSION);
        assertNotNull(session);
        // A second command to the same service reposts with the same media session object.
        service.startCommand(0, 2);
        assertEquals("one a service", session, posted().extras.getParcelable(Notification.EXTRA_MEDIA_SESSION));
        service.destroy();

        // The first action resumes playback after the pause above; idling delivers the pending
        // intent.
        n.actions[0].actionIntent.send();
        ShadowLooper.idleMainLooper();
        assertTrue(ocean.isPlaying());
        // Broadcast actions share the app's prefix: close pauses, timer opens SetTimerActivity,
        // group reopens the live player.
        broadcast("close");
        assertFalse(ocean.isPlaying());
        assertEquals(R.mipmap.ic_play, drawableId(a, R.id.stat_stop_iv));
        broadcast("timer");
        assertEquals(SetTimerActivity.class.getName(), next(a));
        broadcast("group");
        assertOpensPlayer(shadowOf(a).getNextStartedActivity());

        player.pause().stop().destroy();
        // With the player destroyed, group opens MainActivity instead.
        broadcast("group");
        assertEquals(MainActivity.class.getName(), next(a));
    }

    @Test
    public void ratingPromptYesStarsNoFeedback() {
        // A count of 4 before opening makes this opening show the prompt, as 24 does for the later
        // one.
        PrefsHelper.putInt(PrefKeys.USED_TIMES, 4);
        openScene(0);
        Dialog like = ShadowDialog.getLatestDialog();
        assertEquals(app.getString(R.string.do_you_like_this_app), text(like, R.id.xdialog_message));
        like.findViewById(R.id.xdialog_positive).performClick();
        Dialog stars = ShadowDialog.getLatestDialog();
        assertEquals(app.getString(R.string.rate_us), text(stars, R.id.xdialog_title));
        View confirm = stars.findViewById(R.id.xdialog_positive);
        // The confirm button stays unclickable until a star is picked.
        assertFalse(confirm.isClickable());
        stars.findViewById(R.id.star_iv3).performClick();
        assertTrue(confirm.isClickable());
        confirm.performClick();
        // The thank-you toast comes after a delay shorter than 600 ms.
        idle(600);
        assertEquals(app.getString(R.string.thank_feedback), ShadowToast.getTextOfLatestToast());

        // after the first prompt the next comes at opening 25; "no" asks for feedback and ends prompts
        PrefsHelper.putInt(PrefKeys.USED_TIMES, 24);
        MainSoundActivity a = openScene(0).get();
        ShadowDialog.getLatestDialog().findViewById(R.id.xdialog_negative).performClick();
        Dialog feedback = ShadowDialog.getLatestDialog();
        assertEquals(app.getString(R.string.tell_us_bad_places), text(feedback, R.id.xdialog_message));
        feedback.findViewById(R.id.xdialog_positive).performClick();
        assertEquals(Intent.ACTION_SENDTO, shadowOf(a).getNextStartedActivity().getAction());
        PrefsHelper.putInt(PrefKeys.USED_TIMES, 49);
        openScene(0);
        // Even at 49 no new dialog appears: the latest is still the feedback dialog.
        assertEquals(feedback, ShadowDialog.getLatestDialog());
    }

    @Test
    public void namesMapToOneKeyAndStoreKeepsOrderAndRanges() {
        // A localized sound name maps to its fixed key, while a custom scene name passes through
        // unchanged.
        assertEquals("light_rain", SoundPrefKeys.getSoundKey(app, app.getString(R.string.light_rain)));
        assertEquals("My night", SoundPrefKeys.getSoundKey(app, "My night"));
        DeviceInfo store = DeviceInfo.getInstance();
        store.initDefaultSounds();
        // Seeding twice still leaves 19 scenes.
        store.initDefaultSounds();
        assertEquals(19, store.getSoundCount());
        // Both ends of the range are included: 3 to 5 yields three entries, Night first and
        // Waterfall third.
        List<MainSound> range = store.getSoundsInRange(3, 5);
        assertEquals("Night Waterfall 3", range.get(0).savedName + " " + range.get(2).savedName + " " + range.size());
        // Deleting index 3 shifts later entries down by one: Lake moves into index 3, the last is
        // now at 17 and 18 is empty.
        store.deleteSound(store.getSound(3));
        assertEquals(18, store.getSoundCount());
        assertEquals("Lake", store.getSound(3).savedName);
        assertEquals("Look Within", store.getSound(17).savedName);
        assertNull(store.getSound(18));
    }

    private List<MainSound> data() {
        // Reads the adapter's list rather than views, so it does not depend on which rows are laid
        // out.
        return ((BaseQuickAdapter) ((RecyclerView) main.findViewById(R.id.recycler_view)).getAdapter()).getData();
    }

    private View row(int position) {
        return ((RecyclerView) main.findViewById(R.id.recycler_view)).findViewHolderForAdapterPosition(position).itemView;
    }

    /** Taps scene `position` on the scenes tab and builds the player it starts. */
    private ActivityController<MainSoundActivity> openScene(int position) {
        if (main == null) main = Host.launch();
        // A second of idling lets the list load and lay out before a row is looked up.
        idle(1000);
        row(position).performClick();
        Intent intent;
        // Other activities the tap may have started are skipped until the player's intent turns
        // up; if none was started, the loop throws.
        do intent = shadowOf(main).getNextStartedActivity();
        while (!intent.getComponent().getClassName().equals(MainSoundActivity.class.getName()));
        return Robolectric.buildActivity(MainSoundActivity.class, intent).setup();
    }

    private void broadcast(String action) {
        app.sendBroadcast(new Intent("com.zhengo.zhengo.sleep." + action));
        // Idling delivers the broadcast to the app's receiver before the test checks its effect.
        ShadowLooper.idleMainLooper();
    }

    /** Runs the last service command the app sent; returns the notification posted. */
    private Notification runService() {
        Intent intent = null;
        // Drains every queued service start and keeps only the last, the newest state of the
        // player.
        for (Intent i; (i = shadowOf((App) app).getNextStartedService()) != null; ) intent = i;
        service = Robolectric.buildService(ForegroundService.class, intent).create().startCommand(0, 1);
        return posted();
    }

    private Notification posted() {
        List<Notification> all = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
        // The last notification in the list is the one most recently posted.
        return all.get(all.size() - 1);
    }

    private static MediaPlayer mediaPlayer(Sound s) throws Exception {
        // SoundPlayer's private player field holds the MediaPlayer, which is null once it is
        // released.
        return (MediaPlayer) field(SoundPlayer.class, "player").get(s.getAudioPlayer());
    }

    private static void assertOpensPlayer(Intent intent) {
        assertEquals(MainSoundActivity.class.getName(), intent.getComponent().getClassName());
        assertTrue((intent.getFlags() & Intent.FLAG_ACTIVITY_SINGLE_TOP) != 0);
    }

    private static void idle(long ms) {
        ShadowLooper.idleMainLooper(ms, TimeUnit.MILLISECONDS);
    }

    private static String next(Activity a) {
        return shadowOf(a).getNextStartedActivity().getComponent().getClassName();
    }

    private static int vis(Activity a, int id) {
        return a.findViewById(id).getVisibility();
    }

    private static View view(Object root, int id) {
        // Dispatches on the root's type so text and drawableId work on dialogs, rows and
        // activities alike.
        return root instanceof Dialog ? ((Dialog) root).findViewById(id)
                : root instanceof View ? ((View) root).findViewById(id) : ((Activity) root).findViewById(id);
    }

    private static int drawableId(Object root, int id) {
        // getCreatedFromResId gives the resource the drawable was inflated from, which identifies
        // the icon shown.
        return shadowOf(((ImageView) view(root, id)).getDrawable()).getCreatedFromResId();
    }

    private static String text(Object root, int id) {
        return ((TextView) view(root, id)).getText().toString();
    }

    private static Field field(Class<?> type, String name) throws NoSuchFieldException {
        Field f = type.getDeclaredField(name);
        f.setAccessible(true);
        return f;
    }
}
