/*
 * Checks the editor's composition and its adjustment dialogs on real pixels, along with the
 * background picker and the option list adapter. Each editor starts from a flat-coloured photo, so
 * any point inside background 01's frame should read that colour, or its adjusted form. Points
 * outside the frame should read the wall colour. Dialogs change only their own preview, and the
 * editor's image changes only after OK runs a new render, which settle lets finish.
 */
package com.bradano.wallartphoto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;

public class EditorTest extends AppTestBase {

    private static final int PHOTO = Color.rgb(100, 80, 60);
    /**
     * The wall colour of background 01 near its corner.
     */
    private static final int WALL = 0xffb0bec5;

    private Dialog openDialog(Activity main, int button) {
        main.findViewById(button).performClick();
        settle();
        // The dialog opened most recently, as Robolectric records it.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        return dialog;
    }

    private static int preview(Dialog dialog, int id) {
        // The centre of the dialog's preview, well inside the flat photo.
        return shown((ImageView) dialog.findViewById(id)).getPixel(150, 150);
    }

    @Test
    public void composeFitsTheFramedPhotoOnTheWallAndCanLabelIt() throws Exception {
        File photo = photo("p.jpg", 300, 200, PHOTO);
        Activity main = editor(photo).get();
        Bitmap art = shown((ImageView) main.findViewById(R.id.mainImageView));
        // The composition has background 01's width of 600 pixels.
        assertEquals(600, art.getWidth());
        assertColor(PHOTO, art.getPixel(297, 141));
        // Two points across the frame's width both show the photo.
        assertColor(PHOTO, art.getPixel(140, 141));
        assertColor(WALL, art.getPixel(5, 5));
        // the shadow shows around the frame, darker than the wall
        assertTrue(Color.red(art.getPixel(118, 141)) < Color.red(WALL) - 20);
        // Without a label, this lower-right point is plain wall.
        assertColor(WALL, art.getPixel(575, 278));
        // The loading text is hidden once the first render has finished.
        assertEquals(View.GONE, main.findViewById(R.id.loadingTextView).getVisibility());

        // Composed again with the last flag true, something darker than the wall appears at (575,
        // 278), while 12 pixels lower the wall shows again.
        Bitmap labelled = WallArt.createArt(new WallArtComp(), Uri.fromFile(photo), app, true);
        assertTrue(Color.red(labelled.getPixel(575, 278)) < Color.red(WALL) - 20);
        assertColor(WALL, labelled.getPixel(575, 290));
    }

    @Test
    public void composeScalesAPhotoOfAnotherSizeToTheFrame() throws Exception {
        // A photo half the size still fills the frame's centre.
        Bitmap small = WallArt.createArt(new WallArtComp(), Uri.fromFile(photo("s.jpg", 150, 100, PHOTO)), app, false);
        assertColor(PHOTO, small.getPixel(297, 141));
        // For a photo twice the size with two coloured halves, the left half shows at x 140 and
        // the right half at x 455.
        File large = halves("l.jpg", 600, 400, PHOTO, Color.BLUE);
        Bitmap art = WallArt.createArt(new WallArtComp(), Uri.fromFile(large), app, false);
        assertColor(PHOTO, art.getPixel(140, 141));
        assertColor(Color.BLUE, art.getPixel(455, 141));
    }

    @Test
    public void brightnessPreviewsAndOkRendersAgain() throws Exception {
        Activity main = editor(photo("p.jpg", 300, 200, PHOTO)).get();
        Dialog dialog = openDialog(main, R.id.brightnessBtn);
        SeekBar slider = dialog.findViewById(R.id.sbSeekbar);
        // The slider runs from 0 to 200 and starts at 100, the unchanged brightness.
        assertEquals(200, slider.getMax());
        assertEquals(100, slider.getProgress());
        slider.setProgress(150);
        // At 150 each channel is scaled by 1.5, so (100, 80, 60) becomes (150, 120, 90).
        assertColor(Color.rgb(150, 120, 90), preview(dialog, R.id.sbImageView));
        // Moving the slider changes only the preview, not the editor's image.
        assertColor(PHOTO, framed(main));

        dialog.findViewById(R.id.sbBtn).performClick();
        settle();
        // OK closes the dialog, and the next render applies the same brightness to the
        // composition.
        assertFalse(dialog.isShowing());
        assertColor(Color.rgb(150, 120, 90), framed(main));
    }

    @Test
    public void colorMixerPreviewsResetsAndOkRendersAgain() throws Exception {
        Activity main = editor(photo("p.jpg", 300, 200, PHOTO)).get();
        Dialog dialog = openDialog(main, R.id.colorMixerBtn);
        int[] ids = {R.id.brightnessSeekBar, R.id.redSeekBar, R.id.greenSeekBar, R.id.blueSeekBar};
        // Brightness 100 and each colour at 300 are the values that leave the photo as it is.
        int[] defaults = {100, 300, 300, 300};
        SeekBar red = dialog.findViewById(R.id.redSeekBar);
        assertEquals(600, red.getMax());
        red.setProgress(0);
        ((SeekBar) dialog.findViewById(R.id.blueSeekBar)).setProgress(600);
        // Red 0 removes red, and blue 600 doubles 60 to 120, as colorMixer does for factors 0 and
        // 6.
        assertColor(Color.rgb(0, 80, 120), preview(dialog, R.id.cmImageView));

        dialog.findViewById(R.id.resetCMBtn).performClick();
        // Reset returns every slider to its default and the preview to the plain photo.
        for (int i = 0; i < 4; i++) assertEquals(defaults[i], ((SeekBar) dialog.findViewById(ids[i])).getProgress());
        assertColor(PHOTO, preview(dialog, R.id.cmImageView));

        red.setProgress(0);
        dialog.findViewById(R.id.okCMBtn).performClick();
        settle();
        assertFalse(dialog.isShowing());
        // After the reset only red was changed, so blue stays 60 in the rendered composition.
        assertColor(Color.rgb(0, 80, 60), framed(main));
    }

    @Test
    public void backgroundPickPreviewsAndOpensThePhotoStep() {
        BackgroundActivity pick = Robolectric.buildActivity(BackgroundActivity.class).setup().get();
        GridView grid = pick.findViewById(R.id.backgroundGridView);
        View preview = pick.findViewById(R.id.backgroundRelativeLayout);
        // The picker offers two backgrounds.
        assertEquals(2, grid.getAdapter().getCount());

        grid.performItemClick(null, 1, 0);
        assertEquals(View.VISIBLE, preview.getVisibility());
        ImageView big = pick.findViewById(R.id.backgroundImageView);
        // The large image arrives asynchronously, so the test polls for up to 100 rounds,
        // advancing the main looper's clock and real time in turn.
        for (int i = 0; i < 100 && big.getDrawable() == null; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            try { Thread.sleep(20); } catch (InterruptedException e) { throw new AssertionError(e); }
        }
        // Background 02's image is 1040 pixels wide.
        assertEquals(1040, shown(big).getWidth());

        pick.findViewById(R.id.cancelLinearLayout).performClick();
        assertEquals(View.GONE, preview.getVisibility());
        grid.performItemClick(null, 0, 0);
        // With the preview open, back only closes it and the picker stays.
        pick.onBackPressed();
        assertEquals(View.GONE, preview.getVisibility());
        assertFalse(pick.isFinishing());

        grid.performItemClick(null, 1, 0);
        pick.findViewById(R.id.selectLinearLayout).performClick();
        // Selecting moves on to the photo step with the chosen background's file name and closes
        // the picker.
        Intent next = shadowOf(pick).getNextStartedActivity();
        assertEquals(PhotoActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("02.jpg", next.getStringExtra("background"));
        assertTrue(pick.isFinishing());
    }

    @Test
    public void changedBackgroundIsUsedByTheNextRender() throws Exception {
        ActivityController<MainActivity> controller = editor(photo("p.jpg", 300, 200, PHOTO));
        MainActivity main = controller.get();
        main.findViewById(R.id.textBackground).performClick();
        // Opened from the editor, the picker is started for a result.
        Intent toPick = shadowOf(main).getNextStartedActivityForResult().intent;
        BackgroundActivity pick = Robolectric.buildActivity(BackgroundActivity.class, toPick).setup().get();
        ((GridView) pick.findViewById(R.id.backgroundGridView)).performItemClick(null, 1, 0);
        pick.findViewById(R.id.selectLinearLayout).performClick();
        assertTrue(pick.isFinishing());
        // Here selecting sets RESULT_OK and finishes the picker.
        assertEquals(Activity.RESULT_OK, shadowOf(pick).getResultCode());

        // The result is delivered by hand; the pause and resume that follow lead to the new render
        // that settle completes.
        shadowOf(main).receiveResult(toPick, Activity.RESULT_OK, shadowOf(pick).getResultIntent());
        controller.pause().resume();
        settle();
        Bitmap art = shown((ImageView) main.findViewById(R.id.mainImageView));
        assertEquals(1040, art.getWidth());
        // The corner now shows background 02's wall colour, at background 02's width.
        assertColor(0xffd7ccc8, art.getPixel(5, 5));
    }

    @Test
    public void customOptionRowsShowIconTitleColourAndFont() {
        CustomOption plain = new CustomOption(), styled = new CustomOption();
        plain.title = "Plain";
        plain.icon = new ColorDrawable(Color.RED);
        styled.title = "Styled";
        styled.colorText = Color.BLUE;
        styled.font = Typeface.MONOSPACE;
        ArrayList<CustomOption> options = new ArrayList<>();
        options.add(plain);
        options.add(styled);
        CustomOptionAdapter adapter = new CustomOptionAdapter(app, options);

        // A row built fresh for option 0 shows its icon and title, with the default title colour
        // #d86805 when none is set.
        View row = adapter.getView(0, null, new FrameLayout(app));
        TextView title = row.findViewById(R.id.tv_name);
        assertSame(plain.icon, ((ImageView) row.findViewById(R.id.iv_icon)).getDrawable());
        assertEquals("Plain", title.getText().toString());
        assertEquals(Color.parseColor("#d86805"), title.getCurrentTextColor());

        // Passing the row back in makes the adapter reuse it, so the same title view now shows
        // option 1's text, colour and font.
        assertSame(row, adapter.getView(1, row, new FrameLayout(app)));
        assertEquals("Styled", title.getText().toString());
        assertEquals(Color.BLUE, title.getCurrentTextColor());
        assertSame(Typeface.MONOSPACE, title.getTypeface());
    }
}
