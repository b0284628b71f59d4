/*
 * Immutable title and description pair. PermissionRequest puts both into its dialog exactly as
 * given, with no checks.
 */
package lib.permission.request.rationale;

/**
 * Why a permission is asked for: a title and a description, shown before the system asks again
 * for a permission the user turned down.
 */
public class PermissionRationale {

    private final String title;
    private final String desc;

    public PermissionRationale(String title, String desc) {
        this.title = title;
        this.desc = desc;
    }

    public String getTitle() {
        return title;
    }

    public String getDesc() {
        return desc;
    }
}
