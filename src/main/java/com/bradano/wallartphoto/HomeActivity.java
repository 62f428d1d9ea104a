/*
 * Home screen with a banner ad and buttons that open the picture editor, the saved-picture
 * collection, the store pages and two social pages. It writes the rate prompt's keys through one
 * preferences editor: the rate button marks the app as rated, and finish turns the prompt back on.
 * Opening the editor needs storage permission; when it is missing the request goes out with
 * REQ_STORAGE_MAIN and the editor opens from onRequestPermissionsResult once everything is
 * granted.
 */
package com.bradano.wallartphoto;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.ImageButton;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.io.File;

public class HomeActivity extends Activity {

    /**
     * Differs from PermissionUtil.REQ_STORAGE (2), so the result handler can tell an editor-button
     * request from the startup request.
     */
    private static final int REQ_STORAGE_MAIN = 3;

    private ImageButton appbtn;
    private ImageButton collectionbtn;
    private ImageButton ratebtn;
    private ImageButton storebtn;
    private ImageButton facebookbtn;
    private ImageButton instagrambtn;

    /**
     * getPreferences belongs to this activity, so these are the same preferences
     * HelperUI.checkRate reads when given this activity.
     */
    SharedPreferences sf;
    SharedPreferences.Editor editor_sf;


    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.home_layout);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        AdView banner = findViewById(R.id.adhomeView);
        AdRequest banreq = new AdRequest.Builder().build();
        banner.loadAd(banreq);

        appbtn = findViewById(R.id.mainAppBtn);
        collectionbtn = findViewById(R.id.collectionAppBtn);
        ratebtn = findViewById(R.id.rateAppBtn);
        storebtn = findViewById(R.id.storeAppBtn);
        facebookbtn = findViewById(R.id.facebookBtn);
        instagrambtn = findViewById(R.id.instagramBtn);

        sf = getPreferences(Context.MODE_PRIVATE);
        editor_sf = sf.edit();

        appbtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // checkStoragePermission is true when a permission is missing, so this branch
                // requests it and the editor opens later from the result; otherwise it opens now.
                if (PermissionUtil.checkStoragePermission(HomeActivity.this)) PermissionUtil.requestStoragePermission(HomeActivity.this, REQ_STORAGE_MAIN);
                else openMain();
            }
        });

        collectionbtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // On true the helper has already shown its warning, so the button does nothing
                // more.
                boolean isSDCardMissing = HelperUI.getSDCardWarning(HomeActivity.this);

                if(!isSDCardMissing){
                    File sdCard = Environment.getExternalStorageDirectory();
                    File dir = new File(sdCard, HelperUI.folder_save);

                    // The save folder is created when absent, since the collection lists it as
                    // soon as it opens.
                    if(!dir.exists()) dir.mkdir();
                    else { if(!dir.isDirectory()) dir.mkdir(); }

                    Intent intent = new Intent(HomeActivity.this,CollectionActivity.class);
                    startActivity(intent);
                }
            }
        });

        ratebtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // has_rate is set false before leaving for the store, which stops checkRate from
                // counting or prompting again even if the store cannot be opened.
                editor_sf.putBoolean(HelperUI.pref_has_rate, false);
                editor_sf.commit();

                Uri uri = Uri.parse("market://details?id=" + getPackageName());
                Intent goToPlayStore = new Intent(Intent.ACTION_VIEW, uri);
                try {
                    startActivity(goToPlayStore);
                }
                catch (ActivityNotFoundException e) {
                    Toast.makeText(HomeActivity.this, getResources().getString(R.string.warning_rate), Toast.LENGTH_SHORT).show();
                }
            }
        });

        storebtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens a store search by publisher; with no app to handle it a toast shows.
                Uri uri = Uri.parse("market://search?q=pub:exampledev");
                Intent goToPlayStore = new Intent(Intent.ACTION_VIEW, uri);
                try {
                    startActivity(goToPlayStore);
                }
                catch (ActivityNotFoundException e) {
                    Toast.makeText(HomeActivity.this, getResources().getString(R.string.warning_store), Toast.LENGTH_SHORT).show();
                }
            }
        });

        facebookbtn.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view) {
                Uri uri = Uri.parse(HelperUI.getFacebookPageURL(HomeActivity.this));
                Intent goToFacebook = new Intent(Intent.ACTION_VIEW, uri);
                // If no app can open the page the failure is ignored silently.
                try { startActivity(goToFacebook); } catch (ActivityNotFoundException e) {}
            }
        });

        instagrambtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Uri uri = Uri.parse(HelperUI.getInstagramPageURL(HomeActivity.this));
                Intent goToInstagram = new Intent(Intent.ACTION_VIEW, uri);
                try { startActivity(goToInstagram); } catch (ActivityNotFoundException e) {}
            }
        });

        // Runs each time this activity is created, so the rate counter grows per onCreate.
        HelperUI.checkRate(this);
        // This startup request uses REQ_STORAGE, which onRequestPermissionsResult does not act on.
        if (PermissionUtil.checkStoragePermission(HomeActivity.this)) PermissionUtil.requestStoragePermission(HomeActivity.this, PermissionUtil.REQ_STORAGE);

    }

    @Override
    public void finish() {
        // Resets show to true when the home screen closes, so a "later" answer only lasts until
        // the next exit.
        editor_sf.putBoolean(HelperUI.pref_show,true);
        editor_sf.commit();
        super.finish();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Any other request code, or any denied permission, is ignored.
        if (requestCode == REQ_STORAGE_MAIN && PermissionUtil.verifyPermissions(grantResults)) openMain();
    }

    private void openMain(){
        Intent intent = new Intent(HomeActivity.this,BackgroundActivity.class);
        startActivity(intent);
    }

}
