/*
 * Sends commands to ForegroundService through intents whose boolean extras say what to do. A stop
 * command and a start command can be sent, and a start command may also ask for a pause. Failures
 * while sending are caught, so callers never see an exception.
 */
package relax.sleep.relaxation.sleepingsounds.utils;

import android.content.Intent;
import android.os.Build;

import android.app.Activity;

import relax.sleep.relaxation.sleepingsounds.service.ForegroundService;

import unnamed.Logger2;

public class ForegroundServiceLauncher {

    public static void stopService(Activity context) {
        // The service is not used on devices from these manufacturers
        if ("Alco".equals(Build.MANUFACTURER) || "LGE".equals(Build.MANUFACTURER)) {
            return;
        }

        try {
            Intent intent = new Intent(context, ForegroundService.class);
            intent.putExtra("extra_stop", true);
            // Stopping uses plain startService on every API level, because this intent does not
            // ask the service to enter the foreground.
            context.startService(intent);
        } catch (Exception e) {
            Logger2.logError(e.toString());
        }
    }

    public static void startPlayback(Activity context, boolean playing, boolean returnToMainSound) {
        // The service is not used on devices from these manufacturers
        if ("Alco".equals(Build.MANUFACTURER) || "LGE".equals(Build.MANUFACTURER)) {
            return;
        }

        try {
            Intent intent = new Intent(context, ForegroundService.class);
            intent.putExtra("extra_start", true);
            // The pause extra is only added when not playing, so a playing start carries only
            // extra_start.
            if (!playing) {
                intent.putExtra("extra_pause", true);
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                intent.putExtra("extra_return_to_main_sound", returnToMainSound);
            }
            // From API 26 on, a service started this way must call startForeground shortly
            // afterwards, or Android stops it.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                context.startForegroundService(intent);
            } else {
                context.startService(intent);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
}
