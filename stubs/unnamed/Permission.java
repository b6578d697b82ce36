// Stand-in for the SoulPermission library (not served here): one checked permission.
package unnamed;

public final class Permission {

    public final String permissionName;

    public Permission(String permissionName) {
        this.permissionName = permissionName;
    }

    /**
     * Whether asking again in-app makes sense. This stand-in never asks, so the system
     * settings are the only way left: false.
     */
    public boolean shouldRationale() {
        return false;
    }
}
