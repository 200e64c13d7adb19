/*
 * Sends push payloads the way the platform delivers them: a RECEIVE broadcast carrying the JSON
 * under com.parse.Data. The tests check the notification this posts, where a tap on it leads, and
 * the screens those targets open. deliver broadcasts and drains the main looper so the receiver
 * has run, and target reads back the intent saved in the posted notification. One test goes
 * through the server's sendPush function and waits for the push to be recorded; the rest build
 * payloads by hand.
 */
package com.garmelia.rapidlove.Push;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.*;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;

import com.garmelia.rapidlove.Auth.LoginActivity;
import com.garmelia.rapidlove.Backend;
import com.garmelia.rapidlove.Class.*;
import com.garmelia.rapidlove.R;
import com.garmelia.rapidlove.Rapidlove.Comment.CommentsFragment;
import com.garmelia.rapidlove.Rapidlove.Posts.PostFragment;
import com.garmelia.rapidlove.Rapidlove.RapidLoveActivity;
import com.garmelia.rapidlove.Rapidlove.chat.ChatActivity;
import com.garmelia.rapidlove.Rapidlove.profile.UserProfileFragment;
import com.parse.*;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;

import java.util.*;

/** Pushes as Android delivers them, their tap targets, and the screens those open. */
@RunWith(RobolectricTestRunner.class)
public class PushTest extends Backend {

    /**
     * Broadcasts are dispatched through the main looper, so idling it runs the receiver before the
     * notification manager is returned for checks.
     */
    static NotificationManager deliver(String data) {
        RuntimeEnvironment.getApplication().sendBroadcast(
                new Intent("com.parse.push.intent.RECEIVE").putExtra("com.parse.Data", data));
        shadowOf(Looper.getMainLooper()).idle();
        return (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
    }

    static Intent target(String data) {
        // Reads the Intent saved inside the contentIntent of the notification with id 0, that is,
        // where a tap on it would go.
        return shadowOf(shadowOf(deliver(data)).getNotification(0).contentIntent).getSavedIntent();
    }

    @Test
    public void chatPushFromBackendOpensChatWithSender() throws Exception {
        User receiver = signUp("Rosa", "Receiver");
        // The installation is tied to the receiver and saved before the sender signs up, because
        // signUp switches the current user. Its objectId is what the "instalation" parameter
        // carries.
        ParseInstallation installation = ParseInstallation.getCurrentInstallation();
        installation.put("user", receiver);
        installation.save();
        User sender = signUp("Sam", "Sender");
        HashMap<String, Object> params = new HashMap<>();
        params.put("instalation", installation.getObjectId());
        params.put("type", 1);
        params.put("message", "hello Rosa");
        params.put("senderName", "Sam Sender");
        params.put("senderId", sender.getObjectId());
        // Calls the cloud function and returns once it answers; the test then polls push() for the
        // server's record rather than assuming it is already there.
        ParseCloud.callFunction("sendPush", params);

        // The record can appear after the call returns, so the test waits; await fails after 20 s.
        await(() -> push(sender.getObjectId(), 1) != null);

        // The recorded payload is delivered again as if from the platform, so the notification
        // checked is built from the server's own data.
        Notification notification = shadowOf(deliver(push(sender.getObjectId(), 1).toString())).getNotification(0);
        assertEquals("Sam Sender", shadowOf(notification).getContentTitle().toString());
        assertEquals("hello Rosa", shadowOf(notification).getContentText().toString());
        assertEquals(R.drawable.rapid, notification.getSmallIcon().getResId());
        // The sound URI ends in the raw resource's id, so comparing the last segment checks that
        // the yoh sound was chosen.
        assertTrue(notification.sound.toString().endsWith("/" + R.raw.yoh));
        Intent target = shadowOf(notification.contentIntent).getSavedIntent();
        // A chat push opens ChatActivity directly, with the sender's id as the user to chat with.
        assertEquals(ChatActivity.class.getName(), target.getComponent().getClassName());
        assertEquals(sender.getObjectId(), target.getStringExtra(ChatActivity.EXTRA_USER_TO_ID));
    }

    @Test
    public void eachTypeHasItsTarget() throws Exception {
        // A signed-in user is needed; the logged-out test below shows typed pushes go to log-in
        // instead.
        signUp("Tina", "Target");
        // Defaults first: Robolectric merges the extras of a PendingIntent updated in place.
        for (String data : new String[]{"{\"type\":7,\"senderId\":\"s\"}", "{\"type\":1}"}) {
            // An unknown type (7) and a type 1 payload without senderId both fall back to the main
            // screen with no extras.
            Intent intent = target(data);
            assertEquals(RapidLoveActivity.class.getName(), intent.getComponent().getClassName());
            // getExtras may be null or an empty bundle; both count as no extras.
            assertTrue(intent.getExtras() == null || intent.getExtras().isEmpty());
        }
        String[] extras = {RapidLoveActivity.EXTRA_USER_TO_ID_FOLLOW, RapidLoveActivity.EXTRA_USER_TO_ID_LIKE,
                RapidLoveActivity.EXTRA_USER_TO_ID_COMMENT};
        // types[i] pairs with extras[i]: 4 is follow, 2 is like, 3 is comment. For example, i = 1
        // sends {"type":2,"senderId":"s1"} and expects s1 under the like extra.
        int[] types = {4, 2, 3};
        for (int i = 0; i < 3; i++) {
            Intent intent = target("{\"type\":" + types[i] + ",\"senderId\":\"s" + i + "\"}");
            assertEquals(RapidLoveActivity.class.getName(), intent.getComponent().getClassName());
            assertEquals("s" + i, intent.getStringExtra(extras[i]));
        }
    }

    @Test
    public void loggedOutTypedPushOpensLogIn() {
        // No user signs up in this test, so the typed push starts the log-in screen; with no
        // activity running, it is read from the application's shadow.
        deliver("{\"type\":4,\"senderId\":\"s\"}");
        assertEquals(LoginActivity.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void badPayloadPostsNothing() {
        // Text that is not JSON posts nothing: the notification manager ends with zero
        // notifications.
        assertEquals(0, shadowOf(deliver("not json")).size());
    }

    @Test
    public void listenerGetsTheJson() {
        JSONObject[] got = new JSONObject[1];
        // The listener is static on the receiver, so it is cleared right after delivery to keep it
        // out of later tests; the one-slot array lets the lambda store what it got.
        RapidPushReceiver.setOnPushReceiveListener(json -> got[0] = json);
        deliver("{\"type\":1,\"message\":\"hi\"}");
        RapidPushReceiver.setOnPushReceiveListener(null);
        assertEquals("hi", got[0].optString("message"));
    }

    @Test
    @SuppressWarnings("unchecked")
    public void pushScreensOpenTheirFragments() throws Exception {
        User author = signUp("Paula", "Poster");
        PostsClass post = post(author);
        // Parallel arrays: follow opens the author's profile, while like and comment open the
        // post, each shown in main_container with the passed id as objectID.
        Class<? extends FragmentActivity>[] screens =
                new Class[]{FollowActivity.class, LikeActivity.class, CommentsActivity.class};
        Class<?>[] fragments = {UserProfileFragment.class, PostFragment.class, CommentsFragment.class};
        String[] ids = {author.getObjectId(), post.getObjectId(), post.getObjectId()};
        for (int i = 0; i < 3; i++) {
            // The one key FollowActivity.EXTRA_USER_TO_ID is sent to all three screens; a screen
            // reading another key would fail the objectID check.
            Intent intent = new Intent().putExtra(FollowActivity.EXTRA_USER_TO_ID, ids[i]);
            FragmentActivity screen = Robolectric.buildActivity(screens[i], intent).setup().get();
            Fragment shown = screen.getSupportFragmentManager().findFragmentById(R.id.main_container);
            assertTrue(fragments[i].isInstance(shown));
            assertEquals(ids[i], shown.getArguments().getString("objectID"));
            // With only the pushed fragment shown, Back finishes the screen instead of revealing
            // something under it.
            screen.onBackPressed();
            assertTrue(screen.isFinishing());
        }
    }

    @Test
    public void gridPostOpensInFollowScreen() throws Exception {
        // Nadia's post gives her profile grid a cell; Lina signs up next, so the viewer is someone
        // other than the profile's owner.
        User nadia = signUp("Nadia", "Follower");
        PostsClass post = post(nadia);
        signUp("Lina", "Followed");
        FollowActivity activity = Robolectric.buildActivity(FollowActivity.class,
                new Intent().putExtra(FollowActivity.EXTRA_USER_TO_ID, nadia.getObjectId())).setup().get();
        RecyclerView grid = activity.findViewById(R.id.rvUserProfile);
        // The grid fills from an asynchronous query, so the looper runs until the first cell is
        // bound.
        await(() -> grid.findViewHolderForAdapterPosition(0) != null);
        grid.findViewHolderForAdapterPosition(0).itemView.performClick();
        // Runs the transaction the click committed, so the post fragment is in place before it is
        // checked.
        activity.getSupportFragmentManager().executePendingTransactions();
        Fragment shown = activity.getSupportFragmentManager().findFragmentById(R.id.main_container);
        assertTrue(shown instanceof PostFragment);
        assertEquals(post.getObjectId(), shown.getArguments().getString("objectID"));
        // The click's transaction went onto the back stack, so Back pops the post and the profile
        // fragment shows again.
        activity.onBackPressed();
        activity.getSupportFragmentManager().executePendingTransactions();
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.main_container) instanceof UserProfileFragment);
    }
}
