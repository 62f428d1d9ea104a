/*
 * Data for one option row; the text color starts as a fixed orange and the font may stay null.
 */
package com.bradano.wallartphoto;

import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;

public class CustomOption {

    public CharSequence title;
    public Drawable icon;
    public int colorText = Color.parseColor("#d86805");
    public Typeface font;

}
