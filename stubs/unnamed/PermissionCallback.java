// Stand-in for the SoulPermission library (not served here): the outcome of a permission check.
package unnamed;

public interface PermissionCallback {
    void onPermissionGranted(Permission permission);

    void onPermissionDenied(Permission permission);
}
