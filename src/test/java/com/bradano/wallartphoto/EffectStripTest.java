/*
 * Robolectric tests of the editor's effect strip. One test changes brightness, opens the strip,
 * taps the greyscale preview and checks three things: the grey result, the saved state, and that
 * back hides the strip. The other drags the strip both ways to check its scrolling and its stop at
 * the start.
 */
package com.bradano.wallartphoto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.graphics.Color;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.SeekBar;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

public class EffectStripTest extends AppTestBase {

    /**
     * Pins y to the view's vertical middle so the tests give only x, and passes on to the
     * four-argument touch from the base class.
     */
    private static void touch(View view, int action, float x) {
        touch(view, action, x, view.getHeight() / 2f);
    }

    @Test
    public void aTappedPreviewAppliesItsEffectAndResetsTheColours() throws Exception {
        ActivityController<MainActivity> controller = editor(photo("p.jpg", 300, 200, Color.rgb(200, 60, 30)));
        MainActivity main = controller.get();
        main.findViewById(R.id.brightnessBtn).performClick();
        settle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((SeekBar) dialog.findViewById(R.id.sbSeekbar)).setProgress(50);
        dialog.findViewById(R.id.sbBtn).performClick();
        settle();

        main.findViewById(R.id.effectBtn).performClick();
        settle();
        HorizontalListView strip = main.findViewById(R.id.horizontalListView);
        assertEquals(View.VISIBLE, strip.getVisibility());
        assertEquals(14, strip.getAdapter().getCount());
        // All 14 previews are laid out as children, so child index 4 is valid.
        assertEquals(14, strip.getChildCount());

        View greyscale = strip.getChildAt(4);
        // This is the child's centre in strip coordinates; a DOWN and an UP at the same x with no
        // move between them count as a tap.
        float x = (greyscale.getLeft() + greyscale.getRight()) / 2f;
        touch(strip, MotionEvent.ACTION_DOWN, x);
        touch(strip, MotionEvent.ACTION_UP, x);
        settle();
        int art = framed(main);
        // Channels within 2 of each other mean grey, and red above 80 shows the picture was not
        // blacked out.
        assertEquals(Color.red(art), Color.green(art), 2);
        assertEquals(Color.green(art), Color.blue(art), 2);
        assertTrue(Color.red(art) > 80);
        Bundle state = new Bundle();
        controller.saveInstanceState(state);
        assertEquals(PhotoEffect.GREYSCALE, state.getString(MainActivity.id_effectPhoto));
        assertEquals(100, state.getInt(MainActivity.id_brightness));

        main.onBackPressed();
        assertEquals(View.GONE, strip.getVisibility());
    }

    @Test
    public void theStripScrollsWhenDraggedAndStopsAtItsStart() throws Exception {
        MainActivity main = editor(photo("p.jpg", 300, 200, Color.GRAY)).get();
        main.findViewById(R.id.textEffect).performClick();
        settle();
        HorizontalListView strip = main.findViewById(R.id.horizontalListView);
        int width = strip.getChildAt(0).getWidth();
        touch(strip, MotionEvent.ACTION_DOWN, 200);
        // Moves from 200 to 100 in steps of 20, a 100-pixel drag to the left, so the first child
        // must scroll past more than half of it.
        for (int x = 180; x >= 100; x -= 20) touch(strip, MotionEvent.ACTION_MOVE, x);
        touch(strip, MotionEvent.ACTION_UP, 100);
        settle();
        assertTrue(strip.getChildAt(0).getLeft() < -50);
        assertEquals(width, strip.getChildAt(1).getLeft() - strip.getChildAt(0).getLeft());

        // x 0 is the DOWN, then moves to 400 through 4000 drag far to the right; the strip must
        // stop with its first child's left at 0.
        for (int x = 0; x <= 4000; x += 400) touch(strip, x == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE, x);
        settle();
        assertEquals(0, strip.getChildAt(0).getLeft());
    }
}
