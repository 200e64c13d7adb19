package com.garmelia.rapidlove;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.widget.TextView;
import android.support.v4.widget.SwipeRefreshLayout;

import com.garmelia.rapidlove.Class.FollowClass;
import com.garmelia.rapidlove.Class.PostsClass;
import com.garmelia.rapidlove.Class.User;
import com.garmelia.rapidlove.Rapidlove.RapidLoveActivity;
import com.parse.ParseException;
import com.parse.ParseInstallation;
import com.parse.ParseReset;
import com.parse.ParseSession;
import com.parse.ParseUser;

import bolts.Task;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.Callable;

/**
 * Base of the tests that run the app under Robolectric against the backend started by
 * server/start.sh on 127.0.0.1. Users get unique names, so runs never collide.
 */
public abstract class Backend {
    public static final String PASSWORD = "secret123";

    @Before
    public void deviceMedia() {
        // The device's part: MediaPlayer.create finds the app's sounds.
        ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo(200, 0));
    }

    @After
    public void resetParse() {
        ParseReset.reset();
    }

    /** Signs up a new user, who becomes the current user. */
    public static User signUp(String firstName, String lastName) throws ParseException {
        User user = new User();
        user.setUsername(firstName.toLowerCase() + UUID.randomUUID().toString().substring(0, 8));
        user.setPassword(PASSWORD);
        user.setColFirstName(firstName);
        user.setColLastName(lastName);
        user.signUp();
        return user;
    }

    public static User logIn(User user) throws ParseException {
        return (User) ParseUser.logIn(user.getUsername(), PASSWORD);
    }

    public static void follow(User from, User to) throws ParseException {
        FollowClass follow = new FollowClass();
        follow.setColFollower(from);
        follow.setColFollowing(to);
        follow.save();
    }

    /** A saved post by author, with no text or image. */
    public static PostsClass post(User author) throws ParseException {
        PostsClass post = new PostsClass();
        post.setAuthor(author);
        post.save();
        return post;
    }

    /** Ends the current session on the server, as a log-out elsewhere does; the app keeps its token. */
    public static void endSession() throws Exception {
        Task<ParseSession> session = ParseSession.getCurrentSessionInBackground();
        session.waitForCompletion();
        session.getResult().delete();
    }

    /** The main screen of the current user, the location permission already granted. */
    public static RapidLoveActivity mainScreen() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        return Robolectric.buildActivity(RapidLoveActivity.class).setup().get();
    }

    /** Shows the fragment for objectID in the main screen's container, as the app's lists do. */
    public static void show(RapidLoveActivity activity, Fragment fragment, String objectID) {
        Bundle args = new Bundle();
        args.putString("objectID", objectID);
        fragment.setArguments(args);
        activity.getSupportFragmentManager().beginTransaction().replace(R.id.main_container, fragment).commitNow();
    }

    public static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** The text of the snackbar shown in the activity, or null when none is. */
    public static String snackbar(Activity activity) {
        TextView text = activity.findViewById(android.support.design.R.id.snackbar_text);
        return text == null ? null : text.getText().toString();
    }

    /** Points the user's installation column at this device's saved installation, as the main screen does. */
    public static void saveInstallation(User user) throws ParseException {
        ParseInstallation installation = ParseInstallation.getCurrentInstallation();
        installation.save();
        user.setInstallation(installation);
        user.save();
    }

    /** The data of every push the push stand-in recorded with this senderId and type, oldest first. */
    public static List<JSONObject> pushes(String senderId, int type) throws Exception {
        List<JSONObject> found = new ArrayList<>();
        if (!Files.exists(Paths.get("server/push-log.jsonl"))) {
            return found;
        }
        for (String line : Files.readAllLines(Paths.get("server/push-log.jsonl"))) {
            JSONObject data = new JSONObject(line).getJSONObject("data");
            if (senderId.equals(data.optString("senderId")) && data.optInt("type") == type) {
                found.add(data);
            }
        }
        return found;
    }

    /** The data of the last push the push stand-in recorded with this senderId and type, or null. */
    public static JSONObject push(String senderId, int type) throws Exception {
        List<JSONObject> found = pushes(senderId, type);
        return found.isEmpty() ? null : found.get(found.size() - 1);
    }

    /**
     * What a finger's pull does once the spinner has settled (Robolectric doesn't run the
     * spinner's animation): refreshing on, then the layout's listener.
     */
    public static void pull(SwipeRefreshLayout swipe) throws Exception {
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        swipe.setRefreshing(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(swipe)).onRefresh();
    }

    /**
     * Runs the main looper until the condition holds, failing after 20 s. The device's clock moves
     * on with the real one, so delayed work (Picasso's batches, say) runs too.
     */
    public static void await(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 20000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            if (condition.call()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                fail("condition not met in 20 s");
            }
            Thread.sleep(50);
        }
    }
}
