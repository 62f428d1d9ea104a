/*
 * Checks and requests the read and write external storage permissions as a pair.
 * checkStoragePermission reports whether either is missing, requestStoragePermission asks for both
 * under a caller's request code, and verifyPermissions reads the grant array the system hands to
 * onRequestPermissionsResult.
 */
package com.bradano.wallartphoto;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;

import androidx.core.app.ActivityCompat;

public class PermissionUtil {

    /**
     * Request code HomeActivity uses for its startup request.
     */
    public static final int REQ_STORAGE = 2;
    private static final String[] PERMISSION_STORAGE = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};


    public static boolean verifyPermissions(int[] grantResults){

        // An empty array starts false and so counts as denied; any single denial also gives false,
        // e.g. {GRANTED, DENIED} returns false.
        boolean allow = (grantResults.length >= 1);
        for(int i=0; i<grantResults.length; i++) if(grantResults[i] != PackageManager.PERMISSION_GRANTED) allow = false; //not allowed all

        return allow;
    }

    public static void requestStoragePermission(final Activity act, final int reqType){

        // When the system says a rationale should be shown for either permission, a non-cancelable
        // dialog explains first and the request goes out only after OK; otherwise it goes out at
        // once.
        if(ActivityCompat.shouldShowRequestPermissionRationale(act,Manifest.permission.READ_EXTERNAL_STORAGE)||
           ActivityCompat.shouldShowRequestPermissionRationale(act,Manifest.permission.WRITE_EXTERNAL_STORAGE)){

            AlertDialog.Builder builder = new AlertDialog.Builder(act);
            builder.setTitle(R.string.permission);
            builder.setMessage(R.string.permission_storage_info);
            builder.setCancelable(false);

            builder.setIcon(R.drawable.key);
            builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    ActivityCompat.requestPermissions(act, PERMISSION_STORAGE, reqType);
                }
            });

            AlertDialog alertDialog = builder.create();
            alertDialog.show();

        }else ActivityCompat.requestPermissions(act, PERMISSION_STORAGE, reqType);
    }

    /**
     * Returns true when either permission is not granted, so callers request on true and proceed
     * on false.
     */
    public static boolean checkStoragePermission(Context ctx){
        return (ActivityCompat.checkSelfPermission(ctx, Manifest.permission.WRITE_EXTERNAL_STORAGE)!= PackageManager.PERMISSION_GRANTED
                ||ActivityCompat.checkSelfPermission(ctx, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED
        );
    }

}
