/*
 * Shows the signed-in user's profile: name, username, bio, photo, an age and post-count header,
 * follow counts, and a three-column grid of that user's posts. onCreateView inflates and binds the
 * views and reads the current user once into mCurrentUser. It then fills in the static text and
 * starts three background Parse counts plus the grid adapter, whose load callbacks turn the
 * swipe-refresh spinner on and off. The static isUpdate flag links the click handlers to onResume.
 * Opening the edit screen sets it, and on return the fragment is detached and reattached so
 * onCreateView runs again with fresh user data.
 */
package com.garmelia.rapidlove.Rapidlove.profile;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.garmelia.rapidlove.Adapters.SearchIamgesAdapter;
import com.garmelia.rapidlove.Class.FollowClass;
import com.garmelia.rapidlove.Class.PostsClass;
import com.garmelia.rapidlove.Class.User;
import com.garmelia.rapidlove.R;
import com.garmelia.rapidlove.Rapidlove.Settings.SettingsFragment;
import com.garmelia.rapidlove.Utils.ParseRecyclerQueryAdapter;
import com.parse.ParseQuery;
import com.parse.ParseQueryAdapter;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.List;

public class ProfileFragment extends Fragment {

    @BindView(R.id.ivLogo) TextView ivLogo;
    @BindView(R.id.fullname) TextView fullname;
    @BindView(R.id.username) TextView username;
    @BindView(R.id.ivUserProfilePhoto) CircleImageView ivUserProfilePhoto;
    @BindView(R.id.description) TextView description;
    @BindView(R.id.edit_profile) TextView edit_profile;
    @BindView(R.id.posts_count) TextView posts_count;
    @BindView(R.id.followers_count) TextView followers_count;
    @BindView(R.id.following_count) TextView following_count;
    @BindView(R.id.send_private) ImageView ButtonSettings;
    @BindView(R.id.new_post) ImageView ButtonAdd;
    @BindView(R.id.swiperefreshlayout) SwipeRefreshLayout swipeRefreshLayout;

    /**
     * Set in onAttach and cleared in onDetach.
     */
    private OnFragmentInteractionListener mListener;

    private User mCurrentUser;
    /**
     * Static, so every instance shares it and it outlives any single fragment view. The click
     * handlers set it, and onResume reads and clears it.
     */
    static public boolean isUpdate = false;
    private SearchIamgesAdapter mAdapter;

    public ProfileFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
       super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_my_profile, parent, false);
        setHasOptionsMenu(true);

        // The @BindView fields are null until this call, so every use of them must come after it.
        ButterKnife.bind(this, root);

        // The cast requires the current Parse user to be an instance of the User subclass.
        mCurrentUser = (User) User.getCurrentUser();
        RecyclerView imagesRecyclerView = (RecyclerView) root.findViewById(R.id.rvUserProfile);

        // Replaces whatever is in main_container with the settings screen and adds the change to
        // the back stack, so Back returns to this profile.
        ButtonSettings.setOnClickListener((View view) -> {
                SettingsFragment fragment = new SettingsFragment();
                FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
                fragmentTransaction.replace(R.id.main_container, fragment);
                fragmentTransaction.addToBackStack(null);
                fragmentTransaction.commit();
        });

        // Setting the flag before leaving makes onResume rebuild this view when the user comes
        // back from the edit screen.
        edit_profile.setOnClickListener((View view) -> {
            isUpdate = true;
            startActivity(new Intent(getActivity(), EditProfileActivity.class));
        });

        // Does exactly what the edit_profile handler does, opening the same edit screen.
        ButtonAdd.setOnClickListener((View view) -> {
            isUpdate = true;
            startActivity(new Intent(getActivity(), EditProfileActivity.class));
        });

        // An empty URL shows the default drawable without a network call. Otherwise Picasso shows
        // that drawable while loading and on failure, and fit() scales the image to the view's
        // size.
        if (User.getUser().getPhotoUrl().isEmpty()) {
            ivUserProfilePhoto.setImageResource(R.drawable.profile_default_photo);
        } else {
            Picasso.with(getActivity()).load(mCurrentUser.getPhotoUrl())
                    .error(R.drawable.profile_default_photo)
                    .fit()
                    .placeholder(R.drawable.profile_default_photo)
                    .into(ivUserProfilePhoto);
        }

        fullname.setText((mCurrentUser.getColFirstName() + " " + mCurrentUser.getColLastName()));
        // Surrounding spaces are trimmed before the @ is added, so a username of "  sam " shows as
        // "@sam".
        username.setText(String.format("@%s", mCurrentUser.getUsername().trim()));
        description.setText(mCurrentUser.getColBio());

        // This is a provisional header shown until the post count arrives. For example, age 25
        // gives "25 year, 0 posts", and age 0 or below gives "Profile,  0 posts" with two spaces.
        if(mCurrentUser.getAge().intValue() > 0){
            ivLogo.setText(mCurrentUser.getAge().toString() + " year, 0 posts");
        }else{
            ivLogo.setText("Profile" + ",  " + "0" + " posts");
        }

        // Following counts follow rows whose from-user is this user, and followers counts rows
        // whose to-user is this user. On error each callback leaves its text unchanged.
        ParseQuery<FollowClass> followingQuery = ParseQuery.getQuery("follow");
        followingQuery.whereEqualTo(FollowClass.COL_FROM_USER,mCurrentUser);
        followingQuery.countInBackground((count, e) -> {
            if (e == null) {
                String string_count = String.valueOf(count);
                following_count.setText(string_count);
            }
        });

        ParseQuery<FollowClass> followersQuery = ParseQuery.getQuery("follow");
        followersQuery.whereEqualTo(FollowClass.COL_TO_USER,mCurrentUser);
        // With CACHE_THEN_NETWORK the callback can run twice, first with the cached count and then
        // with the network count, so the view may update twice.
        followersQuery.setCachePolicy(ParseQuery.CachePolicy.CACHE_THEN_NETWORK);
        followersQuery.countInBackground((count, e) -> {
            if (e == null) {
                String string_count = String.valueOf(count);
                followers_count.setText(string_count);
            }
        });

        ParseQuery<PostsClass> postsQuery = ParseQuery.getQuery("posts");
        postsQuery.whereEqualTo(PostsClass.COL_AUTHOR,mCurrentUser);
        postsQuery.setCachePolicy(ParseQuery.CachePolicy.CACHE_THEN_NETWORK);
        // The count goes only into the ivLogo header. For example, age 25 with 7 posts gives "25
        // year, 7 posts", and an error falls back to the 0-posts text.
        postsQuery.countInBackground((count, e) -> {

            if (e == null) {
                String post_count = String.valueOf(count);
                    if (mCurrentUser.getAge().intValue() > 0) {
                        ivLogo.setText(mCurrentUser.getAge().toString() + " year, " + post_count + " posts");
                    } else {
                        ivLogo.setText("Profile" + ",  " + post_count + " posts");
                    }
            }else{
                if(mCurrentUser.getAge().intValue() > 0){
                    ivLogo.setText(mCurrentUser.getAge().toString() + " year, 0 posts");
                }else{
                    ivLogo.setText("Profile" + ",  0 posts");
                }

            }
        });

        // The adapter calls this factory to build its query. query1 is a subset of query2, so the
        // OR returns all of this user's posts, newest first, each with its author object fetched.
        ParseQueryAdapter.QueryFactory<PostsClass> factory = () -> {
            ParseQuery<PostsClass> query1 = ParseQuery.getQuery("posts");
            query1.whereExists(PostsClass.COL_IMAGE);
            query1.whereEqualTo(PostsClass.COL_AUTHOR, mCurrentUser);

            ParseQuery<PostsClass> query2 = ParseQuery.getQuery("posts");
            query2.whereEqualTo(PostsClass.COL_AUTHOR,mCurrentUser);

            List<ParseQuery<PostsClass>> queries = new ArrayList<>();
            queries.add(query1);
            queries.add(query2);

            ParseQuery<PostsClass> mainQuery = ParseQuery.or(queries);
            mainQuery.setCachePolicy(ParseQuery.CachePolicy.CACHE_THEN_NETWORK);
            mainQuery.include(PostsClass.COL_AUTHOR);
            mainQuery.orderByDescending(PostsClass.COL_CREATED_AT);

            return  mainQuery;
        };

        mAdapter = new SearchIamgesAdapter(factory, true);
        mAdapter.loadObjects();

        // The spinner is shown while a load runs and hidden when it ends, whether or not the load
        // failed, because the exception is not checked.
        mAdapter.addOnQueryLoadListener(new ParseRecyclerQueryAdapter.OnQueryLoadListener<PostsClass>() {

            @Override
            public void onLoading() {
                if (!swipeRefreshLayout.isRefreshing()) {
                    swipeRefreshLayout.setRefreshing(true);
                }
            }

            @Override
            public void onLoaded(List<PostsClass> objects, Exception e) {
                if (swipeRefreshLayout.isRefreshing()) {
                    swipeRefreshLayout.setRefreshing(false);
                }
            }
        });

        // A pull-to-refresh reloads the posts through the same factory.
        swipeRefreshLayout.setOnRefreshListener(() -> {
            mAdapter.loadObjects();
            mAdapter.notifyDataSetChanged();
        });

        imagesRecyclerView.setLayoutManager(new StaggeredGridLayoutManager(3, StaggeredGridLayoutManager.VERTICAL));
        imagesRecyclerView.setAdapter(mAdapter);
        mAdapter.loadObjects();

        return root;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must implement the listener interface, otherwise attaching throws.
        if (context instanceof OnFragmentInteractionListener) {
            mListener = (OnFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The flag is cleared first so the rebuild happens only once per trip to the edit screen.
        // Detaching and reattaching in one transaction destroys and recreates the view, which
        // reruns onCreateView.
        if(isUpdate){
            isUpdate = false;
            getFragmentManager().beginTransaction().detach(this).attach(this).commit();
        }
    }

    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }
}
