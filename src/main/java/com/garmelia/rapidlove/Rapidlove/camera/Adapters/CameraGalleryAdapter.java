/*
 * Binds a list of picture paths to grid cells. Each cell loads its file through Glide,
 * center-cropped, with a placeholder until it arrives. A tap hands that path to the profile form
 * through the static openEditProfile, which the camera also calls after saving a shot, so both
 * sources leave the picker the same way.
 */
package com.garmelia.rapidlove.Rapidlove.camera.Adapters;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.garmelia.rapidlove.R;
import com.garmelia.rapidlove.Rapidlove.camera.model.PhotoItem;
import com.garmelia.rapidlove.Rapidlove.profile.EditProfileActivity;
import com.bumptech.glide.Glide;

import java.io.File;
import java.util.ArrayList;

/**
 * The device's pictures in a grid; the one tapped becomes the profile photo.
 */
public class CameraGalleryAdapter extends RecyclerView.Adapter<CameraGalleryAdapter.ViewHolder> {
    private final Activity mActivity;
    /**
     * Held by reference as given; a change made to it elsewhere shows in the grid only after a
     * notify call.
     */
    private final ArrayList<PhotoItem> mPhotos;

    public CameraGalleryAdapter(Activity activity, ArrayList<PhotoItem> photos) {
        mActivity = activity;
        mPhotos = photos;
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        ImageView photo;

        ViewHolder(View v) {
            super(v);
            photo = v.findViewById(R.id.gallery_photo);
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_gallery_photo, parent, false));
    }

    @Override
    public int getItemCount() {
        return mPhotos.size();
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        final PhotoItem item = mPhotos.get(position);
        Glide.with(mActivity).load(new File(item.getPath())).centerCrop().placeholder(R.drawable.holder_simple).into(holder.photo);
        // The listener is set again on every bind because holders are recycled; the lambda
        // captures this position's item, so a reused cell opens its new picture.
        holder.photo.setOnClickListener(v -> openEditProfile(mActivity, item.getPath()));
    }

    /**
     * Back to the profile form with the chosen picture, which it uploads as the profile photo.
     */
    public static void openEditProfile(Activity activity, String path) {
        // The path travels under the extra key "fileName". Finishing the caller keeps the picker
        // off the back stack, so Back from the form does not return here.
        activity.startActivity(new Intent(activity, EditProfileActivity.class).putExtra("fileName", path));
        activity.finish();
    }
}
