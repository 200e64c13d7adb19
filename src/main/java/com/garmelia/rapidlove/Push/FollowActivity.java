/*
 * Shows a UserProfileFragment in main_container for the id given in the user_to_id extra, which is
 * passed on as "objectID". The activity implements the fragment's listener so the fragment can
 * call back, but the callback does nothing. A new fragment replaces the old one on every onCreate.
 */
package com.garmelia.rapidlove.Push;

import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;

import com.garmelia.rapidlove.R;
import com.garmelia.rapidlove.Rapidlove.profile.UserProfileFragment;

public class FollowActivity extends AppCompatActivity implements UserProfileFragment.OnFragmentInteractionListener {
    String userToId;

    public static String EXTRA_USER_TO_ID = "user_to_id";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.push_activity);

        userToId = getIntent()
                .getStringExtra(EXTRA_USER_TO_ID);

        FragmentManager fragmentManager = getSupportFragmentManager();
        UserProfileFragment userProfileFragment = new UserProfileFragment();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.replace(R.id.main_container, userProfileFragment);

        Bundle bundle = new Bundle();
        bundle.putString("objectID", userToId);

        userProfileFragment.setArguments(bundle);

        // Not on the back stack: back closes the screen, and a recreation adds no entry.
        fragmentTransaction.commit();
    }

    /**
     * Required by the fragment's listener interface; interactions from the profile fragment are
     * accepted and ignored.
     */
    @Override
    public void onFragmentInteraction(Uri uri) {
    }
}
