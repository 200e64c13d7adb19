/*
 * Robolectric tests of the discover screen that RapidLoveActivity shows first, run against the
 * backend through the Backend helpers. Each test signs up users whose names carry a per-run tag
 * and saves their posts through post(). Then it builds the activity and checks the vertical feed
 * and the horizontal user strip. The first test checks which posts the feed holds and in what
 * order, pages the strip to its end with a load listener, and opens a post by tapping its image.
 * The second test checks the empty layout, a pull that loads a new post, and a failed pull that
 * keeps the old rows.
 */
package com.garmelia.rapidlove.Rapidlove.Explore.Discover;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.garmelia.rapidlove.Adapters.SearchUsersAdapter;
import com.garmelia.rapidlove.Backend;
import com.garmelia.rapidlove.Class.PostsClass;
import com.garmelia.rapidlove.Class.User;
import com.garmelia.rapidlove.R;
import com.garmelia.rapidlove.Rapidlove.Posts.PostFragment;
import com.garmelia.rapidlove.Rapidlove.RapidLoveActivity;
import com.garmelia.rapidlove.Utils.ParseRecyclerQueryAdapter;
import com.parse.ParseException;
import com.parse.ParseFile;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1200dp")
public class DiscoverFragmentTest extends Backend {
    /**
     * Six random characters added to every name, so users left by other runs or tests on the same
     * backend can't satisfy or break the name assertions.
     */
    private final String tag = UUID.randomUUID().toString().substring(0, 6);

    /**
     * The image file is saved before the post that points at it. The saved post is returned so a
     * test can compare its object id with what the screen is given.
     */
    private static PostsClass post(User author, String text) throws ParseException {
        ParseFile image = new ParseFile("p.png", new byte[]{1, 2, 3});
        image.save();
        PostsClass post = new PostsClass();
        post.setAuthor(author);
        post.setText(text);
        post.setPostImage(image);
        post.save();
        return post;
    }

    /**
     * Reads the text of view id from each child currently attached to the list, in child order.
     * Only bound, laid-out rows count, so callers wait for the child count first.
     */
    private static List<String> texts(RecyclerView list, int id) {
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            texts.add(((TextView) list.getChildAt(i).findViewById(id)).getText().toString());
        }
        return texts;
    }

    /**
     * Unlike texts(), reads the adapter's items, so names scrolled out of view are still included.
     */
    private static List<String> names(SearchUsersAdapter users) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < users.getItemCount(); i++) {
            names.add(users.getItem(i).getColFirstName());
        }
        return names;
    }

    @Test
    public void feedHoldsOwnAndFollowedPostsNewestFirstAndStripTheOthers() throws Exception {
        // C, A and B are signed up in that order, each with one post, so B's post is the newest
        // and C's the oldest. A then follows only B, so the expected feed is B's post, then A's,
        // with C's left out.
        User c = signUp("Cy" + tag, "C");
        post(c, "by C");
        User a = signUp("Al" + tag, "A");
        post(a, "by A");
        User b = signUp("Bo" + tag, "B");
        PostsClass byB = post(b, "by B");
        logIn(a);
        follow(a, b);

        // setup() takes the activity through create, start, resume and layout. The assertion
        // checks that the discover fragment is what main_container holds at start.
        RapidLoveActivity activity = Robolectric.buildActivity(RapidLoveActivity.class).setup().get();
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.main_container) instanceof DiscoverFragment);
        RecyclerView feed = activity.findViewById(R.id.recentsRecycleView);
        await(() -> feed.getChildCount() == 2);
        assertEquals(Arrays.asList("by B", "by A"), texts(feed, R.id.post_text));
        // Author rows show first name, a space and last name, e.g. "Bo" + tag + " B".
        assertEquals(Arrays.asList("Bo" + tag + " B", "Al" + tag + " A"), texts(feed, R.id.author_name));

        // The strip pages through every user with a first name: scroll on to its end.
        RecyclerView strip = activity.findViewById(R.id.horizontal_recycler_view);
        SearchUsersAdapter users = (SearchUsersAdapter) strip.getAdapter();
        // One-element arrays let the anonymous listener change the counts: asked counts page loads
        // started and answered counts loads finished.
        int[] asked = {0}, answered = {0};
        users.addOnQueryLoadListener(new ParseRecyclerQueryAdapter.OnQueryLoadListener<User>() {
            public void onLoading() {
                asked[0]++;
            }

            public void onLoaded(List<User> objects, Exception e) {
                answered[0]++;
            }
        });
        await(() -> users.getItemCount() > 0);
        // Repeats while the last pass started a new load. Each pass records asked, scrolls to the
        // last item, and waits until that row is bound and every started load has answered.
        // Example: if the first scroll starts one more page, asked goes from 0 to 1 and the loop
        // runs again; if the next scroll starts none, asked stays 1 and the loop ends.
        for (int before = -1; before != asked[0]; ) {
            before = asked[0];
            int last = users.getItemCount() - 1;
            strip.scrollToPosition(last);
            await(() -> strip.findViewHolderForAdapterPosition(last) != null && answered[0] == asked[0]);
        }
        // B and C are expected in the strip whether A follows them or not, while the logged-in A
        // is expected to be absent.
        assertTrue(names(users).containsAll(Arrays.asList("Bo" + tag, "Cy" + tag)));
        assertFalse(names(users).contains("Al" + tag));

        // The first row is B's post, the newest. executePendingTransactions applies the fragment
        // change at once, so the lookup below sees PostFragment with B's id under "objectID".
        feed.getChildAt(0).findViewById(R.id.post_image).performClick();
        activity.getSupportFragmentManager().executePendingTransactions();
        Fragment page = activity.getSupportFragmentManager().findFragmentById(R.id.main_container);
        assertTrue(page instanceof PostFragment);
        assertEquals(byB.getObjectId(), page.getArguments().getString("objectID"));
    }

    @Test
    public void nothingToSeeShowsEmptyLayoutThenPullToRefreshLoads() throws Exception {
        // D has no posts and follows nobody, so the first load is expected to end with the empty
        // layout shown and the spinner gone.
        User d = signUp("Di" + tag, "D");
        RapidLoveActivity activity = Robolectric.buildActivity(RapidLoveActivity.class).setup().get();
        View empty = activity.findViewById(R.id.empty_layout);
        View spinner = activity.findViewById(R.id.prograss_layout);
        await(() -> empty.getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, spinner.getVisibility());

        // The post is saved after the first load has finished, so only the pull can bring it into
        // the feed.
        post(d, "first post");
        SwipeRefreshLayout swipe = activity.findViewById(R.id.swiperefreshlayout);
        pull(swipe);
        RecyclerView feed = activity.findViewById(R.id.recentsRecycleView);
        await(() -> !swipe.isRefreshing());
        assertEquals(Arrays.asList("first post"), texts(feed, R.id.post_text));
        assertEquals(View.GONE, empty.getVisibility());

        // With the session ended, the pull's query fails. The refresh indicator must still stop,
        // the error toast must show, and the row loaded earlier must stay.
        endSession(); // the next pull fails
        pull(swipe);
        await(() -> !swipe.isRefreshing() && "Error loading posts!".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(Arrays.asList("first post"), texts(feed, R.id.post_text));
    }
}
