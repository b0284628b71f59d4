package com.huantansheng.easyphotos;

import android.app.Activity;

import com.huantansheng.easyphotos.Builder.AlbumBuilder;
import com.huantansheng.easyphotos.engine.ImageEngine;

/**
 * Stands in for EasyPhotos' entry (com.github.HuanTanSheng:EasyPhotos, on JitPack, not served):
 * createAlbum gives the {@link AlbumBuilder} that starts the pick.
 */
public class EasyPhotos {

    public static AlbumBuilder createAlbum(Activity activity, boolean showCamera, boolean useWidth, ImageEngine imageEngine) {
        // Only activity is used; EasyPhotos sets its album up from showCamera, useWidth and the
        // engine.
        return new AlbumBuilder(activity);
    }
}
