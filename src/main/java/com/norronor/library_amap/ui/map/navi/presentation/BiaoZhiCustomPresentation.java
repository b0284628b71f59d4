/*
 * Shows the navigation screen on a round display by clipping its root view to an oval.
 */
package com.norronor.library_amap.ui.map.navi.presentation;

import android.content.Context;
import android.graphics.Outline;
import android.os.Bundle;
import android.view.Display;
import android.view.View;
import android.view.ViewOutlineProvider;

/**
 * The navigation screen of the round (BiaoZhi_Circle) display: the same screen clipped to the
 * circle the display shows.
 */
public class BiaoZhiCustomPresentation extends NaviPresentation {

    public BiaoZhiCustomPresentation(Context outerContext, Display display) {
        super(outerContext, display);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        viewBinding.getRoot().setOutlineProvider(new ViewOutlineProvider() {
            @Override
            public void getOutline(View view, Outline outline) {
                // Uses the view's current size, so the oval follows the root's layout.
                outline.setOval(0, 0, view.getWidth(), view.getHeight());
            }
        });
        // Without clipping, the outline would only shape the shadow, and content would still be
        // drawn outside it.
        viewBinding.getRoot().setClipToOutline(true);
    }
}
