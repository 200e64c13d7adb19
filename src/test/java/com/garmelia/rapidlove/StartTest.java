/*
 * Builds RapidLoveActivity through main, which grants fine location first, and follows screen
 * changes with next and open. next polls until the shadow records a started activity, and open
 * checks its class and builds it from that intent, so a chain of screens runs as on a device.
 * Where the login screen must appear, the signed-up user is logged out with ParseUser.logOut
 * first.
 */
package com.garmelia.rapidlove;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.*;
import android.location.*;
import android.support.design.widget.BottomNavigationView;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.widget.*;

import com.garmelia.rapidlove.Auth.LoginActivity;
import com.garmelia.rapidlove.Class.User;
import com.garmelia.rapidlove.Push.*;
import com.garmelia.rapidlove.Rapidlove.Explore.Discover.DiscoverFragment;
import com.garmelia.rapidlove.Rapidlove.NearMe.NearMeFragment;
import com.garmelia.rapidlove.Rapidlove.Notifications.NotificationsFragment;
import com.garmelia.rapidlove.Rapidlove.RapidLoveActivity;
import com.garmelia.rapidlove.Rapidlove.profile.ProfileFragment;
import com.parse.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.ShadowDialog;

/** Log-in, the main screen and its navigation, push routing and start-up saves, log-out. */
@RunWith(RobolectricTestRunner.class)
public class StartTest extends Backend {

    /**
     * getNextStartedActivity removes the intent it returns, so each started activity is seen once;
     * the one-element array lets the lambda hand it out.
     */
    static Intent next(Activity activity) throws Exception {
        Intent[] next = new Intent[1];
        await(() -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null);
        return next[0];
    }

    /**
     * Fails at once on an unexpected class, then builds the screen from the intent that started
     * it, so its extras reach the new activity.
     */
    static <T extends Activity> T open(Activity from, Class<T> screen) throws Exception {
        Intent intent = next(from);
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /**
     * With no user logged in, main(null) is expected to start LoginActivity; the caller waits for
     * the outcome of the click.
     */
    static LoginActivity logInScreen(String name, String password) throws Exception {
        LoginActivity login = open(main(null), LoginActivity.class);
        ((EditText) login.findViewById(R.id.input_username)).setText(name);
        ((EditText) login.findViewById(R.id.input_password)).setText(password);
        login.findViewById(R.id.btn_login).performClick();
        return login;
    }

    /**
     * The fragment now in main_container, or null if none is shown.
     */
    static Fragment shown(RapidLoveActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.main_container);
    }

    static RapidLoveActivity main(Intent intent) {
        // No permission request among the started screens.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        return Robolectric.buildActivity(RapidLoveActivity.class, intent).setup().get();
    }

    @Test
    public void logInWrongThenRightThenLogOut() throws Exception {
        User user = signUp("Lena", "Login");
        ParseUser.logOut();

        LoginActivity login = logInScreen(user.getUsername(), "wrong-password");
        // A wrong password must bring login_wrong to the snackbar.
        await(() -> login.getString(R.string.login_wrong).equals(snackbar(login)));

        ((EditText) login.findViewById(R.id.input_password)).setText(PASSWORD);
        login.findViewById(R.id.btn_login).performClick();
        RapidLoveActivity main = open(login, RapidLoveActivity.class);
        // After log-in the first page shown is DiscoverFragment.
        assertTrue(shown(main) instanceof DiscoverFragment);

        ((BottomNavigationView) main.findViewById(R.id.navigation)).setSelectedItemId(R.id.nav_profile);
        // The log-out button sits in settings, reached through the profile tab's send_private
        // button; each step waits until the next view exists.
        await(() -> main.findViewById(R.id.send_private) != null);
        main.findViewById(R.id.send_private).performClick();
        await(() -> main.findViewById(R.id.btn_log_out) != null);
        main.findViewById(R.id.btn_log_out).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        // Confirming log-out must start LoginActivity and leave no current Parse user.
        open(main, LoginActivity.class);
        assertNull(ParseUser.getCurrentUser());
    }

    @Test
    public void emptyFieldIsRefusedAndNothingSent() throws Exception {
        User user = signUp("Emma", "Empty");
        ParseUser.logOut();

        LoginActivity login = logInScreen(user.getUsername(), "");
        String refusal = login.getString(R.string.login_missi);
        await(() -> refusal.equals(snackbar(login)));
        // A further 1.5 seconds gives any request time to answer before the snackbar is checked
        // again.
        long end = System.currentTimeMillis() + 1500;
        await(() -> System.currentTimeMillis() > end);
        assertEquals(refusal, snackbar(login)); // a request sent would have brought a refusal
    }

    @Test
    public void pushExtrasOpenTheirScreens() throws Exception {
        signUp("Rita", "Route");
        String[] extras = {RapidLoveActivity.EXTRA_USER_TO_ID_FOLLOW,
                RapidLoveActivity.EXTRA_USER_TO_ID_LIKE, RapidLoveActivity.EXTRA_USER_TO_ID_COMMENT};
        Class<?>[] screens = {FollowActivity.class, LikeActivity.class, CommentsActivity.class};
        for (int i = 0; i < 3; i++) {
            // Each extra must start its screen at once and pass the id on, e.g. the like extra
            // with "id1" starts LikeActivity carrying "id1" under FollowActivity.EXTRA_USER_TO_ID.
            Intent next = shadowOf(main(new Intent().putExtra(extras[i], "id" + i))).getNextStartedActivity();
            assertEquals(screens[i].getName(), next.getComponent().getClassName());
            assertEquals("id" + i, next.getStringExtra(FollowActivity.EXTRA_USER_TO_ID));
        }
    }

    @Test
    public void navigationShowsEachScreen() throws Exception {
        signUp("Nina", "Navi");
        RapidLoveActivity activity = main(null);
        // Items and expected fragments are paired by index.
        int[] items = {R.id.nav_near_me, R.id.nav_notifications, R.id.nav_profile, R.id.nav_discover};
        Class<?>[] pages = {NearMeFragment.class, NotificationsFragment.class, ProfileFragment.class,
                DiscoverFragment.class};
        for (int i = 0; i < items.length; i++) {
            ((BottomNavigationView) activity.findViewById(R.id.navigation)).setSelectedItemId(items[i]);
            // Copied to an effectively final local because the lambda cannot capture the changing
            // loop index.
            Class<?> page = pages[i];
            await(() -> page.isInstance(shown(activity)));
        }
    }

    @Test
    public void startSavesLastActiveLocationAndInstallation() throws Exception {
        User user = signUp("Stan", "Start");
        // Only longitude is set, and the shadow LocationManager hands this back as the last known
        // GPS fix.
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLongitude(2.35);
        shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE))
                .setLastKnownLocation(LocationManager.GPS_PROVIDER, location);
        main(null);

        User[] saved = new User[1];
        // Refetches the user until an installation pointer is stored, then checks last-online and
        // location on the same fetch.
        await(() -> (saved[0] = (User) ParseObject.createWithoutData(User.class, user.getObjectId()).fetch())
                .get("installation") != null);
        assertNotNull(saved[0].getDate(User.COL_LAST_ONLINE));
        // The 1e-6 tolerance absorbs rounding in the stored geo point.
        assertEquals(2.35, saved[0].getParseGeoPoint(User.COL_GEO_POINT).getLongitude(), 1e-6);
        ParseObject installation = saved[0].getParseObject("installation").fetch();
        assertEquals(user.getObjectId(), installation.getParseUser("user").getObjectId());
    }
}
