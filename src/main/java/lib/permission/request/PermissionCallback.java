/*
 * Both hooks do nothing by default, so a subclass overrides only the outcome it needs. Each hook
 * receives the request code it came with.
 */
package lib.permission.request;

import java.util.List;

/**
 * What a {@link PermissionRequest} reports: all permissions granted, or the ones turned down.
 */
public class PermissionCallback {

    private PermissionRequest easyPermission;

    public void onPermissionsAccess(int requestCode) {
    }

    public void onPermissionsDismiss(int requestCode, List<String> permissions) {
    }

    public void setEasyPermission(PermissionRequest easyPermission) {
        this.easyPermission = easyPermission;
    }
}
