/*
 * Renders the finished wall-art picture: a background, a shadow and the user's photo cut out by a
 * frame mask, with an optional small text label. createArt takes the frame, background, effect and
 * color settings from a WallArtComp, loads the three assets by file name from the bg/big,
 * frame/big and frame/shadow folders, and decodes the photo from the given URI. The photo is
 * filtered, resized to the mask's size and masked. Shadow and photo are then scaled by one factor
 * and centered in the box that getCoordinateFrame gives for the background. The output has the
 * background image's size.
 */
package com.bradano.wallartphoto;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.net.Uri;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;

import java.io.IOException;
import java.io.InputStream;

public class WallArt {
    /**
     * Returns null if an IOException occurs before the output bitmap is created, and a partly
     * drawn bitmap if one occurs later; the exception is only printed.
     */
    public static Bitmap createArt(WallArtComp comp, Uri uri, Context context, boolean showText) {
        AssetManager am = context.getAssets();
        Bitmap output = null;
        try {
            InputStream is = am.open("bg/big/" + comp.background);
            Bitmap bmpBg = BitmapFactory.decodeStream(is);

            int width = bmpBg.getWidth();
            int height = bmpBg.getHeight();

            // The output takes the background's pixel size, so the coordinate boxes and the label
            // offsets below are measured in background pixels.
            output = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(output);

            canvas.drawBitmap(bmpBg, 0, 0, null);

            if (is != null) is.close();
            // Each decoded bitmap is recycled once its pixels have been drawn or copied out, so
            // fewer full-size bitmaps are held in memory at the same time.
            if (bmpBg != null && !bmpBg.isRecycled()) bmpBg.recycle();


            InputStream frameIs = am.open("frame/big/" + comp.frame);
            Bitmap bmpFrame = BitmapFactory.decodeStream(frameIs);
            frameIs.close();
            int widthFrame = bmpFrame.getWidth();
            int heightFrame = bmpFrame.getHeight();
            // The frame's full ARGB pixels are kept; only this array, not the bitmap, serves as
            // the mask below.
            int[] frame = new int[widthFrame * heightFrame];
            bmpFrame.getPixels(frame, 0, widthFrame, 0, 0, widthFrame, heightFrame);
            if (bmpFrame != null && !bmpFrame.isRecycled()) bmpFrame.recycle();

            InputStream photoIS = context.getContentResolver().openInputStream(uri);
            Bitmap bmpPhoto = BitmapFactory.decodeStream(photoIS);
            photoIS.close();

            // These are WallArtComp's defaults, and when all four are unchanged the colorMixer
            // pass is skipped. Otherwise each value is divided by 100, so brightness 120 and red
            // 300 become factors 1.2 and 3.0.
            if (comp.brightness == 100 && comp.red == 300 && comp.green == 300 && comp.blue == 300) {
                bmpPhoto = PhotoEffect.getPhotoEffect(bmpPhoto, comp.effectPhoto);
            } else bmpPhoto = BitmapEncoder.colorMixer(PhotoEffect.getPhotoEffect(bmpPhoto, comp.effectPhoto),
                    comp.brightness / 100f, comp.red / 100f, comp.green / 100f, comp.blue / 100f);

            // The photo is scaled to the frame's size, so it lines up with the mask pixel for pixel.
            bmpPhoto = BitmapEncoder.getResizedBitmap(bmpPhoto, widthFrame, heightFrame);
            // Relies on the resized bitmap covering at least widthFrame by heightFrame pixels,
            // since getPixels throws if the requested region runs past the bitmap.
            int[] photo = new int[widthFrame * heightFrame];
            bmpPhoto.getPixels(photo, 0, widthFrame, 0, 0, widthFrame, heightFrame);
            if (bmpPhoto != null && !bmpPhoto.isRecycled()) bmpPhoto.recycle();

            int[] colors = new int[photo.length];

            // keep the photo only where the frame mask is not transparent
            for (int i = 0; i < colors.length; i++) {
                // Only a pixel equal to 0, with alpha and color all zero, counts as a hole. Any
                // other frame pixel lets the photo pixel through unchanged, keeping the photo's
                // own alpha.
                if (frame[i] == 0) colors[i] = Color.TRANSPARENT;
                else colors[i] = photo[i];
            }

            Bitmap bmpMasked = Bitmap.createBitmap(widthFrame, heightFrame, Bitmap.Config.ARGB_8888);
            bmpMasked.setPixels(colors, 0, widthFrame, 0, 0, widthFrame, heightFrame);
            // co holds the left, top, right and bottom of a box on the background, in the order
            // the width and height below use them.
            float[] co = getCoordinateFrame(comp.background);
            float wScreen, hScreen;
            wScreen = co[2] - co[0];
            hScreen = co[3] - co[1];
            float ratioWidth, ratioHeight;
            ratioWidth = wScreen / widthFrame;
            ratioHeight = hScreen / heightFrame;
            float ratio;
            // The smaller ratio fits the frame inside the box and keeps its aspect. For 01.jpg the
            // box is 510 by 244. A 600 by 400 frame gives ratios 0.85 and 0.61, so 0.61 is used,
            // and the photo is drawn 366 by 244 at left 42 + (510 - 366) / 2 = 114, top 19.
            if (ratioWidth < ratioHeight) ratio = ratioWidth;
            else ratio = ratioHeight;

            InputStream shadowIS = am.open("frame/shadow/" + comp.frame);
            Bitmap bmpShadow = BitmapFactory.decodeStream(shadowIS);
            shadowIS.close();

            // The shadow uses the ratio computed from the frame's size, not its own size. It
            // therefore keeps its size relative to the frame and, if larger, extends past the
            // photo evenly on each side.
            float widthShadow = bmpShadow.getWidth() * ratio;
            float heightShadow = bmpShadow.getHeight() * ratio;

            RectF rectShadow = new RectF();
            rectShadow.left = co[0] + (wScreen - widthShadow) / 2f;
            rectShadow.right = rectShadow.left + widthShadow;
            rectShadow.top = co[1] + (hScreen - heightShadow) / 2f;
            rectShadow.bottom = rectShadow.top + heightShadow;

            // Drawn before the masked photo so the photo sits on top of it.
            canvas.drawBitmap(bmpShadow, null, rectShadow, null);

            if (bmpShadow != null && !bmpShadow.isRecycled()) bmpShadow.recycle();


            RectF rect = new RectF();
            float widthMasked = bmpMasked.getWidth() * ratio;
            float heightMasked = bmpMasked.getHeight() * ratio;

            rect.left = co[0] + (wScreen - widthMasked) / 2f;
            rect.right = rect.left + widthMasked;
            rect.top = co[1] + (hScreen - heightMasked) / 2f;
            rect.bottom = rect.top + heightMasked;
            canvas.drawBitmap(bmpMasked, null, rect, null);

            if (bmpMasked != null && !bmpMasked.isRecycled()) bmpMasked.recycle();

            if (showText) {
                // Fixed pixel sizes that do not scale with the background. The box ends 20 px from
                // the right and bottom edges: width - 230 + 210 and height - 84 + 64.
                int widthTXTBG = 210, heightTXTBG = 64;

                Rect bgRect = new Rect();
                bgRect.left = width - 230;
                bgRect.right = bgRect.left + widthTXTBG;
                bgRect.top = height - 84;
                bgRect.bottom = bgRect.top + heightTXTBG;

                Paint bgPaint = new Paint();
                bgPaint.setColor(Color.BLACK);
                // Alpha 55 out of 255 gives a faint black box behind the label.
                bgPaint.setAlpha(55);
                canvas.drawRect(bgRect, bgPaint);

                String theText = "artmaker";
                TextPaint textPaint = new TextPaint();
                textPaint.setColor(Color.WHITE);
                textPaint.setStyle(Paint.Style.FILL);
                textPaint.setAntiAlias(true);

                textPaint.setTextSize(34f);
                StaticLayout textLayout = new StaticLayout(theText, textPaint, widthTXTBG,
                        Layout.Alignment.ALIGN_CENTER, 1.0f, 0.0f, false);

                float textX = bgRect.left;
                // This is integer division: if the layout were 41 px tall, the text would start
                // (64 - 41) / 2 = 11 px below the box top.
                float textY = bgRect.top + (heightTXTBG - textLayout.getHeight()) / 2;
                // The translate is never undone. It precedes the last drawing on this canvas, so
                // anything drawn after it would be shifted too.
                canvas.translate(textX, textY);
                textLayout.draw(canvas);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return output;
    }

    /**
     * Background names without an entry get all zeros, which makes ratio 0 and draws the shadow
     * and photo at zero size.
     */
    private static float[] getCoordinateFrame(String background) {
        // Names are compared ignoring case, so '01.JPG' gets the same box as '01.jpg'.
        if (background.equalsIgnoreCase("01.jpg")) return new float[]{42, 19, 552, 263};
        else if (background.equalsIgnoreCase("02.jpg")) return new float[]{245, 25, 995, 250};
        else if (background.equalsIgnoreCase("03.jpg")) return new float[]{50, 30, 950, 440};
        else if (background.equalsIgnoreCase("04.jpg")) return new float[]{175, 40, 860, 450};
        else if (background.equalsIgnoreCase("05.jpg")) return new float[]{190, 95, 950, 585};
        else if (background.equalsIgnoreCase("06.jpg")) return new float[]{230, 30, 970, 450};
        else if (background.equalsIgnoreCase("07.jpg")) return new float[]{190, 30, 900, 560};
        else if (background.equalsIgnoreCase("08.jpg")) return new float[]{230, 115, 750, 410};
        else if (background.equalsIgnoreCase("09.jpg")) return new float[]{30, 30, 940, 420};
        else if (background.equalsIgnoreCase("10.jpg")) return new float[]{330, 30, 950, 750};
        else if (background.equalsIgnoreCase("11.jpg")) return new float[]{90, 30, 970, 510};
        else if (background.equalsIgnoreCase("12.jpg")) return new float[]{140, 235, 660, 465};
        else if (background.equalsIgnoreCase("13.jpg")) return new float[]{550, 25, 1180, 440};
        else if (background.equalsIgnoreCase("14.jpg")) return new float[]{30, 30, 1050, 600};
        else if (background.equalsIgnoreCase("15.jpg")) return new float[]{160, 30, 800, 520};
        else if (background.equalsIgnoreCase("16.jpg")) return new float[]{480, 25, 1170, 500};
        else if (background.equalsIgnoreCase("17.jpg")) return new float[]{280, 25, 1115, 520};
        else if (background.equalsIgnoreCase("18.jpg")) return new float[]{360, 25, 1160, 320};
        else if (background.equalsIgnoreCase("19.jpg")) return new float[]{260, 85, 960, 434};
        else if (background.equalsIgnoreCase("20.jpg")) return new float[]{88, 110, 913, 565};
        else if (background.equalsIgnoreCase("21.jpg")) return new float[]{189, 25, 742, 391};
        else if (background.equalsIgnoreCase("22.jpg")) return new float[]{175, 85, 980, 470};
        else if (background.equalsIgnoreCase("23.jpg")) return new float[]{191, 145, 847, 467};
        else if (background.equalsIgnoreCase("24.jpg")) return new float[]{121, 25, 1050, 561};
        else if (background.equalsIgnoreCase("25.jpg")) return new float[]{34, 34, 970, 480};
        else if (background.equalsIgnoreCase("26.jpg")) return new float[]{151, 24, 894, 421};
        else if (background.equalsIgnoreCase("27.jpg")) return new float[]{30, 172, 793, 563};
        else if (background.equalsIgnoreCase("28.jpg")) return new float[]{30, 25, 970, 570};
        else if (background.equalsIgnoreCase("29.jpg")) return new float[]{43, 70, 511, 615};
        else if (background.equalsIgnoreCase("30.jpg")) return new float[]{481, 26, 1052, 416};
        else if (background.equalsIgnoreCase("31.jpg")) return new float[]{154, 25, 608, 503};
        else if (background.equalsIgnoreCase("32.jpg")) return new float[]{127, 75, 842, 442};
        else if (background.equalsIgnoreCase("33.jpg")) return new float[]{30, 27, 965, 507};
        else if (background.equalsIgnoreCase("34.jpg")) return new float[]{51, 42, 949, 486};
        else if (background.equalsIgnoreCase("35.jpg")) return new float[]{164, 175, 859, 539};
        else if (background.equalsIgnoreCase("36.jpg")) return new float[]{202, 25, 973, 286};
        else if (background.equalsIgnoreCase("37.jpg")) return new float[]{25, 25, 584, 593};
        else if (background.equalsIgnoreCase("39.jpg")) return new float[]{191, 146, 734, 426};
        else if (background.equalsIgnoreCase("40.jpg")) return new float[]{151, 25, 598, 256};
        else if (background.equalsIgnoreCase("41.jpg")) return new float[]{101, 30, 870, 697};
        else if (background.equalsIgnoreCase("42.jpg")) return new float[]{409, 25, 850, 385};
        else if (background.equalsIgnoreCase("43.jpg")) return new float[]{274, 25, 776, 375};
        else if (background.equalsIgnoreCase("44.jpg")) return new float[]{200, 28, 906, 406};
        else if (background.equalsIgnoreCase("45.jpg")) return new float[]{263, 24, 968, 392};
        else if (background.equalsIgnoreCase("46.jpg")) return new float[]{290, 25, 896, 334};
        else if (background.equalsIgnoreCase("47.jpg")) return new float[]{232, 24, 704, 405};
        else if (background.equalsIgnoreCase("48.jpg")) return new float[]{72, 160, 768, 394};
        else if (background.equalsIgnoreCase("49.jpg")) return new float[]{276, 25, 891, 285};
        else if (background.equalsIgnoreCase("50.jpg")) return new float[]{34, 172, 965, 406};
        else if (background.equalsIgnoreCase("51.jpg")) return new float[]{113, 84, 835, 425};
        else if (background.equalsIgnoreCase("52.jpg")) return new float[]{40, 30, 906, 516};

        return new float[]{0, 0, 0, 0};
    }
}
