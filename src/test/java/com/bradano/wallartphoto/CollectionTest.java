/*
 * Drives saving and sharing end to end on external storage, from both the editor and the
 * collection screen. Saves land in HelperUI.folder_save and are announced to the media scanner.
 * Shares go out through a chooser as FileProvider content URIs. The collection lists, previews,
 * sets as, shares and deletes the files found there. Each button's background work is run with
 * settle before its results are checked.
 */
package com.bradano.wallartphoto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.os.SystemClock;
import android.view.View;
import android.widget.GridView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.util.List;

public class CollectionTest extends AppTestBase {

    private static final int PHOTO = Color.rgb(30, 120, 200);

    /**
     * This is the folder every save goes to and the one the collection lists.
     */
    private static File folder() {
        return new File(Environment.getExternalStorageDirectory(), HelperUI.folder_save);
    }

    private CollectionActivity collection() {
        return Robolectric.buildActivity(CollectionActivity.class).setup().get();
    }

    /** The intent a chooser was started with. */
    private static Intent chosen(Activity activity) {
        // Each share or set-as starts a chooser; the intent worth checking is the one wrapped
        // inside it.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        return chooser.getParcelableExtra(Intent.EXTRA_INTENT);
    }

    @Test
    public void twoSavesFromTheEditorAreListedInTheCollection() throws Exception {
        MainActivity main = editor(photo("p.jpg", 300, 200, PHOTO)).get();
        main.findViewById(R.id.saveBtn).performClick();
        settle();
        // The success dialog appears only once the background save has finished, which is why
        // settle runs first.
        AlertDialog done = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(done.isShowing());
        assertEquals(app.getString(R.string.file_saved), shadowOf(done).getMessage().toString());
        List<Intent> broadcasts = shadowOf(app).getBroadcastIntents();
        // The scan request is the most recent broadcast, and the file it names sits directly in
        // the save folder.
        Intent scan = broadcasts.get(broadcasts.size() - 1);
        assertEquals(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, scan.getAction());
        assertEquals(folder().getPath(), new File(scan.getData().getPath()).getParent());
        press(done, AlertDialog.BUTTON_POSITIVE);

        // The fake clock is moved on before the second save, and the test expects two separate
        // files afterwards.
        SystemClock.sleep(5);
        // textSave is a second control that saves; it produces the second file.
        main.findViewById(R.id.textSave).performClick();
        settle();
        String[] saved = folder().list();
        assertEquals(2, saved.length);
        // Either file will do, since both are 600 wide with the photo at the centre of background
        // 01's frame.
        Bitmap art = BitmapFactory.decodeFile(new File(folder(), saved[0]).getPath());
        assertEquals(600, art.getWidth());
        assertColor(PHOTO, art.getPixel(297, 141));

        // A freshly opened collection screen lists both saved files.
        GridView grid = collection().findViewById(R.id.collectionGridView);
        assertEquals(2, grid.getAdapter().getCount());
    }

    @Test
    public void shareSavesThenSendsAFileProviderUri() throws Exception {
        MainActivity main = editor(photo("p.jpg", 300, 200, PHOTO)).get();
        main.findViewById(R.id.shareBtn).performClick();
        settle();
        Intent send = chosen(main);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content", stream.getScheme());
        assertEquals("com.bradano.wallartphoto.fileprovider", stream.getAuthority());
        // The URI must be readable through the content resolver, not merely well formed.
        try (InputStream in = app.getContentResolver().openInputStream(stream)) {
            assertEquals(600, BitmapFactory.decodeStream(in).getWidth());
        }
        // Sharing saves the picture first, which leaves exactly one file in the folder.
        assertEquals(1, folder().list().length);
    }

    @Test
    public void aFailedSaveOrShareShowsNoSuccessAndFreesTheButtons() throws Exception {
        MainActivity main = editor(photo("p.jpg", 300, 200, PHOTO)).get();
        // A plain file where the folder should be makes every save fail.
        assertTrue(folder().createNewFile());
        View loading = main.findViewById(R.id.loadingTextView);
        main.findViewById(R.id.saveBtn).performClick();
        settle();
        // No success dialog appears, and the loading text is hidden again, which frees the
        // buttons.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        assertEquals(View.GONE, loading.getVisibility());
        main.findViewById(R.id.shareBtn).performClick();
        settle();
        // A failed share starts no chooser.
        assertNull(shadowOf(main).getNextStartedActivity());
        assertEquals(View.GONE, loading.getVisibility());
    }

    @Test
    public void previewSetAsShareDeleteAndBack() throws Exception {
        folder().mkdir();
        // The photos are created inside the save folder by passing a relative name to photo.
        photo(HelperUI.folder_save + "/wide.jpg", 300, 200, PHOTO);
        photo(HelperUI.folder_save + "/square.JPG", 100, 100, PHOTO);
        // Only the two JPEG names are listed, whatever the case of the extension; the PNG is left
        // out.
        photo(HelperUI.folder_save + "/other.png", 100, 100, PHOTO);
        CollectionActivity collection = collection();
        GridView grid = collection.findViewById(R.id.collectionGridView);
        View preview = collection.findViewById(R.id.collectionLayoutView);
        assertEquals(2, grid.getAdapter().getCount());
        // The listing order is not fixed, so the test looks up the wide photo's position.
        int wide = grid.getAdapter().getItem(0).equals("wide.jpg") ? 0 : 1;

        grid.performItemClick(null, 1 - wide, 0);
        assertEquals(View.VISIBLE, preview.getVisibility());
        collection.findViewById(R.id.setAsColBtn).performClick();
        settle();
        // An already square photo is offered as it is, under its own name.
        assertEquals("square.JPG", chosen(collection).getData().getLastPathSegment());
        collection.findViewById(R.id.closeColBtn).performClick();
        assertEquals(View.GONE, preview.getVisibility());

        grid.performItemClick(null, wide, 0);
        collection.findViewById(R.id.setAsColBtn).performClick();
        settle();
        // The 300x200 photo is padded to a 300x300 square before it is attached. (150, 10) falls
        // in the transparent band above the photo and (150, 150) inside it.
        Intent attach = chosen(collection);
        assertEquals(Intent.ACTION_ATTACH_DATA, attach.getAction());
        assertEquals("com.bradano.wallartphoto.fileprovider", attach.getData().getAuthority());
        // The test checks this file at the end; it must be gone once the screen is left.
        File padded = new File(Environment.getExternalStorageDirectory(), HelperUI.tmp_profil_picture);
        Bitmap square;
        try (InputStream in = app.getContentResolver().openInputStream(attach.getData())) {
            square = BitmapFactory.decodeStream(in);
        }
        assertEquals(300, square.getWidth());
        assertEquals(300, square.getHeight());
        assertEquals(0, Color.alpha(square.getPixel(150, 10)));
        assertColor(PHOTO, square.getPixel(150, 150));

        collection.findViewById(R.id.shareColBtn).performClick();
        // Sharing from the collection needs no settle, because the chooser has already been
        // started.
        Uri stream = chosen(collection).getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("com.bradano.wallartphoto.fileprovider", stream.getAuthority());

        collection.findViewById(R.id.delColBtn).performClick();
        // Delete asks first; only the positive button removes the file, refreshes the grid and
        // closes the preview.
        press(ShadowAlertDialog.getLatestAlertDialog(), AlertDialog.BUTTON_POSITIVE);
        assertFalse(new File(folder(), "wide.jpg").exists());
        assertEquals(1, grid.getAdapter().getCount());
        assertEquals(View.GONE, preview.getVisibility());
        assertEquals(app.getString(R.string.file_deleted), ShadowToast.getTextOfLatestToast());

        collection.onBackPressed();
        // Back asks for confirmation instead of finishing at once.
        assertFalse(collection.isFinishing());
        press(ShadowAlertDialog.getLatestAlertDialog(), AlertDialog.BUTTON_POSITIVE);
        assertTrue(collection.isFinishing());
        // Leaving the screen also removes the padded copy made for set as.
        assertFalse(padded.exists());
    }
}
