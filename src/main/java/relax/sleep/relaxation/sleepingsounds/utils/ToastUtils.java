/*
 * Each call builds a new toast on the application context and shows it at once, so no activity is
 * needed, but it must run on a thread with a Looper.
 */
package relax.sleep.relaxation.sleepingsounds.utils;

import android.widget.Toast;

import relax.sleep.relaxation.sleepingsounds.App;

/** Short and long toasts on the application context. */
public final class ToastUtils {

    public static void show(String msg) {
        Toast.makeText(App.getAppContext(), msg, Toast.LENGTH_SHORT).show();
    }

    public static void show(int resId) {
        Toast.makeText(App.getAppContext(), resId, Toast.LENGTH_SHORT).show();
    }

    public static void showLong(String msg) {
        Toast.makeText(App.getAppContext(), msg, Toast.LENGTH_LONG).show();
    }
}
