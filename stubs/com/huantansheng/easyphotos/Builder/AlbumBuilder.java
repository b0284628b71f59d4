package com.huantansheng.easyphotos.Builder;

import android.app.Activity;
import android.content.Intent;

/**
 * Stands in for EasyPhotos' album builder (com.github.HuanTanSheng:EasyPhotos, on JitPack, not
 * served): start hands the pick to the system's image picker, whose picked image comes back to the
 * activity's onActivityResult as the result's data Uri.
 */
public class AlbumBuilder {
    private final Activity activity;

    public AlbumBuilder(Activity activity) {
        this.activity = activity;
    }

    public void start(int requestCode) {
        activity.startActivityForResult(new Intent(Intent.ACTION_PICK).setType("image/*"), requestCode);
    }
}
