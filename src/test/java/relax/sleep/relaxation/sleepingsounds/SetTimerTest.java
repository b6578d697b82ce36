/*
 * Robolectric tests of the sleep timer screen. Each test opens SetTimerActivity with a built
 * intent, clicks a list row, and reads the TimerEvent it posts on the default EventBus, which the
 * Events subscriber registered around each test collects. The custom row goes through an
 * "hour_minute" dialog of NumberPickers, seeded from the stored timer duration and written back on
 * confirm. The fixed rows are checked for label, option code, finishing and exit animation.
 */
package relax.sleep.relaxation.sleepingsounds;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.NumberPicker;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import com.zhengo.zhengo.sleep.R;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import relax.sleep.relaxation.sleepingsounds.activity.SetTimerActivity;
import relax.sleep.relaxation.sleepingsounds.utils.PrefsHelper;
import unnamed.PrefKeys;
import unnamed.TimerEvent;

/** The sleep timer screen. */
@RunWith(RobolectricTestRunner.class)
public class SetTimerTest {
    /**
     * Collects every TimerEvent posted while registered, in arrival order, so a test can read the
     * first or the latest one.
     */
    public static class Events {
        final List<TimerEvent> got = new ArrayList<>();

        @Subscribe
        public void on(TimerEvent event) {
            got.add(event);
        }
    }

    private final Events events = new Events();

    @Before
    public void register() {
        // Registering before each test catches events posted during clicks; unregistering after
        // keeps this test's instance from receiving later tests' events.
        EventBus.getDefault().register(events);
    }

    @After
    public void unregister() {
        EventBus.getDefault().unregister(events);
    }

    /** The screen as the scene player (plain intent) or the mixer tab (fromMixer) opens it. */
    private static SetTimerActivity open(boolean fromMixer) {
        Intent intent = new Intent(App.getAppContext(), SetTimerActivity.class);
        // With this extra set, the posted event reports isFromMixer as true, which
        // customChoiceSendsItsTimer asserts.
        if (fromMixer) intent.putExtra("extra_from_customer", true);
        // setup() drives the activity through create, start and resume, so the list is laid out
        // before rows are looked up.
        return Robolectric.buildActivity(SetTimerActivity.class, intent).setup().get();
    }

    private static View row(SetTimerActivity screen, int position) {
        RecyclerView list = screen.findViewById(R.id.recycler_view);
        list.scrollToPosition(position);
        // Idling the main looper after scrolling lets the list bind the row;
        // findViewHolderForAdapterPosition gives null for an unbound position.
        shadowOf(Looper.getMainLooper()).idle();
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    @Test
    public void customChoiceSendsItsTimer() {
        // A stored 90 minutes should show as 1 hour and 30 minutes in the two pickers (see the
        // asserts below).
        PrefsHelper.putLong(PrefKeys.TIMER_DURATION, TimeUnit.MINUTES.toMillis(90));
        SetTimerActivity screen = open(true);
        row(screen, 1).performClick(); // "custom"
        // The dialog fragment is only findable by its tag once the looper has run its pending
        // transaction.
        shadowOf(Looper.getMainLooper()).idle();
        Dialog picker = ((DialogFragment) screen.getSupportFragmentManager().findFragmentByTag("hour_minute")).getDialog();
        List<NumberPicker> fields = new ArrayList<>();
        // collect walks the views depth-first, so index 0 is taken as the hour field and index 1
        // as the minute field.
        collect(picker.getWindow().getDecorView(), fields);
        assertEquals(1, fields.get(0).getValue());
        assertEquals(30, fields.get(1).getValue());
        // 1 hour plus 45 minutes gives 105 minutes, the value the event and the stored preference
        // are expected to carry.
        fields.get(1).setValue(45);
        picker.findViewById(android.R.id.button1).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        TimerEvent custom = events.got.get(0);
        assertEquals(11, custom.getOption());
        assertTrue(custom.isFromMixer());
        assertEquals(TimeUnit.MINUTES.toMillis(105), custom.getCustomMillis());
        assertEquals(TimeUnit.MINUTES.toMillis(105), PrefsHelper.getLong(PrefKeys.TIMER_DURATION, 0));
        assertTrue(screen.isFinishing());
        // The custom path leaves with zoomout, while the fixed choices leave with move_out_bottom.
        assertEquals(R.anim.zoomout, shadowOf(screen).getPendingTransitionExitAnimationResourceId());
    }

    @Test
    public void choicesInOrderWithCodesByLabel() {
        int[] labels = {R.string.no_timer, R.string.custom, R.string.minute_10, R.string.minute_15, R.string.minute_20,
                R.string.minute_30, R.string.minute_40, R.string.hour_1, R.string.hour_2, R.string.hour_3,
                R.string.hour_4, R.string.hour_8};
        // Codes match labels by position: "no timer" is 0, the custom row is 11, and the fixed
        // durations run 1 to 10.
        int[] codes = {0, 11, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10};
        SetTimerActivity screen = open(false);
        assertEquals(12, ((RecyclerView) screen.findViewById(R.id.recycler_view)).getAdapter().getItemCount());
        for (int i = 0; i < labels.length; i++) {
            if (codes[i] == 11) continue; // the custom choice opens the picker (above)
            // Each click finishes the screen, so every row is tested on a freshly opened one.
            screen = open(false);
            TextView label = (TextView) row(screen, i);
            assertEquals(screen.getString(labels[i]), label.getText().toString());
            label.performClick();
            // Events pile up across iterations, so only the latest one belongs to this click.
            assertEquals(codes[i], events.got.get(events.got.size() - 1).getOption());
            assertTrue(screen.isFinishing());
            assertEquals(R.anim.move_out_bottom, shadowOf(screen).getPendingTransitionExitAnimationResourceId());
        }
    }

    /**
     * Matching NumberPicker before ViewGroup adds each picker whole and keeps the walk from
     * descending into the picker's own child views.
     */
    private static void collect(View view, List<NumberPicker> out) {
        if (view instanceof NumberPicker) {
            out.add((NumberPicker) view);
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }
}
