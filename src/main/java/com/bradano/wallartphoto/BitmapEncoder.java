package com.bradano.wallartphoto;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Pixel work behind the effects, the colour mixer, the crop's resize and the saves. Every method
 * returns a new bitmap and leaves the source as it is; alpha is kept.
 */
public class BitmapEncoder {

    /** Luminance weights of red, green and blue. */
    private static final float LR = 0.299f, LG = 0.587f, LB = 0.114f;

    /** The photo blended over itself in overlay mode: darks darker, lights lighter. */
    public static Bitmap shineOverlay(Bitmap src) {
        int[] table = new int[256];
        for (int c = 0; c < 256; c++) table[c] = c < 128 ? 2 * c * c / 255 : 255 - 2 * (255 - c) * (255 - c) / 255;
        return apply(src, null, table);
    }

    /** The photo blended over itself in screen mode: every tone lighter. */
    public static Bitmap shineScreen(Bitmap src) {
        int[] table = new int[256];
        for (int c = 0; c < 256; c++) table[c] = 255 - (255 - c) * (255 - c) / 255;
        return apply(src, null, table);
    }

    /** The photo blended over itself in soft-light mode, which on 0..1 is 3c^2 - 2c^3. */
    public static Bitmap shineSoft(Bitmap src) {
        int[] table = new int[256];
        for (int c = 0; c < 256; c++) {
            double v = c / 255.0;
            table[c] = (int) Math.round(255 * v * v * (3 - 2 * v));
        }
        return apply(src, null, table);
    }

    public static Bitmap greyscaleBitmap(Bitmap src) {
        return apply(src, new float[]{LR, LG, LB, 0, LR, LG, LB, 0, LR, LG, LB, 0}, null);
    }

    /** Spreads each channel away from mid grey by (100 + value) / 100. */
    public static Bitmap doContrast(Bitmap src, double value) {
        float k = (float) ((100 + value) / 100), o = 128 * (1 - k);
        return apply(src, new float[]{k, 0, 0, o, 0, k, 0, o, 0, 0, k, o}, null);
    }

    /** Grey first, then each channel raised by depth times its factor. */
    public static Bitmap createSepiaToningEffect(Bitmap src, int depth, double red, double green, double blue) {
        return apply(src, new float[]{LR, LG, LB, (float) (depth * red), LR, LG, LB, (float) (depth * green),
                LR, LG, LB, (float) (depth * blue)}, null);
    }

    public static Bitmap rgbTobgrBitmap(Bitmap src) {
        return apply(src, new float[]{0, 0, 1, 0, 0, 1, 0, 0, 1, 0, 0, 0}, null);
    }

    /** Type 1, 2 or 3 raises red, green or blue by percent (0.3 is 30%); the others stay. */
    public static Bitmap boost(Bitmap src, int type, float percent) {
        float[] m = {1, 0, 0, 0, 0, 1, 0, 0, 0, 0, 1, 0};
        m[(type - 1) * 5] += percent;
        return apply(src, m, null);
    }

    /** A warm, faded print: raised contrast, lifted shadows and a slight yellow cast. */
    public static Bitmap polaroidBitmap(Bitmap src) {
        return apply(src, new float[]{1.25f, 0.05f, -0.1f, -8, 0, 1.2f, -0.05f, -6, -0.05f, -0.05f, 1.05f, -12}, null);
    }

    /**
     * Brightness scales all three channels; each channel is scaled by its value / 3, so 3.0 leaves
     * it as it is, 0 removes it and 6 doubles it.
     */
    public static Bitmap colorMixer(Bitmap src, float brightness, float red, float green, float blue) {
        float r = brightness * red / 3, g = brightness * green / 3, b = brightness * blue / 3;
        return apply(src, new float[]{r, 0, 0, 0, 0, g, 0, 0, 0, 0, b, 0}, null);
    }

    /** Always a new bitmap of exactly that size, also when the size already matches. */
    public static Bitmap getResizedBitmap(Bitmap bm, int width, int height) {
        Bitmap out = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        new Canvas(out).drawBitmap(bm, null, new Rect(0, 0, width, height), new Paint(Paint.FILTER_BITMAP_FLAG));
        return out;
    }

    /** True when the compressed image was written to the file. */
    public static boolean saveImage(Bitmap bm, File file, Bitmap.CompressFormat format) {
        if (bm == null) return false;
        try (FileOutputStream out = new FileOutputStream(file)) {
            return bm.compress(format, 100, out);
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Maps every pixel through m, rows for red, green and blue of {r, g, b, offset}, then through
     * table for each channel; either may be null. Results are clamped to 0..255.
     */
    private static Bitmap apply(Bitmap src, float[] m, int[] table) {
        int w = src.getWidth(), h = src.getHeight();
        int[] px = new int[w * h];
        src.getPixels(px, 0, w, 0, 0, w, h);
        int[] rgb = new int[3];
        for (int i = 0; i < px.length; i++) {
            int r = Color.red(px[i]), g = Color.green(px[i]), b = Color.blue(px[i]);
            for (int c = 0; c < 3; c++) {
                int v = m == null ? (c == 0 ? r : c == 1 ? g : b)
                        : Math.round(m[c * 4] * r + m[c * 4 + 1] * g + m[c * 4 + 2] * b + m[c * 4 + 3]);
                v = Math.max(0, Math.min(255, v));
                rgb[c] = table == null ? v : table[v];
            }
            px[i] = Color.argb(Color.alpha(px[i]), rgb[0], rgb[1], rgb[2]);
        }
        return Bitmap.createBitmap(px, w, h, Bitmap.Config.ARGB_8888);
    }
}
