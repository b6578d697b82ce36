/*
 * Throttles repeated actions in two ways. The click and request guards keep their last accepted
 * time in static fields and read the monotonic since-boot clock. The day gates instead store their
 * last time in preferences under a caller-chosen tag.
 */
package relax.sleep.relaxation.sleepingsounds.utils;

import android.os.SystemClock;
import android.text.format.DateUtils;

import unnamed.Logger2;

public class ThrottleUtils {

    private static long lastClickTime = 0;

    public static boolean isWithinClickInterval() {
        long now = SystemClock.elapsedRealtime();

        // Only accepted clicks update lastClickTime: clicks at T, T+300 and T+600 ms return false,
        // true and false.
        if (now - lastClickTime <= 500) {
            return true;
        }

        lastClickTime = now;
        return false;
    }

    private static long lastRequestTime = 0;

    public static boolean isProcessAllowedByDays(String tag, int days) {
        Logger2.logInfo("isProcessAllowedByDays");
        long currentTime = System.currentTimeMillis();
        // With nothing stored, the default of 0 makes duration equal the whole epoch time, so a
        // first call is allowed.
        long lastProcessTime = PrefsHelper.getLong(tag, 0L);
        long duration = currentTime - lastProcessTime;
        // A stored time in the future is reset to now
        if (duration < 0) {
            PrefsHelper.putLong(tag, currentTime);
            return false;
        }
        // DAY_IN_MILLIS is a long, which keeps the product in range: 30 days is 2,592,000,000 ms,
        // past the int maximum.
        if (duration <= days * DateUtils.DAY_IN_MILLIS) {
            Logger2.logDebug("less than " + days + " days, do not process " + tag);
            return false;
        }

        Logger2.logInfo("process " + tag);
        return true;
    }

    public static boolean isProcessAllowedByDays(String tag, float days) {
        Logger2.logInfo("isProcessAllowedByDays");
        long currentTime = System.currentTimeMillis();
        long lastProcessTime = PrefsHelper.getLong(tag, 0L);
        long duration = currentTime - lastProcessTime;
        // A stored time in the future is reset to now
        if (duration < 0) {
            PrefsHelper.putLong(tag, currentTime);
            return false;
        }
        // Multiplying a float by a long gives a float bound, so fractional days work: 0.5 days is
        // 43,200,000 ms.
        if (duration <= days * DateUtils.DAY_IN_MILLIS) {
            Logger2.logDebug("less than " + days + " days, do not process " + tag);
            return false;
        }

        Logger2.logInfo("process " + tag);
        // Storing the time here restarts the window, so a repeat call within the given days
        // returns false.
        PrefsHelper.putLong(tag, currentTime);
        return true;
    }

    public static boolean isWithinRequestInterval() {
        long now = SystemClock.elapsedRealtime();

        // Same scheme as the click guard, but with a 1000 ms window.
        if (now - lastRequestTime <= 1000) {
            return true;
        }

        lastRequestTime = now;
        return false;
    }

}
