/*
 * Fetches the post with its author, then builds a CommentsAdapter whose query selects that post's
 * comments with their authors, oldest first, attaches it and loads. Sending saves a CommentClass
 * linked to the fetched post and the current user, reloads the adapter, and calls
 * PostFragment.notifyAuthor to record and push a comment notification. mPost stays null until the
 * fetch succeeds, which blocks sending before then.
 */
package com.garmelia.rapidlove.Rapidlove.Comment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.garmelia.rapidlove.Adapters.CommentsAdapter;
import com.garmelia.rapidlove.Class.CommentClass;
import com.garmelia.rapidlove.Class.PostsClass;
import com.garmelia.rapidlove.Class.User;
import com.garmelia.rapidlove.R;
import com.garmelia.rapidlove.Rapidlove.Posts.PostFragment;
import com.garmelia.rapidlove.Utils.views.SendCommentButton;
import com.parse.ParseQuery;

/**
 * The comments of the post whose id comes under "objectID", oldest first, with a field to add
 * one.
 */
public class CommentsFragment extends Fragment {

    @BindView(R.id.contentRoot)
    LinearLayout contentRoot;
    @BindView(R.id.rvComments)
    RecyclerView rvComments;
    @BindView(R.id.llAddComment)
    LinearLayout llAddComment;
    @BindView(R.id.etComment)
    EditText etComment;
    @BindView(R.id.btnSendComment)
    SendCommentButton btnSendComment;
    @BindView(R.id.layout_userNotFound_wrapper)
    LinearLayout mUserNotFoundLayout;
    @BindView(R.id.root_view)
    View rootView;

    private PostsClass mPost;
    private CommentsAdapter mAdapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_comments, container, false);
        ButterKnife.bind(this, view);
        rvComments.setLayoutManager(new LinearLayoutManager(getActivity()));

        ParseQuery<PostsClass> query = PostsClass.getQuery();
        query.include(PostsClass.COL_AUTHOR);
        // A null post, whether the post is missing or the fetch failed, swaps the whole content
        // for the not-found layout, hiding the input field and button with it.
        query.getInBackground(getArguments().getString("objectID"), (post, e) -> {
            if (post == null) {
                contentRoot.setVisibility(View.GONE);
                mUserNotFoundLayout.setVisibility(View.VISIBLE);
                return;
            }
            mPost = post;
            // The factory captures the fetched post, so every reload, including the one after
            // sending, queries this post's comments again.
            mAdapter = new CommentsAdapter(() -> {
                ParseQuery<CommentClass> comments = CommentClass.getQuery();
                comments.whereEqualTo(CommentClass.COL_POST, post);
                comments.include(CommentClass.COL_AUTHOR);
                comments.orderByAscending(CommentClass.COL_CREATED_AT);
                return comments;
            }, true);
            rvComments.setAdapter(mAdapter);
            mAdapter.loadObjects();
        });

        btnSendComment.setOnClickListener(v -> sendComment());
        return view;
    }

    private void sendComment() {
        final String text = etComment.getText().toString().trim();
        // Empty or whitespace-only text is ignored. So is any tap before the post has loaded,
        // since the comment needs mPost as its target.
        if (text.isEmpty() || mPost == null) {
            return;
        }
        CommentClass comment = new CommentClass();
        comment.setCommentt(text);
        comment.setAuthor(User.getUser());
        comment.setPost(mPost);
        // The field is cleared before the save finishes, so the text is not restored if saving
        // fails.
        etComment.setText(null);
        comment.saveInBackground(e -> {
            if (e == null) {
                mAdapter.loadObjects();
                // The type string "comment" and push type 3 pair with "like" and 2 in
                // PostFragment. The empty Runnable means nothing more happens here once the
                // notification row is saved.
                PostFragment.notifyAuthor(getString(R.string.noti_comment), mPost, "comment", 3, () -> { });
            }
        });
    }
}
