/*
 * Lists users from a paged Parse query as rows with a photo and a first name. A photo tap opens
 * the signed-in user's own ProfileFragment, or UserProfileFragment for anyone else. The
 * ParseRecyclerQueryAdapter base takes the query factory and the pagination flag and returns each
 * User through getItem. Every bind refreshes mCurrentUser from User.getCurrentUser(), and the
 * click handler compares object ids with it to choose where to go.
 */
package com.garmelia.rapidlove.Adapters;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.garmelia.rapidlove.Class.User;
import com.garmelia.rapidlove.R;
import com.garmelia.rapidlove.Rapidlove.RapidLoveActivity;
import com.garmelia.rapidlove.Rapidlove.profile.ProfileFragment;
import com.garmelia.rapidlove.Rapidlove.profile.UserProfileFragment;
import com.garmelia.rapidlove.Utils.ParseRecyclerQueryAdapter;
import com.parse.ParseQueryAdapter;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

public class SearchUsersAdapter extends ParseRecyclerQueryAdapter<User, SearchUsersAdapter.ViewHolder> {
    private int lastPosition = -1;

    public SearchUsersAdapter(ParseQueryAdapter.QueryFactory<User> queryFactory, boolean paginationEnabled) {
        super(queryFactory, paginationEnabled);
    }

    private Context mContext;
    /**
     * Overwritten on every bind, so it holds the signed-in user as of the latest bind; the click
     * handler reads it when tapped, not when bound.
     */
    public User mCurrentUser;


    @Override
    public View getNextPageView(View v, ViewGroup parent) {
        if (v == null) {
            v = ((LayoutInflater) parent.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.view_load_more, null);
            v.measure(v.getMeasuredWidth(), v.getMeasuredWidth());
        }
        return v;
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        CircleImageView userPhoto;
        TextView name;

        ViewHolder(View v) {
            super(v);
            userPhoto = (CircleImageView) v.findViewById(R.id.ivPhoto);
            name = (TextView) v.findViewById(R.id.username);
        }

    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_user, parent, false);
        return new ViewHolder(itemView);
    }


    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        Context context = holder.itemView.getContext();
        final User user = getItem(position);

        // Only the first name is shown in the row.
        holder.name.setText(user.getColFirstName());

        // Get current user data
        mCurrentUser = (User) User.getCurrentUser();

        // getPhotoUrl() must not be null; an empty string shows the bundled default photo and
        // skips the network.
        if (user.getPhotoUrl().isEmpty()) {
            holder.userPhoto.setImageResource(R.drawable.profile_default_photo);
        } else {
            // The default photo serves as both placeholder and error image, so a failed load looks
            // the same as a user with no photo.
            Picasso.with(context).load(user.getPhotoUrl()).error(R.drawable.profile_default_photo).fit().placeholder(R.drawable.profile_default_photo).into(holder.userPhoto);
        }

        holder.userPhoto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Equal object ids mean the tapped user is the one signed in, who gets
                // ProfileFragment with no arguments; mCurrentUser must be non-null here, so a
                // signed-in user is required.
                if (user.getObjectId().equals(mCurrentUser.getObjectId())) {
                    FragmentManager manager = ((RapidLoveActivity) view.getContext()).getSupportFragmentManager();
                    Fragment fragment = new ProfileFragment();
                    FragmentTransaction transaction = manager.beginTransaction();
                    transaction.replace(R.id.main_container, fragment);
                    transaction.addToBackStack(null);
                    transaction.commit();
                } else {
                    // For anyone else, the user's id goes to UserProfileFragment under objectID.
                    // Both branches cast to RapidLoveActivity and put the swap of main_container
                    // on the back stack.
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

            }
        });

    }
}
