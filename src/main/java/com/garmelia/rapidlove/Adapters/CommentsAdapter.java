/*
 * Shows the CommentClass rows that the ParseRecyclerQueryAdapter base loads from the supplied
 * query factory. Each bind reads the comment at its position with getItem and joins the author's
 * first and last name with one space. It then loads the author photo with Picasso or falls back to
 * the default drawable. The factory's query must include the author pointer, since binding reads
 * the author's fields.
 */
package com.garmelia.rapidlove.Adapters;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.garmelia.rapidlove.Class.CommentClass;
import com.garmelia.rapidlove.Class.User;
import com.garmelia.rapidlove.R;
import com.garmelia.rapidlove.Utils.ParseRecyclerQueryAdapter;
import com.parse.ParseQueryAdapter;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

/**
 * A post's comments: author photo and name, text and time.
 */
public class CommentsAdapter extends ParseRecyclerQueryAdapter<CommentClass, CommentsAdapter.ViewHolder> {

    /**
     * The query factory and paginationEnabled are handed unchanged to the base adapter, which does
     * the loading.
     */
    public CommentsAdapter(ParseQueryAdapter.QueryFactory<CommentClass> queryFactory, boolean paginationEnabled) {
        super(queryFactory, paginationEnabled);
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        CircleImageView userPhoto;
        TextView name;
        TextView comment;
        TextView time;

        ViewHolder(View v) {
            super(v);
            userPhoto = v.findViewById(R.id.ivUserAvatar);
            name = v.findViewById(R.id.username);
            comment = v.findViewById(R.id.tvComment);
            time = v.findViewById(R.id.time);
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_comment, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        CommentClass comment = getItem(position);
        User author = comment.getAuthor();
        holder.name.setText(author.getColFirstName() + " " + author.getColLastName());
        holder.comment.setText(comment.getComment());
        holder.time.setText(comment.getTime());
        // An empty URL means no photo. The default drawable is set directly so a recycled holder
        // does not keep a previous author's picture.
        if (author.getPhotoUrl().isEmpty()) {
            holder.userPhoto.setImageResource(R.drawable.profile_default_photo);
        } else {
            Picasso.with(holder.itemView.getContext()).load(author.getPhotoUrl()).fit()
                    .placeholder(R.drawable.profile_default_photo).into(holder.userPhoto);
        }
    }
}
