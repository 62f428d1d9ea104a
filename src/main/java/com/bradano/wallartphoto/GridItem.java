/*
 * Holds a bitmap, a text and a background color, transparent by default, for one grid cell.
 */
package com.bradano.wallartphoto;

import android.graphics.Bitmap;
import android.graphics.Color;

public class GridItem {

    public Bitmap gbr;
    public String text;
    public int bgColor = Color.TRANSPARENT;
}
