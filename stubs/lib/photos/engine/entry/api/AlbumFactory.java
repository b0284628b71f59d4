package lib.photos.engine.entry.api;

import android.app.Activity;

import com.huantansheng.easyphotos.engine.ImageEngine;

/**
 * Stands in for the photo picker's entry (EasyPhotos' createAlbum, in the renamed album library the
 * app used, not served). It opens no album: start records the request code it was given.
 */
public class AlbumFactory {

    public static AlbumBuilder createAlbum(Activity activity, boolean showCamera, boolean useWidth, ImageEngine imageEngine) {
        return new AlbumBuilder();
    }

    public static class AlbumBuilder {
        /** The request code of the last album started, or 0. */
        public static int lastRequestCode;

        public void start(int requestCode) {
            lastRequestCode = requestCode;
        }
    }
}
