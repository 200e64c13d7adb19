/*
 * Wires two header buttons: one puts SettingsFragment over main_container on the back stack, and
 * the other starts EditProfileActivity. It then places NearByUsersFragment and UsersBothFragment
 * in their child containers.
 */
package com.garmelia.rapidlove.Rapidlove.NearMe;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.garmelia.rapidlove.R;
import com.garmelia.rapidlove.Rapidlove.NearMe.Both.NearByUsersFragment;
import com.garmelia.rapidlove.Rapidlove.NearMe.Both.UsersBothFragment;
import com.garmelia.rapidlove.Rapidlove.Settings.SettingsFragment;
import com.garmelia.rapidlove.Rapidlove.profile.EditProfileActivity;

/**
 * The near-me page: the users near the current one, as cards and as a paged grid.
 */
public class NearMeFragment extends Fragment {

    @BindView(R.id.send_private)
    ImageView ButtonSettings;
    @BindView(R.id.new_post)
    ImageView ButtonNewPost;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_near_me, container, false);
        ButterKnife.bind(this, view);

        // getFragmentManager() is the activity's manager, so settings replace this whole page
        // rather than a child container. addToBackStack lets Back return here.
        ButtonSettings.setOnClickListener(v -> getFragmentManager().beginTransaction()
                .replace(R.id.main_container, new SettingsFragment())
                .addToBackStack(null)
                .commit());
        ButtonNewPost.setOnClickListener(v -> startActivity(new Intent(getActivity(), EditProfileActivity.class)));

        // Only on first creation, because after recreation the child fragment manager restores
        // both children itself. Replacing them again would discard the restored instances.
        if (savedInstanceState == null) {
            getChildFragmentManager().beginTransaction()
                    .replace(R.id.near_by_container, new NearByUsersFragment())
                    .replace(R.id.users_both_container, new UsersBothFragment())
                    .commit();
        }
        return view;
    }
}
