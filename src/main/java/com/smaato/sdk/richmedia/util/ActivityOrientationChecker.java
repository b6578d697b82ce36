/*
 * Decides whether an activity's screen orientation is locked, using either its manifest-declared
 * orientation or its current requested orientation. Both checks pass the value to
 * isOrientationLocked, which picks the wider or the legacy set of locking constants by API level.
 * SCREEN_ORIENTATION_BEHIND defers to the parent activity through a supplier that runs the same
 * check on the parent, climbing the chain as needed.
 */
package com.smaato.sdk.richmedia.util;

import android.content.ComponentName;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import com.smaato.sdk.core.util.fi.Function;
import com.smaato.sdk.core.util.fi.Supplier;
import com.tencent.shadow.core.runtime.PackageManagerInvokeRedirect;
import com.tencent.shadow.core.runtime.ShadowActivity;

final class ActivityOrientationChecker {
    /**
     * A top-level activity has no parent, so a BEHIND orientation with no parent counts as
     * unlocked.
     */
    private static boolean isParentMatching(ShadowActivity activity, Function<ShadowActivity, Boolean> matches) {
        if (activity.isChild()) {
            return matches.apply(activity.getParent());
        } else {
            return false;
        }
    }

    /**
     * On newer APIs, USER_LANDSCAPE, USER_PORTRAIT and LOCKED also lock the orientation; any other
     * value falls through to the legacy checks.
     */
    private static boolean isLockedOrientationNew(int screenOrientation, Supplier<Boolean> isParentLocking) {
        if (screenOrientation == ActivityInfo.SCREEN_ORIENTATION_USER_LANDSCAPE ||
                screenOrientation == ActivityInfo.SCREEN_ORIENTATION_USER_PORTRAIT ||
                screenOrientation == ActivityInfo.SCREEN_ORIENTATION_LOCKED) {
            return true;

        } else {
            return isLockedOrientationLegacy(screenOrientation, isParentLocking);
        }
    }

    /**
     * Fixed, sensor-limited and reversed landscape or portrait values lock, along with NOSENSOR.
     * Values such as UNSPECIFIED, SENSOR or USER do not lock.
     */
    private static boolean isLockedOrientationLegacy(int screenOrientation, Supplier<Boolean> isParentLocking) {
        if (screenOrientation == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE ||
                screenOrientation == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT ||
                screenOrientation == ActivityInfo.SCREEN_ORIENTATION_NOSENSOR ||
                screenOrientation == ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE ||
                screenOrientation == ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT ||
                screenOrientation == ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE ||
                screenOrientation == ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT) {
            return true;

        } else if (screenOrientation == ActivityInfo.SCREEN_ORIENTATION_BEHIND) {
            // The supplier is evaluated only here, so the parent is looked up only for BEHIND.
            return isParentLocking.get();
        } else {
            return false;
        }
    }

    private static boolean isOrientationLocked(int screenOrientation, Supplier<Boolean> isParentLocking) {
        // JELLY_BEAN_MR2 is API level 18, the point from which the extra constants are checked.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            return isLockedOrientationNew(screenOrientation, isParentLocking);
        } else {
            return isLockedOrientationLegacy(screenOrientation, isParentLocking);
        }
    }

    static boolean isFixedOrientation(ShadowActivity activity) {
        ActivityInfo activityInfo;
        try {
            // Flags are 0, and the component names the activity's own runtime class.
            activityInfo = getActivityInfo_shadow(activity.getPackageManager(),
                    new ComponentName(activity, activity.getClass()), 0);
        } catch (PackageManager.NameNotFoundException e) {
            // An activity the lookup cannot find is treated as having a fixed orientation.
            return true;
        }
        return isOrientationLocked(
                activityInfo.screenOrientation,
                () -> isParentMatching(activity, ActivityOrientationChecker::isFixedOrientation));
    }

    static boolean isRequestedOrientationLocked(ShadowActivity activity) {
        return isOrientationLocked(
                activity.getRequestedOrientation(),
                () -> isParentMatching(activity, ActivityOrientationChecker::isRequestedOrientationLocked));
    }

    // Resolves the activity info through the Shadow plugin runtime instead of the given package manager.
    public static ActivityInfo getActivityInfo_shadow(PackageManager manager, ComponentName name, int flags)
            throws PackageManager.NameNotFoundException {
        return PackageManagerInvokeRedirect.getActivityInfo(ActivityOrientationChecker.class.getClassLoader(), name, flags);
    }
}
