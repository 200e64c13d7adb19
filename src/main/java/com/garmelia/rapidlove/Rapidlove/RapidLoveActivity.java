/*
 * Sends the user to LoginActivity when no one is logged in. Otherwise it shows Discover, maps each
 * bottom bar item to a fresh page fragment, and on first creation starts the push screen for any
 * follow, like or comment id the launching intent carries. It then requests fine location if
 * needed and records the user's online time, last location and installation; the permission result
 * repeats that update once location is granted. Page switches replace main_container without the
 * back stack, whereas PostFragment.open adds to it.
 */
package com.garmelia.rapidlove.Rapidlove;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.BottomNavigationView;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;

import com.garmelia.rapidlove.Auth.LoginActivity;
import com.garmelia.rapidlove.Class.User;
import com.garmelia.rapidlove.Push.CommentsActivity;
import com.garmelia.rapidlove.Push.FollowActivity;
import com.garmelia.rapidlove.Push.LikeActivity;
import com.garmelia.rapidlove.R;
import com.garmelia.rapidlove.Rapidlove.Explore.Discover.DiscoverFragment;
import com.garmelia.rapidlove.Rapidlove.NearMe.Both.NearByUsersFragment;
import com.garmelia.rapidlove.Rapidlove.NearMe.Both.UsersBothFragment;
import com.garmelia.rapidlove.Rapidlove.NearMe.NearMeFragment;
import com.garmelia.rapidlove.Rapidlove.Notifications.NotificationsFragment;
import com.garmelia.rapidlove.Rapidlove.profile.ProfileFragment;
import com.garmelia.rapidlove.Rapidlove.profile.UserProfileFragment;
import com.parse.ParseInstallation;

import java.util.Date;

/**
 * The main screen: hosts the app's pages in main_container, with a bottom bar to move among
 * Discover, Near me, notifications and one's own profile. A push's extra opens its screen.
 */
public class RapidLoveActivity extends AppCompatActivity implements
        DiscoverFragment.OnFragmentInteractionListener,
        NearByUsersFragment.OnFragmentInteractionListener,
        UsersBothFragment.OnFragmentInteractionListener,
        ProfileFragment.OnFragmentInteractionListener,
        UserProfileFragment.OnFragmentInteractionListener {

    /**
     * Intent extras a push can carry; each holds the id passed on to FollowActivity, LikeActivity
     * or CommentsActivity.
     */
    public static final String EXTRA_USER_TO_ID_FOLLOW = "user_to_id_follow";
    public static final String EXTRA_USER_TO_ID_LIKE = "user_to_id_like";
    public static final String EXTRA_USER_TO_ID_COMMENT = "user_to_id_comment";
    /**
     * Request code matched in onRequestPermissionsResult; any value unique within this activity
     * works.
     */
    private static final int REQUEST_LOCATION = 125;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Checked before setContentView, so the layout is never inflated for a logged-out user;
        // finish() keeps Back from returning here.
        if (User.getUser() == null) {
            startActivity(new Intent(this, LoginActivity.class));
            finish();
            return;
        }

        setContentView(R.layout.activity_rapid_love);

        BottomNavigationView navigation = findViewById(R.id.navigation);
        navigation.setOnNavigationItemSelectedListener(item -> {
            switch (item.getItemId()) {
                case R.id.nav_near_me:
                    showPage(new NearMeFragment());
                    break;
                case R.id.nav_notifications:
                    showPage(new NotificationsFragment());
                    break;
                case R.id.nav_profile:
                    showPage(new ProfileFragment());
                    break;
                // Any other item, including the Discover item, shows Discover. Returning true
                // marks the tapped item as selected.
                default:
                    showPage(new DiscoverFragment());
            }
            return true;
        });
        // Only on first creation. After rotation the FragmentManager restores the current page,
        // and the push screens would otherwise open again from the same intent.
        if (savedInstanceState == null) {
            showPage(new DiscoverFragment());
            openPushTarget(EXTRA_USER_TO_ID_FOLLOW, FollowActivity.class);
            // All three extras are checked, so an intent carrying several of them starts several
            // screens, the last one on top.
            openPushTarget(EXTRA_USER_TO_ID_LIKE, LikeActivity.class);
            openPushTarget(EXTRA_USER_TO_ID_COMMENT, CommentsActivity.class);
        }

        // The permission request is asynchronous. updateCurrentUser below runs at once and skips
        // the location until permission is granted.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION)
                != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, REQUEST_LOCATION);
        }
        updateCurrentUser();
    }

    private void showPage(Fragment fragment) {
        // No addToBackStack, so Back from a page leaves the activity rather than stepping through
        // earlier pages. A fresh fragment is created on every tap, even on the current item.
        getSupportFragmentManager().beginTransaction().replace(R.id.main_container, fragment).commit();
    }

    private void openPushTarget(String extra, Class<?> screen) {
        String id = getIntent().getStringExtra(extra);
        if (id != null) {
            // The push screens all read the id under the same key.
            startActivity(new Intent(this, screen).putExtra(FollowActivity.EXTRA_USER_TO_ID, id));
        }
    }

    /**
     * Saves on the server that the user is active now, where the device last was, and which
     * installation pushes for the user go to.
     */
    private void updateCurrentUser() {
        final User user = User.getUser();
        user.setStilOnline(new Date());
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION)
                == PackageManager.PERMISSION_GRANTED) {
            LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
            Location location = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
            // GPS first, then the network provider. If neither has a fix, the stored geopoint
            // stays as it was.
            if (location == null) {
                location = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
            }
            if (location != null) {
                user.setGeoPoint(location);
            }
        }
        final ParseInstallation installation = ParseInstallation.getCurrentInstallation();
        // The installation is linked to the user here, and the user to the installation in the
        // callback; that second link is what notifyAuthor reads to find the device to push to.
        installation.put("user", user);
        installation.saveInBackground(e -> {
            if (e == null) {
                user.setInstallation(installation);
            }
            // The user is saved whether or not the installation saved, so the online time and
            // location are kept. The installation is set on the user only after it saved without
            // error.
            user.saveInBackground();
        });
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only a grant for this request reruns the update, now with location. A denial changes
        // nothing, since the first update already ran without it.
        if (requestCode == REQUEST_LOCATION && grantResults.length > 0
                && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            updateCurrentUser();
        }
    }

    @Override
    public void onFragmentInteraction(Uri uri) {
    }
}
