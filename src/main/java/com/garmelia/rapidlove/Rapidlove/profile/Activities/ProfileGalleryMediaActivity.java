package com.garmelia.rapidlove.Rapidlove.profile.Activities;

import com.garmelia.rapidlove.Rapidlove.camera.Activities.GalleryMediaActivity;

/**
 * The media screen opened from the profile form once both permissions are held.
 */
public class ProfileGalleryMediaActivity extends GalleryMediaActivity {
}
