// Stand-in for the SoulPermission library (not served here): checks a runtime permission.
// Without a hook for the request's result it does not ask: a permission not yet granted is
// reported denied (the user can grant it in the system settings).
package com.qw.soul.permission;

import android.content.Context;
import android.content.pm.PackageManager;

import androidx.core.content.ContextCompat;

import relax.sleep.relaxation.sleepingsounds.App;
import unnamed.Permission;
import unnamed.PermissionCallback;

public final class SoulPermission {

    private static final SoulPermission INSTANCE = new SoulPermission();

    private SoulPermission() {
    }

    public static SoulPermission getInstance() {
        return INSTANCE;
    }

    public void checkAndRequestPermission(String permissionName, PermissionCallback callback) {
        Context context = App.getAppContext();
        boolean granted = ContextCompat.checkSelfPermission(context, permissionName)
                == PackageManager.PERMISSION_GRANTED;
        Permission permission = new Permission(permissionName);
        if (granted) {
            callback.onPermissionGranted(permission);
        } else {
            callback.onPermissionDenied(permission);
        }
    }
}
