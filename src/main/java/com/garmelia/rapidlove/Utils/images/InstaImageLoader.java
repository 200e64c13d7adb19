/*
 * Holds two Glide helpers, each resizing an image to a size-by-size square and center-cropping it
 * to fill. One loads a Uri as a Bitmap into any target, with a placeholder until it loads. The
 * other loads a file straight into an ImageView.
 */
package com.garmelia.rapidlove.Utils.images;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.Target;

import java.io.File;

/**
 * Loads a picked picture with Glide, scaled to a square of the given size.
 */
public class InstaImageLoader {

    public static void loadSimpleImage(Context context, Uri uri, Target<Bitmap> target, int placeholder, int size) {
        // asBitmap comes first so the request is a Bitmap one, which is what the Target<Bitmap>
        // accepts.
        Glide.with(context).load(uri).asBitmap().placeholder(placeholder).override(size, size).centerCrop().into(target);
    }

    public static void loadSimpleImage(Context context, File file, ImageView imageView, int size) {
        Glide.with(context).load(file).override(size, size).centerCrop().into(imageView);
    }
}
