package com.bradano.wallartphoto;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import androidx.core.content.FileProvider;

import com.squareup.picasso.Picasso;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Map;

/** Runs the app's AsyncTasks on demand and makes photos; real pixels throughout. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public abstract class AppTestBase {

    protected Application app;
    private PausedExecutorService background;

    @Before
    public void setUpApp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        background = new PausedExecutorService();
        ShadowPausedAsyncTask.overrideExecutor(background);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Picasso keeps the first test's application, FileProvider its storage folders, in statics.
        Field singleton = Picasso.class.getDeclaredField("singleton");
        singleton.setAccessible(true);
        singleton.set(null, null);
        Field roots = FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
    }

    protected void grantStorage() {
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /** Runs background work and the main looper (with its layout frames) until nothing is left. */
    protected void settle() {
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        do {
            looper.idleFor(Duration.ofMillis(50));
        } while (background.runAll() > 0);
    }

    /** Presses a dialog's button; the dialog hands the click on through the main looper. */
    protected static void press(Dialog dialog, int which) {
        ((AlertDialog) dialog).getButton(which).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static void touch(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    /** The class of the next activity started, past the permission requests. */
    protected static String opened(Activity activity) {
        Intent intent;
        do {
            intent = shadowOf(activity).getNextStartedActivity();
        } while (intent != null && intent.getComponent() == null);
        return intent == null ? null : intent.getComponent().getClassName();
    }

    /** A JPEG of one colour on external storage. */
    protected File photo(String name, int width, int height, int color) throws IOException {
        return halves(name, width, height, color, color);
    }

    /** A JPEG on external storage whose left and right halves have these colours. */
    protected File halves(String name, int width, int height, int left, int right) throws IOException {
        Bitmap bm = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bm.eraseColor(left);
        Canvas canvas = new Canvas(bm);
        canvas.clipRect(width / 2, 0, width, height);
        canvas.drawColor(right);
        File file = new File(Environment.getExternalStorageDirectory(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bm.compress(Bitmap.CompressFormat.JPEG, 100, out);
        }
        return file;
    }

    /** MainActivity opened as PhotoActivity opens it, after its first render. */
    protected ActivityController<MainActivity> editor(File photo) {
        Intent intent = new Intent(app, MainActivity.class).setData(Uri.fromFile(photo))
                .putExtra("background", "01.jpg").putExtra("frame", "01.png");
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
        settle();
        return controller;
    }

    protected static Bitmap shown(ImageView view) {
        return ((BitmapDrawable) view.getDrawable()).getBitmap();
    }

    /** The editor's image at the centre of background 01's frame area, where the photo shows. */
    protected static int framed(Activity main) {
        return shown((ImageView) main.findViewById(R.id.mainImageView)).getPixel(297, 141);
    }

    /** Each channel within a few steps, as JPEG leaves them. */
    protected static void assertColor(int expected, int actual) {
        for (int shift = 0; shift <= 24; shift += 8) {
            assertEquals(Integer.toHexString(actual), (expected >>> shift) & 0xff, (actual >>> shift) & 0xff, 6);
        }
    }
}
