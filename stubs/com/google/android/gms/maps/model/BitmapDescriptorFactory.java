// Stand-in for the Google Maps SDK's BitmapDescriptorFactory: makes marker images from bitmaps or hues.
package com.google.android.gms.maps.model;

import android.graphics.Bitmap;

public final class BitmapDescriptorFactory {
    public static final float HUE_BLUE = 240.0f;

    private BitmapDescriptorFactory() { }

    /**
     * Works without Maps initialization, unlike the real factory.
     */
    public static BitmapDescriptor fromBitmap(Bitmap image) {
        if (image == null) throw new NullPointerException("image must not be null");
        return new BitmapDescriptor(image, 0);
    }

    public static BitmapDescriptor defaultMarker(float hue) {
        if (hue < 0 || hue >= 360) throw new IllegalArgumentException("hue must be in [0, 360): " + hue);
        return new BitmapDescriptor(null, hue);
    }
}
