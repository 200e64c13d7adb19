/*
 * Shows a caller-supplied List<Object> of users as cards with photo, first name, age, distance
 * from the signed-in user and an online marker, and opens the tapped user's profile. The list is
 * read by position and kept by reference, so the caller owns it and must notify the adapter after
 * changing it. getItemViewType is not overridden, so RecyclerView's default of 0 makes every row
 * MENU_ITEM_VIEW_TYPE. Each bind refreshes mCurrentUser; its geo point feeds the distance, and its
 * id chooses ProfileFragment or UserProfileFragment on a tap.
 */
package com.garmelia.rapidlove.Adapters;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garmelia.rapidlove.Class.User;
import com.garmelia.rapidlove.R;
import com.garmelia.rapidlove.Rapidlove.RapidLoveActivity;
import com.garmelia.rapidlove.Rapidlove.profile.ProfileFragment;
import com.garmelia.rapidlove.Rapidlove.profile.UserProfileFragment;
import com.parse.ParseGeoPoint;
import com.squareup.picasso.Picasso;

import java.util.List;

/**
 * DefaultLocale is suppressed for the distance's String.format, which uses the device's default
 * locale, so the decimal separator can be a comma.
 */
@SuppressLint("DefaultLocale")
public class UsersAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    public int lastPosition = -1;

    public User mCurrentUser;
    public final Context mContext;
    /**
     * Every element must be a User, because onBindViewHolder casts each entry it binds.
     */
    private final List<Object> mUSersClasses;
    public Activity mActivity;

    private static final int MENU_ITEM_VIEW_TYPE = 0;

    private static final int NATIVE_EXPRESS_AD_VIEW_TYPE = 1;


    /**
     * Only the caller's list reference is stored, so later changes to that list appear only after
     * the caller notifies the adapter.
     */
    public UsersAdapter(Context mContext, List<Object> users) {
        this.mContext = mContext;
        this.mUSersClasses = users;
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        ImageView userPhoto;
        TextView username;
        ImageView onlineStatusImage;
        TextView distance;
        TextView age;
        RelativeLayout cardView;

        ViewHolder(View v) {
            super(v);
            userPhoto = v.findViewById(R.id.user_photo);
            username = v.findViewById(R.id.username);
            onlineStatusImage = v.findViewById(R.id.image_online_status);
            distance = v.findViewById(R.id.text_distance);
            age = v.findViewById(R.id.user_age);
            cardView = v.findViewById(R.id.cv);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Only MENU_ITEM_VIEW_TYPE inflates a card, and with getItemViewType left at
        // RecyclerView's default of 0, that is the type every row asks for.
        switch (viewType) {
            case MENU_ITEM_VIEW_TYPE:
                View menuItemLayoutView = LayoutInflater.from(parent.getContext()).inflate(R.layout.users_new_item, parent, false);
                return new ViewHolder(menuItemLayoutView);
            default:
                return null;

        }
    }


    @Override
    public int getItemCount() {
        return mUSersClasses.size();
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        switch (getItemViewType(position)) {
            case MENU_ITEM_VIEW_TYPE:
                final ViewHolder viewHolder = (ViewHolder) holder;
                // Throws ClassCastException if the entry at this position is not a User.
                final User user = (User) mUSersClasses.get(position);
                Context context = viewHolder.itemView.getContext();

                // Get current user data
                mCurrentUser = (User) User.getCurrentUser();

                // Load profile photo
                if (user.getPhotoUrl().isEmpty()) {


                    if (!user.isMale()) {

                        viewHolder.userPhoto.setImageResource(R.drawable.profile_default_photo);

                    } else {

                        viewHolder.userPhoto.setImageResource(R.drawable.profile_default_photo);

                    }
                } else {
                    // The default photo serves as both placeholder and error image, so a failed
                    // load matches a user who has no photo.
                    Picasso.with(context).load(user.getPhotoUrl()).error(R.drawable.profile_default_photo).fit().placeholder(R.drawable.profile_default_photo).into(viewHolder.userPhoto);
                }
                // Set values
                viewHolder.username.setText(user.getColFirstName());
                // getAge() must not be null; an age of 27 gives "27", then a space, then the ages
                // string.
                String age = user.getAge().toString();
                String texts = context.getString(R.string.ages);
                viewHolder.age.setText(age + " " + texts);
                // Format the distance between current user and this user
                ParseGeoPoint userGeoPoint = user.getGeoPoint();
                // Both geo points must be non-null, the signed-in user's included, for the
                // distance to be computed.
                ParseGeoPoint currentUserGeoPoint = mCurrentUser.getGeoPoint();
                // The result is in kilometres and is autoboxed into a Double for the format call.
                Double distanceInKm = userGeoPoint.distanceInKilometersTo(currentUserGeoPoint);
                // %.2f rounds to two decimals, so 3.14159 becomes "3.14 km", or "3,14 km" under a
                // default locale that uses a decimal comma.
                viewHolder.distance.setText(String.format("%.2f km", distanceInKm));


                // getOnlineStatus() must not be null; any value other than "online", the empty
                // string included, shows the offline icon.
                if (user.getOnlineStatus().equals("online")) {
                    viewHolder.onlineStatusImage.setImageResource(R.drawable.ic_online_15_0_alizarin);
                } else {
                    viewHolder.onlineStatusImage.setImageResource(R.drawable.ic_offline_15_0_alizarin);
                }

                // The whole card is the tap target; the listener captures this bind's user and
                // reads mCurrentUser when tapped.
                viewHolder.cardView.setOnClickListener(view -> {
                    // Equal object ids mean the card shows the signed-in user, who opens in
                    // ProfileFragment with no arguments.
                    if (user.getObjectId().equals(mCurrentUser.getObjectId())) {
                        FragmentManager manager = ((RapidLoveActivity) view.getContext()).getSupportFragmentManager();
                        Fragment fragment = new ProfileFragment();
                        FragmentTransaction transaction = manager.beginTransaction();
                        transaction.replace(R.id.main_container, fragment);
                        transaction.addToBackStack(null);
                        transaction.commit();
                    } else {

                        // Another user's id goes to UserProfileFragment under objectID; both
                        // branches require a RapidLoveActivity host and push the swap onto the
                        // back stack.
                        FragmentManager manager = ((RapidLoveActivity) view.getContext()).getSupportFragmentManager();
                        Fragment fragment = new UserProfileFragment();
                        FragmentTransaction transaction = manager.beginTransaction();
                        transaction.replace(R.id.main_container, fragment);
                        Bundle args = new Bundle();
                        args.putString("objectID", user.getObjectId());
                        fragment.setArguments(args);
                        transaction.addToBackStack(null);
                        transaction.commit();
                    }

                });
                break;
            default:
                break;
        }
    }
}
