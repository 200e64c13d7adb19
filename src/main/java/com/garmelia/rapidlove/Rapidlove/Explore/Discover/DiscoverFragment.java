/*
 * Shows a horizontal strip of other users above a vertical feed of image posts from the accounts
 * the current user follows plus the user's own visible posts, with ads mixed in when the enableAds
 * string resource is "true". onCreateView binds the views and sets up both lists. It then starts
 * the feed query and installs a swipe-to-refresh handler that repeats the same query. Both query
 * callbacks write into the shared infoData list that the feed adapter reads. A "hasRun" flag in
 * SharedPreferences picks the cache policy of the first load. The ad refresh timer started in
 * onCreateView is cancelled again in onDetach and onDestroy.
 */
package com.garmelia.rapidlove.Rapidlove.Explore.Discover;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.garmelia.rapidlove.Adapters.PostsAdsAdapter;
import com.garmelia.rapidlove.Adapters.SearchUsersAdapter;
import com.garmelia.rapidlove.Class.FollowClass;
import com.garmelia.rapidlove.Class.PostsClass;
import com.garmelia.rapidlove.Class.User;
import com.garmelia.rapidlove.R;
import com.garmelia.rapidlove.Utils.itemdecorations.InstaPicsReturnUtils;
import com.garmelia.rapidlove.Utils.itemdecorations.SpacesItemDecoration;
import com.clockbyte.admobadapter.AdmobRecyclerAdapterWrapper;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.parse.ParseQueryAdapter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class DiscoverFragment extends Fragment {

    @BindView(R.id.swiperefreshlayout)
    SwipeRefreshLayout swipeRefreshLayout;
    @BindView(R.id.recentsRecycleView)
    RecyclerView rvComments;
    @BindView(R.id.prograss_layout)
    RelativeLayout mProgressLayout;
    @BindView(R.id.empty_layout)
    RelativeLayout mEmptyLayout;
    @BindView(R.id.root_view)
    RelativeLayout holdout;
    @BindView(R.id.horizontal_recycler_view)
    RecyclerView rvUsers;
    /**
     * Wraps the feed adapter to insert ads; it is only created when ads are enabled, and the
     * detach and destroy code uses it under the same check.
     */
    AdmobRecyclerAdapterWrapper adapterWrapper;

    /**
     * Fires once a minute to ask the ad wrapper for fresh ads.
     */
    Timer updateAdsTimer;

    /**
     * Backing list of the feed adapter; query callbacks replace its contents and then notify the
     * adapter.
     */
    List<Object> infoData = new ArrayList<>();

    /**
     * Preferences file "hasRunBefore", kept so the query callback can reset its "hasRun" flag.
     */
    SharedPreferences firstTime = null;

    private OnFragmentInteractionListener mListener;

    public DiscoverFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_home, container, false);

        setHasOptionsMenu(true);


        ButterKnife.bind(this, view);

        // A missing flag reads as false, so the very first load takes the network-first path
        // below.
        firstTime = getActivity().getSharedPreferences("hasRunBefore", Context.MODE_PRIVATE);
        Boolean hasRun = firstTime.getBoolean("hasRun", false);

        if (this.getString(R.string.enableAds).equals("true")) {
            initUpdateAdsTimer();
        }


        // Builds the query for the user strip: all users except the current one, limited to those
        // that have a firstname.
        ParseQueryAdapter.QueryFactory<User> factory = () -> {

            User currentUser = ((User) User.getCurrentUser());

            ParseQuery<User> query = User.getUserQuery();
            query.whereNotEqualTo("objectId", currentUser);

            query.whereExists("firstname");

            return query;
        };

        SearchUsersAdapter adapter = new SearchUsersAdapter(factory, true);


        // The user strip scrolls sideways, unlike the vertical feed.
        LinearLayoutManager llm = new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false);
        rvUsers.setLayoutManager(llm);
        rvUsers.setHasFixedSize(true);
        rvUsers.setBackgroundResource(R.color.white);
        // This color replaces the background resource set on the line above.
        rvUsers.setBackgroundColor(Color.WHITE);

        rvUsers.setAdapter(adapter);
        // The strip only fills once this load is started.
        adapter.loadObjects();


        // Sets layout, spacing and a temporary adapter; the adapter is replaced a few lines below
        // by the one this method keeps.
        setupRecyclerView(rvComments);
        final RecyclerView.Adapter adapterRecycle = new PostsAdsAdapter(getContext(), infoData);


        if (this.getString(R.string.enableAds).equals("true")) {
            // The device ids passed here are treated as test devices by the ad wrapper.
            String[] myTestDeviceArray = {getResources().getString(R.string.testDeviceID), "B3EEABB8EE11C2BE770B684D95219ECB"};

            adapterWrapper = new AdmobRecyclerAdapterWrapper(getActivity(), myTestDeviceArray);
            adapterWrapper.setAdapter(adapterRecycle);
            // At most three ads, the first at adapter index 3 and then one per seven feed items.
            adapterWrapper.setLimitOfAds(3);
            adapterWrapper.setNoOfDataBetweenAds(7);
            adapterWrapper.setFirstAdIndex(3);
            rvComments.setAdapter(adapterWrapper);
        } else {
            rvComments.setAdapter(adapterRecycle);
        }

        // The list is still empty here, so this only draws the initial empty state; the real data
        // arrives in the query callback.
        adapterRecycle.notifyDataSetChanged();


        final User currentUser = ((User) User.getCurrentUser());

        // The progress view stays up until a callback hides it, and the empty view stays hidden
        // until a query returns no posts.
        mProgressLayout.setVisibility(View.VISIBLE);

        mEmptyLayout.setVisibility(View.GONE);

        ParseQuery<ParseObject> follow = ParseQuery.getQuery("follow");
        follow.whereEqualTo(FollowClass.COL_FROM_USER, currentUser);

        ParseQuery<ParseObject> posts = new ParseQuery<>("posts");
        // Matches posts whose author is the toUser of some follow row created by the current user,
        // so only followed accounts' posts are returned.
        posts.whereMatchesKeyInQuery(PostsClass.COL_AUTHOR, FollowClass.COL_TO_USER, follow);
        posts.whereExists(PostsClass.COL_IMAGE);


        // Second branch: the current user's own posts, except those marked hidden, and only those
        // with an image.
        ParseQuery<ParseObject> posts2 = new ParseQuery<>("posts");
        posts2.whereNotEqualTo(PostsClass.COL_HIDDEN, "YES");
        posts2.whereEqualTo(PostsClass.COL_AUTHOR, currentUser);
        posts2.whereExists(PostsClass.COL_IMAGE);

        // OR-ing the two queries gives one feed of followed and own posts; including the author
        // fetches the author objects with the posts.
        ParseQuery<ParseObject> feedQuery = ParseQuery.or(Arrays.asList(posts, posts2));
        feedQuery.include(PostsClass.COL_AUTHOR);

        // First run goes to the network and falls back to cache, then records the flag so later
        // loads use the cache-first policy.
        if (!hasRun) {
            feedQuery.setCachePolicy(ParseQuery.CachePolicy.NETWORK_ELSE_CACHE);
            SharedPreferences.Editor editor = getActivity().getSharedPreferences("hasRunBefore", Context.MODE_PRIVATE).edit();
            editor.putBoolean("hasRun", true);
            editor.commit();
        } else {
            // With this policy the Parse callback can run twice, once with cached results and once
            // with network results, and each run refills the list.
            feedQuery.setCachePolicy(ParseQuery.CachePolicy.CACHE_THEN_NETWORK);
        }


        // Leaves out posts whose hider field equals the current user's id, then sorts newest
        // first.
        feedQuery.whereNotEqualTo(PostsClass.COL_HIDER, currentUser.getObjectId());
        feedQuery.orderByDescending(PostsClass.COL_CREATED_AT);
        feedQuery.findInBackground((objects, e) -> {

            if (e == null) {
                // No posts: the flag is reset so the next load goes back to network-first, and the
                // empty view is shown.
                if (objects.size() == 0) {
                    SharedPreferences.Editor editor = firstTime.edit(); // the same preferences, still at hand once the page is left
                    editor.putBoolean("hasRun", false);
                    editor.commit();

                    mProgressLayout.setVisibility(View.GONE);

                    mEmptyLayout.setVisibility(View.VISIBLE);

                }

                // Runs only when at least one post came back; it swaps the list contents for the
                // result, redraws, and hides both status views.
                for (int i = 0; i < objects.size(); i++) {

                    infoData.clear();
                    infoData.addAll(objects);

                    adapterRecycle.notifyDataSetChanged();

                    mProgressLayout.setVisibility(View.GONE);

                    mEmptyLayout.setVisibility(View.GONE);

                }
            } else {


                // On an error both status views are hidden, so the feed stays as it was with no
                // message shown.
                mProgressLayout.setVisibility(View.GONE);

                mEmptyLayout.setVisibility(View.GONE);

            }
        });

        // Pull-to-refresh repeats the feed query. It sets no cache policy of its own and does not
        // touch the hasRun flag.
        swipeRefreshLayout.setOnRefreshListener(() -> {

            ParseQuery<ParseObject> follow1 = ParseQuery.getQuery("follow");
            follow1.whereEqualTo(FollowClass.COL_FROM_USER, currentUser);

            ParseQuery<ParseObject> posts1 = new ParseQuery<>("posts");
            posts1.whereMatchesKeyInQuery(PostsClass.COL_AUTHOR, FollowClass.COL_TO_USER, follow1);
            posts1.whereExists(PostsClass.COL_IMAGE);


            ParseQuery<ParseObject> posts3 = new ParseQuery<>("posts");
            posts3.whereNotEqualTo(PostsClass.COL_HIDDEN, "YES");
            posts3.whereEqualTo(PostsClass.COL_AUTHOR, currentUser);
            posts3.whereExists(PostsClass.COL_IMAGE);

            ParseQuery<ParseObject> feedQuery1 = ParseQuery.or(Arrays.asList(posts1, posts3));
            feedQuery1.include(PostsClass.COL_AUTHOR);
            feedQuery1.whereNotEqualTo(PostsClass.COL_HIDER, currentUser.getObjectId());

            feedQuery1.orderByDescending(PostsClass.COL_CREATED_AT);
            feedQuery1.findInBackground((objects, e) -> {

                if (e == null) {
                    if (objects.size() == 0) {

                        // The spinner must be stopped on every path, or the refresh indicator
                        // keeps turning.
                        swipeRefreshLayout.setRefreshing(false);
                        mProgressLayout.setVisibility(View.GONE);

                        mEmptyLayout.setVisibility(View.VISIBLE);

                    }

                    for (int i = 0; i < objects.size(); i++) {

                        infoData.clear();
                        infoData.addAll(objects);

                        adapterRecycle.notifyDataSetChanged();
                        swipeRefreshLayout.setRefreshing(false);
                        mProgressLayout.setVisibility(View.GONE);
                        mEmptyLayout.setVisibility(View.GONE);


                    }
                } else {
                    // the refresh failed: the spinner stops and the user is told
                    swipeRefreshLayout.setRefreshing(false);
                    Toast.makeText(swipeRefreshLayout.getContext(), "Error loading posts!", Toast.LENGTH_SHORT).show();
                }
            });
        });
        return view;
    }


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host activity must implement the listener; any other host makes attach fail at once.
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

        // Ad cleanup runs under the same resource check that decided whether the timer and wrapper
        // were created.
        if (this.getString(R.string.enableAds).equals("true")) {
            /**
             * Clean up the timer and the ad adapter
             */
            if (updateAdsTimer != null) {
                updateAdsTimer.cancel();
            }
            adapterWrapper.destroyAds();
        }
    }

    public OnFragmentInteractionListener getmListener() {
        return mListener;
    }

    public void setmListener(OnFragmentInteractionListener mListener) {
        this.mListener = mListener;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Sets a vertical layout and fixed item spacing of 3 dp, converted to pixels for the current
     * screen.
     */
    private void setupRecyclerView(RecyclerView recyclerView) {
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.setHasFixedSize(true);
        //Set item spacing
        recyclerView.addItemDecoration(new SpacesItemDecoration(InstaPicsReturnUtils.dp2px(getActivity(), 3)));
        recyclerView.setAdapter(new PostsAdsAdapter(getContext(), infoData));


    }

    /**
     * First ad refresh comes one minute after scheduling, then one every minute.
     */
    private void initUpdateAdsTimer() {
        // a recreated view starts a new timer; the one before it stops
        if (updateAdsTimer != null) {
            updateAdsTimer.cancel();
        }
        updateAdsTimer = new Timer();
        updateAdsTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                // The timer thread can outlive the fragment's attachment; with no activity the
                // tick is skipped.
                if (null == getActivity()) return;
                // Timer tasks run on a background thread, so the adapter call is moved to the UI
                // thread.
                getActivity().runOnUiThread(() -> {

                    // this will post a request to update the ads now
                    adapterWrapper.requestUpdateAd();
                });
            }
        }, 60000, 60000);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        if (this.getString(R.string.enableAds).equals("true")) {

            /**
             * Clean up the timer and the ad adapter
             */
            if (updateAdsTimer != null) {
                updateAdsTimer.cancel();
            }
            adapterWrapper.destroyAds();
        }
    }

    /**
     * Callback contract the host activity must fulfil for the fragment to attach.
     */
    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }
}
