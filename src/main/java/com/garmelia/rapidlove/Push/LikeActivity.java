/*
 * Shows a PostFragment in main_container for the id given in the user_to_id extra, which is passed
 * on as "objectID". The activity implements both profile listener interfaces so that fragments
 * expecting either one can attach, and the shared callback ignores every interaction. It extends
 * FragmentActivity, not AppCompatActivity like the other push screens.
 */
package com.garmelia.rapidlove.Push;

import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;

import com.garmelia.rapidlove.R;
import com.garmelia.rapidlove.Rapidlove.Posts.PostFragment;
import com.garmelia.rapidlove.Rapidlove.profile.ProfileFragment;
import com.garmelia.rapidlove.Rapidlove.profile.UserProfileFragment;

public class LikeActivity extends FragmentActivity implements ProfileFragment.OnFragmentInteractionListener,
        UserProfileFragment.OnFragmentInteractionListener {
    String userToId;

    public static String EXTRA_USER_TO_ID = "user_to_id";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.push_activity);

        userToId = getIntent()
                .getStringExtra(EXTRA_USER_TO_ID);

        PostFragment postFragment = new PostFragment();
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        fragmentTransaction.replace(R.id.main_container, postFragment);

        Bundle bundle = new Bundle();
        bundle.putString("objectID", userToId);

        postFragment.setArguments(bundle);

        // Not on the back stack: back closes the screen, and a recreation adds no entry.
        fragmentTransaction.commit();
    }

    /**
     * One empty method meets both listener interfaces, because they declare the same signature.
     */
    @Override
    public void onFragmentInteraction(Uri uri) {
    }
}
