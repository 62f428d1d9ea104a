/*
 * Robolectric tests of the photo intake path. PhotoActivity, started with a background, lets the
 * user pick a frame and sends either a gallery chooser or a camera capture for a result. It
 * forwards the picture it gets back to CropActivity, with the frame and a "from camera" flag, and
 * forwards the crop's result to MainActivity along with the background and frame. The crop tests
 * check three groups of behaviour. One is sampling and EXIF turning of large pictures, turning and
 * flips. Another is handle resizing about the centre and drags held inside the picture. The last
 * is closing on undecodable files and the saved JPEG size for each frame.
 */
package com.bradano.wallartphoto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.RectF;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.widget.GridView;

import com.bradano.wallartphoto.crop.CropActivity;
import com.bradano.wallartphoto.crop.CropView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

public class PhotoIntakeTest extends AppTestBase {

    /**
     * Two colours far apart, so the checks can tell the halves of a picture apart.
     */
    private static final int RED = Color.rgb(220, 40, 40), BLUE = Color.rgb(40, 40, 220);

    /**
     * Starts the photo step with background 01.jpg, which it passes on to MainActivity.
     */
    private PhotoActivity photoStep() {
        return Robolectric.buildActivity(PhotoActivity.class,
                new Intent().putExtra("background", "01.jpg")).setup().get();
    }

    /** What the photo step sent for a result, after the tap on one of its buttons. */
    private static Intent sent(Activity step, int id) {
        step.findViewById(id).performClick();
        // Takes and removes from the queue the intent that the click sent for a result.
        return shadowOf(step).getNextStartedActivityForResult().intent;
    }

    private CropActivity crop(Intent toCrop) {
        CropActivity crop = Robolectric.buildActivity(CropActivity.class, toCrop).setup().get();
        settle();
        return crop;
    }

    private void tap(CropActivity crop, int id) {
        crop.findViewById(id).performClick();
        settle();
    }

    /** Applies the crop, checks the saved JPEG has the big frame's size and returns the result. */
    private Intent apply(CropActivity crop, int width, int height) throws Exception {
        tap(crop, R.id.applyCropBtn);
        assertTrue(crop.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(crop).getResultCode());
        Intent result = shadowOf(crop).getResultIntent();
        Bitmap saved = BitmapFactory.decodeFile(result.getData().getPath());
        assertEquals(width, saved.getWidth());
        assertEquals(height, saved.getHeight());
        return result;
    }

    private void writeJpeg(Uri uri, int color) throws Exception {
        // A 400 by 300 picture; the camera tests rely on these sizes when they check turning and
        // the stored file.
        Bitmap bm = Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888);
        bm.eraseColor(color);
        try (OutputStream out = app.getContentResolver().openOutputStream(uri)) {
            bm.compress(Bitmap.CompressFormat.JPEG, 100, out);
        }
    }

    @Test
    public void galleryPhotoIsCroppedToTheChosenFrameAndReachesTheEditor() throws Exception {
        File picture = photo("gallery.jpg", 600, 400, RED);
        PhotoActivity step = photoStep();
        GridView frames = step.findViewById(R.id.frameGridView);
        // There are two frames. An item click at position 1 selects the second one, which the
        // adapter's selected field records and which becomes frame 02.png below.
        assertEquals(2, frames.getAdapter().getCount());
        frames.performItemClick(null, 1, 0);
        assertEquals(1, ((GridViewPicassoAdapter) frames.getAdapter()).selected);

        Intent chooser = sent(step, R.id.galleryClick);
        Intent pick = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        assertEquals("image/*", pick.getType());
        shadowOf(step).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        Intent toCrop = shadowOf(step).getNextStartedActivityForResult().intent;
        assertEquals("02.png", toCrop.getStringExtra("frame"));
        assertFalse(toCrop.getBooleanExtra("from camera", true));

        CropActivity crop = crop(toCrop);
        // A 600-pixel-wide picture keeps its width, unlike the 2400-pixel one further down.
        assertEquals(600, ((CropView) crop.findViewById(R.id.mainCV)).getWidthPic(), 0);
        // Frame 02.png gives a 240 by 240 crop.
        Intent result = apply(crop, 240, 240);

        // The crop's result makes the step open MainActivity with the cropped file, background and
        // frame, and then finish.
        shadowOf(step).receiveResult(toCrop, Activity.RESULT_OK, result);
        Intent toMain = shadowOf(step).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), toMain.getComponent().getClassName());
        assertEquals(result.getData(), toMain.getData());
        assertEquals("01.jpg", toMain.getStringExtra("background"));
        assertEquals("02.png", toMain.getStringExtra("frame"));
        assertTrue(step.isFinishing());

        Activity main = Robolectric.buildActivity(MainActivity.class, toMain).setup().get();
        settle();
        assertColor(RED, framed(main));
    }

    @Test
    public void cameraWritesWhereItIsToldThenTheCropTurnsAndFlips() throws Exception {
        PhotoActivity step = photoStep();
        Intent capture = sent(step, R.id.cameraClick);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
        Uri output = capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // With storage mounted, the camera writes through the app's file provider.
        assertEquals("com.bradano.wallartphoto.fileprovider", output.getAuthority());
        writeJpeg(output, RED);
        // The capture answers with no data; the picture is already at EXTRA_OUTPUT, so the step
        // reads its own file.
        shadowOf(step).receiveResult(capture, Activity.RESULT_OK, null);
        Intent toCrop = shadowOf(step).getNextStartedActivityForResult().intent;
        // The provider URI maps to a fixed file name in external storage.
        assertEquals(new File(Environment.getExternalStorageDirectory(), "tmp_artmaker_cam.jpg").getPath(), toCrop.getData().getPath());
        assertTrue(toCrop.getBooleanExtra("from camera", false));

        CropActivity crop = crop(toCrop);
        CropView view = crop.findViewById(R.id.mainCV);
        // Turning left makes 400 by 300 into 300 by 400. Turning right undoes it and the vertical
        // flip mirrors without changing size, so the width is 400 again.
        tap(crop, R.id.flipLeftCropBtn);
        assertEquals(300, view.getWidthPic(), 0);
        assertEquals(400, view.getHeigthPic(), 0);
        tap(crop, R.id.flipRightCropBtn);
        tap(crop, R.id.flipVerticalCropBtn);
        assertEquals(400, view.getWidthPic(), 0);
        // Frame 01.png gives a 300 by 200 crop.
        apply(crop, 300, 200);
    }

    @Test
    public void withoutExternalStorageTheCameraWritesThroughTheAppsProvider() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
        PhotoActivity step = photoStep();
        Intent capture = sent(step, R.id.cameraClick);
        // Unmounted storage makes the step fall back to the app's internal content provider.
        assertEquals(InternalStorageContentProvider.CONTENT_URI, capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT));
        writeJpeg(InternalStorageContentProvider.CONTENT_URI, BLUE);
        shadowOf(step).receiveResult(capture, Activity.RESULT_OK, null);
        Intent toCrop = shadowOf(step).getNextStartedActivityForResult().intent;
        // The provider keeps the picture in the files directory under the same name, and the
        // 400-pixel JPEG written above is found there.
        File taken = new File(app.getFilesDir(), "tmp_artmaker_cam.jpg");
        assertEquals(taken.getPath(), toCrop.getData().getPath());
        assertEquals(400, BitmapFactory.decodeFile(taken.getPath()).getWidth());

        Intent result = apply(crop(toCrop), 300, 200);
        // The crop is saved in the files directory too.
        assertTrue(result.getData().getPath().startsWith(app.getFilesDir().getPath()));
        assertColor(BLUE, BitmapFactory.decodeFile(result.getData().getPath()).getPixel(150, 100));
    }

    @Test
    public void cropSamplesLargePicturesAndTurnsThemByTheirExifOrientation() throws Exception {
        // Left half red, right half blue, as the result of the flip test below bears out.
        File picture = halves("turned.jpg", 2400, 1200, RED, BLUE);
        ExifInterface exif = new ExifInterface(picture.getPath());
        // ROTATE_90 calls for a quarter turn clockwise, so 2400 by 1200 shows as 1200 by 2400. The
        // crop shows it at 600 by 1200, half the size in each direction, and the red left half
        // ends up on top.
        exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(ExifInterface.ORIENTATION_ROTATE_90));
        exif.saveAttributes();
        CropActivity crop = crop(new Intent().setData(Uri.fromFile(picture)).putExtra("frame", "01.png").putExtra("from camera", false));
        CropView view = crop.findViewById(R.id.mainCV);
        assertEquals(600, view.getWidthPic(), 0);
        assertEquals(1200, view.getHeigthPic(), 0);
        // the saved crop is cut from the turned picture shown, red above blue
        Bitmap saved = BitmapFactory.decodeFile(apply(crop, 300, 200).getData().getPath());
        assertColor(RED, saved.getPixel(150, 20));
        assertColor(BLUE, saved.getPixel(150, 180));
    }

    @Test
    public void aPictureThatCannotBeDecodedClosesTheCrop() throws Exception {
        File picture = new File(Environment.getExternalStorageDirectory(), "broken.jpg");
        try (OutputStream out = new FileOutputStream(picture)) {
            out.write("no picture".getBytes());
        }
        CropActivity crop = crop(new Intent().setData(Uri.fromFile(picture)).putExtra("frame", "01.png"));
        // An undecodable file leaves no dialog showing and finishes the crop.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertTrue(crop.isFinishing());
    }

    /** Drags in picture units; the view shows the picture at scale, topY below its top. */
    private static void drag(CropView view, float fromX, float fromY, float toX, float toY) {
        // For example, a 300-pixel-wide view over a 600-pixel picture gives a scale of 0.5. A view
        // 400 pixels high is then 800 picture units, so topY is (800 - 400) / 2 = 200 for a
        // 400-high picture, and picture y 0 lands at view y 100.
        float scale = view.getWidth() / view.getWidthPic();
        float topY = (view.getHeight() / scale - view.getHeigthPic()) / 2;
        touch(view, MotionEvent.ACTION_DOWN, fromX * scale, (fromY + topY) * scale);
        touch(view, MotionEvent.ACTION_MOVE, toX * scale, (toY + topY) * scale);
        touch(view, MotionEvent.ACTION_UP, toX * scale, (toY + topY) * scale);
    }

    @Test
    public void aHandleResizesAboutTheCentreADragStaysInThePictureAndAFlipMirrors() throws Exception {
        File picture = halves("halves.jpg", 600, 400, RED, BLUE);
        CropActivity crop = crop(new Intent().setData(Uri.fromFile(picture)).putExtra("frame", "01.png"));
        CropView view = crop.findViewById(R.id.mainCV);
        RectF rect = view.getRectCrop();
        // For a 600 by 400 picture and frame 01.png, the first crop is 320 wide from 140, centred
        // at 300, with a 3:2 shape.
        assertEquals(140, rect.left, 0.5);
        assertEquals(320, rect.width(), 0.5);
        assertEquals(2 / 3f, rect.height() / rect.width(), 0.01);

        // Grabbing the left edge at 141 and moving it 41 to the left widens the crop by 41 on each
        // side, 320 + 82 = 402, about the fixed centre 300.
        drag(view, 141, rect.centerY(), 100, rect.centerY());
        rect = view.getRectCrop();
        assertEquals(300, rect.centerX(), 1);
        assertEquals(402, rect.width(), 2);
        assertEquals(2 / 3f, rect.height() / rect.width(), 0.01);

        // Grabbing inside the crop moves it. Moving 200 to the right would put its right edge near
        // 701, so it stops at the picture's 600 edge and keeps its width.
        drag(view, 300, rect.centerY(), 500, rect.centerY());
        assertEquals(600, view.getRectCrop().right, 0.5);
        assertEquals(rect.width(), view.getRectCrop().width(), 0.5);

        // The horizontal flip mirrors the crop, so blue ends up on the left and red on the right.
        tap(crop, R.id.flipHorizontalCropBtn);
        Bitmap saved = BitmapFactory.decodeFile(apply(crop, 300, 200).getData().getPath());
        assertColor(BLUE, saved.getPixel(5, 100));
        assertColor(RED, saved.getPixel(295, 100));
    }

    @Test
    public void aHandleDraggedPastTheCentreKeepsTheCropUpright() throws Exception {
        CropActivity crop = crop(new Intent().setData(Uri.fromFile(photo("p.jpg", 600, 400, RED))).putExtra("frame", "01.png"));
        CropView view = crop.findViewById(R.id.mainCV);
        RectF rect = view.getRectCrop();
        // Drags the bottom handle above the top edge; the crop must still have positive width and
        // height, as it must when the left handle is dragged past the right edge below.
        drag(view, rect.centerX(), rect.bottom - 1, rect.centerX(), rect.top - 50);
        assertTrue(view.getRectCrop().width() > 0 && view.getRectCrop().height() > 0);
        rect = view.getRectCrop();
        drag(view, rect.left + 1, rect.centerY(), rect.right + 50, rect.centerY());
        assertTrue(view.getRectCrop().width() > 0 && view.getRectCrop().height() > 0);
        tap(crop, R.id.cancelCropBtn);
        assertTrue(crop.isFinishing());
    }
}
