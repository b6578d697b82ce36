/*
 * Answers whether the active network is connected, through the ConnectivityManager's active
 * NetworkInfo. The other three methods only reuse or negate isConnected; the form without
 * arguments takes the application context.
 */
package relax.sleep.relaxation.sleepingsounds.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import relax.sleep.relaxation.sleepingsounds.App;

/** Whether the device has a connected network. */
public final class ConnectivityUtils {

    public static boolean isConnected(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing service and no active network both end in false rather than an exception.
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public static boolean isNetworkAvailable(Context context) {
        return isConnected(context);
    }

    public static boolean isNetworkAvailable() {
        return isConnected(App.getAppContext());
    }

    public static boolean isNetworkUnavailable(Context context) {
        return !isConnected(context);
    }
}
