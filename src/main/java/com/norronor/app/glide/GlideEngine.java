/*
 * Adapts Glide to the EasyPhotos image-loading interface, so the photo picker draws images through
 * Glide. One shared instance is created lazily. Animated and still images fade in over 300 ms,
 * while getCacheBitmap loads synchronously.
 */
package com.norronor.app.glide;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;

import com.huantansheng.easyphotos.engine.ImageEngine;

public class GlideEngine implements ImageEngine {

    public static GlideEngine instance;

    /**
     * Double-checked lazy creation: the second null test inside the lock stops two threads from
     * each building an instance.
     */
    public static GlideEngine getInstance() {
        if (instance == null) {
            synchronized (GlideEngine.class) {
                if (instance == null) {
                    instance = new GlideEngine();
                }
            }
        }
        return instance;
    }

    @Override
    public void loadGif(Context context, Uri url, ImageView target) {
        Glide.with(context)
            .asGif()
            .load(url)
            .transition(DrawableTransitionOptions.withCrossFade(300))
            .into(target);
    }

    @Override
    public void loadGifAsBitmap(Context context, Uri url, ImageView target) {
        // Decoding as a bitmap shows a GIF as a still image instead of animating it.
        Glide.with(context)
            .asBitmap()
            .load(url)
            .into(target);
    }

    @Override
    public void loadPhoto(Context context, Uri url, ImageView target) {
        Glide.with(context)
            .asDrawable()
            .load(url)
            .transition(DrawableTransitionOptions.withCrossFade(300))
            .into(target);
    }

    @Override
    public Bitmap getCacheBitmap(Context context, Uri url, int maxWidth, int maxHeight) throws Exception {
        RequestBuilder<Bitmap> requestBuilder = Glide.with(context)
            .asBitmap()
            .load(url);
        // get() blocks until Glide delivers a bitmap sized within maxWidth by maxHeight, and a
        // failed load comes out of get() as an exception.
        return requestBuilder.into(maxWidth, maxHeight).get();
    }
}
