/*
 * Robolectric tests of the near-me screen, which holds two pages: near_by_container and
 * users_both_container, each with its own rv list, empty layout, spinner and swipe refresh. at()
 * signs up users at small offsets from a random point chosen for each run. "Me" is signed up last
 * at that point, and the tests expect distances to be measured from there and Me not to be listed.
 * The tests check which users appear and how their cards read, the paging and refresh of the
 * second list, and the empty layout through pulls that find nobody, find someone, and fail.
 */
package com.garmelia.rapidlove.Rapidlove.NearMe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.garmelia.rapidlove.Adapters.SearchUsersAdapter;
import com.garmelia.rapidlove.Backend;
import com.garmelia.rapidlove.Class.User;
import com.garmelia.rapidlove.R;
import com.garmelia.rapidlove.Rapidlove.RapidLoveActivity;
import com.garmelia.rapidlove.Rapidlove.Settings.SettingsFragment;
import com.garmelia.rapidlove.Rapidlove.profile.EditProfileActivity;
import com.garmelia.rapidlove.Utils.ParseRecyclerQueryAdapter;
import com.parse.ParseException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

@RunWith(RobolectricTestRunner.class)
public class NearMeFragmentTest extends Backend {
    private final String tag = UUID.randomUUID().toString().substring(0, 6);
    // A spot of its own for each run, so no user of another run is within 100 km.
    private final double lat = Math.random() * 120 - 60, lon = Math.random() * 340 - 170;

    /**
     * Adds the offsets to the run's point. The random range keeps latitude within ±65.009 and
     * longitude under 180 even after the largest offsets used here (5.009 and 0.025), so every
     * point is a valid coordinate.
     */
    private User at(String name, double dLat, double dLon) throws ParseException {
        User user = signUp(name + tag, "X");
        user.setGeoPoint(lat + dLat, lon + dLon);
        user.save();
        return user;
    }

    /**
     * Taps the near-me navigation item and applies the fragment transaction at once, so the
     * fragment's views can be found as soon as this returns.
     */
    private static RapidLoveActivity openNearMe() {
        RapidLoveActivity activity = Robolectric.buildActivity(RapidLoveActivity.class).setup().get();
        activity.findViewById(R.id.nav_near_me).performClick();
        activity.getSupportFragmentManager().executePendingTransactions();
        return activity;
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    @Test
    public void listsOnlyTheNearUserWithDistanceAndAge() throws Exception {
        // Ne is 0.009 degrees of latitude north (about 1 km) and Fa is 4.5 degrees north (about
        // 500 km), well beyond 100 km. Ne's age is set and saved after sign-up.
        User near = at("Ne", 0.009, 0);
        near.setAge(27);
        near.save();
        at("Fa", 4.5, 0);
        at("Me", 0, 0);
        RapidLoveActivity activity = openNearMe();
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.main_container) instanceof NearMeFragment);

        RecyclerView cards = activity.findViewById(R.id.near_by_container).findViewById(R.id.rv);
        RecyclerView both = activity.findViewById(R.id.users_both_container).findViewById(R.id.rv);
        // Waits until each list has a row, then requires exactly one in each: only Ne, because Fa
        // is too far and Me is not expected to be listed.
        await(() -> cards.getChildCount() > 0 && both.getChildCount() > 0);
        assertEquals(1, cards.getChildCount());
        assertEquals("Ne" + tag, text(cards.getChildAt(0), R.id.username));
        // At about 111 km per degree, 0.009 degrees comes to roughly 1.0 km, which is shown with
        // two decimals.
        assertEquals("1.00 km", text(cards.getChildAt(0), R.id.text_distance));
        assertEquals("27 years", text(cards.getChildAt(0), R.id.user_age));
        assertEquals(1, both.getChildCount());
        assertEquals("Ne" + tag, text(both.getChildAt(0), R.id.username));

        // Starting the activity can also start intents that have no component, such as the
        // location permission request. The loop skips those until it reaches the explicit intent
        // for EditProfileActivity.
        activity.findViewById(R.id.new_post).performClick();
        Intent next;
        do {
            next = shadowOf(activity).getNextStartedActivity();
        } while (next.getComponent() == null); // the location permission request
        assertEquals(EditProfileActivity.class.getName(), next.getComponent().getClassName());
        // send_private is expected to swap SettingsFragment into main_container.
        activity.findViewById(R.id.send_private).performClick();
        activity.getSupportFragmentManager().executePendingTransactions();
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.main_container) instanceof SettingsFragment);
    }

    @Test
    public void bothListPagesAndACachedThenNetworkAnswerDoesNotDoubleRows() throws Exception {
        // Places 26 users in a row, 0.001 degrees of longitude apart, so all are near and P0 to
        // P25 lie in order of distance. The first load is expected to stop at 25 users, leaving
        // P25 for the next page.
        for (int i = 0; i < 26; i++) {
            at("P" + i, 0, 0.001 * i);
        }
        at("Me", 0, 0);
        RapidLoveActivity activity = openNearMe();
        View page = activity.findViewById(R.id.users_both_container);
        RecyclerView both = page.findViewById(R.id.rv);
        SearchUsersAdapter users = (SearchUsersAdapter) both.getAdapter();
        SwipeRefreshLayout swipe = page.findViewById(R.id.swiperefreshlayout);
        await(() -> users.getItemCount() == 25 && !swipe.isRefreshing());

        // Added after the first page has loaded, so it records only the loads started by the pull,
        // in order, as their exceptions.
        List<Exception> answers = new ArrayList<>();
        users.addOnQueryLoadListener(new ParseRecyclerQueryAdapter.OnQueryLoadListener<User>() {
            public void onLoading() {
            }

            public void onLoaded(List<User> objects, Exception e) {
                answers.add(e);
            }
        });
        pull(swipe);
        // The pull is expected to answer twice, first from the cache and then from the network.
        // The count must still be 25, so the second answer replaces the rows instead of appending
        // to them.
        await(() -> answers.size() == 2);
        assertNull(answers.get(0)); // the cache's answer, then the network's
        assertEquals(25, users.getItemCount());
        assertFalse(swipe.isRefreshing());

        // Scrolling to index 24, the last loaded row, is expected to fetch the next page, whose
        // only user is P25, the farthest.
        both.scrollToPosition(24);
        await(() -> users.getItemCount() == 26);
        assertEquals("P25" + tag, users.getItem(25).getColFirstName());
    }

    @Test
    public void nobodyNearShowsTheEmptyLayoutUntilAPullFindsSomeone() throws Exception {
        // Fa is 5 degrees north, about 555 km away, so the near list starts empty.
        at("Fa", 5, 0);
        at("Me", 0, 0);
        RapidLoveActivity activity = openNearMe();
        View page = activity.findViewById(R.id.near_by_container);
        View empty = page.findViewById(R.id.empty_layout);
        SwipeRefreshLayout swipe = page.findViewById(R.id.swiperefreshlayout);
        await(() -> empty.getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, page.findViewById(R.id.prograss_layout).getVisibility());

        pull(swipe);
        await(() -> !swipe.isRefreshing());
        assertEquals(View.VISIBLE, empty.getVisibility());

        // Fa is at lat + 5, so the current user's new point puts Fa about 1 km away, and the next
        // pull is expected to find Fa.
        User.getUser().setGeoPoint(lat + 5.009, lon); // the user has come near the other one
        pull(swipe);
        RecyclerView cards = page.findViewById(R.id.rv);
        await(() -> !swipe.isRefreshing());
        assertEquals("Fa" + tag, text(cards.getChildAt(0), R.id.username));
        assertEquals(View.GONE, empty.getVisibility());

        // After the session ends, the failed pull is expected to clear Fa's row and show the empty
        // layout again.
        endSession(); // the next pull fails
        pull(swipe);
        await(() -> !swipe.isRefreshing());
        assertEquals(View.VISIBLE, empty.getVisibility());
    }
}
