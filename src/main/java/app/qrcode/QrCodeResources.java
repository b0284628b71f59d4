/*
 * Two int constants are assigned in a static initializer, so callers read them at run time instead
 * of inlining them.
 */
package app.qrcode;

public final class QrCodeResources {
    public static final int qrcode_default_grid_scan_line;
    public static final int qrcode_default_scan_line;

    static {
        qrcode_default_grid_scan_line = 2131689478;
        qrcode_default_scan_line = 2131689479;
    }
}
