/*
 * Shows the JPEG files saved in a folder on external storage as a picture grid, with a full-screen
 * preview panel opened by tapping a cell. The grid's list of names is built once in onCreate and
 * shared with the adapter. The item click stores the chosen File in fileSelect, which the set-as,
 * share and delete buttons then read, so those buttons act on whichever picture was opened last.
 * Set-as runs a background task that pads a non-square picture into a square PNG at a fixed
 * temporary path, and finish removes that file.
 */
package com.bradano.wallartphoto;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.ArrayList;

public class CollectionActivity extends Activity {

    private GridView collectionGV;
    private GridViewPicassoAdapter gridCollection;
    private RelativeLayout collection_layout;
    private ImageView coliv;

    private ImageButton close_colbtn;
    private ImageButton set_colbtn;
    private ImageButton share_colbtn;
    private ImageButton del_colbtn;
    private TextView savingTV;

    /**
     * File names, not paths, of the listed pictures; the same list object backs the grid adapter,
     * so removing a name here and notifying the adapter updates the grid.
     */
    private ArrayList<String> list_files;

    /**
     * Picture currently shown in the preview panel; set only by a grid tap, and null until the
     * first one.
     */
    private File fileSelect;
    /**
     * Fixed temporary file for the squared copy made by set-as; deleted before each rewrite and
     * again in finish.
     */
    private File filePP;


    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.collection_layout);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        AdView banner = findViewById(R.id.collectionAdView);
        AdRequest banreq = new AdRequest.Builder().build();
        banner.loadAd(banreq);

        collectionGV = findViewById(R.id.collectionGridView);
        collection_layout = findViewById(R.id.collectionLayoutView);
        coliv = findViewById(R.id.collectionIV);

        close_colbtn = findViewById(R.id.closeColBtn);
        close_colbtn.setOnClickListener(clickClose);

        set_colbtn = findViewById(R.id.setAsColBtn);
        set_colbtn.setOnClickListener(clickSetAs);

        share_colbtn = findViewById(R.id.shareColBtn);
        share_colbtn.setOnClickListener(clickShare);

        del_colbtn = findViewById(R.id.delColBtn);
        del_colbtn.setOnClickListener(clickDel);

        savingTV = findViewById(R.id.savingTextView);
        // The name list must exist before the adapter is built because the adapter holds and
        // indexes this very list; false makes it load names as files under the save folder rather
        // than as bundled assets.
        list_files = getListItem();
        gridCollection = new GridViewPicassoAdapter(this,R.layout.grid_item_big, list_files, false);

        collectionGV.setAdapter(gridCollection);

        collectionGV.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                                @Override
                                                public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                                                    // Taps are ignored while the preview panel is open,
                                                    // so fileSelect cannot change under an open preview.
                                                    if (collection_layout.getVisibility() == View.GONE) {
                                                        collection_layout.setVisibility(View.VISIBLE);

                                                        String filename = list_files.get(position);

                                                        // Rebuilds the full path from the name the same way
                                                        // the grid adapter does when it loads that cell.
                                                        fileSelect = new File(Environment.getExternalStorageDirectory(), HelperUI.folder_save + "/" + filename);
                                                        Picasso.with(CollectionActivity.this).load(fileSelect).into(coliv);

                                                    }
                                                }
        });

        // Only the path is built here; nothing is written until set-as needs a padded copy.
        filePP = new File(Environment.getExternalStorageDirectory(), HelperUI.tmp_profil_picture);
    }

    /**
     * Lists the save folder and keeps entries whose name ends in ".jpg" in any letter case, so
     * "A.JPG" is kept and "b.png" dropped. The order is whatever listFiles returns; nothing here
     * sorts it.
     */
    private ArrayList<String> getListItem() {
        ArrayList<String> tmp = new ArrayList<>();
        File[] list_tmp = new File(Environment.getExternalStorageDirectory(), HelperUI.folder_save).listFiles();

        for (int i = 0; i < list_tmp.length; i++) {
            if (list_tmp[i].getName().toLowerCase().endsWith(".jpg")) tmp.add(list_tmp[i].getName());
        }

        return tmp;
    }

    private View.OnClickListener clickClose = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Closing only hides the panel; fileSelect keeps the last picture.
            collection_layout.setVisibility(View.GONE);
        }
    };

    private View.OnClickListener clickSetAs = new View.OnClickListener(){
        @Override
        public void onClick(View view) {
            new taskSetAs().execute();
        }
    };

    /**
     * Runs its work off the main thread and never reads its Uri parameter. It returns the file to
     * hand to the set-as chooser, or null when the padded copy could not be saved.
     */
    private class taskSetAs extends android.os.AsyncTask<Uri, Void, File> {

        protected void onPreExecute() {
            savingTV.setVisibility(View.VISIBLE);
        }

        protected File doInBackground(Uri... params) {
            BitmapFactory.Options bounds = new BitmapFactory.Options();
            // Decoding only the bounds first reads the size without loading pixels, so a square
            // picture is passed on untouched.
            bounds.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(fileSelect.getAbsolutePath(), bounds);

            float x = bounds.outWidth, y = bounds.outHeight;
            File isi = null;
            if (x != y) {

                // pad the picture to a square, centered on a transparent canvas
                float pl = Math.max(x, y);
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inPreferredConfig = Bitmap.Config.ARGB_8888;
                Bitmap tmp = BitmapFactory.decodeFile(fileSelect.getAbsolutePath(), options);

                // The square side is the longer edge: for a 1200x800 picture pl is 1200 and the
                // image is drawn at offset (0, 200), leaving 200-pixel transparent bands above and
                // below.
                Bitmap bmp = Bitmap.createBitmap((int) pl, (int) pl, Bitmap.Config.ARGB_8888);
                Canvas c = new Canvas(bmp);
                c.drawBitmap(tmp, (pl - x) / 2, (pl - y) / 2, null);

                // The full-size source is freed right after drawing, since only the square copy is
                // still needed.
                if (tmp != null && !tmp.isRecycled()) tmp.recycle();
                // Any earlier copy at the same path is removed before the new one is saved.
                if (filePP.exists()) filePP.delete();

                // If saving fails, isi stays null and onPostExecute only hides the saving label.
                if (BitmapEncoder.saveImage(bmp, filePP, Bitmap.CompressFormat.PNG)) isi = filePP;

            }else isi = fileSelect;

            return isi;
        }

        /**
         * Runs on the main thread after the background work; the label is hidden whether or not a
         * file came back.
         */
        protected void onPostExecute(final File result) {

            savingTV.setVisibility(View.GONE);
            if (result != null) {
                // ATTACH_DATA with an image type makes the chooser list apps that can take the
                // picture for their own use.
                Intent intent = new Intent(Intent.ACTION_ATTACH_DATA);
                intent.addCategory(Intent.CATEGORY_DEFAULT);
                // Another app reads the picture, so it goes through the FileProvider with a read
                // grant.
                intent.setDataAndType(FileProvider.getUriForFile(CollectionActivity.this, "com.bradano.wallartphoto.fileprovider", result), "image/*");
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                // The type is also placed in a "mimeType" extra alongside the intent's own type.
                intent.putExtra("mimeType", "image/*");

                String title= getResources().getString(R.string.set_as);
                startActivity(Intent.createChooser(intent, title));
            }
        }

    }


    private View.OnClickListener clickShare = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Shares the saved file itself, never a padded copy, through the same FileProvider
            // authority as set-as.
            Intent share = new Intent(Intent.ACTION_SEND);
            share.setType("image/*");
            Uri fileUri = FileProvider.getUriForFile(CollectionActivity.this, "com.bradano.wallartphoto.fileprovider", fileSelect);
            share.putExtra(Intent.EXTRA_STREAM, fileUri);
            String title = getResources().getString(R.string.share);
            startActivity(Intent.createChooser(share, title));
        }
    };

    private View.OnClickListener clickDel = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // The dialog names the file; nothing is deleted unless yes is chosen.
            AlertDialog.Builder builder = new AlertDialog.Builder(CollectionActivity.this);
            builder.setMessage(getResources().getString(R.string.delete_picture) + " " + fileSelect.getName() + "?");
            builder.setCancelable(true);

            builder.setPositiveButton(getResources().getString(R.string.yes), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    // The list and preview change only when the file is really gone from storage;
                    // if delete fails, both stay as they were and a failure toast shows.
                    if (fileSelect.delete()) {

                        gridCollection.remove(fileSelect);
                        collection_layout.setVisibility(View.GONE);
                        // The shared list holds names, so the entry is removed by fileSelect's
                        // name before the adapter is told to redraw.
                        list_files.remove(fileSelect.getName());
                        gridCollection.notifyDataSetChanged();

                        Toast.makeText(CollectionActivity.this, R.string.file_deleted, Toast.LENGTH_SHORT).show();

                    } else
                        Toast.makeText(CollectionActivity.this, R.string.file_not_deleted, Toast.LENGTH_SHORT).show();
                }
            });
            // A null listener makes "no" just dismiss the dialog.
            builder.setNegativeButton(getResources().getString(R.string.no), null);

            AlertDialog alert = builder.create();
            alert.show();
        }
    };


    @Override
    public void onBackPressed() {
        // Back first closes an open preview; only while the grid is showing does it ask whether to
        // return home.
        if (collection_layout.getVisibility() == View.VISIBLE) {
            collection_layout.setVisibility(View.GONE);
        } else {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage(getResources().getString(R.string.back_home));
            builder.setCancelable(true);
            builder.setPositiveButton(getResources().getString(R.string.yes), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    finish();
                }
            });
            builder.setNegativeButton(getResources().getString(R.string.no), null);
            AlertDialog alert = builder.create();
            alert.show();
        }
    }

    @Override
    public void finish() {
        // Deleting the padded copy here covers every exit path, since the back dialog also ends in
        // finish.
        if (filePP.exists()) filePP.delete();
        super.finish();
    }

}
