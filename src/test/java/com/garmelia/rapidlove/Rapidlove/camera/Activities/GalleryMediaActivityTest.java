/*
 * Robolectric tests of the gallery picker, run through the ProfileGalleryMediaActivity subclass.
 * open() puts one image in the device's MediaStore, builds the activity and idles the main looper.
 * Each test picks a picture, either by tapping the listed photo or by taking one with the camera
 * tab. fileNameGiven() then checks that EditProfileActivity was started with the picture's path as
 * the "fileName" extra and that the picker is finishing.
 */
package com.garmelia.rapidlove.Rapidlove.camera.Activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Intent;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.garmelia.rapidlove.R;
import com.garmelia.rapidlove.Rapidlove.profile.EditProfileActivity;
import com.garmelia.rapidlove.Rapidlove.profile.Activities.ProfileGalleryMediaActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSurfaceView;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class GalleryMediaActivityTest {

    private static GalleryMediaActivity open() {
        // The device's MediaStore holds one picture.
        ContentValues photo = new ContentValues();
        photo.put(MediaStore.Images.Media.DISPLAY_NAME, "one.jpg");
        photo.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
        RuntimeEnvironment.getApplication().getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, photo);
        // Idling the main looper runs the work posted during setup, so the gallery list is filled
        // and laid out before a test taps it.
        GalleryMediaActivity a = Robolectric.buildActivity(ProfileGalleryMediaActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return a;
    }

    /**
     * Takes only the next started intent, so each picked picture should be checked once.
     */
    private static String fileNameGiven(GalleryMediaActivity a) {
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(EditProfileActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(a.isFinishing());
        return next.getStringExtra("fileName");
    }

    @Test
    public void tappedDevicePhotoGoesToTheForm() {
        GalleryMediaActivity a = open();
        ((RecyclerView) a.findViewById(R.id.GalleryList)).getChildAt(0).performClick();

        assertTrue(fileNameGiven(a).matches("/.*/Pictures/one.*\\.jpg"));
    }

    @Test
    public void takenPictureGoesToTheForm() {
        GalleryMediaActivity a = open();
        a.findViewById(R.id.tab_camera).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The device creates the preview surface; the camera shadow takes the picture.
        SurfaceView preview = a.findViewById(R.id.surfaceView);
        ShadowSurfaceView.FakeSurfaceHolder holder = ((ShadowSurfaceView) shadowOf(preview)).getFakeSurfaceHolder();
        // Without these calls, no surface ever reaches the activity's callbacks, because the fake
        // holder doesn't create one by itself.
        for (SurfaceHolder.Callback callback : holder.getCallbacks()) {
            callback.surfaceCreated(holder);
        }
        a.findViewById(R.id.takepicture).performClick();

        // The path given must name an existing file, so the picture was written before the form
        // was started.
        assertTrue(new File(fileNameGiven(a)).isFile());
    }
}
