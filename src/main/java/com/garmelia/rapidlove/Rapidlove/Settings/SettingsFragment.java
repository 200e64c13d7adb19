/*
 * Inflates the settings layout and wires its log-out button to a confirmation dialog. On yes, the
 * Parse session is ended in the background, and the log-in screen starts when that call answers.
 * On no, the dialog just closes.
 */
package com.garmelia.rapidlove.Rapidlove.Settings;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.garmelia.rapidlove.Auth.LoginActivity;
import com.garmelia.rapidlove.R;
import com.parse.ParseUser;

/**
 * Settings: log out, after a yes/no confirmation, back to the log-in screen.
 */
public class SettingsFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_settings, container, false);
        view.findViewById(R.id.btn_log_out).setOnClickListener(v -> new AlertDialog.Builder(getActivity())
                .setTitle(R.string.settings_log_out)
                .setMessage(R.string.settings_log_question)
                .setPositiveButton(R.string.settings_log_yes, (dialog, which) -> ParseUser.logOutInBackground(e ->
                        startActivity(new Intent(getActivity(), LoginActivity.class)
                                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK))))
                .setNegativeButton(R.string.settings_log_no, null)
                .show());
        return view;
    }
}
