// Stand-in for the SoulPermission library (not served here): one checked permission.
package unnamed;

import android.app.Activity;

import androidx.core.app.ActivityCompat;

public final class Permission {

    public final String permissionName;
    private final Activity activity;

    /** activity: the one that asked the user, or null when nobody was asked. */
    public Permission(String permissionName, Activity activity) {
        this.permissionName = permissionName;
        this.activity = activity;
    }

    /** Whether the system would show a rationale before asking again (false: only the settings are left). */
    public boolean shouldRationale() {
        return activity != null && ActivityCompat.shouldShowRequestPermissionRationale(activity, permissionName);
    }
}
