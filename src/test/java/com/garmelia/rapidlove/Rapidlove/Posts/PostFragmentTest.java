/*
 * Tests of the post and comment screens and of the notifications list they feed. Posts carry a
 * real PNG taken from the app's drawable resources, so notification rows can decode it into a
 * bitmap. In the first test Bob, signed up after Ana, likes and comments on Ana's post, and a
 * follow record is saved directly. The test checks the screens, the push records, and then Ana's
 * notifications after she logs in. The second test checks that a blank comment is not saved and
 * that an unknown post id shows the not-found layout.
 */
package com.garmelia.rapidlove.Rapidlove.Posts;

import static org.junit.Assert.assertEquals;

import android.graphics.drawable.BitmapDrawable;
import android.support.design.widget.BottomNavigationView;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.garmelia.rapidlove.Backend;
import com.garmelia.rapidlove.Class.CommentClass;
import com.garmelia.rapidlove.Class.LikesClass;
import com.garmelia.rapidlove.Class.PostsClass;
import com.garmelia.rapidlove.Class.User;
import com.garmelia.rapidlove.R;
import com.garmelia.rapidlove.Rapidlove.Comment.CommentsFragment;
import com.garmelia.rapidlove.Rapidlove.RapidLoveActivity;
import com.parse.ParseFile;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.file.Files;
import java.nio.file.Paths;

@RunWith(RobolectricTestRunner.class)
public class PostFragmentTest extends Backend {

    /**
     * Reads rapid.png by a path relative to the working directory, so the test must run from the
     * module directory. The image is saved before the post that refers to it.
     */
    private static PostsClass postWithImage(User author) throws Exception {
        PostsClass post = new PostsClass();
        post.setAuthor(author);
        ParseFile image = new ParseFile("post.png", Files.readAllBytes(Paths.get("src/main/res/drawable-mdpi/rapid.png")));
        image.save();
        post.setPostImage(image);
        post.save();
        return post;
    }

    /**
     * findViewHolderForAdapterPosition returns null for a position that isn't laid out, so callers
     * must wait for the row before reading it.
     */
    private static String row(RecyclerView list, int position, int id) {
        return ((TextView) list.findViewHolderForAdapterPosition(position).itemView.findViewById(id)).getText().toString();
    }

    private static View postPhoto(RecyclerView list, int position) {
        return list.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.postPhoto);
    }

    /**
     * Fills the comment box and taps send, the same steps a user would take.
     */
    private static void send(RapidLoveActivity activity, String comment) {
        activity.<EditText>findViewById(R.id.etComment).setText(comment);
        activity.findViewById(R.id.btnSendComment).performClick();
    }

    @Test
    public void likeAndCommentReachTheAuthorsNotifications() throws Exception {
        User ana = signUp("Ana", "Lee");
        saveInstallation(ana);
        PostsClass post = postWithImage(ana);
        User bob = signUp("Bob", "Ray");
        // A follow record from Bob to Ana, saved directly with type "follow". It gives Ana's list
        // its third, oldest entry, one without a post photo.
        LikesClass follow = new LikesClass();
        follow.setAuthor(bob);
        follow.setToAuthor(ana);
        follow.setColNotiType("follow");
        follow.save();

        RapidLoveActivity activity = mainScreen();
        show(activity, new PostFragment(), post.getObjectId());
        // Waiting for "0 likes" makes sure the post has loaded before the like button is tapped.
        await(() -> text(activity, R.id.likes_count).equals("0 likes"));
        assertEquals("Ana Lee", text(activity, R.id.author_name));
        activity.findViewById(R.id.btn_like).performClick();
        await(() -> text(activity, R.id.likes_count).equals("1 likes"));
        activity.findViewById(R.id.btn_comments).performClick();
        await(() -> activity.findViewById(R.id.rvComments) != null);
        RecyclerView comments = activity.findViewById(R.id.rvComments);
        await(() -> comments.getAdapter() != null);
        send(activity, "Nice one");
        await(() -> comments.findViewHolderForAdapterPosition(0) != null);
        assertEquals("Nice one", row(comments, 0, R.id.tvComment));
        assertEquals("Bob Ray", row(comments, 0, R.id.username));
        // Waits until push records exist for this post under types 2 and 3, and expects the type 3
        // record to carry Bob's full name as its title.
        await(() -> push(post.getObjectId(), 2) != null && push(post.getObjectId(), 3) != null);
        assertEquals("Bob Ray", push(post.getObjectId(), 3).getString("title"));

        // Logs in as Ana and opens a fresh main screen. Her notifications are expected newest
        // first: the comment, then the like, then the follow.
        logIn(ana);
        RapidLoveActivity main = mainScreen();
        main.<BottomNavigationView>findViewById(R.id.navigation).setSelectedItemId(R.id.nav_notifications);
        main.getSupportFragmentManager().executePendingTransactions();
        RecyclerView list = main.findViewById(R.id.rv);
        // Besides the row count, waits until both post photos hold a BitmapDrawable, meaning the
        // image has been fetched and decoded for rows 0 and 1.
        await(() -> list.getAdapter().getItemCount() == 3 && list.findViewHolderForAdapterPosition(1) != null
                && ((ImageView) postPhoto(list, 0)).getDrawable() instanceof BitmapDrawable
                && ((ImageView) postPhoto(list, 1)).getDrawable() instanceof BitmapDrawable);
        assertEquals("Bob Ray commented on your post", row(list, 0, R.id.username));
        assertEquals("Bob Ray liked your post", row(list, 1, R.id.username));
        assertEquals("Bob Ray started following you", row(list, 2, R.id.username));
        // The follow row has no post, so its photo view is expected to be hidden.
        assertEquals(View.GONE, postPhoto(list, 2).getVisibility());
    }

    @Test
    public void emptyCommentAndMissingPost() throws Exception {
        User ana = signUp("Ana", "Lee");
        PostsClass post = postWithImage(ana);
        RapidLoveActivity activity = mainScreen();
        show(activity, new CommentsFragment(), post.getObjectId());
        RecyclerView comments = activity.findViewById(R.id.rvComments);
        await(() -> comments.getAdapter() != null);
        // The whitespace-only comment must be dropped: only "Hi" shows, and the server holds
        // exactly one comment for the post.
        send(activity, "   ");
        send(activity, "Hi");
        await(() -> comments.getAdapter().getItemCount() == 1);
        assertEquals(1, CommentClass.getQuery().whereEqualTo(CommentClass.COL_POST, post).count());

        // No post has the id "missing", so the fragment is expected to show its not-found wrapper.
        show(activity, new CommentsFragment(), "missing");
        await(() -> activity.findViewById(R.id.layout_userNotFound_wrapper).getVisibility() == View.VISIBLE);
    }
}
