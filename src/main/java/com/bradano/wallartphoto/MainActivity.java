/*
 * Builds and shows a wall-art image from a chosen photo, frame and background, and lets the user
 * tune a photo effect, brightness and per-channel color gains, then save or share the result. The
 * settings live in activity fields (uriPhoto, frame, background, effectPhoto, brightness, red,
 * green, blue); onCreate fills them from the launching intent and then from saved state, and
 * onSaveInstanceState writes them back. Each control starts an AsyncTask, and loadingTV's
 * visibility works as a busy flag that the click handlers check before starting another task.
 * Every render goes through taskArt, which copies the fields into the shared WallArtComp and calls
 * WallArt.createArt. onResume starts a render, so the image is redrawn after returning from the
 * background picker. Saving and sharing both write a JPEG through fileSave.
 */
package com.bradano.wallartphoto;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapRegionDecoder;
import android.graphics.Rect;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class MainActivity extends Activity {
    /**
     * Request code for the background picker; onActivityResult acts only on a result carrying this
     * code.
     */
    private static final int REQ_BACKGROUND = 1;
    /**
     * These keys serve as intent extra names (frame, background) and as saved-state Bundle keys,
     * so the writing and reading sides must use the same constants.
     */
    public static final String id_background = "background";
    public static final String id_frame = "frame";
    public static final String id_blue = "blue";
    public static final String id_green = "green";
    public static final String id_red = "red";
    public static final String id_brightness = "brightness";
    public static final String id_effectPhoto = "effectPhoto";
    public static final String id_uriPhoto = "uriPhoto";

    private WallArtComp wac;

    /**
     * Defaults used when the intent has no extras and there is no saved state.
     */
    private String frame = "01.png";
    private String background = "01.jpg";
    private String effectPhoto = "NORMAL";
    /**
     * Brightness is a percentage that is divided by 100 before reaching colorMixer, so 100 gives a
     * factor of 1.0f and the slider maximum of 200 gives 2.0f.
     */
    private int brightness = 100;
    /**
     * Channel values are also divided by 100, so the default 300 passes 3.0f to colorMixer; the
     * color mixer sliders run from 0 to 600, which is 0.0f to 6.0f.
     */
    private int red = 300;
    private int green = 300;
    private int blue = 300;
    private ImageView iv;
    private Uri uriPhoto;
    private ImageButton effectbtn;
    private ImageButton brighnessbtn;
    private ImageButton colormixerbtn;
    private ImageButton backgroundbtn;
    private ImageButton savebtn;
    private ImageButton sharebtn;
    private TextView effecttv;
    private TextView brighnesstv;
    private TextView colormixertv;
    private TextView backgroundtv;
    private TextView savetv;
    private TextView sharetv;
    /**
     * Strip of effect thumbnails. While it is visible, clickEffect does nothing and the back
     * button hides it instead of asking to leave.
     */
    private HorizontalListView horizontalLV;
    /**
     * Busy indicator. Tasks make it VISIBLE in onPreExecute and GONE when they finish, and every
     * click handler refuses to start work while it shows.
     */
    private TextView loadingTV;

    /**
     * Interstitial shown when the "file saved" dialog is cancelled; it is reloaded after each
     * close.
     */
    InterstitialAd mInterstitialAd;

    /**
     * Mutable holder shared by the four color-mixer slider listeners, so each preview combines the
     * moved slider's new value with the latest values of the other three. Anonymous classes can
     * capture only final locals, so the changing values live in this object's fields.
     */
    class ColorTemp{
        public int br = 100;
        public int r = 300;
        public int g = 300;
        public int b = 300;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // Locks the screen to portrait.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);


        AdView mAdView = findViewById(R.id.admainView);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);

        mInterstitialAd = new InterstitialAd(this);
        mInterstitialAd.setAdUnitId("ca-app-pub-0000000000000000/0000000000");

        // Loading the next ad as soon as one closes keeps one ready for the next save.
        mInterstitialAd.setAdListener(new AdListener(){
            @Override
            public void onAdClosed() {
                requestNewInterstitial();
            }
        });

        requestNewInterstitial();


        iv = findViewById(R.id.mainImageView);
        effectbtn = findViewById(R.id.effectBtn);
        effecttv = findViewById(R.id.textEffect);
        effectbtn.setOnClickListener(clickEffect);
        effecttv.setOnClickListener(clickEffect);

        brighnessbtn = findViewById(R.id.brightnessBtn);
        brighnesstv = findViewById(R.id.textBrightness);
        brighnessbtn.setOnClickListener(clickBrightness);
        brighnesstv.setOnClickListener(clickBrightness);

        colormixerbtn = findViewById(R.id.colorMixerBtn);
        colormixertv = findViewById(R.id.textcolorMixer);
        colormixerbtn.setOnClickListener(clickColorMix);
        colormixertv.setOnClickListener(clickColorMix);

        backgroundbtn = findViewById(R.id.backgroundBtn);
        backgroundtv = findViewById(R.id.textBackground);
        backgroundbtn.setOnClickListener(clickBackground);
        backgroundtv.setOnClickListener(clickBackground);

        savebtn = findViewById(R.id.saveBtn);
        savetv = findViewById(R.id.textSave);
        savebtn.setOnClickListener(clickSave);
        savetv.setOnClickListener(clickSave);

        sharebtn = findViewById(R.id.shareBtn);
        sharetv = findViewById(R.id.textShare);
        sharebtn.setOnClickListener(clickShare);
        sharetv.setOnClickListener(clickShare);

        horizontalLV = findViewById(R.id.horizontalListView);
        loadingTV = findViewById(R.id.loadingTextView);

        wac = new WallArtComp();

        // The photo URI comes from the intent data. When extras exist, they replace the frame and
        // background defaults, and a missing key yields null.
        Intent receive = getIntent();
        uriPhoto= receive.getData();
        Bundle extras = receive.getExtras();
        if(extras!=null){
            frame = extras.getString(id_frame);
            background = extras.getString(id_background);
        }

        // Saved state is read after the intent, so a recreated activity keeps the user's edits
        // rather than the launch values.
        if(savedInstanceState!=null){
            uriPhoto = savedInstanceState.getParcelable(id_uriPhoto);
            frame = savedInstanceState.getString(id_frame);
            background = savedInstanceState.getString(id_background);
            effectPhoto= savedInstanceState.getString(id_effectPhoto);
            brightness = savedInstanceState.getInt(id_brightness);
            red = savedInstanceState.getInt(id_red);
            green = savedInstanceState.getInt(id_green);
            blue = savedInstanceState.getInt(id_blue);
        }
    }

    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder()
                .build();

        mInterstitialAd.loadAd(adRequest);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Writes the same keys that the saved-state block in onCreate reads back.
        super.onSaveInstanceState(outState);
        outState.putParcelable(id_uriPhoto, uriPhoto);
        outState.putString(id_frame, frame);
        outState.putString(id_background, background);
        outState.putString(id_effectPhoto, effectPhoto);
        outState.putInt(id_brightness, brightness);
        outState.putInt(id_red,red);
        outState.putInt(id_green,green);
        outState.putInt(id_blue,blue);
    }

    private View.OnClickListener clickEffect = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Starts only when nothing is loading and the strip is hidden, so tapping again while
            // the strip shows has no effect; back hides it.
            if (loadingTV.getVisibility()==View.GONE && horizontalLV.getVisibility()==View.GONE) {
                new taskFilterEffect(horizontalLV).execute(uriPhoto);
            }
        }
    };

    private View.OnClickListener clickBrightness = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (loadingTV.getVisibility()==View.GONE) {
                // The other actions hide the effect strip before starting their own work.
                horizontalLV.setVisibility(View.GONE);
                new taskBrightness().execute(uriPhoto);
            }
        }
    };

    private View.OnClickListener clickColorMix = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (loadingTV.getVisibility()==View.GONE) {
                horizontalLV.setVisibility(View.GONE);
                new taskColormixDialog().execute(uriPhoto);
            }
        }
    };

    private View.OnClickListener clickBackground = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (loadingTV.getVisibility()==View.GONE) {
                horizontalLV.setVisibility(View.GONE);
                // Opens the background picker with isNeedResult set; the chosen name comes back in
                // onActivityResult under REQ_BACKGROUND.
                Intent toBackground = new Intent(MainActivity.this, BackgroundActivity.class);
                toBackground.putExtra("isNeedResult", true);
                startActivityForResult(toBackground, REQ_BACKGROUND);
            }
        }
    };

    private View.OnClickListener clickSave = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (loadingTV.getVisibility()==View.GONE) {
                horizontalLV.setVisibility(View.GONE);
                new taskSaving().execute(uriPhoto);
            }
        }
    };

    private View.OnClickListener clickShare = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (loadingTV.getVisibility()==View.GONE) {
                horizontalLV.setVisibility(View.GONE);
                new taskSharing().execute(uriPhoto);
            }
        }
    };

    @Override
    protected void onResume() {
        super.onResume();
        // Re-renders every time the activity resumes. Android delivers onActivityResult before
        // onResume, so a newly picked background is already in the field when this render starts.
        new taskArt(iv).execute(uriPhoto);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only an OK result changes the background; cancelling the picker keeps the current one,
        // and all other settings stay as they were.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case REQ_BACKGROUND:
                    background = data.getExtras().getString("backgroundResult");
                    break;
            }
        }
    }

    /**
     * Renders the full composition in the background and puts it into the main ImageView.
     */
    private class taskArt extends AsyncTask<Uri, Void, Bitmap>{
        /**
         * A weak reference, so a pending task does not keep the view alive.
         */
        private final WeakReference<ImageView> ivRef;
        public taskArt(ImageView imageView){
            ivRef = new WeakReference<ImageView>(imageView);
        }

        @Override
        protected void onPreExecute() {
            loadingTV.setText(R.string.applying);
            loadingTV.setVisibility(View.VISIBLE);
        }

        @Override
        protected Bitmap doInBackground(Uri... params) {
            // Copies the current fields into the shared wac when the task runs, so the latest
            // choices apply; fileSave later renders from the same wac, so a save reflects the last
            // applied settings.
            wac.background = background;
            wac.frame = frame;
            wac.effectPhoto = effectPhoto;
            wac.brightness = brightness;
            wac.red = red;
            wac.green = green;
            wac.blue = blue;

            return WallArt.createArt(wac, uriPhoto, MainActivity.this,false);
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            // The loading label is hidden only after a non-null bitmap arrives.
            if(bitmap!=null) {
                if (ivRef != null) {
                    ImageView imageView = ivRef.get();
                    if (imageView != null) {
                        imageView.setImageBitmap(bitmap);
                    }
                    loadingTV.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * Builds an adapter of effect previews from a 150-pixel square thumbnail and shows it in the
     * horizontal strip.
     */
    private class taskFilterEffect extends AsyncTask<Uri, Void, BaseAdapter>{
        private final WeakReference<HorizontalListView> hlvRef;

        public taskFilterEffect(HorizontalListView horizontalListView){
            hlvRef = new WeakReference<HorizontalListView>(horizontalListView);
        }

        @Override
        protected void onPreExecute() {
            loadingTV.setText(R.string.preparing_effect);
            loadingTV.setVisibility(View.VISIBLE);
        }

        @Override
        protected BaseAdapter doInBackground(Uri... params) {
            // getThumbPhoto gives a 150 by 150 center crop; PhotoEffect turns it into GridItems,
            // each holding an effect name in text and a preview bitmap in gbr.
            final ArrayList<GridItem> list_gi = PhotoEffect.getListEffectItem(getThumbPhoto(params[0], 150));
            return new BaseAdapter() {
                @Override
                public int getCount() {
                    return list_gi.size();
                }

                @Override
                public Object getItem(int position) {
                    return list_gi.get(position);
                }

                @Override
                public long getItemId(int position) {
                    // Every item returns id 0; the click handler works from the position instead.
                    return 0;
                }

                @Override
                public View getView(int position, View convertView, ViewGroup parent) {
                    // Inflates a fresh item view on every call instead of reusing convertView.
                    convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.viewitem, null);
                    ImageView iv = convertView.findViewById(R.id.itemImageView);
                    iv.setImageBitmap(list_gi.get(position).gbr);
                    return convertView;
                }
            };
        }

        @Override
        protected void onPostExecute(final BaseAdapter result) {
            if(result!=null) {
                if (hlvRef != null) {
                    HorizontalListView horizontalLV = hlvRef.get();
                    if (horizontalLV != null) {
                        horizontalLV.setAdapter(result);
                        horizontalLV.setVisibility(View.VISIBLE);

                        horizontalLV.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                            @Override
                            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                // The comparison ignores case, so tapping the effect already in
                                // use does nothing, and taps are also ignored while a render is
                                // running. Choosing a new effect resets brightness to 100 and each
                                // channel to 300 before re-rendering.
                                GridItem gi = (GridItem) result.getItem(position);
                                if(!gi.text.equalsIgnoreCase(effectPhoto) && loadingTV.getVisibility() == View.GONE) {
                                    effectPhoto = gi.text;
                                    brightness= 100;
                                    red=300;
                                    green=300;
                                    blue=300;
                                    new taskArt(iv).execute(uriPhoto);
                                }
                            }
                        });
                        // The loading label is hidden only once the strip has an adapter and is
                        // shown.
                        loadingTV.setVisibility(View.GONE);
                    }

                }
            }
        }
    }

    /**
     * Shows a brightness dialog with a live preview. The dialog and its views are created in
     * onPreExecute; doInBackground loads a 300-pixel thumbnail with the current effect and wires
     * the slider and the OK button.
     */
    private class taskBrightness extends AsyncTask<Uri, Void, Boolean>{
        private Dialog brightness_dialog;
        private ImageView brighnessIV;
        private SeekBar brightnessSB;
        private Button brighness_btn;
        private Bitmap bm;

        @Override
        protected void onPreExecute() {
            loadingTV.setText(R.string.preparing_brightness);
            loadingTV.setVisibility(View.VISIBLE);

            brightness_dialog = new Dialog(MainActivity.this);
            brightness_dialog.setContentView(R.layout.brightness_dialog);
            brightness_dialog.setTitle(R.string.brightness);
            brighnessIV = brightness_dialog.findViewById(R.id.sbImageView);
            brightnessSB = brightness_dialog.findViewById(R.id.sbSeekbar);
            brighness_btn = brightness_dialog.findViewById(R.id.sbBtn);
        }

        @Override
        protected Boolean doInBackground(Uri... params) {
            bm = getThumbPhoto(params[0],300);
            bm = PhotoEffect.getPhotoEffect(bm, effectPhoto);
            // The first preview uses the stored values; for example, brightness 150 and red 300
            // pass 1.5f and 3.0f.
            brighnessIV.setImageBitmap(BitmapEncoder.colorMixer(bm, brightness/100.0f,red/100.0f, green/100.0f, blue/100.0f));

            brightnessSB.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

                @Override
                public void onProgressChanged(SeekBar seekBar, int progress,
                                              boolean fromUser) {
                    // Only brightness follows the slider; the channel gains come from the activity
                    // fields.
                    brighnessIV.setImageBitmap(BitmapEncoder.colorMixer(bm, progress/100.0f, red/100.0f, green/100.0f, blue/100.0f));
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {

                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {

                }
            });

            // The maximum is raised before the progress is set, because a SeekBar clamps progress
            // to its maximum. With the default maximum of 100, a stored 150 would become 100.
            brightnessSB.setMax(200);
            brightnessSB.setProgress(brightness);

            brighness_btn.setOnClickListener(new Button.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // The value is committed only through this button; closing the dialog any
                    // other way leaves brightness unchanged.
                    brightness = brightnessSB.getProgress();
                    brightness_dialog.dismiss();
                    // Frees the preview thumbnail before starting the full re-render.
                    if(bm!=null && !bm.isRecycled()){
                        bm.recycle();
                        bm = null;
                    }
                    new taskArt(iv).execute(uriPhoto);
                }
            });
            return true;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            // The dialog appears only when doInBackground reports true, at the same moment the
            // loading label is hidden.
            if(result!=null){
                if (result) {
                    loadingTV.setVisibility(View.GONE);
                    brightness_dialog.show();
                }
            }
        }
    }

    /**
     * Shows the color mixer dialog with sliders for brightness and the three channel gains, a live
     * preview, and Reset and OK buttons.
     */
    private class taskColormixDialog extends AsyncTask<Uri, Void, Boolean>{
        private Dialog colormix_dialog;
        private ImageView cm_iv;
        private SeekBar brightness_sb;
        private SeekBar red_sb;
        private SeekBar green_sb;
        private SeekBar blue_sb;
        private Button reset_btn;
        private Button ok_btn;
        private Bitmap bm;

        @Override
        protected void onPreExecute() {
            loadingTV.setText(R.string.preparing_colormix);
            loadingTV.setVisibility(View.VISIBLE);

            colormix_dialog = new Dialog(MainActivity.this);
            colormix_dialog.setContentView(R.layout.color_mixer);
            colormix_dialog.setTitle(R.string.color_mixer);

            cm_iv = colormix_dialog.findViewById(R.id.cmImageView);
            brightness_sb = colormix_dialog.findViewById(R.id.brightnessSeekBar);
            red_sb = colormix_dialog.findViewById(R.id.redSeekBar);
            green_sb = colormix_dialog.findViewById(R.id.greenSeekBar);
            blue_sb = colormix_dialog.findViewById(R.id.blueSeekBar);
            reset_btn = colormix_dialog.findViewById(R.id.resetCMBtn);
            ok_btn = colormix_dialog.findViewById(R.id.okCMBtn);
        }

        @Override
        protected Boolean doInBackground(Uri... params) {
            bm = getThumbPhoto(params[0], 300);
            bm = PhotoEffect.getPhotoEffect(bm, effectPhoto);

            // Seeded from the activity fields, so the first slider move previews against the
            // current settings rather than the defaults.
            final ColorTemp ct = new ColorTemp();
            ct.br = brightness;
            ct.r = red;
            ct.g = green;
            ct.b = blue;

            brightness_sb.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

                @Override
                public void onProgressChanged(SeekBar seekBar, int progress,
                                              boolean fromUser) {
                    ct.br = progress;
                    cm_iv.setImageBitmap(BitmapEncoder.colorMixer(bm, progress/100.0f, ct.r/100.0f, ct.g/100.0f, ct.b/100.0f));
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {

                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {

                }
            });
            red_sb.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener(){

                @Override
                public void onProgressChanged(SeekBar seekBar, int progress,
                                              boolean fromUser) {
                    ct.r = progress;
                    cm_iv.setImageBitmap(BitmapEncoder.colorMixer(bm, ct.br/100.0f, progress/100.0f, ct.g/100.0f, ct.b/100.0f));
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {

                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {

                }
            });
            green_sb.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener(){

                @Override
                public void onProgressChanged(SeekBar seekBar, int progress,
                                              boolean fromUser) {
                    ct.g = progress;
                    cm_iv.setImageBitmap(BitmapEncoder.colorMixer(bm, ct.br/100.0f, ct.r/100.0f, progress/100.0f, ct.b/100.0f));
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {

                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {

                }
            });
            blue_sb.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener(){

                @Override
                public void onProgressChanged(SeekBar seekBar, int progress,
                                              boolean fromUser) {
                    ct.b = progress;
                    cm_iv.setImageBitmap(BitmapEncoder.colorMixer(bm, ct.br/100.0f, ct.r/100.0f, ct.g/100.0f, progress/100.0f));
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {

                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {

                }
            });
            reset_btn.setOnClickListener(new Button.OnClickListener(){

                @Override
                public void onClick(View v) {
                    // Moving the sliders back to their defaults fires their listeners, which
                    // redraw the preview; the holder fields are then set to the same defaults
                    // directly.
                    brightness_sb.setProgress(100);
                    red_sb.setProgress(300);
                    green_sb.setProgress(300);
                    blue_sb.setProgress(300);
                    ct.br= 100;
                    ct.r= 300;
                    ct.g= 300;
                    ct.b= 300;

                }
            });
            ok_btn.setOnClickListener(new Button.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Commits the slider positions, not the holder values, into the activity
                    // fields, then re-renders the full image.
                    brightness = brightness_sb.getProgress();
                    red = red_sb.getProgress();
                    green = green_sb.getProgress();
                    blue = blue_sb.getProgress();
                    colormix_dialog.dismiss();
                    if(bm!=null && !bm.isRecycled()){
                        bm.recycle();
                        bm = null;
                    }
                    new taskArt(iv).execute(uriPhoto);
                }
            });

            // Maximums are set before progress so stored values are not clamped; for example, red
            // 300 would become 100 under the default maximum. The listeners are already attached,
            // so these setProgress calls also write the same values into ct.
            brightness_sb.setMax(200);
            red_sb.setMax(600);
            green_sb.setMax(600);
            blue_sb.setMax(600);

            brightness_sb.setProgress(brightness);
            red_sb.setProgress(red);
            green_sb.setProgress(green);
            blue_sb.setProgress(blue);
            // Draws the first preview directly from the stored values.
            cm_iv.setImageBitmap(BitmapEncoder.colorMixer(bm, brightness/100.0f, red/100.0f, green/100.0f, blue/100.0f));
            return true;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            if(result!=null){
                if (result) {
                    loadingTV.setVisibility(View.GONE);
                    colormix_dialog.show();
                }
            }
        }
    }

    /**
     * Saves the rendered composition to a JPEG and confirms with a dialog that can lead to the
     * interstitial.
     */
    private class taskSaving extends AsyncTask<Uri, Void, Boolean>{
        @Override
        protected void onPreExecute() {
            loadingTV.setText(R.string.saving);
            loadingTV.setVisibility(View.VISIBLE);
        }

        @Override
        protected Boolean doInBackground(Uri... params) {
            File saved = fileSave(params[0]);
            if (saved != null) {

                // Asks the media scanner to index the new file so it shows up in galleries.
                Intent intent = new Intent(
                        Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                Uri contentUri = Uri.fromFile(saved);
                intent.setData(contentUri);
                sendBroadcast(intent);
            }
            return saved != null;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            // The label is hidden whether or not the save worked; a failed save shows no dialog.
            loadingTV.setVisibility(View.GONE);
            if(result!=null){
                if (result) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(
                            MainActivity.this);
                    builder.setTitle(R.string.success);
                    builder.setMessage(getResources().getString(R.string.file_saved));
                    builder.setCancelable(true);
                    builder.setIcon(R.drawable.saved);
                    // OK cancels the dialog, so both OK and back reach the cancel listener below.
                    builder.setPositiveButton("OK",new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.cancel();
                        }
                    });
                    builder.setOnCancelListener(new DialogInterface.OnCancelListener(){

                        @Override
                        public void onCancel(DialogInterface dialog) {
                            // The interstitial is shown only if one has finished loading.
                            if(mInterstitialAd.isLoaded()) {
                                mInterstitialAd.show();
                            }
                        }
                    });

                    AlertDialog alert = builder.create();
                    alert.show();
                }
            }
        }
    }

    /**
     * Saves the image like taskSaving, but returns the file so onPostExecute can offer it to other
     * apps.
     */
    private class taskSharing extends AsyncTask<Uri, Void, File>{
        @Override
        protected void onPreExecute() {
            loadingTV.setText(R.string.preparing_share);
            loadingTV.setVisibility(View.VISIBLE);
        }

        @Override
        protected File doInBackground(Uri... params) {
            File saved = fileSave(params[0]);
            if (saved != null) {

                Intent intent = new Intent(
                        Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                Uri contentUri = Uri.fromFile(saved);
                intent.setData(contentUri);
                sendBroadcast(intent);
            }
            return saved;
        }

        @Override
        protected void onPostExecute(File result) {
            loadingTV.setVisibility(View.GONE);
            if(result!=null){
                Intent sharing = new Intent(Intent.ACTION_SEND);
                sharing.setType("image/*");
                // The file is shared as a content URI from FileProvider; the authority string must
                // match the provider declared in the manifest.
                Uri fileUri = FileProvider.getUriForFile(MainActivity.this, "com.bradano.wallartphoto.fileprovider",result);
                sharing.putExtra(Intent.EXTRA_STREAM, fileUri);
                String message = getResources().getString(R.string.share);
                startActivity(Intent.createChooser(sharing, message));
            }
        }
    }

    /**
     * Makes a square thumbnail in two passes. A bounds-only decode reads the size, then a region
     * decode takes the centered square, which is scaled to the given size. For a 4000 by 3000
     * photo, k is 3000, x is 500 and y is 0, so the region (500,0)-(3500,3000) is scaled to 150 by
     * 150. It returns null if the stream cannot be opened or read.
     */
    private Bitmap getThumbPhoto(final Uri uriPhoto, final int ukuran_thumb){
        InputStream in;
        BitmapFactory.Options options;
        Bitmap out = null;
        try {
            in = getContentResolver().openInputStream(uriPhoto);
            options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeStream(in, null, options);
            in.close();
            int width = options.outWidth;
            int height = options.outHeight;
            int k = Math.min(width, height);
            int x = (width - k) / 2;
            int y = (height - k) / 2;
            final Rect square = new Rect();
            square.left = x;
            square.right = x+k;
            square.top = y;
            square.bottom = y+k;
            Bitmap thumb;
            in = getContentResolver().openInputStream(uriPhoto);
            BitmapRegionDecoder brd = BitmapRegionDecoder.newInstance(in, false);
            thumb = brd.decodeRegion(square, options);
            brd.recycle();
            in.close();

            out = BitmapEncoder.getResizedBitmap(thumb, ukuran_thumb, ukuran_thumb);
            // The full-size crop is recycled once the scaled copy exists.
            if(thumb!=null && !thumb.isRecycled()){
                thumb.recycle();
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return out;
    }

    /**
     * Makes sure the save folder exists under the external storage root, names the file with a
     * millisecond timestamp, renders the art from the current wac and writes it as JPEG. It
     * returns the file on success and null otherwise.
     */
    private File fileSave(Uri uri){
        File pictureFileDir = new File(Environment.getExternalStorageDirectory(),
                HelperUI.folder_save);

        if (!pictureFileDir.exists()) {
            pictureFileDir.mkdir();
        } else if(!pictureFileDir.isDirectory()){
            pictureFileDir.mkdir();
        }

        // The millisecond timestamp gives each save its own file name.
        String filenem= "bradano_"+System.currentTimeMillis()+".jpg";
        File pictureFile= new File(Environment.getExternalStorageDirectory(),
                HelperUI.folder_save+"/"+filenem);
        Bitmap bmSave = WallArt.createArt(wac, uriPhoto, MainActivity.this, false);
        if(BitmapEncoder.saveImage(bmSave,pictureFile, Bitmap.CompressFormat.JPEG)) {
            return pictureFile;
        } else {
            return null;
        }
    }

    @Override
    public void onBackPressed() {
        // The first back press only hides the effect strip; otherwise a dialog asks before
        // finishing, and "no" just closes the dialog.
        if(horizontalLV.getVisibility()==View.VISIBLE){
            horizontalLV.setVisibility(View.GONE);
        } else {
            AlertDialog.Builder bld = new AlertDialog.Builder(this);
            bld.setMessage(getResources().getString(R.string.back_home));
            bld.setCancelable(true);
            bld.setPositiveButton(getResources().getString(R.string.yes),new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    finish();
                }
            });
            bld.setNegativeButton(getResources().getString(R.string.no),null);
            AlertDialog dld = bld.create();
            dld.show();
        }
    }
}
