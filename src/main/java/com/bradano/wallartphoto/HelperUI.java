/*
 * Holds preference keys and storage names shared by the activities, plus static helpers: listing
 * asset files, warning when external storage is not mounted, a rate prompt driven by a launch
 * counter, and choosing social page addresses by whether their apps are installed.
 */
package com.bradano.wallartphoto;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.net.Uri;
import android.os.Environment;
import android.widget.Toast;

import java.io.IOException;
import java.util.ArrayList;

public class HelperUI {

    public static final String pref_point_rate = "point_rate";
    public static final String pref_has_rate = "has_rate";
    public static final String pref_show = "show";
    /**
     * Folder under external storage where pictures are saved; CollectionActivity,
     * GridViewPicassoAdapter and HomeActivity all build paths from it.
     */
    public static final String folder_save= "exampledev wall art";
    /**
     * Name of the temporary square PNG written for set-as.
     */
    public static final String tmp_profil_picture= "exampledev_profil.png";
    public static final String tmp_camera= "tmp_exampledev_cam.jpg";
    public static final String tmp_crop= "tmp_exampledev_crop.jpg";

    public static final String interstial_id = "YOUR_INTERSTITIAL_AD_UNIT_ID";

    /**
     * Returns each entry of an asset folder joined to the folder path, so path "bg" with entry
     * "a.jpg" gives "bg/a.jpg". Entries are not filtered. If listing throws, the error is printed
     * and the list stays empty.
     */
    public static ArrayList<String> listAssetFiles(String path, Context ctx) {

        ArrayList<String> tmp_list = new ArrayList<>();
        AssetManager assetManager = ctx.getResources().getAssets();
        String [] list;

        try {
            list = assetManager.list(path);
            for (int i = 0; i < list.length; ++i)tmp_list.add(path + "/" + list[i]);

        }catch (IOException e) {
            e.printStackTrace();
        }

        return tmp_list;
    }

    /**
     * Returns true when external storage is not mounted and in that case also shows a warning
     * dialog, so callers only check the result. Only MEDIA_MOUNTED passes, so read-only storage
     * counts as missing.
     */
    public static boolean getSDCardWarning(Context c) {

        boolean isSDCardMissing;
        String state = Environment.getExternalStorageState();

        if (Environment.MEDIA_MOUNTED.equals(state)) isSDCardMissing = false; // We can read and write the media
        else {
            isSDCardMissing = true; //no sdcard
            String warningSDcard = c.getResources().getString(R.string.warning_sdcard);
            HelperUI.setWarningMessage(warningSDcard,c);
        }

        return isSDCardMissing;
    }

    public static void setWarningMessage(String message, Context c) {

        AlertDialog.Builder dialog = new AlertDialog.Builder(c);
        dialog.setTitle(c.getResources().getString(R.string.warning));
        dialog.setMessage(message);
        dialog.setCancelable(true);
        dialog.setIcon(R.drawable.warning);
        // OK only cancels the dialog; nothing else runs.
        dialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });

        AlertDialog alertDialog = dialog.create();
        alertDialog.show();
    }

    /**
     * Counts calls while has_rate is true and, once the count is above 3, shows a rate dialog
     * whenever show is true. With no saved values the first call stores 1, so the dialog first
     * appears on the fourth call. "Rate now" sets has_rate false, which stops both counting and
     * the prompt; "later" sets show false, which only hides the prompt until something sets it
     * back to true.
     */
    public static void checkRate(final Activity act) {

        final SharedPreferences sf = act.getPreferences(Context.MODE_PRIVATE);
        int point_rate = sf.getInt(pref_point_rate, 0);
        // Defaults to true so a fresh install is counted.
        boolean has_rate = sf.getBoolean(pref_has_rate, true);
        boolean show_rate = sf.getBoolean(pref_show, true);

        final SharedPreferences.Editor editor = sf.edit();

        if (has_rate) {
            point_rate += 1;
            editor.putInt(pref_point_rate, point_rate);
            // The count is committed at once so it persists even if the dialog is never answered.
            editor.commit();
        }

        if ( has_rate && point_rate > 3 && show_rate ) {

            AlertDialog.Builder builder = new AlertDialog.Builder(act);
            String message_text = act.getResources().getString(R.string.show_rate);
            builder.setMessage(message_text);
            builder.setCancelable(true);

            builder.setPositiveButton(act.getResources().getString(R.string.rate_now), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {

                    editor.putBoolean(pref_has_rate, false);
                    editor.commit();

                    // A store URI; if no app handles it the catch shows a toast instead.
                    Uri uri = Uri.parse("market://details?id=" + act.getApplicationContext().getPackageName());
                    Intent goToPlayStore = new Intent(Intent.ACTION_VIEW, uri);
                    try {
                        act.startActivity(goToPlayStore);
                    }
                    catch (ActivityNotFoundException e) {
                        Toast.makeText(act, act.getResources().getString(R.string.warning_rate), Toast.LENGTH_SHORT).show();
                    }
                }
            });

            builder.setNegativeButton(act.getResources().getString(R.string.rate_later), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    editor.putBoolean(pref_show, false);
                    editor.commit();
                }
            });

            AlertDialog alert = builder.create();
            alert.show();
        }
    }

    /**
     * Returns true when a package with the given name is installed.
     */
    private static boolean appInstalledOrNot(Context ctx, String packageName) {

        PackageManager pm = ctx.getPackageManager();
        try {
            // A lookup that throws NameNotFoundException means the package is absent; the returned
            // info itself is discarded.
            pm.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * Returns the app-scheme page address when the Facebook app package is present, otherwise a
     * web address.
     */
    public static String getFacebookPageURL(Context ctx) {
        if(appInstalledOrNot(ctx, "com.facebook.katana"))return "fb://page/100000000000000";
        else return "https://www.facebook.com/exampledev";
    }

    /**
     * Returns the app-style profile address when the Instagram app package is present, otherwise
     * the same web address getFacebookPageURL falls back to.
     */
    public static String getInstagramPageURL(Context ctx) {
        if(appInstalledOrNot(ctx, "com.instagram.android"))return "https://www.instagram.com/_u/exampledev";
        else return "https://www.facebook.com/exampledev";

    }

}
