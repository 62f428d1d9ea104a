/*
 * Robolectric tests of the home screen. Each test builds a fresh HomeActivity through start(),
 * while its preferences persist between starts within a test; the launch count and the rate prompt
 * depend on this. The tests cover the storage request and its rationale, the rate prompt, and the
 * link buttons' view intents with and without the apps installed. They also cover the editor and
 * collection buttons, which are gated on the permission answer and the storage state.
 */
package com.bradano.wallartphoto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Environment;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

public class HomeActivityTest extends AppTestBase {

    /**
     * The two permissions, in the order the result arrays passed to onRequestPermissionsResult
     * pair with.
     */
    private static final String[] STORAGE = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};

    private HomeActivity start() {
        return Robolectric.buildActivity(HomeActivity.class).setup().get();
    }

    /**
     * Robolectric removes the intent it returns from its queue, so successive calls read the
     * intents of successive clicks.
     */
    private String nextView(HomeActivity home) {
        Intent intent = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        return intent.getDataString();
    }

    private void click(HomeActivity home, int id) {
        home.findViewById(id).performClick();
    }

    @Test
    public void startCountsALaunchAndAsksForStorage() {
        HomeActivity home = start();
        // The first launch stores a count of 1; getPreferences(0) opens the activity's private
        // preferences.
        assertEquals(1, home.getPreferences(0).getInt(HelperUI.pref_point_rate, 0));
        assertEquals(PermissionUtil.REQ_STORAGE, shadowOf(home).getLastRequestedPermission().requestCode);
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        grantStorage();
        assertNull(shadowOf(start()).getLastRequestedPermission());
    }

    @Test
    public void aRefusedPermissionIsExplainedBeforeTheRequest() {
        // With a rationale due, start shows a dialog instead of requesting, and only its positive
        // button makes the request.
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE, true);
        HomeActivity home = start();
        assertNull(shadowOf(home).getLastRequestedPermission());
        press(ShadowAlertDialog.getLatestAlertDialog(), AlertDialog.BUTTON_POSITIVE);
        assertEquals(PermissionUtil.REQ_STORAGE, shadowOf(home).getLastRequestedPermission().requestCode);
    }

    @Test
    public void ratePromptFromTheFourthLaunchLaterAndRateNow() {
        grantStorage();
        // Three launches after the grant bring the count to 3 without a prompt; the fourth launch
        // shows it.
        for (int i = 0; i < 3; i++) start();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        HomeActivity home = start();
        AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(prompt.isShowing());
        // The negative button puts the prompt off: the next start shows no new dialog, so the
        // latest dialog is still this one.
        press(prompt, AlertDialog.BUTTON_NEGATIVE);
        start();
        assertSame(prompt, ShadowAlertDialog.getLatestAlertDialog());

        home.finish();
        // With checkActivities on, starting an intent that no activity resolves throws, so the
        // market link fails and a toast explains it.
        shadowOf(app).checkActivities(true);
        start();
        prompt = ShadowAlertDialog.getLatestAlertDialog();
        press(prompt, AlertDialog.BUTTON_POSITIVE);
        assertEquals(app.getString(R.string.warning_rate), ShadowToast.getTextOfLatestToast());

        SharedPreferences prefs = home.getPreferences(0);
        assertFalse(prefs.getBoolean(HelperUI.pref_has_rate, true));
        int count = prefs.getInt(HelperUI.pref_point_rate, 0);
        start();
        // Once the app is rated, launches stop counting and no new prompt appears.
        assertEquals(count, prefs.getInt(HelperUI.pref_point_rate, 0));
        assertSame(prompt, ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void linksSendTheirViewIntents() {
        HomeActivity home = start();
        click(home, R.id.rateAppBtn);
        assertEquals("market://details?id=com.bradano.wallartphoto", nextView(home));
        // The rate button alone marks the app as rated; the default of true makes the false read
        // proof that false was stored.
        assertFalse(home.getPreferences(0).getBoolean(HelperUI.pref_has_rate, true));
        click(home, R.id.storeAppBtn);
        assertEquals("market://search?q=pub:exampledev", nextView(home));
        click(home, R.id.facebookBtn);
        assertEquals("https://www.facebook.com/exampledev", nextView(home));
        click(home, R.id.instagramBtn);
        // Without the apps installed, the Instagram button opens the same web page as the Facebook
        // button.
        assertEquals("https://www.facebook.com/exampledev", nextView(home));

        // Installing both packages in the shadow package manager switches the buttons to their app
        // links.
        for (String name : new String[]{"com.facebook.katana", "com.instagram.android"}) {
            PackageInfo info = new PackageInfo();
            info.packageName = name;
            shadowOf(app.getPackageManager()).installPackage(info);
        }
        click(home, R.id.facebookBtn);
        assertEquals("fb://page/100000000000000", nextView(home));
        click(home, R.id.instagramBtn);
        assertEquals("https://www.instagram.com/_u/exampledev", nextView(home));

        shadowOf(app).checkActivities(true);
        click(home, R.id.storeAppBtn);
        assertEquals(app.getString(R.string.warning_store), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void editorOpensWhenStorageIsGrantedOrOnceTheAnswerGrantsIt() {
        HomeActivity home = start();
        click(home, R.id.mainAppBtn);
        // The editor button asks for permission with request code 3, not REQ_STORAGE.
        assertEquals(3, shadowOf(home).getLastRequestedPermission().requestCode);
        // Three answers leave the editor closed: a partial grant, an empty answer from a cancelled
        // request, and a full grant under the other code. PERMISSION_GRANTED is 0, so {0, 0}
        // grants both permissions.
        home.onRequestPermissionsResult(3, STORAGE, new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_DENIED});
        home.onRequestPermissionsResult(3, STORAGE, new int[0]);
        home.onRequestPermissionsResult(PermissionUtil.REQ_STORAGE, STORAGE, new int[]{0, 0});
        assertNull(opened(home));
        // Only code 3 with both permissions granted opens BackgroundActivity.
        home.onRequestPermissionsResult(3, STORAGE, new int[]{0, 0});
        assertEquals(BackgroundActivity.class.getName(), opened(home));

        // With storage already granted, the click opens the editor without asking.
        grantStorage();
        click(home, R.id.mainAppBtn);
        assertEquals(BackgroundActivity.class.getName(), opened(home));
    }

    @Test
    public void collectionWarnsWithoutStorageElseMakesTheFolderAndOpens() {
        grantStorage();
        HomeActivity home = start();
        // Unmounted storage gives a warning dialog and no navigation.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
        click(home, R.id.collectionAppBtn);
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        assertNull(opened(home));

        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        click(home, R.id.collectionAppBtn);
        // When storage is mounted, the folder_save directory exists under external storage and the
        // collection opens.
        assertTrue(new File(Environment.getExternalStorageDirectory(), HelperUI.folder_save).isDirectory());
        assertEquals(CollectionActivity.class.getName(), opened(home));
    }
}
