// Stand-in for the Google Maps SDK's BitmapDescriptor: holds a marker image, either a bitmap or the hue of the default marker.
package com.google.android.gms.maps.model;

import android.graphics.Bitmap;

public final class BitmapDescriptor {
    private final Bitmap bitmap;
    private final float hue;

    BitmapDescriptor(Bitmap bitmap, float hue) { this.bitmap = bitmap; this.hue = hue; }

    @Override public String toString() { return bitmap != null ? "BitmapDescriptor{bitmap=" + bitmap + "}" : "BitmapDescriptor{hue=" + hue + "}"; }
}
