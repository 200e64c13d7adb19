/*
 * Fills item_post rows from a list the Discover feed owns, casting each entry to PostsClass on
 * bind. The author's name and photo come from the post's author, and the post image is always
 * requested from Picasso with a gray placeholder and error colour. Two click listeners route into
 * PostFragment's static helpers, using the FragmentManager of the RapidLoveActivity that hosts the
 * row.
 */
package com.garmelia.rapidlove.Adapters;

import android.content.Context;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.garmelia.rapidlove.Class.PostsClass;
import com.garmelia.rapidlove.Class.User;
import com.garmelia.rapidlove.R;
import com.garmelia.rapidlove.Rapidlove.Posts.PostFragment;
import com.garmelia.rapidlove.Rapidlove.RapidLoveActivity;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.List;

/**
 * The Discover feed's rows: each post with its author, time, text and image. The author opens
 * their profile and the image opens the post.
 */
public class PostsAdsAdapter extends RecyclerView.Adapter<PostsAdsAdapter.ViewHolder> {
    private final Context mContext;
    /**
     * Every entry is a PostsClass. The list is kept by reference, so the feed's refills show after
     * the matching notify call.
     */
    private final List<Object> mPosts;

    public PostsAdsAdapter(Context mContext, List<Object> posts) {
        this.mContext = mContext;
        this.mPosts = posts;
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        View author;
        CircleImageView authorPhoto;
        TextView authorName;
        TextView time;
        TextView text;
        ImageView image;

        ViewHolder(View v) {
            super(v);
            author = v.findViewById(R.id.post_author);
            authorPhoto = v.findViewById(R.id.author_photo);
            authorName = v.findViewById(R.id.author_name);
            time = v.findViewById(R.id.post_time);
            text = v.findViewById(R.id.post_text);
            image = v.findViewById(R.id.post_image);
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_post, parent, false));
    }

    @Override
    public int getItemCount() {
        return mPosts.size();
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // The cast relies on the rule stated on mPosts; any other entry type throws
        // ClassCastException here.
        final PostsClass post = (PostsClass) mPosts.get(position);
        final User author = post.getAuthor();

        // The name is the first and last name joined by one space, e.g. "A" and "B" give "A B".
        holder.authorName.setText(author.getColFirstName() + " " + author.getColLastName());
        if (author.getPhotoUrl().isEmpty()) {
            holder.authorPhoto.setImageResource(R.drawable.profile_default_photo);
        } else {
            // error() as well as placeholder(), so a failed download leaves the default photo
            // rather than an empty circle.
            Picasso.with(mContext).load(author.getPhotoUrl()).fit().placeholder(R.drawable.profile_default_photo)
                    .error(R.drawable.profile_default_photo).into(holder.authorPhoto);
        }
        holder.time.setText(post.getTime());
        holder.text.setText(post.getText());
        Picasso.with(mContext).load(post.getPostImageUrl()).fit().centerCrop().placeholder(R.color.gray1)
                .error(R.color.gray1).into(holder.image);

        // Listeners are reset on every bind so a reused holder opens this row's author and post,
        // not the previous row's. post and author are final locals captured by the lambdas.
        holder.author.setOnClickListener(view -> PostFragment.openProfile(manager(view), author));
        holder.image.setOnClickListener(view -> PostFragment.open(manager(view), new PostFragment(), post.getObjectId()));
    }

    /**
     * Assumes the row is shown inside RapidLoveActivity; in any other activity this cast throws
     * ClassCastException.
     */
    private static FragmentManager manager(View view) {
        return ((RapidLoveActivity) view.getContext()).getSupportFragmentManager();
    }
}
