package lib.photos.engine.entry.api;

import android.app.Activity;
import android.content.Intent;

import com.huantansheng.easyphotos.engine.ImageEngine;

/**
 * Stands in for the photo picker's entry (EasyPhotos' createAlbum, in the renamed album library the
 * app used, not served): start hands the pick to the system's image picker, whose picked image
 * comes back to the activity's onActivityResult as the result's data Uri.
 */
public class AlbumFactory {

    public static AlbumBuilder createAlbum(Activity activity, boolean showCamera, boolean useWidth, ImageEngine imageEngine) {
        return new AlbumBuilder(activity);
    }

    public static class AlbumBuilder {
        private final Activity activity;

        AlbumBuilder(Activity activity) {
            this.activity = activity;
        }

        public void start(int requestCode) {
            activity.startActivityForResult(new Intent(Intent.ACTION_PICK).setType("image/*"), requestCode);
        }
    }
}
