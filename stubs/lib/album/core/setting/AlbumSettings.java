package lib.album.core.setting;

/**
 * Stands in for the photo picker's settings (EasyPhotos' Setting, in the renamed album library the
 * app used, not served): the fields the app sets before it starts the album.
 */
public class AlbumSettings {
    public static String fileProviderAuthority;
    public static boolean isCompress;
    public static boolean isGif;
    public static long timeStamp;
}
