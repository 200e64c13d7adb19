/*
 * Hosts two photo sources in one container, and two tabs swap between them. The gallery tab shows
 * the device's images, read from the media store again each time that tab is chosen. The camera
 * tab shows a live capture view. The gallery is added only on first creation; after a restore, the
 * fragment manager brings back whichever fragment was shown.
 */
package com.garmelia.rapidlove.Rapidlove.camera.Activities;

import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;

import com.garmelia.rapidlove.R;
import com.garmelia.rapidlove.Rapidlove.camera.Fragments.CameraFragment;
import com.garmelia.rapidlove.Rapidlove.camera.Fragments.SingleAlbumFragment;
import com.garmelia.rapidlove.Rapidlove.camera.model.PhotoItem;

import java.util.ArrayList;

/**
 * Picks a new profile photo: the device's pictures, newest first, or a new one from the camera.
 */
public class GalleryMediaActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gallery_media);

        findViewById(R.id.tab_gallery).setOnClickListener(v -> show(SingleAlbumFragment.newInstance(devicePhotos())));
        findViewById(R.id.tab_camera).setOnClickListener(v -> show(new CameraFragment()));
        // Adding the gallery on a recreation too would replace the fragment the system just
        // restored, losing the tab the user was on.
        if (savedInstanceState == null) {
            show(SingleAlbumFragment.newInstance(devicePhotos()));
        }
    }

    private void show(Fragment fragment) {
        // replace removes whatever is in main_container, so the tabs never stack. Nothing is added
        // to the back stack, so Back leaves the activity instead of stepping through tabs.
        getSupportFragmentManager().beginTransaction().replace(R.id.main_container, fragment).commit();
    }

    private ArrayList<PhotoItem> devicePhotos() {
        ArrayList<PhotoItem> photos = new ArrayList<>();
        // Only the DATA column, the file path, is requested, sorted by DATE_ADDED descending so
        // the newest picture comes first; getString(0) reads that single column.
        Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Images.Media.DATA}, null, null,
                MediaStore.Images.Media.DATE_ADDED + " DESC");
        // query may return null; the list then stays empty and the gallery shows no pictures.
        if (cursor != null) {
            while (cursor.moveToNext()) {
                photos.add(new PhotoItem(cursor.getString(0)));
            }
            cursor.close();
        }
        return photos;
    }
}
