/*
 * Lets the user pick a frame from a thumbnail grid, then get a photo from a gallery chooser or the
 * camera, and passes it to CropActivity with the chosen frame name. The background and frame come
 * from the launching intent's extras, then from saved state, and are written back when the
 * activity is recreated. When the crop step returns successfully, its URI goes to MainActivity
 * with the background and frame, and this activity finishes.
 */
package com.bradano.wallartphoto;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;

import androidx.core.content.FileProvider;

import com.bradano.wallartphoto.crop.CropActivity;

import java.io.File;
import java.util.ArrayList;

public class PhotoActivity extends Activity {

    /**
     * Bare asset file names such as '01.png', not full asset paths; either can become null when
     * the extras or saved state lack the key.
     */
    private String frame = "01.png";
    private String background = "01.jpg";

    private LinearLayout GalleryLL;
    private LinearLayout CameraLL;

    private final static int REQ_GALLERY = 1;
    private final static int REQ_CAMERA = 2;
    private final static int REQ_CROP = 3;

    private GridView frameGV;

    private GridViewPicassoAdapter gridFrame;

    /**
     * Shared by the camera click, which hands it to the capture app, and by onActivityResult,
     * which reads the picture back from it.
     */
    private File fileCam;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.photo_layout);

        this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        frameGV = findViewById(R.id.frameGridView);
        GalleryLL = findViewById(R.id.galleryClick);
        CameraLL = findViewById(R.id.cameraClick);

        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            fileCam = new File(Environment.getExternalStorageDirectory(), "tmp_artmaker_cam.jpg");
        } else {
            fileCam = new File(getFilesDir(), "tmp_artmaker_cam.jpg");
        }

        final ArrayList<String> frameList = HelperUI.listAssetFiles("frame/thumb", this);
        gridFrame = new GridViewPicassoAdapter(this, R.layout.grid_item_layout, frameList, true);
        gridFrame.selected = 0;
        frameGV.setAdapter(gridFrame);
        frameGV.setOnItemClickListener(new GridView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Strips the folder prefix, so an entry 'frame/thumb/03.png' yields '03.png', the
                // same bare form as the default.
                frame = frameList.get(position).replace("frame/thumb/", "");
                gridFrame.selected = position;
                gridFrame.notifyDataSetChanged();
            }
        });

        GalleryLL.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                Intent intent = new Intent();
                intent.setType("image/*");
                intent.setAction(Intent.ACTION_GET_CONTENT);
                startActivityForResult(Intent.createChooser(intent, getResources().getString(R.string.select_photo)), REQ_GALLERY);
            }
        });
        CameraLL.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // Deleting first means an old capture is not left in place if the camera app
                // writes nothing new.
                if (fileCam.exists()) fileCam.delete();
                Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                try {
                    Uri outputFileUri;
                    if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
                        // FileProvider wraps the file in a content URI the camera app can write
                        // to; the authority must match a provider declared for this app, or
                        // getUriForFile throws.
                        outputFileUri = FileProvider.getUriForFile(PhotoActivity.this, "com.bradano.wallartphoto.fileprovider", fileCam);
                    } else {
                        outputFileUri = InternalStorageContentProvider.CONTENT_URI;
                    }
                    intent.putExtra(MediaStore.EXTRA_OUTPUT, outputFileUri);
                    intent.putExtra("return-data", true);
                    startActivityForResult(intent, REQ_CAMERA);
                } catch (ActivityNotFoundException e) {
                    Log.d("CreateNewActivity", "cannot take picture", e);
                }

            }
        });

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            background = extras.getString("background");
            frame = extras.getString("frame");
        }
        // Saved state is read after the extras, so after recreation its values win over the
        // launching intent.
        if (savedInstanceState != null) {
            background = savedInstanceState.getString("background");
            frame = savedInstanceState.getString("frame");
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("background", background);
        outState.putString("frame", frame);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Falls back to the default because the extras or saved state may have left frame null.
        if (frame == null) frame = "01.png";
        if (resultCode == RESULT_OK) {
            Uri selectedUri;
            Intent intent;
            switch (requestCode) {
                case REQ_GALLERY:
                    selectedUri = data.getData();
                    intent = new Intent(PhotoActivity.this, CropActivity.class);
                    intent.putExtra("frame", frame);
                    intent.putExtra("from camera", false);
                    intent.setData(selectedUri);
                    startActivityForResult(intent, REQ_CROP);
                    break;
                case REQ_CAMERA:
                    // The capture app was told to write to fileCam through EXTRA_OUTPUT, so the
                    // picture is read from that file rather than from data.
                    selectedUri = Uri.fromFile(fileCam);

                    intent = new Intent(this, CropActivity.class);
                    intent.putExtra("frame", frame);
                    intent.putExtra("from camera", true);
                    intent.setData(selectedUri);
                    startActivityForResult(intent, REQ_CROP);
                    break;
                // Reached for REQ_CROP and any other request code. The cropped URI is forwarded,
                // and finish() removes this screen so back does not return here.
                default:
                    selectedUri = data.getData();
                    intent = new Intent(PhotoActivity.this, MainActivity.class);
                    intent.putExtra("background", background);
                    intent.putExtra("frame", frame);
                    intent.setData(selectedUri);
                    startActivity(intent);

                    finish();
                    break;
            }
        }
    }
}
