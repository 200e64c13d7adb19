/*
 * Builds a query factory for LikesClass rows whose recipient is the current user, including the
 * sender and the post, and hands it to a paginated NotificationAdapter. A load listener ties the
 * SwipeRefreshLayout spinner to the adapter's loading state, and a pull to refresh simply reloads.
 */
package com.garmelia.rapidlove.Rapidlove.Notifications;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.garmelia.rapidlove.Adapters.NotificationAdapter;
import com.garmelia.rapidlove.Class.LikesClass;
import com.garmelia.rapidlove.Class.User;
import com.garmelia.rapidlove.R;
import com.garmelia.rapidlove.Utils.ParseRecyclerQueryAdapter;
import com.parse.ParseQuery;
import com.parse.ParseQueryAdapter;

import java.util.List;

/**
 * The follows, likes and comments addressed to the current user, newest first.
 */
public class NotificationsFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_notifications, container, false);
        final SwipeRefreshLayout swipeRefreshLayout = view.findViewById(R.id.swiperefreshlayout);
        RecyclerView recyclerView = view.findViewById(R.id.rv);

        // Matches on COL_TO_AUTHOR, the column PostFragment.notifyAuthor fills with the post's
        // author. The includes fetch the sender and the post along with each row, so binding needs
        // no further queries.
        ParseQueryAdapter.QueryFactory<LikesClass> factory = () -> {
            ParseQuery<LikesClass> query = LikesClass.getQuery();
            query.whereEqualTo(LikesClass.COL_TO_AUTHOR, User.getUser());
            query.include(LikesClass.COL_AUTHOR);
            query.include(LikesClass.COL_POST);
            query.orderByDescending(LikesClass.COL_CREATED_AT);
            return query;
        };
        final NotificationAdapter adapter = new NotificationAdapter(factory, true);
        // The spinner is turned off in onLoaded whatever the result, so a failed load does not
        // leave it spinning.
        adapter.addOnQueryLoadListener(new ParseRecyclerQueryAdapter.OnQueryLoadListener<LikesClass>() {
            @Override
            public void onLoading() {
                swipeRefreshLayout.setRefreshing(true);
            }

            @Override
            public void onLoaded(List<LikesClass> objects, Exception e) {
                swipeRefreshLayout.setRefreshing(false);
            }
        });
        swipeRefreshLayout.setOnRefreshListener(adapter::loadObjects);

        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.setAdapter(adapter);
        // Initial load; later loads come only from pull to refresh.
        adapter.loadObjects();
        return view;
    }
}
