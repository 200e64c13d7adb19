package com.garmelia.rapidlove;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.widget.SwipeRefreshLayout;

import com.garmelia.rapidlove.Class.User;
import com.parse.ParseException;
import com.parse.ParseReset;
import com.parse.ParseUser;

import org.junit.After;
import org.junit.Before;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.lang.reflect.Field;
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

    /** Runs the main looper until the condition holds, failing after 20 s. */
    public static void await(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 20000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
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
