// Stand-in for QuadFlask colorpicker's colour utilities (class com.flask.colorpicker.j), which no
// registry serves: a(color, lightness) and b(color) take the roles of colorAtLightness and
// lightnessOfColor, lightness being the HSV value.
package com.flask.colorpicker;

import android.graphics.Color;

public class j {
    public static int a(int color, float lightness) {
        float[] hsv = new float[3];
        Color.colorToHSV(color, hsv);
        hsv[2] = lightness;
        return Color.HSVToColor(Color.alpha(color), hsv);
    }

    public static float b(int color) {
        float[] hsv = new float[3];
        Color.colorToHSV(color, hsv);
        return hsv[2];
    }
}
