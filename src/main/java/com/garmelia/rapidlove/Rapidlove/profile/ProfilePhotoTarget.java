/*
 * A Glide bitmap target that shows a loaded image in EditProfileActivity's ProfilePhoto and
 * uploads it as the user's profile photo. onResourceReady encodes the bitmap to PNG, wraps it in a
 * ParseFile, saves the user in the background and reports the result with a Snackbar, using the
 * activity's shared progress dialog. The load-start and load-failure callbacks only copy the
 * placeholder or error drawable into the view.
 */
package com.garmelia.rapidlove.Rapidlove.profile;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.support.design.widget.Snackbar;
import android.widget.ImageView;

import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.BitmapImageViewTarget;
import com.garmelia.rapidlove.R;
import com.parse.ParseException;
import com.parse.ParseFile;

import java.io.ByteArrayOutputStream;

class ProfilePhotoTarget extends BitmapImageViewTarget {
    /**
     * Reads the activity's package-private fields ProfilePhoto, mCurrentUser and mSignUpActivity
     * directly, so this class must stay in the same package.
     */
    final EditProfileActivity activity;

    ProfilePhotoTarget(EditProfileActivity activity, ImageView imageView) {
        super(imageView);
        this.activity = activity;
    }

    @Override
    public void onResourceReady(Bitmap resource, GlideAnimation glideAnimation) {
        super.onResourceReady(resource, glideAnimation);
        activity.ProfilePhoto.setImageBitmap(resource);
        activity.showProgressBar("Updating Photo...");

        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        // PNG is lossless, so the quality argument 0 is ignored and the full image is encoded.
        resource.compress(Bitmap.CompressFormat.PNG, 0, stream);
        byte[] byteArray = stream.toByteArray();

        // Create the ParseFile

        ParseFile file = new ParseFile("postImage", byteArray);

        // The file is uploaded as part of the user save below, and the callback runs when that
        // save completes.
        activity.mCurrentUser.setProfilePhoto(file);
        activity.mCurrentUser.saveInBackground((ParseException ex) ->{
            if (ex == null) {

                Snackbar.make(activity.mSignUpActivity, "Profile photo Updated", Snackbar.LENGTH_INDEFINITE)
                        .setAction(R.string.login_ok, v -> {
                        })
                        .setActionTextColor(Color.GREEN)
                        .show();

                activity.dismissProgressBar();
            } else {
                Snackbar.make(activity.mSignUpActivity, "Error saving profile photo", Snackbar.LENGTH_INDEFINITE)
                        .setAction(R.string.login_ok, v -> {
                        })
                        .setActionTextColor(Color.RED)
                        .show();

                // On failure the default drawable becomes the view's background, while the new
                // bitmap stays as its image.
                activity.ProfilePhoto.setBackgroundResource(R.drawable.profile_default_photo);
                activity.dismissProgressBar();
            }

        });


    }

    @Override
    public void onLoadFailed(Exception e, Drawable errorDrawable) {
        super.onLoadFailed(e, errorDrawable);
        activity.ProfilePhoto.setImageDrawable(errorDrawable);
    }

    @Override
    public void onLoadStarted(Drawable placeholderDrawable) {
        super.onLoadStarted(placeholderDrawable);
        activity.ProfilePhoto.setImageDrawable(placeholderDrawable);
    }
}
