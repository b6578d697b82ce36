// Stand-in for the SoulPermission library (not served here): checks a runtime permission and, when it
// is not granted yet, asks the user through the activity in front; the user's answer goes to the
// callback.
package com.qw.soul.permission;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;

import androidx.activity.ComponentActivity;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.core.content.ContextCompat;
import androidx.lifecycle.Lifecycle;

import java.lang.reflect.Field;
import java.util.Map;

import relax.sleep.relaxation.sleepingsounds.App;
import unnamed.Permission;
import unnamed.PermissionCallback;

public final class SoulPermission {

    private static final SoulPermission INSTANCE = new SoulPermission();

    private int requestCount;

    private SoulPermission() {
    }

    public static SoulPermission getInstance() {
        return INSTANCE;
    }

    public void checkAndRequestPermission(String permissionName, PermissionCallback callback) {
        Context context = App.getAppContext();
        if (ContextCompat.checkSelfPermission(context, permissionName) == PackageManager.PERMISSION_GRANTED) {
            callback.onPermissionGranted(new Permission(permissionName, null));
            return;
        }
        ComponentActivity activity = activityInFront();
        if (activity == null) {
            callback.onPermissionDenied(new Permission(permissionName, null));
            return;
        }
        @SuppressWarnings("unchecked")
        ActivityResultLauncher<String>[] launcher = new ActivityResultLauncher[1];
        launcher[0] = activity.getActivityResultRegistry().register("soul_permission_" + requestCount++,
                new ActivityResultContracts.RequestPermission(), granted -> {
                    launcher[0].unregister();
                    Permission permission = new Permission(permissionName, activity);
                    if (granted) {
                        callback.onPermissionGranted(permission);
                    } else {
                        callback.onPermissionDenied(permission);
                    }
                });
        launcher[0].launch(permissionName);
    }

    /** The resumed activity of this process: the framework's own list, as it has no public one. */
    private static ComponentActivity activityInFront() {
        try {
            Class<?> threadClass = Class.forName("android.app.ActivityThread");
            Object thread = threadClass.getMethod("currentActivityThread").invoke(null);
            Field activities = threadClass.getDeclaredField("mActivities");
            activities.setAccessible(true);
            for (Object record : ((Map<?, ?>) activities.get(thread)).values()) {
                Field field = record.getClass().getDeclaredField("activity");
                field.setAccessible(true);
                Activity activity = (Activity) field.get(record);
                if (activity instanceof ComponentActivity && !activity.isFinishing()
                        && ((ComponentActivity) activity).getLifecycle().getCurrentState() == Lifecycle.State.RESUMED) {
                    return (ComponentActivity) activity;
                }
            }
        } catch (ReflectiveOperationException e) {
            e.printStackTrace();
        }
        return null;
    }
}
