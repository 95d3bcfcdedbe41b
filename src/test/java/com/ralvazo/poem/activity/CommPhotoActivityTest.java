/*
 * Tests for the photo screen, which offers camera (item 0) or gallery (item 1) in a dialog, may
 * crop the picture, and hands it back to its caller. With crop on, the camera file's URI goes into
 * a crop intent, and the crop output comes back as the string extra "BitmapUrl". Without crop, a
 * gallery pick comes back as the Parcelable "BitmapUri", and a camera shot comes back as its file
 * URL. Further checks cover recreating the screen while the camera is open, and cancelling the
 * dialog or the camera.
 */
package com.ralvazo.poem.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;

import com.ralvazo.poem.AppTest;
import com.ralvazo.poem.Device;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class CommPhotoActivityTest extends AppTest {

    private CommPhotoActivity open(String type, boolean crop) {
        Device.setUp();
        // path_photo sets where the camera file is made; the shot's path is checked against it
        // below.
        return Robolectric.buildActivity(CommPhotoActivity.class, new Intent()
                .putExtra("path_photo", "/data/com.ralvazo.poem/cache/").putExtra("userCrop", crop)
                .putExtra("type", type)).setup().get();
    }

    /** Picks an item of the dialog and returns the system intent that it started. */
    private Intent choose(CommPhotoActivity a, int item) {
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
        // Idling lets the dialog's click handler run and start the system intent before it is read
        // back.
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(a).getNextStartedActivityForResult().intent;
    }

    @Test
    public void cameraThenCropHandsBackTheCroppedFile() {
        CommPhotoActivity a = open("avater", true);
        Intent camera = choose(a, 0);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        Uri shot = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        assertTrue(shot.getPath().contains("/data/com.ralvazo.poem/cache/"));
        // The camera result carries no data, so the screen has to use the file it named itself.
        shadowOf(a).receiveResult(camera, Activity.RESULT_OK, null);

        Intent crop = shadowOf(a).getNextStartedActivityForResult().intent;
        assertEquals("com.android.camera.action.CROP", crop.getAction());
        assertEquals(shot, crop.getData());
        // For type "avater" with crop on, the crop asks for 256 as outputX and 1 as aspectY.
        assertEquals(256, crop.getIntExtra("outputX", 0));
        assertEquals(1, crop.getIntExtra("aspectY", 0));
        shadowOf(a).receiveResult(crop, Activity.RESULT_OK, null);
        assertTrue(a.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        // The returned URL is the crop intent's EXTRA_OUTPUT, turned into a string.
        assertEquals(crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT).toString(),
                shadowOf(a).getResultIntent().getStringExtra("BitmapUrl"));
    }

    @Test
    public void withoutCropTheGalleryUriOrTheCameraFileComesBack() {
        CommPhotoActivity a = open("cover", false);
        Intent pick = choose(a, 1);
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        Uri picked = Uri.parse("content://media/external/images/media/7");
        shadowOf(a).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(picked));
        // A gallery pick is returned as the picked Uri under "BitmapUri", not as a string URL.
        assertEquals(picked, shadowOf(a).getResultIntent().getParcelableExtra("BitmapUri"));

        CommPhotoActivity b = open("content", false);
        Intent camera = choose(b, 0);
        shadowOf(b).receiveResult(camera, Activity.RESULT_OK, null);
        assertEquals(camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT).toString(),
                shadowOf(b).getResultIntent().getStringExtra("BitmapUrl"));
    }

    @Test
    public void recreatedWhileTheCameraIsInFrontItStillHandsBackThePicture() {
        Device.setUp();
        ActivityController<CommPhotoActivity> c = Robolectric.buildActivity(CommPhotoActivity.class, new Intent()
                .putExtra("path_photo", "/data/com.ralvazo.poem/cache/").putExtra("type", "content")).setup();
        Intent camera = choose(c.get(), 0);
        // Recreate rebuilds the screen, so the camera file's URI has to survive into the new
        // instance for the result below to match.
        c.recreate();
        // The new instance started nothing itself, so the result is delivered to it directly with
        // the camera request code.
        shadowOf(c.get()).callOnActivityResult(CommPhotoActivity.PHOTO_FROM_CAMERA, Activity.RESULT_OK, null);
        assertEquals(camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT).toString(),
                shadowOf(c.get()).getResultIntent().getStringExtra("BitmapUrl"));
    }

    @Test
    public void cancellingTheDialogOrTheCameraFinishesWithNoResult() {
        CommPhotoActivity a = open("avater", true);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // The negative button closes with RESULT_CANCELED and no result intent.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(a.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(a).getResultCode());
        assertNull(shadowOf(a).getResultIntent());

        CommPhotoActivity b = open("avater", true);
        shadowOf(b).receiveResult(choose(b, 0), Activity.RESULT_CANCELED, null);
        assertTrue(b.isFinishing());
        assertNull(shadowOf(b).getResultIntent());
        // After a cancelled camera, no crop or other intent is started.
        assertNull(shadowOf(b).getNextStartedActivityForResult());
    }
}
