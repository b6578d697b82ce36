package relax.sleep.relaxation.sleepingsounds.utils;

import java.util.Locale;

public final class TimeUtils {

    /** Countdown text of a duration in milliseconds, e.g. 601000 -> "00:10:01". */
    public static String formatDuration(long millis) {
        long s = Math.max(0, millis / 1000);
        return String.format(Locale.US, "%02d:%02d:%02d", s / 3600, s / 60 % 60, s % 60);
    }
}
