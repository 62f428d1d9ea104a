/*
 * Shows a grid of background thumbnails from the app's assets and opens a full-size preview over
 * the grid when one is tapped. On confirm it either returns the chosen file name to the caller or
 * starts PhotoActivity with it. The preview layer's visibility is the shared state: the grid
 * click, the cancel button and the back key all read or change it, so only one preview is open at
 * a time. The isNeedResult extra, read at creation, decides which exit the select button takes.
 */
package com.bradano.wallartphoto;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class BackgroundActivity extends Activity {

    /**
     * Intent extra key; a caller that starts this activity for a result sets it to true to get the
     * choice back instead of opening PhotoActivity.
     */
    public final static String id_isNeedResult = "isNeedResult";
    /**
     * Key under which the chosen file name is returned in the result intent.
     */
    public static final String id_backgroundResult = "backgroundResult";

    private boolean isNeedResult = false;

    private GridView backgroundGV;
    private GridViewPicassoAdapter backgroundGVPA;
    private ArrayList<String> listBg;
    private RelativeLayout backgroundRL;
    private ImageView backgroundIV;
    private LinearLayout cancelLL;
    private LinearLayout selectLL;
    /**
     * Bare file name, used for the big asset folder and in both exits; null until a thumbnail is
     * tapped.
     */
    private String backgroundSelected;

    private AdapterView.OnItemClickListener clickBackgroundGV = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Taps are ignored while the preview is open, so the selection cannot change under it.
            if(backgroundRL.getVisibility() == View.GONE){
                backgroundRL.setVisibility(View.VISIBLE);
                backgroundSelected = listBg.get(position).replace("bg/thumb/", "");
                String urlImageView = "file:///android_asset/bg/big/"+backgroundSelected;
                Picasso.with(BackgroundActivity.this).load(urlImageView).into(backgroundIV);
            }
        }
    };

    private View.OnClickListener clickCancel = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            backgroundRL.setVisibility(View.GONE);
        }
    };

    private View.OnClickListener clickSelect = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if(isNeedResult){
                Intent returnIntent = new Intent();
                returnIntent.putExtra(id_backgroundResult,backgroundSelected);
                setResult(Activity.RESULT_OK, returnIntent);
            }else{
                Intent intent = new Intent(BackgroundActivity.this, PhotoActivity.class);
                // PhotoActivity receives the file name under the "background" key.
                intent.putExtra("background", backgroundSelected);
                startActivity(intent);
            }
            // Both branches close the picker, so it does not stay on the back stack.
            finish();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.background_layout);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        AdView backgroundAdView = findViewById(R.id.backgroundAdView);
        backgroundAdView.loadAd(new AdRequest.Builder().build());

        backgroundGV = findViewById(R.id.backgroundGridView);
        listBg = HelperUI.listAssetFiles("bg/thumb", this);
        backgroundGVPA = new GridViewPicassoAdapter(this, R.layout.grid_item_big, listBg, true);
        backgroundGV.setAdapter(backgroundGVPA);
        backgroundRL = findViewById(R.id.backgroundRelativeLayout);
        backgroundIV = findViewById(R.id.backgroundImageView);
        cancelLL = findViewById(R.id.cancelLinearLayout);
        selectLL = findViewById(R.id.selectLinearLayout);

        backgroundGV.setOnItemClickListener(clickBackgroundGV);
        cancelLL.setOnClickListener(clickCancel);
        selectLL.setOnClickListener(clickSelect);

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            // If the extras or the key are missing, isNeedResult stays false, and select opens
            // PhotoActivity.
            isNeedResult = extras.getBoolean(id_isNeedResult);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onBackPressed() {
        // Back closes an open preview first and leaves the activity only when the grid is showing.
        if(backgroundRL.getVisibility() == View.VISIBLE){
            backgroundRL.setVisibility(View.GONE);
        }else{
            super.onBackPressed();
        }
    }

}
