/*
 * Reads the post id from its arguments, fetches the post with its author, fills the views in the
 * callback, then counts the post's like rows. The static helpers open and openProfile are how
 * other screens navigate: they put a fragment on main_container with the back stack, passing the
 * id as an argument. notifyAuthor is shared too: it saves a LikesClass row linking sender,
 * recipient and post, runs a callback, and calls the sendPush cloud function when the author has
 * an installation. Liking here is that call with type "like", followed by a fresh count.
 */
package com.garmelia.rapidlove.Rapidlove.Posts;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.garmelia.rapidlove.Class.LikesClass;
import com.garmelia.rapidlove.Class.PostsClass;
import com.garmelia.rapidlove.Class.User;
import com.garmelia.rapidlove.R;
import com.garmelia.rapidlove.Rapidlove.Comment.CommentsFragment;
import com.garmelia.rapidlove.Rapidlove.profile.ProfileFragment;
import com.garmelia.rapidlove.Rapidlove.profile.UserProfileFragment;
import com.parse.ParseCloud;
import com.parse.ParseQuery;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.HashMap;

/**
 * One post, by its id under "objectID": author, image, text, time and likes, with a like button
 * and the way to its comments.
 */
public class PostFragment extends Fragment {

    /**
     * Found in onCreateView before the fetch, because countLikes writes into it from a later
     * callback.
     */
    private TextView mLikesCount;
    /**
     * Null until the fetch returns; countLikes and the like button use it only after that.
     */
    private PostsClass mPost;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.fragment_post, container, false);
        final CircleImageView authorPhoto = view.findViewById(R.id.author_photo);
        final TextView authorName = view.findViewById(R.id.author_name);
        final TextView time = view.findViewById(R.id.post_time);
        final ImageView image = view.findViewById(R.id.post_image);
        final TextView text = view.findViewById(R.id.post_text);
        mLikesCount = view.findViewById(R.id.likes_count);

        final String postId = getArguments().getString("objectID");

        ParseQuery<PostsClass> query = PostsClass.getQuery();
        query.include(PostsClass.COL_AUTHOR);
        query.getInBackground(postId, (post, e) -> {
            // A null getActivity() means the fragment was detached while the fetch ran. The views
            // and Picasso need a context, so nothing is filled in that case.
            if (post == null || getActivity() == null) {
                return;
            }
            mPost = post;
            final User author = post.getAuthor();
            authorName.setText(author.getColFirstName() + " " + author.getColLastName());
            if (author.getPhotoUrl().isEmpty()) {
                authorPhoto.setImageResource(R.drawable.profile_default_photo);
            } else {
                Picasso.with(getActivity()).load(author.getPhotoUrl()).fit().placeholder(R.drawable.profile_default_photo).into(authorPhoto);
            }
            time.setText(post.getTime());
            text.setText(post.getText());
            // Without an image URL the image view keeps whatever the layout sets.
            if (!post.getPostImageUrl().isEmpty()) {
                Picasso.with(getActivity()).load(post.getPostImageUrl()).fit().centerCrop().placeholder(R.color.gray1).into(image);
            }
            countLikes();

            view.findViewById(R.id.post_author).setOnClickListener(v -> openProfile(getFragmentManager(), author));
            // The button is disabled on the first tap and never re-enabled in this fragment, so
            // each visit can add at most one like. The count refreshes only after the row is
            // saved.
            view.findViewById(R.id.btn_like).setOnClickListener(v -> {
                v.setEnabled(false);
                notifyAuthor(getString(R.string.noti_like), post, "like", 2, this::countLikes);
            });
        });

        // Set outside the fetch callback, so comments can be opened even if the post fails to
        // load; CommentsFragment then fetches by the same id.
        view.findViewById(R.id.btn_comments).setOnClickListener(v -> open(getFragmentManager(), new CommentsFragment(), postId));
        return view;
    }

    /**
     * Shows fragment in main_container over the current page, with objectId under "objectID"
     * when one is given.
     */
    public static void open(FragmentManager manager, Fragment fragment, String objectId) {
        // A null id leaves the fragment's arguments untouched, as when opening one's own profile.
        if (objectId != null) {
            Bundle args = new Bundle();
            args.putString("objectID", objectId);
            fragment.setArguments(args);
        }
        // replace on main_container together with addToBackStack means Back restores the page that
        // was showing.
        manager.beginTransaction()
                .replace(R.id.main_container, fragment)
                .addToBackStack(null)
                .commit();
    }

    /** Shows the author's profile: one's own, or another user's by id. */
    public static void openProfile(FragmentManager manager, User author) {
        // Needs a logged-in user, since User.getUser() is dereferenced. Users are compared by
        // objectId.
        if (author.getObjectId().equals(User.getUser().getObjectId())) {
            open(manager, new ProfileFragment(), null);
        } else {
            open(manager, new UserProfileFragment(), author.getObjectId());
        }
    }

    private void countLikes() {
        ParseQuery<LikesClass> likes = LikesClass.getQuery();
        likes.whereEqualTo(LikesClass.COL_POST, mPost);
        likes.whereEqualTo(LikesClass.COL_NOTI_TYPE, "like");
        // Counts matching rows. The text is the number, a space and the likes string, e.g. 4 gives
        // "4 " followed by that string.
        likes.countInBackground((count, e) -> {
            if (e == null) {
                // The context comes from the view, so forming the text does not depend on the
                // fragment still being attached.
                mLikesCount.setText(count + " " + mLikesCount.getContext().getString(R.string.likes));
            }
        });
    }

    /**
     * Saves a notification row of the given type from the current user to the post's author,
     * then pushes it to the author's installation with the post's id as senderId.
     */
    public static void notifyAuthor(String message, PostsClass post, String notiType, int pushType, Runnable saved) {
        final User currentUser = User.getUser();
        final User author = post.getAuthor();
        LikesClass notification = new LikesClass();
        notification.setAuthor(currentUser);
        notification.setToAuthor(author);
        notification.setPost(post);
        // The post image is copied only when the post has a file; otherwise the notification's
        // image stays unset.
        if (post.getPostPhotoFile() != null) {
            notification.setPostImage(post.getPostPhotoFile());
        }
        notification.setColNotiType(notiType);
        notification.saveInBackground(e -> {
            // On a failed save neither the callback nor the push runs, so a like button stays
            // disabled and the count unchanged.
            if (e != null) {
                return;
            }
            saved.run();
            // No installation means no known device for the author. The row is still saved; only
            // the push is skipped.
            if (author.getInstallation() == null) {
                return;
            }
            HashMap<String, Object> params = new HashMap<>();
            // The keys are the names sendPush receives its parameters under, so renaming one here
            // changes what that function gets.
            params.put("instalation", author.getInstallation().getObjectId());
            // pushType is sent as a number: 2 for likes from this fragment, 3 for comments from
            // CommentsFragment.
            params.put("type", pushType);
            params.put("message", message);
            params.put("senderName", currentUser.getColFirstName() + " " + currentUser.getColLastName());
            params.put("senderId", post.getObjectId());
            params.put("receiverId", author.getObjectId());
            params.put("useMasterKey", true);
            ParseCloud.callFunctionInBackground("sendPush", params);
        });
    }
}
