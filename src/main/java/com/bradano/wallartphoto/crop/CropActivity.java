/*
 * Lets the user crop a picture given by a content Uri inside a chosen frame, and hands the saved
 * crop back to the caller. onCreate reads the Uri, the frame name and the camera flag from the
 * intent. CropTask then decodes a downsampled, EXIF-oriented bitmap off the main thread and passes
 * it to the CropView. The flip buttons act on the view, and the apply button starts SaveCropTask.
 * That task either crops the view's bitmap or decodes the matching region of the full source, then
 * writes a JPEG to a temporary file whose Uri is returned as RESULT_OK.
 */
package com.bradano.wallartphoto.crop;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapRegionDecoder;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.RectF;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;

import com.bradano.wallartphoto.BitmapEncoder;
import com.bradano.wallartphoto.R;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;

public class CropActivity extends Activity{

    /**
     * Source picture from the intent data. SaveCropTask reads it again at full size when no
     * transform applies.
     */
    private Uri uriPic;

    private CropView cv;

    /**
     * JPEG target of every save. It lives in external storage when that is mounted, else in the
     * app files directory, and its Uri is the activity's result.
     */
    private File fileCrop;
    /**
     * Replaced in onCreate by the intent extra. SaveCropTask opens this name under frame/big/ only
     * to read its pixel size.
     */
    private String frame = "01.png";
    private boolean isFromCamera = false;

    /**
     * Intent extra keys. onCreate reads only id_frame and id_isFromCamera.
     */
    public static final String id_frame = "frame";
    public static final String id_isFromCamera = "from camera";
    public static final String id_flip = "flip";
    public static final String id_xCrop = "x";
    public static final String id_yCrop = "y";

    /**
     * Longest side, in pixels, that getBitmapUri aims for when it picks a sample size.
     */
    private static final int MAX_SIZE_IMAGE = 1200;


    @Override
    protected void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.crop_view);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

        cv = findViewById(R.id.mainCV);
        Intent intent = getIntent();

        uriPic = intent.getData();
        frame = intent.getExtras().getString(id_frame);
        isFromCamera = intent.getExtras().getBoolean(id_isFromCamera);

        cv.setFrame(frame);
        // isTransform follows the camera flag (later also a turn by EXIF, or a flip) and decides
        // whether the save crops the in-memory view bitmap or re-decodes the region from the source.
        cv.isTransform = isFromCamera;

        // isTransform must be set before this task starts, because getBitmapUri only ORs EXIF
        // turns into it; assigning it afterwards could erase that flag.
        new CropTask(cv).execute(uriPic);

        if(Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())){
            fileCrop = new File(Environment.getExternalStorageDirectory(),"tmp_bradano_crop.jpg");
        }
        else{
            fileCrop = new File(getFilesDir(),"tmp_bradano_crop.jpg");
        }

        findViewById(R.id.cancelCropBtn).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        findViewById(R.id.flipVerticalCropBtn).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                cv.flipPic(CropView.FLIP_VERTICAL);
            }
        });

        findViewById(R.id.flipHorizontalCropBtn).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                cv.flipPic(CropView.FLIP_HORIZONTAL);
            }
        });
        findViewById(R.id.flipLeftCropBtn).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                cv.flipPic(CropView.FLIP_LEFT);
            }
        });
        findViewById(R.id.flipRightCropBtn).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                cv.flipPic(CropView.FLIP_RIGHT);
            }
        });
        findViewById(R.id.applyCropBtn).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Starts from the Uri received at launch; the view's crop rectangle is read later
                // on the background thread.
                new SaveCropTask().execute(uriPic);
            }
        });
    }

    /**
     * Runs on CropTask's background thread. A bounds-only pass sizes the image, a second pass
     * decodes it with a sample size, and the EXIF orientation is then applied through a matrix.
     * Returns null when the stream can't be opened or decoded.
     */
    private Bitmap getBitmapUri(Uri uriImage){
        Bitmap bitmap = null;
        try{
            InputStream is = CropActivity.this.getContentResolver().openInputStream(uriImage);

            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeStream(is, null, options);
            is.close();

            int scale = 1;

            // Power-of-two sample size that brings the largest side near MAX_SIZE_IMAGE
            if (options.outHeight > MAX_SIZE_IMAGE || options.outWidth > MAX_SIZE_IMAGE) {
                // Example: a 4000x3000 source gives 1200/4000 = 0.3, log(0.3)/log(0.5) ≈ 1.74,
                // which rounds to 2, so scale is 4 and the decode is 1000x750. Rounding can leave
                // the side above the limit: 1500 gives 0.32, which rounds to 0, so scale 1 keeps
                // 1500.
                scale = (int)Math.pow(2, Math.round(Math.log(MAX_SIZE_IMAGE / (double) Math.max(options.outHeight, options.outWidth)) / Math.log(0.5)));
            }

            // Fresh options, so inJustDecodeBounds is false again and this decode returns pixels.
            options = new BitmapFactory.Options();
            options.inSampleSize = scale;

            is = CropActivity.this.getContentResolver().openInputStream(uriImage);
            bitmap = BitmapFactory.decodeStream(is, null, options);
            is.close();

        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        catch (IOException e) {
            e.printStackTrace();
        }

        // Orientation is read separately from the file, because a stream decode by BitmapFactory
        // does not apply EXIF orientation.
        int orientationRot = getOrientationExif(uriImage);
        Matrix m = new Matrix();
        switch (orientationRot){
            case ExifInterface.ORIENTATION_NORMAL: break;
            case ExifInterface.ORIENTATION_FLIP_HORIZONTAL:
                m.setScale(-1.0f,1.0f); break;
            case ExifInterface.ORIENTATION_ROTATE_180: m.setRotate(180.0f); break;
            case ExifInterface.ORIENTATION_FLIP_VERTICAL:
                m.setRotate(180.0f);
                m.postScale(-1.0f,1.0f); break;
            // The mirrored cases pair a turn with a horizontal mirror: TRANSPOSE is 90 degrees
            // then a mirror, TRANSVERSE is -90 degrees then a mirror.
            case ExifInterface.ORIENTATION_TRANSPOSE:
                m.setRotate(90.0f);
                m.postScale(-1.0f,1.0f);
                break;
            case ExifInterface.ORIENTATION_ROTATE_90: m.setRotate(90.0f); break;
            case ExifInterface.ORIENTATION_TRANSVERSE:
                m.setRotate(-90.0f);
                m.postScale(-1.0f,1.0f);
                break;
            case ExifInterface.ORIENTATION_ROTATE_270: m.setRotate(-90.0f); break;
        }

        Bitmap bmp = null;
        // A missing tag yields ORIENTATION_UNDEFINED, which is not NORMAL, so the bitmap is still
        // copied through an identity matrix. A turned picture no longer matches its source, so the
        // save crops the view's bitmap.
        if (bitmap != null && orientationRot != ExifInterface.ORIENTATION_NORMAL){
            // Produces a new, turned copy. For a 90 or -90 degree turn the sides swap, so 1000x750
            // becomes 750x1000.
            bmp = Bitmap.createBitmap(bitmap, 0,0, bitmap.getWidth(), bitmap.getHeight(), m, true);
            cv.isTransform |= !m.isIdentity();
        }
        else{
            bmp = bitmap;
        }
        return bmp;
    }

    private int getOrientationExif(Uri uri){
        // The content Uri is resolved to a file path, because this ExifInterface constructor takes
        // a path.
        String filePic = FileUtility.getPath(this, uri);
        // An unresolvable path means no rotation.
        int orientation = ExifInterface.ORIENTATION_NORMAL;
        if (null != filePic){
            try{
                ExifInterface ei = new ExifInterface(filePic);
                // A read failure leaves the default ORIENTATION_NORMAL, so the picture is not
                // turned.
                orientation = ei.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_UNDEFINED);
            } catch (IOException e) {
            }
        }
        return orientation;

    }
    private class CropTask extends AsyncTask <Uri, Void, Bitmap>{

        /**
         * Weak, so a pending task does not keep the view reachable after the activity is gone.
         */
        private final WeakReference<CropView> cvReference;
        private ProgressDialog pdCrop;

        public CropTask(CropView cropView){
            this.cvReference = new WeakReference<CropView>(cropView);
        }

        @Override
        protected void onPreExecute(){
            super.onPreExecute();
            pdCrop = new ProgressDialog(CropActivity.this);
            pdCrop.requestWindowFeature(Window.FEATURE_NO_TITLE);
            pdCrop.setMessage(getResources().getString(R.string.preparing_crop));
            pdCrop.setIndeterminate(true);
            // Cancelling only dismisses the dialog; no listener stops the decode.
            pdCrop.setCancelable(true);
            pdCrop.show();
        }

        @Override
        protected Bitmap doInBackground(Uri... uris) {
            return getBitmapUri(uris[0]);
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            if(pdCrop != null) {
                pdCrop.dismiss();
            }
            // A picture that could not be opened or decoded leaves nothing to crop.
            if(bitmap == null){
                finish();
            }
            else if(cvReference != null){

                CropView cropView = cvReference.get();
                if(cropView != null) {
                    cropView.setPic(bitmap);
                }
            }

        }
    }

    private class SaveCropTask extends AsyncTask<Uri, Void, Boolean>{

        private ProgressDialog pdCrop;
        @Override
        protected void onPreExecute(){
            super.onPreExecute();

            // Removes an earlier crop, so the file holds only the output of this save.
            if(fileCrop.exists()){
                fileCrop.delete();
            }
            pdCrop = new ProgressDialog(CropActivity.this);
            pdCrop.requestWindowFeature(Window.FEATURE_NO_TITLE);
            pdCrop.setMessage(getResources().getString(R.string.saving));
            pdCrop.setIndeterminate(true);
            pdCrop.setCancelable(true);
            pdCrop.show();
        }


        @Override
        protected Boolean doInBackground(Uri... uris) {
            AssetManager assetManager = getAssets();
            // Treated as coordinates in the view's picture; the full-source path scales it by
            // source size over picture size.
            RectF rec = cv.getRectCrop();
            Bitmap bitmap = null;
            try {

                // Camera, turned and flipped images crop the view's bitmap. Other images are cropped
                // again from the full-resolution source to avoid the sampling loss of the preview.
                if(cv.isTransform) {
                    bitmap = cv.getCropPic();
                }
                else{
                    InputStream is = CropActivity.this.getContentResolver().openInputStream(uris[0]);
                    BitmapFactory.Options options = new BitmapFactory.Options();
                    options.inJustDecodeBounds = true;
                    BitmapFactory.decodeStream(is, null, options);
                    is.close();
                    float xo = options.outWidth;
                    float yo = options.outHeight;
                    // Example: a 4000x3000 source whose view picture is 1000x750 gives min(4, 4) =
                    // 4, so the crop rectangle (100,50,600,450) becomes (400,200,2400,1800) in the
                    // source.
                    float ratioScale = Math.min(xo/cv.getWidthPic(), yo/cv.getHeigthPic());

                    Rect r = new Rect();
                    r.left = (int) (rec.left * ratioScale);
                    r.right = (int) (rec.right * ratioScale);
                    r.top = (int) (rec.top * ratioScale);
                    r.bottom = (int) (rec.bottom * ratioScale);

                    is = CropActivity.this.getContentResolver().openInputStream(uris[0]);
                    BitmapRegionDecoder regionDecoder = BitmapRegionDecoder.newInstance(is, false);
                    Bitmap bs = regionDecoder.decodeRegion(r, options);
                    regionDecoder.recycle();
                    is.close();

                    is = assetManager.open("frame/big/" + frame);
                    // Reusing options overwrites outWidth and outHeight with the frame asset's
                    // size, and those become the resize target.
                    BitmapFactory.decodeStream(is, null, options);
                    is.close();

                    bitmap = BitmapEncoder.getResizedBitmap(bs,  options.outWidth, options.outHeight);
                    // The region bitmap is an intermediate and is recycled once the resized copy
                    // exists; the null check covers a failed region decode.
                    if(bs != null && !bs.isRecycled()){
                        bs.recycle();
                    }
                }
            } catch (IOException e) {
                e.printStackTrace();
            }

            // Whatever bitmap results, including null after an IOException, goes to saveImage, and
            // its Boolean decides whether the activity closes.
            return BitmapEncoder.saveImage(bitmap, fileCrop, Bitmap.CompressFormat.JPEG);
        }

        @Override
        protected void onPostExecute(Boolean result) {
            if(pdCrop != null){
                pdCrop.dismiss();
            }
            // On false or null the dialog closes and the activity stays open, so the user can
            // retry or cancel. Cancelling sets no result, so the caller gets RESULT_CANCELED.
            if(result != null && result){
                Intent intRes = new Intent();
                intRes.setData(Uri.fromFile(fileCrop));
                setResult(Activity.RESULT_OK, intRes);
                finish();
            }
        }
    }

    /**
     * Every exit goes through finish, from the cancel button, after a successful save or when the
     * picture can't be decoded, so the view's bitmap is recycled here.
     */
    @Override
    public void finish() {
        cv.recyclePic();
        super.finish();
    }
}
