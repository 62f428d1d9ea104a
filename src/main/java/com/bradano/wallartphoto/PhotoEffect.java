/*
 * Maps filter names to image transforms in BitmapEncoder and builds one preview bitmap per filter
 * for a grid. getPhotoEffect matches the name case-insensitively and returns the transformed
 * bitmap, or the source itself for NORMAL and any unknown name. getListEffectItem calls it once
 * for each constant and pairs each result with its name.
 */
package com.bradano.wallartphoto;

import android.graphics.Bitmap;

import java.util.ArrayList;

public class PhotoEffect {
    /**
     * These string values are what getPhotoEffect compares, ignoring case, so a stored name like
     * 'warm red' still selects WARM_RED.
     */
    public static final String NORMAL = "NORMAL";
    public static final String GREYSCALE = "GREYSCALE";
    public static final String CONTRAS = "CONTRAS";
    public static final String SHINE_SCREEN = "SCREEN";
    public static final String SHINE_SOFT = "SOFT";
    public static final String SHINE_OVERLAY = "OVERLAY";
    public static final String SEPIA_RED = "SEPIA_RED";
    public static final String SEPIA_BLUE = "SEPIA_BLUE";
    public static final String SEPIA_YELLOW = "SEPIA_YELLOW";
    public static final String SWAP = "SWAP";
    public static final String POLAROID = "POLAROID";
    public static final String WARM_RED = "WARM RED";
    public static final String WARM_GREEN = "WARM GREEN";
    public static final String WARM_BLUE = "WARM BLUE";

    /**
     * FILTER must be non-null, because equalsIgnoreCase is called on it. Tests run top to bottom
     * and the first match wins. The numeric arguments are fixed per filter, so every caller gets
     * the same strength. Returns src itself, not a new bitmap, when nothing matches.
     */
    public static Bitmap getPhotoEffect(Bitmap src, String FILTER) {
        if (FILTER.equalsIgnoreCase(SHINE_OVERLAY)) return BitmapEncoder.shineOverlay(src);
        else if (FILTER.equalsIgnoreCase(SHINE_SCREEN)) return BitmapEncoder.shineScreen(src);
        else if (FILTER.equalsIgnoreCase(SHINE_SOFT)) return BitmapEncoder.shineSoft(src);
        else if (FILTER.equalsIgnoreCase(GREYSCALE)) return BitmapEncoder.greyscaleBitmap(src);
        else if (FILTER.equalsIgnoreCase(CONTRAS)) return BitmapEncoder.doContrast(src, 80);
        else if (FILTER.equalsIgnoreCase(SEPIA_RED))
            return BitmapEncoder.createSepiaToningEffect(src, 60, .6, .2, .1);
        else if (FILTER.equalsIgnoreCase(SEPIA_BLUE))
            return BitmapEncoder.createSepiaToningEffect(src, 80, .1, .3, .1);
        else if (FILTER.equalsIgnoreCase(SEPIA_YELLOW))
            return BitmapEncoder.createSepiaToningEffect(src, 50, .6, .4, .1);
        else if (FILTER.equalsIgnoreCase(SWAP)) return BitmapEncoder.rgbTobgrBitmap(src);
        else if (FILTER.equalsIgnoreCase(WARM_RED)) return BitmapEncoder.boost(src, 1, 0.3f);
        else if (FILTER.equalsIgnoreCase(WARM_GREEN)) return BitmapEncoder.boost(src, 2, 0.2f);
        else if (FILTER.equalsIgnoreCase(WARM_BLUE)) return BitmapEncoder.boost(src, 3, 0.2f);
        else if (FILTER.equalsIgnoreCase(POLAROID)) return BitmapEncoder.polaroidBitmap(src);

        return src;
    }

    /**
     * Runs every filter over the whole photo, so time and memory grow with the photo's size times
     * fourteen; passing a small bitmap keeps this cheap. Items come out in a fixed order with
     * NORMAL first, and each item's text is its constant, so passing item.text back to
     * getPhotoEffect applies the same effect as item.gbr.
     */
    public static ArrayList<GridItem> getListEffectItem(Bitmap photo) {
        ArrayList<GridItem> arrayList = new ArrayList<>();
        GridItem item;

        // normal
        item = new GridItem();
        item.text = NORMAL;
        // NORMAL gets a bitmap from createBitmap instead of the photo reference that
        // getPhotoEffect would return for it.
        item.gbr = Bitmap.createBitmap(photo);
        arrayList.add(item);

        // shine overlay
        item = new GridItem();
        item.text = SHINE_OVERLAY;
        item.gbr = PhotoEffect.getPhotoEffect(photo, SHINE_OVERLAY);
        arrayList.add(item);

        // shine screen
        item = new GridItem();
        item.text = SHINE_SCREEN;
        item.gbr = PhotoEffect.getPhotoEffect(photo, SHINE_SCREEN);
        arrayList.add(item);

        // shine soft
        item = new GridItem();
        item.text = SHINE_SOFT;
        item.gbr = PhotoEffect.getPhotoEffect(photo, SHINE_SOFT);
        arrayList.add(item);

        // greyscale
        item = new GridItem();
        item.text = GREYSCALE;
        item.gbr = PhotoEffect.getPhotoEffect(photo, GREYSCALE);
        arrayList.add(item);

        // contras
        item = new GridItem();
        item.text = CONTRAS;
        item.gbr = PhotoEffect.getPhotoEffect(photo, CONTRAS);
        arrayList.add(item);

        // polaroid
        item = new GridItem();
        item.text = POLAROID;
        item.gbr = PhotoEffect.getPhotoEffect(photo, POLAROID);
        arrayList.add(item);

        // sepia red
        item = new GridItem();
        item.text = SEPIA_RED;
        item.gbr = PhotoEffect.getPhotoEffect(photo, SEPIA_RED);
        arrayList.add(item);

        // sepia blue
        item = new GridItem();
        item.text = SEPIA_BLUE;
        item.gbr = PhotoEffect.getPhotoEffect(photo, SEPIA_BLUE);
        arrayList.add(item);

        // sepia yellow
        item = new GridItem();
        item.text = SEPIA_YELLOW;
        item.gbr = PhotoEffect.getPhotoEffect(photo, SEPIA_YELLOW);
        arrayList.add(item);

        // swap
        item = new GridItem();
        item.text = SWAP;
        item.gbr = PhotoEffect.getPhotoEffect(photo, SWAP);
        arrayList.add(item);

        // warm red
        item = new GridItem();
        item.text = WARM_RED;
        item.gbr = PhotoEffect.getPhotoEffect(photo, WARM_RED);
        arrayList.add(item);

        // warm green
        item = new GridItem();
        item.text = WARM_GREEN;
        item.gbr = PhotoEffect.getPhotoEffect(photo, WARM_GREEN);
        arrayList.add(item);

        // warm blue
        item = new GridItem();
        item.text = WARM_BLUE;
        item.gbr = PhotoEffect.getPhotoEffect(photo, WARM_BLUE);
        arrayList.add(item);

        return arrayList;
    }
}
