/*
 * Shows the users within 100 km of the current user in a three-column grid through a
 * SearchUsersAdapter, which runs a query built by a factory instead of a list the fragment fills.
 * Each loadObjects call, at creation and on every pull-to-refresh, takes its query from the
 * factory. The load listener drives the refresh spinner and the empty layout. The host context
 * must implement OnFragmentInteractionListener, checked in onAttach.
 */
package com.garmelia.rapidlove.Rapidlove.NearMe.Both;

import android.content.Context;
import android.graphics.Color;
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

import com.garmelia.rapidlove.Adapters.SearchUsersAdapter;
import com.garmelia.rapidlove.Class.User;
import com.garmelia.rapidlove.R;
import com.garmelia.rapidlove.Utils.ParseRecyclerQueryAdapter;
import com.parse.ParseQuery;
import com.parse.ParseQueryAdapter;

import java.util.List;

public class UsersBothFragment extends Fragment {

    private User mUser;
    private User mCurrentUser;
    private OnFragmentInteractionListener mListener;
    @BindView(R.id.prograss_layout)
    RelativeLayout mProgressLayout;
    @BindView(R.id.empty_layout)
    RelativeLayout mEmptyLayout;
    @BindView(R.id.swiperefreshlayout)
    SwipeRefreshLayout swipeRefreshLayout;
    @BindView(R.id.rv)
    RecyclerView mRecyclerView;

    public UsersBothFragment() {
        // Required empty public constructor
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_new_users, container, false);
        ButterKnife.bind(this, view);

        mCurrentUser = (User) User.getCurrentUser();

        // The progress layout stays hidden; the swipe spinner, turned on in onLoading, serves as
        // the loading indicator instead.
        mProgressLayout.setVisibility(View.GONE);

        mEmptyLayout.setVisibility(View.GONE);


        // Invoked by the adapter for each load, so the current user and the geo point are read
        // afresh on every refresh.
        ParseQueryAdapter.QueryFactory<User> factory
                = () -> {
            final User user = (User) User.getCurrentUser();
            final ParseQuery userQuery = User.getUserQuery();

            // A 100 km radius around the user's geo point, restricted to records that have a
            // geoPoint.
            userQuery.whereWithinKilometers("geoPoint", user.getGeoPoint(), 100);

            userQuery.whereExists("geoPoint");

            // Lets a cached result be delivered before the network result.
            userQuery.setCachePolicy(ParseQuery.CachePolicy.CACHE_THEN_NETWORK);


            // Excludes the current user's own record.
            userQuery.whereNotEqualTo("objectId", user.getObjectId());

            return userQuery;
        };


        final SearchUsersAdapter mUsersAdapter = new SearchUsersAdapter(factory, true);

        mUsersAdapter.addOnQueryLoadListener(new ParseRecyclerQueryAdapter.OnQueryLoadListener<User>() {




            @Override
            public void onLoading() {
                // Turns the spinner on only when a swipe has not already done so.
                if (!swipeRefreshLayout.isRefreshing()) {
                    swipeRefreshLayout.setRefreshing(true);
                }
            }


            @Override
            public void onLoaded(List<User> list, Exception e) {
                // Stops the spinner whether or not the load raised an exception.
                if (swipeRefreshLayout.isRefreshing()) {
                    swipeRefreshLayout.setRefreshing(false);
                }
                // no users, or none could be loaded
                mEmptyLayout.setVisibility(mUsersAdapter.getItemCount() == 0 ? View.VISIBLE : View.GONE);

            }
        });


        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Builds a new query through the factory and reloads the grid.
                mUsersAdapter.loadObjects();
            }
        });

        StaggeredGridLayoutManager staggeredGridLayoutManager = new
                StaggeredGridLayoutManager(3,
                StaggeredGridLayoutManager.VERTICAL);

        mRecyclerView.setLayoutManager(staggeredGridLayoutManager);


        mRecyclerView.setHasFixedSize(true);
        mRecyclerView.setBackgroundResource(R.color.white);
        mRecyclerView.setBackgroundColor(Color.WHITE);


        // The layout manager is set before the adapter and before the first load starts.
        mRecyclerView.setAdapter(mUsersAdapter);


        mUsersAdapter.loadObjects();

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
            // Fails at attach time if the host does not implement the listener.
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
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
