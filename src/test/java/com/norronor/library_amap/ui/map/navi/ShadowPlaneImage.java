/*
 * Registered through @Config in NaviActivityTest, so each frame the navigation page draws into an
 * ImageReader can be read from a plane built here by reflection.
 */
package com.norronor.library_amap.ui.map.navi;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowImageReader;

import java.lang.reflect.Array;
import java.lang.reflect.Constructor;
import java.nio.ByteBuffer;

/**
 * What Robolectric lacks for an ImageReader's frames: Image.getPlanes() needs the native
 * nativeCreatePlanes; this gives one RGBA plane (rows of width * 4 bytes, all zero) of the
 * image's size.
 */
@Implements(className = "android.media.ImageReader$SurfaceImage")
public class ShadowPlaneImage extends ShadowImageReader.ShadowSurfaceImage {
    @RealObject
    private Object image;

    @Implementation
    protected Object[] nativeCreatePlanes(int numPlanes, int readerFormat, long readerUsage) throws Exception {
        // The plane class and its constructor are private, so both are reached by name; as an
        // inner class, its first constructor argument is the owning image.
        Class<?> plane = Class.forName("android.media.ImageReader$SurfaceImage$SurfacePlane");
        Constructor<?> constructor = plane.getDeclaredConstructor(
                Class.forName("android.media.ImageReader$SurfaceImage"), int.class, int.class, ByteBuffer.class);
        constructor.setAccessible(true);
        // Created as a SurfacePlane array rather than Object[], so the returned array has the
        // plane's runtime type.
        Object[] planes = (Object[]) Array.newInstance(plane, 1);
        // Row stride width * 4 and pixel stride 4; an 800 by 480 image gets 3200 * 480 = 1,536,000
        // bytes.
        planes[0] = constructor.newInstance(image, getWidth() * 4, 4, ByteBuffer.allocateDirect(getWidth() * 4 * getHeight()));
        return planes;
    }
}
