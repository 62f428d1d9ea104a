/*
 * Checks BitmapEncoder's pixel rules with worked numbers on a two-pixel bitmap and confirms each
 * result leaves the source unchanged. It also checks how PhotoEffect names and orders the strip's
 * effects, and that resizing gives an independent copy. Finally it checks that saves write
 * decodable PNG and JPEG files and report false when they cannot.
 */
package com.bradano.wallartphoto;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;

import org.junit.Test;

import java.io.File;
import java.util.ArrayList;

public class BitmapEncoderTest extends AppTestBase {

    /** Two pixels: a warm light one and a cool dark one. */
    private static Bitmap pair() {
        // Two pixels are enough because every rule works pixel by pixel; each assertion reads one
        // pixel's three channels.
        return Bitmap.createBitmap(new int[]{Color.rgb(200, 100, 50), Color.rgb(30, 60, 90)}, 2, 1, Bitmap.Config.ARGB_8888);
    }

    private static int[] rgb(Bitmap bm, int x) {
        int c = bm.getPixel(x, 0);
        return new int[]{Color.red(c), Color.green(c), Color.blue(c)};
    }

    @Test
    public void channelRulesLeaveTheSourceAsItIs() {
        Bitmap src = pair();
        // 0.299*200 + 0.587*100 + 0.114*50 = 124.2, which rounds to 124 in all three channels.
        int[] grey = rgb(BitmapEncoder.greyscaleBitmap(src), 0);
        assertEquals(grey[0], grey[1]);
        assertEquals(grey[1], grey[2]);
        assertEquals(124, grey[0]);
        assertArrayEquals(new int[]{50, 100, 200}, rgb(BitmapEncoder.rgbTobgrBitmap(src), 0));
        // Boosting by 0.2: 200 * 1.2 = 240 for red, and likewise 120 for green and 60 for blue on
        // the next lines; the other channels stay.
        assertArrayEquals(new int[]{240, 100, 50}, rgb(BitmapEncoder.boost(src, 1, 0.2f), 0));
        assertArrayEquals(new int[]{200, 120, 50}, rgb(BitmapEncoder.boost(src, 2, 0.2f), 0));
        assertArrayEquals(new int[]{200, 100, 60}, rgb(BitmapEncoder.boost(src, 3, 0.2f), 0));
        // 200 * 1.5 = 300, which is clamped to 255.
        assertArrayEquals(new int[]{255, 100, 50}, rgb(BitmapEncoder.boost(src, 1, 0.5f), 0));
        // grey 124 raised by depth 60 times .6, .2, .1
        assertArrayEquals(new int[]{160, 136, 130}, rgb(BitmapEncoder.createSepiaToningEffect(src, 60, .6, .2, .1), 0));
        // contrast 80 spreads from mid grey by 1.8 and clamps
        assertArrayEquals(new int[]{255, 78, 0}, rgb(BitmapEncoder.doContrast(src, 80), 0));
        // The source still holds its first pixel after all these calls, so none of them wrote into
        // it.
        assertArrayEquals(new int[]{200, 100, 50}, rgb(src, 0));
    }

    @Test
    public void colorMixerDefaultsKeepTheColoursAndZeroRemovesAChannel() {
        Bitmap src = pair();
        for (int x = 0; x < 2; x++) {
            assertArrayEquals(rgb(src, x), rgb(BitmapEncoder.colorMixer(src, 1f, 3f, 3f, 3f), x));
        }
        // Red at 0 gives a factor of 0, while 3 / 3 keeps green at 100 and blue at 50.
        assertArrayEquals(new int[]{0, 100, 50}, rgb(BitmapEncoder.colorMixer(src, 1f, 0f, 3f, 3f), 0));
        // Green 1.5 / 3 halves 100 to 50, and blue 6 / 3 doubles 50 to 100.
        assertArrayEquals(new int[]{200, 50, 100}, rgb(BitmapEncoder.colorMixer(src, 1f, 3f, 1.5f, 6f), 0));
        // Brightness 1.5 scales all three channels: 300 clamps to 255, then 150 and 75.
        assertArrayEquals(new int[]{255, 150, 75}, rgb(BitmapEncoder.colorMixer(src, 1.5f, 3f, 3f, 3f), 0));
    }

    @Test
    public void shineBlendsDarkenDarksAndLightenLights() {
        Bitmap src = pair();
        // The overlay table maps 200 to 255 - 2*55*55/255 = 232 and maps 50 to 2*50*50/255 = 19.
        int[] overlay = rgb(BitmapEncoder.shineOverlay(src), 0);
        assertTrue(overlay[0] > 200 && overlay[2] < 50);
        // Screen is read on the dark pixel, where the lightening shows: 30 becomes 57 and 90
        // becomes 149.
        int[] screen = rgb(BitmapEncoder.shineScreen(src), 1);
        assertTrue(screen[0] > 30 && screen[2] > 90);
        // Soft light maps 200 to about 224 and 50 to about 26.
        int[] soft = rgb(BitmapEncoder.shineSoft(src), 0);
        assertTrue(soft[0] > 200 && soft[2] < 50);
        assertArrayEquals(new int[]{200, 100, 50}, rgb(src, 0));
    }

    @Test
    public void photoEffectNamesTheEffectsInTheStripOrder() {
        Bitmap src = pair();
        // NORMAL and an unknown name both hand back the very same bitmap, not a copy.
        assertSame(src, PhotoEffect.getPhotoEffect(src, PhotoEffect.NORMAL));
        assertSame(src, PhotoEffect.getPhotoEffect(src, "unknown"));
        // The lower-case "warm red" is matched to a red boost of 0.3.
        assertArrayEquals(rgb(BitmapEncoder.boost(src, 1, 0.3f), 0), rgb(PhotoEffect.getPhotoEffect(src, "warm red"), 0));
        ArrayList<GridItem> items = PhotoEffect.getListEffectItem(src);
        String[] names = new String[items.size()];
        for (int i = 0; i < names.length; i++) names[i] = items.get(i).text;
        assertArrayEquals(new String[]{"NORMAL", "OVERLAY", "SCREEN", "SOFT", "GREYSCALE", "CONTRAS", "POLAROID",
                "SEPIA_RED", "SEPIA_BLUE", "SEPIA_YELLOW", "SWAP", "WARM RED", "WARM GREEN", "WARM BLUE"}, names);
        // The first item, NORMAL, keeps the source's colours.
        assertArrayEquals(rgb(src, 1), rgb(items.get(0).gbr, 1));
    }

    @Test
    public void resizeAlwaysGivesANewBitmapOfExactlyThatSize() {
        Bitmap src = pair();
        Bitmap big = BitmapEncoder.getResizedBitmap(src, 7, 3);
        assertEquals(7, big.getWidth());
        assertEquals(3, big.getHeight());
        Bitmap same = BitmapEncoder.getResizedBitmap(src, 2, 1);
        assertNotSame(src, same);
        // Recycling the source after the same-size resize shows that the result holds its own
        // pixels.
        src.recycle();
        assertArrayEquals(new int[]{200, 100, 50}, rgb(same, 0));
    }

    @Test
    public void saveImageWritesJpegAndPngAndAnswersFalseWhereItCannot() throws Exception {
        // Point (3, 10) lies in the half drawn from the first, warm pixel.
        Bitmap square = BitmapEncoder.getResizedBitmap(pair(), 20, 20);
        File dir = app.getFilesDir();
        File png = new File(dir, "a.png"), jpeg = new File(dir, "a.jpg");
        assertTrue(BitmapEncoder.saveImage(square, png, Bitmap.CompressFormat.PNG));
        assertTrue(BitmapEncoder.saveImage(square, jpeg, Bitmap.CompressFormat.JPEG));
        // PNG is lossless, so the pixel must match exactly; the JPEG only needs to be within
        // assertColor's tolerance.
        assertEquals(square.getPixel(3, 10), BitmapFactory.decodeFile(png.getPath()).getPixel(3, 10));
        assertColor(square.getPixel(3, 10), BitmapFactory.decodeFile(jpeg.getPath()).getPixel(3, 10));
        assertEquals("image/jpeg", decodedType(jpeg));

        // A null bitmap gives false before any file is opened; a missing parent folder makes the
        // stream fail with an IOException, which also gives false.
        assertFalse(BitmapEncoder.saveImage(null, new File(dir, "b.png"), Bitmap.CompressFormat.PNG));
        assertFalse(BitmapEncoder.saveImage(square, new File(dir, "missing/b.png"), Bitmap.CompressFormat.PNG));
    }

    private static String decodedType(File file) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // Only the header is read: outMimeType is filled without decoding any pixels.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(file.getPath(), options);
        return options.outMimeType;
    }
}
