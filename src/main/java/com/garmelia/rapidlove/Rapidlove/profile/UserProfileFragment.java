/*
 * Shows another user's profile, looked up by the object id in the fragment arguments. Once that
 * user arrives, the callback fills the header, counts following, followers and posts, records a
 * visit from the signed-in user, wires the follow/unfollow toggle, and loads that user's posts
 * into a three-column grid. The field mUser stays null until then, so the chat and report buttons
 * check it and only show a toast before loading ends. mCurrentUser is read once in onCreateView
 * and acts as follower, reporter and visitor. The host activity must implement
 * OnFragmentInteractionListener, or attaching the fragment throws.
 */
package com.garmelia.rapidlove.Rapidlove.profile;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.garmelia.rapidlove.Adapters.SearchIamgesAdapter;
import com.garmelia.rapidlove.Class.FollowClass;
import com.garmelia.rapidlove.Class.LikesClass;
import com.garmelia.rapidlove.Class.PostsClass;
import com.garmelia.rapidlove.Class.RepportClass;
import com.garmelia.rapidlove.Class.User;
import com.garmelia.rapidlove.Class.VisitorsClass;
import com.garmelia.rapidlove.R;
import com.garmelia.rapidlove.Rapidlove.chat.ChatActivity;
import com.garmelia.rapidlove.Utils.ParseRecyclerQueryAdapter;
import com.parse.FunctionCallback;
import com.parse.ParseCloud;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.parse.ParseQueryAdapter;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class UserProfileFragment extends Fragment {

    /**
     * Host activity: set in onAttach and cleared in onDetach, so it is non-null only while
     * attached.
     */
    private OnFragmentInteractionListener mListener;

    /**
     * The signed-in user, read once per view creation; every follow, report, visit and
     * notification written here uses it as the author.
     */
    private User mCurrentUser;
    /**
     * Grid adapter for the viewed user's posts; it exists only after the profile query succeeds,
     * so the refresh listener that uses it is set up in the same callback.
     */
    private SearchIamgesAdapter mAdapter;

    @BindView(R.id.swiperefreshlayout)
    SwipeRefreshLayout swipeRefreshLayout;
    @BindView(R.id.edit_profile)
    TextView edit_profile;
    @BindView(R.id.ivLogo)
    TextView ivLogo;
    @BindView(R.id.fullname)
    TextView fullname;
    @BindView(R.id.username)
    TextView username;
    @BindView(R.id.ivUserProfilePhoto)
    CircleImageView ivUserProfilePhoto;
    @BindView(R.id.description)
    TextView description;
    @BindView(R.id.posts_count)
    TextView posts_count;
    @BindView(R.id.followers_count)
    TextView followers_count;
    @BindView(R.id.following_count)
    TextView following_count;

    /**
     * Bound to the send_private view and opens the chat; the name stands as it is.
     */
    @BindView(R.id.send_private)
    ImageView ButtonSettings;
    @BindView(R.id.layout_user)
    RelativeLayout mSignUpActivity;

    /**
     * Bound to the new_post view; tapping it opens the report dialog, not a post editor.
     */
    @BindView(R.id.new_post)
    ImageView ButtonAdd;


    /**
     * The profile being viewed; null until the query in onCreateView returns it, and click
     * handlers treat null as still loading.
     */
    private User mUser;

    /**
     * Fragments need a public no-argument constructor so the framework can recreate them from
     * saved state.
     */
    public UserProfileFragment() {

    }
    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        final View rootView = inflater.inflate(R.layout.fragment_user_profile, container, false);
        setHasOptionsMenu(true);
        // Must run before any @BindView field is touched; until then every bound field is null.
        ButterKnife.bind(this, rootView);
        mCurrentUser = (User) User.getCurrentUser();


        // The grid is looked up by hand rather than bound; it is captured by the profile callback,
        // which sets its layout manager and adapter.
        final RecyclerView recyclerView = (RecyclerView) rootView.findViewById(R.id.rvUserProfile);


        ButtonSettings.setOnClickListener(view -> openChat());
        // The report flow needs the viewed user's name and object, so it runs only after mUser is
        // loaded.
        ButtonAdd.setOnClickListener(view -> {
            if (mUser != null) {
                final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                builder.setTitle(getActivity().getString(R.string.atten));
                builder.setMessage(getActivity().getString(R.string.reppoting) + " " + mUser.getColFirstName() + " " + mUser.getColLastName() + " ?");
                builder.setCancelable(false);
                // Confirming saves a report of type "profile" from the signed-in user to the
                // viewed user, then shows a toast for success or failure.
                builder.setPositiveButton(getActivity().getString(R.string.repport), (dialog, which) -> {
                    final RepportClass rc = new RepportClass();
                    rc.setAuthor(mCurrentUser);
                    rc.setToAuthor(mUser);
                    rc.setColType("profile");
                    rc.saveInBackground(e -> {
                        if (e == null) {
                            Toast.makeText(getActivity(), R.string.reported_user, Toast.LENGTH_LONG).show();
                        }else{
                            Toast.makeText(getActivity(), R.string.error_reported_user, Toast.LENGTH_LONG).show();
                        }
                    });

                });
                // The dialog is not cancelable, so it closes only through one of its two buttons;
                // cancelling does nothing else.
                builder.setNegativeButton(getActivity().getString(R.string.conf_4), (dialog, which) -> {        });
                builder.show();
            } else {
                Toast.makeText(getContext(), "Wait to finish loading",
                        Toast.LENGTH_SHORT).show();
            }
        });


        // Without arguments nothing is fetched: the views keep their layout defaults and both
        // buttons keep showing the loading toast.
        final Bundle args = getArguments();
        if (args != null) {
            final String userId = args.getString("objectID");

            final ParseQuery<User> query = User.getUserQuery();
            // One answer, so one visit is saved: the network's, or the cache's when it can't be reached.
            query.setCachePolicy(ParseQuery.CachePolicy.NETWORK_ELSE_CACHE);
            // A failed lookup returns a null user, which leaves the screen unfilled with no
            // message shown.
            query.getInBackground(userId, (user, e) -> {
                if (user != null) {
                    mUser = user;

                    // An empty URL shows the default photo directly; otherwise Picasso shows the
                    // same drawable while loading and if loading fails.
                    if(user.getPhotoUrl().isEmpty()){
                        ivUserProfilePhoto.setImageResource(R.drawable.profile_default_photo);
                    }else{
                        Picasso.with(getActivity()).load(user.getPhotoUrl())
                                .error(R.drawable.profile_default_photo).fit()
                                .placeholder(R.drawable.profile_default_photo)
                                .into(ivUserProfilePhoto);
                    }
                    fullname.setText(user.getColFirstName() + " " + user.getColLastName());
                    // Trims the username before adding the prefix, e.g. " anna " becomes "@anna".
                    username.setText(String.format("@%s", user.getUsername().trim()));
                    description.setText(user.getColBio());
                    // Temporary label until the post count returns: age 25 gives "25 year, 0
                    // posts", and an age of 0 or less gives "Profile,  0 posts".
                    if (user.getAge().intValue() > 0) {
                        ivLogo.setText(user.getAge().toString() + " year, 0 posts");
                    }else{
                        ivLogo.setText("Profile,  0 posts");
                    }

                    // Following counts follow rows with this user as the source; followers (below)
                    // counts rows with this user as the target. With CACHE_THEN_NETWORK the
                    // callback can run twice, first with the cached count and then with the
                    // network one.
                    final ParseQuery<ParseObject> countFollow = ParseQuery.getQuery("follow");
                    countFollow.whereEqualTo(FollowClass.COL_FROM_USER, user);
                    countFollow.setCachePolicy(ParseQuery.CachePolicy.CACHE_THEN_NETWORK);
                    countFollow.countInBackground((count, e1) -> {
                        if (e1 == null) {
                            final String value = String.valueOf(count);
                            following_count.setText(value);
                        }
                    });

                    final ParseQuery<ParseObject> countFollowers = ParseQuery.getQuery("follow");
                    countFollowers.whereEqualTo(FollowClass.COL_TO_USER, user);
                    countFollowers.setCachePolicy(ParseQuery.CachePolicy.CACHE_THEN_NETWORK);
                    countFollowers.countInBackground((count, e1) -> {
                        if (e1 == null) {
                            final String value = String.valueOf(count);
                            followers_count.setText(value);
                        }
                    });

                    // No cache policy is set here, so this count comes from the network only; on
                    // error the label goes back to 0 posts.
                    final ParseQuery<ParseObject> countPosts = ParseQuery.getQuery("posts");
                    countPosts.whereEqualTo(PostsClass.COL_AUTHOR, user);
                    countPosts.countInBackground((count, e1) -> {
                        if (e1 == null) {
                            final String value = String.valueOf(count);
                            if (user.getAge().intValue() > 0) {
                                ivLogo.setText(user.getAge().toString() + " year, " + value + " posts");
                            }else{
                                ivLogo.setText("Profile,  " + value + " posts");
                            }
                        }else{
                            if (user.getAge().intValue() > 0) {
                                ivLogo.setText(user.getAge().toString() + " year, 0 posts");
                            }else{
                                ivLogo.setText("Profile,  0 posts");
                            }

                        }
                    });
                    // Builds a fresh query on each adapter load. The second query already matches
                    // every post by this user, so the OR returns all of them, with or without an
                    // image, newest first and with the author object included.
                    final ParseQueryAdapter.QueryFactory<PostsClass> factory =  () -> {

                        final ParseQuery<PostsClass> firstCondition = ParseQuery.getQuery("posts");
                        firstCondition.whereExists(PostsClass.COL_IMAGE);
                        firstCondition.whereEqualTo(PostsClass.COL_AUTHOR, user);

                        final ParseQuery<PostsClass> firstCondition2 = ParseQuery.getQuery("posts");
                        firstCondition2.whereEqualTo(PostsClass.COL_AUTHOR, user);

                        final List<ParseQuery<PostsClass>> queries = new ArrayList<>();
                        queries.add(firstCondition);
                        queries.add(firstCondition2);

                        final ParseQuery<PostsClass> mainQuery = ParseQuery.or(queries);
                        mainQuery.include(PostsClass.COL_AUTHOR);
                        mainQuery.setCachePolicy(ParseQuery.CachePolicy.CACHE_THEN_NETWORK);
                        mainQuery.orderByDescending(PostsClass.COL_CREATED_AT);


                        return mainQuery;
                    };

                    // createVisitor can return null, and then no visit is saved; a failed save is
                    // only logged.
                    final VisitorsClass vc = VisitorsClass.createVisitor(mCurrentUser, mUser);
                    if (vc != null) {
                        vc.saveInBackground(e12 -> {
                            if (e12 != null) {
                                Log.d("myapp", "Visitor not saved: " + e12.toString());
                            }
                        });
                    }

                    // Each tap looks up the follow row again instead of trusting the label, and
                    // the button is disabled with "Wait..." so a second tap can't start a second
                    // lookup or a duplicate follow.
                    edit_profile.setOnClickListener(view -> {
                        if (isInternetAvailable()) {
                            edit_profile.setText("Wait...");
                            edit_profile.setEnabled(false);
                            final ParseQuery<FollowClass> query1 = FollowClass.getQuery();
                            query1.whereEqualTo(FollowClass.COL_FROM_USER, mCurrentUser);
                            query1.whereEqualTo(FollowClass.COL_TO_USER, user);
                            query1.getFirstInBackground((followClass, e13) -> {
                                // A row exists, so the tap means unfollow and asks for
                                // confirmation first.
                                if (followClass != null) {
                                    edit_profile.setEnabled(true);
                                    final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                                    builder.setTitle(getActivity().getString(R.string.atten));
                                    builder.setMessage(getActivity().getString(R.string.unfollow) + " " + user.getColFirstName() + " ?");
                                    builder.setCancelable(false);
                                    // The label switches to follow right away, then the row is
                                    // deleted; on success the matching "follow" notification is
                                    // removed and followers recounted, and on failure the label
                                    // returns to following.
                                    builder.setPositiveButton(getActivity().getString(R.string.settings_log_yes), (dialog, which) -> {
                                        edit_profile.setText(R.string.follow);
                                        edit_profile.setTextColor(Color.WHITE);
                                        edit_profile.setBackgroundResource(R.drawable.btn_following);
                                        edit_profile.setEnabled(true);
                                        followClass.deleteInBackground(e14 -> {
                                            if (e14 == null) {
                                                final ParseQuery<LikesClass> notiq = LikesClass.getQuery();
                                                final User cUser  = (User) User.getCurrentUser();
                                                notiq.whereEqualTo(LikesClass.COL_AUTHOR, cUser);
                                                notiq.whereEqualTo(LikesClass.COL_TO_AUTHOR, user);
                                                notiq.whereEqualTo(LikesClass.COL_NOTI_TYPE, "follow");
                                                notiq.getFirstInBackground((noti, e15) -> {
                                                    if (noti != null) {
                                                        noti.deleteInBackground();
                                                    }
                                                });
                                                final ParseQuery<ParseObject> recountFollowers = ParseQuery.getQuery("follow");
                                                recountFollowers.whereEqualTo(FollowClass.COL_TO_USER, user);
                                                recountFollowers.countInBackground((count, e15) -> {
                                                    if (e15 == null) {
                                                        final String value1 = String.valueOf(count);
                                                        followers_count.setText(value1);
                                                    }
                                                });

                                                edit_profile.setText(R.string.follow);
                                                edit_profile.setTextColor(Color.WHITE);
                                                edit_profile.setBackgroundResource(R.drawable.btn_following);
                                            }else{
                                                edit_profile.setText(R.string.following);
                                                edit_profile.setTextColor(Color.WHITE);
                                                edit_profile.setBackgroundResource(R.drawable.btn_following);
                                            }
                                        });
                                    });
                                    // Declining leaves the follow in place and restores the label.
                                    builder.setNegativeButton(getActivity().getString(R.string.conf_4), (dialog, which) -> {
                                        edit_profile.setEnabled(true);
                                        edit_profile.setText(R.string.following);
                                    });
                                    builder.show();
                                }else if (e13.getCode() != ParseException.OBJECT_NOT_FOUND) {
                                    // the lookup failed: a follow may exist, so none is added
                                    edit_profile.setEnabled(true);
                                    edit_profile.setText(R.string.follow);
                                    showInternetConnectionLostMessage();
                                }else{
                                    edit_profile.setEnabled(true);
                                    // Writes in sequence: the follow row first, then a "follow"
                                    // notification only if that save succeeded, then a push only
                                    // if the notification saved.
                                    final FollowClass fc = new FollowClass();
                                    fc.put(FollowClass.COL_FROM_USER, mCurrentUser);
                                    fc.put(FollowClass.COL_TO_USER, mUser);
                                    fc.saveInBackground(e16 -> {
                                        if (e16 == null) {
                                            final LikesClass nc = new LikesClass();
                                            nc.setAuthor(mCurrentUser);
                                            nc.setToAuthor(mUser);
                                            nc.setColNotiType("follow");
                                            nc.saveInBackground(e17 -> {
                                                if (e17 == null) {
                                                    // A user without an installation gets no push, but
                                                    // the follow and the notification stay saved.
                                                    if (mUser.getInstallation() == null) {
                                                        return;
                                                    }
                                                    //Send Push Notification
                                                    final String installationId = mUser.getInstallation().getObjectId();
                                                    final String message = getString(R.string.noti_follow);
                                                    HashMap<String, Object> params = new HashMap<>();
                                                    // Parameters for the "sendPush" cloud function; the
                                                    // key names and the type value 4 are passed exactly
                                                    // as shown, and the function's result and error are
                                                    // ignored.
                                                    params.put("instalation", installationId);
                                                    params.put("type", 4);
                                                    params.put("message", message);
                                                    params.put("senderName", mCurrentUser.getColFirstName() + " " + mCurrentUser.getColLastName());
                                                    params.put("senderId", mCurrentUser.getObjectId());
                                                    params.put("receiverId", mUser.getObjectId());
                                                    params.put("useMasterKey", true);

                                                    ParseCloud.callFunctionInBackground("sendPush", params, new FunctionCallback<String>() {
                                                        @Override
                                                        public void done(String object, ParseException e) {

                                                        }
                                                    });

                                                }
                                            });
                                            // Runs alongside the notification save, once the
                                            // follow row is saved, so the follower count includes
                                            // the new row.
                                            final ParseQuery<ParseObject> recountFollowers = ParseQuery.getQuery("follow");
                                            recountFollowers.whereEqualTo(FollowClass.COL_TO_USER, mUser);
                                            recountFollowers.countInBackground((count, e18) -> {
                                                if (e18 == null) {
                                                    final String value1 = String.valueOf(count);
                                                    followers_count.setText(value1);
                                                }
                                            });


                                            // All three button states share white text and the
                                            // same background; only the label tells following from
                                            // follow.
                                            edit_profile.setText(R.string.following);
                                            edit_profile.setTextColor(Color.WHITE);
                                            edit_profile.setBackgroundResource(R.drawable.btn_following);
                                        }else{
                                            edit_profile.setText(R.string.follow);
                                            edit_profile.setTextColor(Color.WHITE);
                                            edit_profile.setBackgroundResource(R.drawable.btn_following);
                                        }
                                    });
                                }
                            });
                        }else{
                            showInternetConnectionLostMessage();
                        }
                    });
                    // Kept disabled until the first lookup decides the label; any lookup error,
                    // not only a missing row, shows follow.
                    edit_profile.setEnabled(false);
                    final ParseQuery<FollowClass> query1 = FollowClass.getQuery();
                    query1.whereEqualTo(FollowClass.COL_FROM_USER, mCurrentUser);
                    query1.whereEqualTo(FollowClass.COL_TO_USER, user);
                    query1.getFirstInBackground((followClass, e13) -> {
                        if (followClass != null) {
                            edit_profile.setEnabled(true);
                            edit_profile.setText(R.string.following);
                            edit_profile.setTextColor(Color.WHITE);
                            edit_profile.setBackgroundResource(R.drawable.btn_following);
                        }else{
                            edit_profile.setEnabled(true);
                            edit_profile.setText(R.string.follow);
                            edit_profile.setTextColor(Color.WHITE);
                            edit_profile.setBackgroundResource(R.drawable.btn_following);
                        }
                    });

                    // First load starts here, before the listener is added; the call at the end of
                    // this callback starts another once the grid is attached.
                    mAdapter =  new SearchIamgesAdapter(factory, true);
                    mAdapter.loadObjects();
                    mAdapter.addOnQueryLoadListener(new ParseRecyclerQueryAdapter.OnQueryLoadListener<PostsClass>() {
                        @Override
                        public void onLoading() {
                            // The checks keep the spinner from being set again when it is already
                            // in the wanted state.
                            if (!swipeRefreshLayout.isRefreshing()) {
                                swipeRefreshLayout.setRefreshing(true);
                            }
                        }

                        @Override
                        public void onLoaded(final List<PostsClass> objects, final Exception e) {
                            if (swipeRefreshLayout.isRefreshing()) {
                                swipeRefreshLayout.setRefreshing(false);
                            }
                        }
                    });

                    // Pull to refresh reruns the factory query and reloads the grid.
                    swipeRefreshLayout.setOnRefreshListener(() -> {
                        mAdapter.loadObjects();
                        mAdapter.notifyDataSetChanged();
                    });

                    // Posts are laid out in three staggered columns scrolling vertically.
                    recyclerView.setLayoutManager(new StaggeredGridLayoutManager(3, StaggeredGridLayoutManager.VERTICAL));
                    recyclerView.setAdapter(mAdapter);
                    mAdapter.loadObjects();
                }
            });
        }

        return rootView;
    }

    /**
     * Opens the chat with the viewed user, passing only their object id; before the profile loads
     * it shows a toast instead.
     */
    public void openChat() {
        // The profile is loaded asynchronously; nothing to open a chat with yet
        if (mUser == null) {
            Toast.makeText(getContext(), "Wait to finish loading",
                    Toast.LENGTH_SHORT).show();
            return;
        }

        final Intent intent = new Intent(getActivity(), ChatActivity.class);
        intent.putExtra(ChatActivity.EXTRA_USER_TO_ID, mUser.getObjectId());
        startActivity(intent);
    }

    @Override
    public void onAttach(final Context context) {
        super.onAttach(context);
        // Any host that doesn't implement the listener makes attachment fail with a
        // RuntimeException naming that host.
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
    /**
     * Shown on the layout_user view; called when there is no network, or when the follow lookup
     * fails for a reason other than a missing row.
     */
    public void showInternetConnectionLostMessage() {
        final Snackbar snackbar = Snackbar.make(mSignUpActivity, R.string.login_no_int, Snackbar.LENGTH_SHORT);
        snackbar.show();
    }
    /**
     * Connected or still connecting both count as available, and no active network counts as
     * unavailable; getActivity() must be non-null, so call this only while attached.
     */
    public boolean isInternetAvailable() {
        final ConnectivityManager connectivityManager = (ConnectivityManager) this.getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
        final NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        return networkInfo != null && networkInfo.isConnectedOrConnecting();
    }
    /**
     * Contract the host activity must implement, checked in onAttach.
     */
    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }
}
