// Stand-in for the me.gallery library's NativeSettings: the look of native-ad cells, kept as given.
package me.gallery.model;

import android.content.Context;

public class NativeSettings {
    public int nativeBgdColor, nativeTitleColor, nativeCtaTextColor, nativeCtaBgdColor, nativeCtaStrokeColor;
    public boolean nativeCtaStroke, nativeCtaRadius;

    public NativeSettings(Context context) {
    }

    public void setNativeBgdColor(int color) {
        nativeBgdColor = color;
    }

    public void setNativeTitleColor(int color) {
        nativeTitleColor = color;
    }

    public void setNativeCtaTextColor(int color) {
        nativeCtaTextColor = color;
    }

    public void setNativeCtaBgdColor(int color) {
        nativeCtaBgdColor = color;
    }

    public void setNativeCtaStroke(boolean stroke) {
        nativeCtaStroke = stroke;
    }

    public void setNativeCtaStrokeColor(int color) {
        nativeCtaStrokeColor = color;
    }

    public void setNativeCtaRadius(boolean radius) {
        nativeCtaRadius = radius;
    }
}
