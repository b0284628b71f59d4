package com.norronor.app.base.util;

import android.content.Context;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

/**
 * Image loading through Glide.
 */
public class ImageUtils {

    /** Loads url into view, showing placeholder until it is there and error if it fails (or is empty). */
    public static void display(Context context, String url, ImageView view, int placeholder, int error) {
        Glide.with(context).load(url).placeholder(placeholder).error(error).into(view);
    }
}
