/*
 * Shows the other users within 100 km of the current user's stored geo point in a three-column
 * staggered grid. onCreateView inflates and binds the layout, shows the progress layout, attaches
 * a UsersAdapter that reads the infoData list, and starts a background Parse query. The query
 * callback fills infoData in place, hides the progress layout and, after a successful load,
 * installs a swipe-to-refresh listener that reruns a similar query into the same list. The hosting
 * context must implement OnFragmentInteractionListener, which onAttach checks and onDetach clears.
 */
package com.garmelia.rapidlove.Rapidlove.NearMe.Both;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.garmelia.rapidlove.Adapters.UsersAdapter;
import com.garmelia.rapidlove.Class.User;
import com.garmelia.rapidlove.R;
import com.parse.ParseQuery;

import java.util.ArrayList;
import java.util.List;

public class NearByUsersFragment extends Fragment {

    private User mUser;
    private User mCurrentUser;
    private OnFragmentInteractionListener mListener;
    /**
     * The list the adapter reads; both query callbacks replace its contents in place and notify
     * the adapter rather than assigning a new list, so the adapter's reference stays the one being
     * filled.
     */
    List<Object> infoData = new ArrayList<>();
    @BindView(R.id.prograss_layout)
    RelativeLayout mProgressLayout;
    @BindView(R.id.empty_layout)
    RelativeLayout mEmptyLayout;
    @BindView(R.id.swiperefreshlayout)
    SwipeRefreshLayout swipeRefreshLayout;
    @BindView(R.id.rv)
    RecyclerView mRecyclerView;

    public NearByUsersFragment() {
        // Required empty public constructor
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_new_users, container, false);
        // Fills the four @BindView fields through NearByUsersFragment_ViewBinding; they are null
        // until this call, so it must come before any view is touched.
        ButterKnife.bind(this, view);

        mCurrentUser = (User) User.getCurrentUser();

        // Assigned before the adapter is built, so the adapter receives exactly the list that the
        // callbacks later fill.
        infoData = new ArrayList<>();

        // Stays visible until a query callback hides it.
        mProgressLayout.setVisibility(View.VISIBLE);

        mEmptyLayout.setVisibility(View.GONE);

        UsersAdapter adapter = new UsersAdapter(getContext(), infoData);
        mRecyclerView.setAdapter(adapter);
        adapter.notifyDataSetChanged();

        // Kept final so both query lambdas can read it; its geo point is the centre of every
        // search made here.
        final User user = (User) User.getCurrentUser();
        final ParseQuery<User> userQuery = User.getUserQuery();

        // Limits results to a 100 km radius around the user's geo point, and the next constraint
        // drops the user's own record by objectId.
        userQuery.whereWithinKilometers("geoPoint", user.getGeoPoint(), 100);
        userQuery.whereNotEqualTo("objectId", user.getObjectId());

        userQuery.findInBackground((users, e) -> {
            if (e == null) {

                // With zero users the loop below does not run, so this branch alone swaps the
                // progress layout for the empty layout.
                if (users.size() == 0) {
                    mProgressLayout.setVisibility(View.GONE);

                    mEmptyLayout.setVisibility(View.VISIBLE);
                }


                // Each pass replaces infoData with the whole result, so the list ends holding
                // every returned user; with 3 users it runs 3 times and ends with those 3.
                for (int i = 0; i < users.size(); i++) {
                    infoData.clear();
                    infoData.addAll(users);
                    adapter.notifyDataSetChanged();
                    swipeRefreshLayout.setRefreshing(false);
                    mProgressLayout.setVisibility(View.GONE);

                }
                // Registered only inside the success branch, so after a failed first load the else
                // branch runs and no refresh listener is set.
                swipeRefreshLayout.setOnRefreshListener(() -> {
                    ParseQuery<User> userQuery1 = User.getUserQuery();
                    userQuery1.whereWithinKilometers("geoPoint", user.getGeoPoint(), 100);

                    // The refresh query also requires a geoPoint value to be present.
                    userQuery1.whereExists("geoPoint");

                    userQuery1.whereNotEqualTo("objectId", user.getObjectId());


                    userQuery1.findInBackground((users1, e1) -> {
                        if (e1 == null) {

                            if (users1.size() == 0) {
                                mProgressLayout.setVisibility(View.GONE);
                                swipeRefreshLayout.setRefreshing(false);
                                mEmptyLayout.setVisibility(View.VISIBLE);
                            }

                            // Besides filling the list, it hides the empty layout, so a refresh
                            // that finds users after an empty result shows the grid again.
                            for (int j = 0; j < users1.size(); j++) {
                                infoData.clear();
                                infoData.addAll(users1);
                                adapter.notifyDataSetChanged();
                                swipeRefreshLayout.setRefreshing(false);
                                mProgressLayout.setVisibility(View.GONE);
                                mEmptyLayout.setVisibility(View.GONE);
                            }

                        } else {
                            // as on the first load: the spinner stops and the empty state shows
                            swipeRefreshLayout.setRefreshing(false);
                            mProgressLayout.setVisibility(View.GONE);
                            mEmptyLayout.setVisibility(View.VISIBLE);
                        }
                    });

                });

            } else {
                // A failed first load is shown with the same empty layout as a result with no
                // users.
                mProgressLayout.setVisibility(View.GONE);
                mEmptyLayout.setVisibility(View.VISIBLE);
            }

        });


        // Three columns that scroll vertically, with cells of differing heights.
        StaggeredGridLayoutManager staggeredGridLayoutManager = new
                StaggeredGridLayoutManager(3, StaggeredGridLayoutManager.VERTICAL);

        mRecyclerView.setLayoutManager(staggeredGridLayoutManager);

        mRecyclerView.setHasFixedSize(true);


        return view;
    }


    @Override
    public void onResume() {
        super.onResume();


    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof OnFragmentInteractionListener) {
            mListener = (OnFragmentInteractionListener) context;
        } else {
            // Fails fast when the host does not implement the listener, rather than leaving
            // mListener null.
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Drops the reference to the detached host.
        mListener = null;
    }

    public OnFragmentInteractionListener getmListener() {
        return mListener;
    }

    public void setmListener(OnFragmentInteractionListener mListener) {
        this.mListener = mListener;
    }

    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }

}
