/*
 * Robolectric tests for SelectSoundActivity, the picker opened from a scene player's first sound
 * icon. open() seeds the store and starts MainSoundActivity with scene 0 as "extra_sound". It then
 * clicks sound_iv1 and builds the picker from the activity that click started. Tests tap grid rows
 * by displayed name and check SelectedSounds, prefs and the player's views. row scrolls the grid
 * so the holder is bound before use, and press clicks a button in the latest dialog and idles so
 * any following dialog appears.
 */
package relax.sleep.relaxation.sleepingsounds;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.SeekBar;

import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.zhengo.zhengo.sleep.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import relax.sleep.relaxation.sleepingsounds.activity.MainSoundActivity;
import relax.sleep.relaxation.sleepingsounds.activity.PremiumUpgradeActivity;
import relax.sleep.relaxation.sleepingsounds.activity.SelectSoundActivity;
import relax.sleep.relaxation.sleepingsounds.activity.SelectedSounds;
import relax.sleep.relaxation.sleepingsounds.entity.MainSound;
import relax.sleep.relaxation.sleepingsounds.entity.Sound;
import relax.sleep.relaxation.sleepingsounds.entity.SoundSection;
import relax.sleep.relaxation.sleepingsounds.utils.PrefsHelper;
import unnamed.DeviceInfo;

/** Changing a scene's mix in SelectSoundActivity. */
@RunWith(RobolectricTestRunner.class)
public class SelectSoundTest {
    /**
     * Kept so tests can check how the player reacts once the picker closes.
     */
    private MainSoundActivity player;
    /**
     * Kept so a test can destroy the picker in the middle of a flow.
     */
    private ActivityController<SelectSoundActivity> picker;

    @Before
    public void setUp() throws Exception {
        Host.mediaInfo();
        Host.freshProcess();
    }

    /** Opens the Ocean scene's player as the scene list does, then its sound picker by the icon. */
    private SelectSoundActivity open() {
        DeviceInfo.getInstance().initDefaultSounds();
        // Scene 0 is Ocean, which is why the picker opens with ocean selected.
        MainSound scene = DeviceInfo.getInstance().getSounds().get(0);
        Intent intent = new Intent(App.getAppContext(), MainSoundActivity.class).putExtra("extra_sound", scene);
        player = Robolectric.buildActivity(MainSoundActivity.class, intent).setup().get();
        player.findViewById(R.id.sound_iv1).performClick();
        picker = Robolectric.buildActivity(SelectSoundActivity.class, shadowOf((App) App.getAppContext()).getNextStartedActivity()).setup();
        return picker.get();
    }

    /** The grid row of the sound shown under this name, laid out. */
    private static View row(SelectSoundActivity screen, int nameId) {
        RecyclerView list = screen.findViewById(R.id.recycler_view);
        List<SoundSection> data = ((BaseQuickAdapter) list.getAdapter()).getData();
        for (int i = 0; i < data.size(); i++) {
            // Headers carry no sound, so only sound entries are compared, by their displayed name.
            if (!data.get(i).isHeader && data.get(i).t.getName().equals(screen.getString(nameId))) {
                // Scrolling and then idling the looper binds the row, so
                // findViewHolderForAdapterPosition does not return null.
                list.scrollToPosition(i);
                shadowOf(Looper.getMainLooper()).idle();
                return list.findViewHolderForAdapterPosition(i).itemView;
            }
        }
        // No match fails the test, with the looked-up resource id as the message.
        throw new AssertionError(nameId);
    }

    private static void tap(SelectSoundActivity screen, int nameId) {
        row(screen, nameId).findViewById(R.id.sound_iv).performClick();
    }

    private static Sound playing(int rawId) {
        for (Sound s : SelectedSounds.list()) {
            if (s.getRawId() == rawId) return s;
        }
        // Null means the sound is not in the current mix.
        return null;
    }

    private static void press(int which) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(which).performClick();
        // Idling lets the click's follow-up, such as a next dialog or the ad result, happen before
        // the test continues.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void selectionSavedAndReloadedByPlayer() {
        SelectSoundActivity screen = open();
        assertTrue(row(screen, R.string.ocean).findViewById(R.id.sound_iv).isSelected());
        tap(screen, R.string.frog2);
        // The frog2 entry plays the bird3 raw file.
        assertTrue(playing(R.raw.bird3).getAudioPlayer() != null);
        SeekBar volume = row(screen, R.string.frog2).findViewById(R.id.sound_sb);
        // Progress is in tenths: 3 gives a volume of 0.3.
        shadowOf(volume).getOnSeekBarChangeListener().onProgressChanged(volume, 3, true);
        assertEquals(0.3f, playing(R.raw.bird3).getVolume(), 0.001f);

        RecyclerView list = screen.findViewById(R.id.recycler_view);
        // The link sits at the end of the grid, so the list is scrolled there first.
        list.scrollToPosition(list.getAdapter().getItemCount() - 1);
        shadowOf(Looper.getMainLooper()).idle();
        screen.findViewById(R.id.more_meditation_music_tv).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.install_btn).performClick();
        assertEquals("market://details?id=yoga.meditation.yogamusic.meditationmusic",
                shadowOf((App) App.getAppContext()).getNextStartedActivity().getDataString());

        screen.findViewById(R.id.complete_iv).performClick();
        assertTrue(screen.isFinishing());
        // Completing saves the mix as JSON under the scene's key "ocean": the default sound at 0.8
        // and bird3 at 0.3.
        assertEquals("{\"sounds\":[{\"name\":\"ocean\",\"volume\":0.8},{\"name\":\"bird3\",\"volume\":0.3}]}",
                PrefsHelper.getString("ocean", null));
        // The player rebuilt its list from the saved mix and plays it.
        assertEquals(2, SelectedSounds.list().size());
        assertTrue(playing(R.raw.bird3).isPlaying());
        assertEquals(0.3f, playing(R.raw.bird3).getVolume(), 0.001f);
        assertEquals(View.VISIBLE, player.findViewById(R.id.sound_iv2).getVisibility());
    }

    @Test
    public void premiumSoundUnlocksAfterSecondAdFailure() {
        // Turns on rewarded ads so that tapping a locked sound offers a free unlock.
        PrefsHelper.putBoolean("show_rewarded_ads", true);
        SelectSoundActivity screen = open();
        // The pro label marks a sound still locked.
        assertEquals(View.VISIBLE, row(screen, R.string.clock).findViewById(R.id.pro_tv).getVisibility());
        tap(screen, R.string.clock);
        press(R.id.xdialog_negative); // upgrade
        assertEquals(PremiumUpgradeActivity.class.getName(),
                shadowOf(screen).getNextStartedActivity().getComponent().getClassName());

        tap(screen, R.string.clock);
        press(R.id.xdialog_positive); // unlock for free
        // The ad never loads here; the first failure only offers try again and leaves the sound
        // locked.
        press(R.id.xdialog_positive); // watch: the ad fails to load
        assertEquals(screen.getString(R.string.try_again),
                ((android.widget.TextView) ShadowDialog.getLatestDialog().findViewById(R.id.xdialog_positive)).getText().toString());
        assertFalse(PrefsHelper.getBoolean("premium_sounds_clock", false));
        // The second failure unlocks the sound, stores its flag and adds it to the mix.
        press(R.id.xdialog_positive); // try again: fails again, the sound unlocks
        assertTrue(PrefsHelper.getBoolean("premium_sounds_clock", false));
        assertTrue(playing(R.raw.instrument_clock).getAudioPlayer() != null);
        View clock = row(screen, R.string.clock);
        assertTrue(clock.findViewById(R.id.sound_iv).isSelected());
        // Once unlocked, the label is hidden with INVISIBLE rather than GONE.
        assertEquals(View.INVISIBLE, clock.findViewById(R.id.pro_tv).getVisibility());
    }

    @Test
    public void leavingBeforeTheAdAnswersShowsNothingMore() {
        PrefsHelper.putBoolean("show_rewarded_ads", true);
        SelectSoundActivity screen = open();
        tap(screen, R.string.clock);
        press(R.id.xdialog_positive); // unlock for free
        ShadowDialog.getLatestDialog().findViewById(R.id.xdialog_positive).performClick(); // watch
        Dialog loading = ShadowDialog.getLatestDialog();
        // The picker is destroyed before the ad's failure arrives; the latest dialog is still the
        // loading one, so nothing more is shown.
        picker.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idle(); // the ad fails to load
        assertSame(loading, ShadowDialog.getLatestDialog());
    }

    @Test
    public void cancelAfterChangesResumesThePausedPlayer() {
        SelectSoundActivity screen = open();
        // Pausing first shows that cancel restarts playback: the button ends on the stop icon.
        player.findViewById(R.id.stat_stop_iv).performClick(); // pause
        assertFalse(playing(R.raw.ocean).isPlaying());
        tap(screen, R.string.thunder);
        screen.findViewById(R.id.cancel_iv).performClick();
        assertTrue(screen.isFinishing());
        assertEquals(R.mipmap.ic_stop2, shadowOf(((android.widget.ImageView) player.findViewById(R.id.stat_stop_iv)).getDrawable()).getCreatedFromResId());
        // Thunder, tapped before cancel, still fills the player's second icon slot.
        assertEquals(View.VISIBLE, player.findViewById(R.id.sound_iv2).getVisibility());
    }

    @Test
    public void tenSoundsAtMostAndTheMainSoundStays() {
        SelectSoundActivity screen = open();
        tap(screen, R.string.ocean);
        // The scene's own sound cannot be removed; it stays in the mix after the toast.
        assertEquals(screen.getString(R.string.cannot_remove_default_sound), ShadowToast.getTextOfLatestToast());
        assertTrue(playing(R.raw.ocean) != null);

        int[] more = {R.string.light_rain, R.string.heavy_rain, R.string.thunder, R.string.lake, R.string.creek,
                R.string.forest, R.string.wind, R.string.waterfall, R.string.fire};
        for (int name : more) tap(screen, name);
        // Ocean plus nine more makes 10, the cap, so farm is refused with a toast.
        assertEquals(10, SelectedSounds.list().size());
        tap(screen, R.string.farm);
        assertEquals(screen.getString(R.string.maxium_sound_number), ShadowToast.getTextOfLatestToast());
        assertEquals(10, SelectedSounds.list().size());
        // Removing fire brings the count back to 9.
        tap(screen, R.string.fire); // deselecting is never capped
        assertEquals(9, SelectedSounds.list().size());
    }
}
