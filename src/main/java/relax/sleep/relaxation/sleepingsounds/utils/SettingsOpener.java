/*
 * Launches the system Settings activity through an intent with no data, started from the given
 * activity so no new-task flag is needed.
 */
package relax.sleep.relaxation.sleepingsounds.utils;

import android.app.Activity;
import android.content.Intent;
import android.provider.Settings;

public final class SettingsOpener {

    /** Opens the device's general Settings screen. */
    public static void openFallbackSettings(Activity activity) {
        activity.startActivity(new Intent(Settings.ACTION_SETTINGS));
    }
}
