package relax.sleep.relaxation.sleepingsounds;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import androidx.recyclerview.widget.RecyclerView;

import com.zhengo.zhengo.sleep.R;

import org.greenrobot.eventbus.EventBus;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;

import relax.sleep.relaxation.sleepingsounds.activity.LaunchAcrivity;
import relax.sleep.relaxation.sleepingsounds.activity.MainActivity;
import relax.sleep.relaxation.sleepingsounds.activity.SelectedSounds;
import relax.sleep.relaxation.sleepingsounds.utils.ThrottleUtils;

import unnamed.DeviceInfo;

/** The host's part in tests: the device's media info, the launcher, and waiting for work. */
public final class Host {
    private Host() {
    }

    /** Every raw sound plays for a second on this "device". */
    public static void mediaInfo() {
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
    }

    /** A new process: the app's singletons and static flags start empty again. */
    public static void freshProcess() {
        ReflectionHelpers.setStaticField(EventBus.class, "defaultInstance", null);
        ReflectionHelpers.setStaticField(DeviceInfo.class, "instance", null);
        ReflectionHelpers.setStaticField(ThrottleUtils.class, "lastClickTime", -1000L);
        SelectedSounds.list().clear();
        MainActivity.isScenePlayerOpen = false;
        MainActivity.isRateDialogShowing = false;
        MainActivity.isMixerPlaying = false;
        MainActivity.resumeMixerAfterRecreate = false;
    }

    /** Starts LaunchAcrivity from the launcher intent (in a new process) and builds the screen it opens. */
    public static MainActivity launch() {
        freshProcess();
        App app = (App) App.getAppContext();
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Robolectric.buildActivity(LaunchAcrivity.class, launcher).setup();
        Intent next = shadowOf(app).getNextStartedActivity();
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        waitFor(() -> {
            RecyclerView list = main.findViewById(R.id.recycler_view);
            return list != null && list.getAdapter() != null && list.getAdapter().getItemCount() > 0;
        });
        return main;
    }

    /** Idles the main looper until the condition holds (background threads post to it). */
    public static void waitFor(java.util.function.BooleanSupplier condition) {
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The activity the app started last, built and resumed. */
    public static <T extends Activity> T next(Class<T> type) {
        Intent intent = shadowOf((App) App.getAppContext()).getNextStartedActivity();
        return Robolectric.buildActivity(type, intent).setup().get();
    }
}
