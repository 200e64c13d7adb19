/*
 * Checks the profile screens inside the main activity: the user's own profile tab with its header,
 * counts and post grid, and another user's profile with follow, unfollow, visits, chat and report.
 * Data is set up through the inherited Backend helpers. Results are read from the screen with text
 * and from the stored data with counted queries. Much of the work completes in the background, so
 * assertions mostly poll with await rather than check once.
 */
package com.garmelia.rapidlove.Rapidlove.profile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.support.design.widget.BottomNavigationView;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.garmelia.rapidlove.Backend;
import com.garmelia.rapidlove.Class.FollowClass;
import com.garmelia.rapidlove.Class.LikesClass;
import com.garmelia.rapidlove.Class.RepportClass;
import com.garmelia.rapidlove.Class.User;
import com.garmelia.rapidlove.Class.VisitorsClass;
import com.garmelia.rapidlove.R;
import com.garmelia.rapidlove.Rapidlove.Posts.PostFragment;
import com.garmelia.rapidlove.Rapidlove.RapidLoveActivity;
import com.garmelia.rapidlove.Rapidlove.Settings.SettingsFragment;
import com.garmelia.rapidlove.Rapidlove.chat.ChatActivity;
import com.parse.ParseQuery;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ProfilesTest extends Backend {

    private static RapidLoveActivity userProfile(String objectID) {
        RapidLoveActivity activity = mainScreen();
        show(activity, new UserProfileFragment(), objectID);
        return activity;
    }

    /**
     * whereEqualTo adds to the query passed in and returns it, so the caller's query keeps the
     * extra condition; count() blocks on the test thread.
     */
    private static int count(ParseQuery<?> query, String key, User user) throws Exception {
        return query.whereEqualTo(key, user).count();
    }

    @Test
    public void ownProfileShowsHeaderCountsAndGrid() throws Exception {
        User fan = signUp("Fan", "One");
        User other = signUp("Other", "Two");
        User ana = signUp("Ana", "Lee");
        // Age and bio are saved before the screen opens so the header can read them.
        ana.setAge(25);
        ana.setColBio("Hi there");
        ana.save();
        post(ana);
        post(ana);
        // The owner gets one follower and follows two users, so the expected counts are 1 and 2.
        follow(fan, ana);
        follow(ana, fan);
        follow(ana, other);

        RapidLoveActivity activity = mainScreen();
        // Selecting the tab only queues a fragment transaction; executing it now puts the
        // profile's views in the activity before findViewById.
        activity.<BottomNavigationView>findViewById(R.id.navigation).setSelectedItemId(R.id.nav_profile);
        activity.getSupportFragmentManager().executePendingTransactions();
        RecyclerView grid = activity.findViewById(R.id.rvUserProfile);
        // ivLogo combines age and post count, e.g. 25 and two posts give "25 year, 2 posts"; one
        // condition polls all four so the asserts below run after everything has arrived.
        await(() -> text(activity, R.id.ivLogo).equals("25 year, 2 posts")
                && text(activity, R.id.followers_count).equals("1")
                && text(activity, R.id.following_count).equals("2")
                && grid.getAdapter().getItemCount() == 2);
        assertEquals("Ana Lee", text(activity, R.id.fullname));
        assertEquals("@" + ana.getUsername(), text(activity, R.id.username));
        assertEquals("Hi there", text(activity, R.id.description));

        // On one's own profile the edit_profile button opens EditProfileActivity.
        activity.findViewById(R.id.edit_profile).performClick();
        assertEquals(EditProfileActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // The grid's first cell exists only after layout; tapping it must put PostFragment in the
        // main container.
        await(() -> grid.findViewHolderForAdapterPosition(0) != null);
        grid.findViewHolderForAdapterPosition(0).itemView.performClick();
        await(() -> activity.getSupportFragmentManager().findFragmentById(R.id.main_container) instanceof PostFragment);
        // Popping back restores the profile, whose send_private button leads to SettingsFragment
        // on one's own profile.
        activity.getSupportFragmentManager().popBackStackImmediate();
        activity.findViewById(R.id.send_private).performClick();
        await(() -> activity.getSupportFragmentManager().findFragmentById(R.id.main_container) instanceof SettingsFragment);
    }

    @Test
    public void followThenUnfollowAnotherUser() throws Exception {
        User ana = signUp("Ana", "Lee");
        saveInstallation(ana);
        User bob = signUp("Bob", "Ray");
        RapidLoveActivity activity = userProfile(ana.getObjectId());
        TextView button = activity.findViewById(R.id.edit_profile);
        // On someone else's profile edit_profile becomes the Follow button; its label shows that
        // the follow state has loaded.
        await(() -> text(activity, R.id.edit_profile).equals("Follow"));
        // No age was saved for this user, and the header shows "Profile," in its place, followed
        // by the post count.
        assertEquals("Profile,  0 posts", text(activity, R.id.ivLogo));
        // Opening the profile must record exactly one visit from the viewer to the owner.
        await(() -> count(ParseQuery.getQuery(VisitorsClass.class).whereEqualTo("visitor", bob), "visited", ana) == 1);

        button.performClick();
        // A follow must update the counter and send a push titled with the follower's full name.
        await(() -> text(activity, R.id.followers_count).equals("1") && push(bob.getObjectId(), 4) != null);
        assertEquals("Following", button.getText().toString());
        assertEquals("Bob Ray", push(bob.getObjectId(), 4).getString("title"));
        // Following stores one follow row and one notification row of type "follow".
        assertEquals(1, count(FollowClass.getQuery().whereEqualTo(FollowClass.COL_FROM_USER, bob), FollowClass.COL_TO_USER, ana));
        ParseQuery<LikesClass> notification = LikesClass.getQuery().whereEqualTo(LikesClass.COL_AUTHOR, bob)
                .whereEqualTo(LikesClass.COL_NOTI_TYPE, "follow");
        assertEquals(1, count(notification, LikesClass.COL_TO_AUTHOR, ana));

        // Tapping again asks for confirmation, and the positive button unfollows.
        button.performClick();
        await(() -> ShadowDialog.getLatestDialog() != null);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Unfollowing must remove every notification row from the viewer to the owner, not only
        // the follow row.
        await(() -> text(activity, R.id.followers_count).equals("0")
                && count(LikesClass.getQuery().whereEqualTo(LikesClass.COL_AUTHOR, bob), LikesClass.COL_TO_AUTHOR, ana) == 0);
        assertEquals(0, count(FollowClass.getQuery(), FollowClass.COL_FROM_USER, bob));
        assertEquals("Follow", button.getText().toString());

        // a revisit, whose answer is in the cache too, saves one visit
        userProfile(ana.getObjectId());
        // Visit saving gives nothing to wait on, so the test lets two seconds pass before
        // counting.
        long settled = System.currentTimeMillis() + 2000;
        await(() -> System.currentTimeMillis() > settled);
        assertEquals(2, count(ParseQuery.getQuery(VisitorsClass.class).whereEqualTo("visitor", bob), "visited", ana));
    }

    @Test
    public void reportChatAndTheRulesBeforeLoading() throws Exception {
        User ana = signUp("Ana", "Lee");
        ana.setAge(31);
        ana.save();
        User bob = signUp("Bob", "Ray");
        // createVisitor returns null for a missing visitor and for a self-visit, so neither is
        // stored.
        assertNull(VisitorsClass.createVisitor(null, ana));
        assertNull(VisitorsClass.createVisitor(bob, bob));

        RapidLoveActivity activity = userProfile(ana.getObjectId());
        // Before loading ends, report (new_post) and chat (send_private) only toast; reset clears
        // the first toast so the second check proves a new one was shown.
        activity.findViewById(R.id.new_post).performClick();
        assertEquals("Wait to finish loading", ShadowToast.getTextOfLatestToast());
        ShadowToast.reset();
        activity.findViewById(R.id.send_private).performClick();
        assertEquals("Wait to finish loading", ShadowToast.getTextOfLatestToast());

        // The header showing age 31 marks loading as finished.
        await(() -> text(activity, R.id.ivLogo).equals("31 year, 0 posts"));
        activity.findViewById(R.id.send_private).performClick();
        assertEquals(ana.getObjectId(), shadowOf(activity).getNextStartedActivity().getStringExtra(ChatActivity.EXTRA_USER_TO_ID));
        // On another user's profile new_post reports the user after the confirming dialog.
        activity.findViewById(R.id.new_post).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        await(() -> "User reported".equals(ShadowToast.getTextOfLatestToast()));
        // The stored report must have type profile and point at the owner.
        RepportClass report = RepportClass.getQuery().whereEqualTo(RepportClass.COL_AUTHOR, bob).getFirst();
        assertEquals("profile", report.getColType());
        assertEquals(ana.getObjectId(), report.getToAuthor().getObjectId());
    }
}
