/*
 * Shows post images from a paged Parse query as circular thumbnails, each of which opens its post
 * in PostFragment when tapped. The ParseRecyclerQueryAdapter base takes the query factory and the
 * pagination flag and yields each PostsClass through getItem. onCreateViewHolder inflates
 * item_photo, onBindViewHolder loads the image and sets the tap handler, and getNextPageView
 * supplies the load-more view.
 */
package com.garmelia.rapidlove.Adapters;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.garmelia.rapidlove.Class.PostsClass;
import com.garmelia.rapidlove.R;
import com.garmelia.rapidlove.Rapidlove.Posts.PostFragment;
import com.garmelia.rapidlove.Utils.ParseRecyclerQueryAdapter;
import com.parse.ParseQueryAdapter;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

public class SearchIamgesAdapter extends ParseRecyclerQueryAdapter<PostsClass, SearchIamgesAdapter.ViewHolder> {
    private int lastPosition = -1;
    private Context context;


    /**
     * Both arguments go unchanged to ParseRecyclerQueryAdapter.
     */
    public SearchIamgesAdapter(ParseQueryAdapter.QueryFactory<PostsClass> queryFactory, boolean paginationEnabled) {
        super(queryFactory, paginationEnabled);
    }

    Context mContext;


    @Override
    public View getNextPageView(View v, ViewGroup parent) {
        // A non-null v is returned as is, so the load-more layout is inflated only when there is
        // no view to reuse.
        if (v == null) {
            v = ((LayoutInflater) parent.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.view_load_more, null);
            v.measure(v.getMeasuredWidth(), v.getMeasuredWidth());
        }
        return v;
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        CircleImageView userPhoto;

        ViewHolder(View v) {
            super(v);
            // The thumbnail is a CircleImageView, so each post image is cropped to a circle.
            userPhoto = v.findViewById(R.id.ivPhoto);

        }

    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_photo, parent, false);
        return new ViewHolder(itemView);
    }


    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        Context context = holder.itemView.getContext();
        final PostsClass postsClass = getItem(position);

        // getPostImageUrl() must not be null. An empty URL gets a plain gray background instead of
        // a network load, and no image left from the post that the recycled row showed before.
        if (postsClass.getPostImageUrl().isEmpty()) {
            Picasso.with(context).cancelRequest(holder.userPhoto);
            holder.userPhoto.setImageDrawable(null);
            holder.userPhoto.setBackgroundResource(R.color.gray1);
        } else {
            // With a URL, Picasso replaces any earlier request for this view, shows gray1 while
            // loading and on failure, and fits the image to the view's size.
            Picasso.with(context).load(postsClass.getPostImageUrl()).error(R.color.gray1).fit().placeholder(R.color.gray1).into(holder.userPhoto);
        }


        // A new listener is set on every bind, so a tap opens this position's post and not the one
        // the recycled row held before.
        holder.userPhoto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The cast only requires the view's context to be a FragmentActivity. The
                // transaction swaps main_container and goes onto the back stack, so Back returns
                // to the thumbnails.
                FragmentManager manager = ((FragmentActivity) view.getContext()).getSupportFragmentManager();
                Fragment fragment = new PostFragment();
                FragmentTransaction transaction = manager.beginTransaction();
                transaction.replace(R.id.main_container, fragment);
                Bundle args = new Bundle();
                // PostFragment reads the post's id under "objectID". The host may be any
                // activity with main_container: RapidLoveActivity, FollowActivity or LikeActivity.
                args.putString("objectID", postsClass.getObjectId());
                fragment.setArguments(args);
                transaction.addToBackStack(null);
                transaction.commit();

            }
        });
    }
}
