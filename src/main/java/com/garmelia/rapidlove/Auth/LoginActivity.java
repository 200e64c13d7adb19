/*
 * Reads the two fields when the login button is tapped and rejects an empty trimmed username or an
 * empty password with a Snackbar. Otherwise it calls Parse's background login, whose callback
 * either starts RapidLoveActivity as a fresh task or shows one of two error messages.
 */
package com.garmelia.rapidlove.Auth;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AppCompatActivity;
import android.widget.EditText;

import com.garmelia.rapidlove.R;
import com.garmelia.rapidlove.Rapidlove.RapidLoveActivity;
import com.parse.ParseException;
import com.parse.ParseUser;

/**
 * Log-in with username and password; on success the main screen replaces this one.
 */
public class LoginActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        final EditText username = findViewById(R.id.input_username);
        final EditText password = findViewById(R.id.input_password);

        findViewById(R.id.btn_login).setOnClickListener(view -> {
            // Only the username is trimmed; the password is used exactly as typed, so spaces in it
            // count.
            String name = username.getText().toString().trim();
            String pass = password.getText().toString();
            if (name.isEmpty() || pass.isEmpty()) {
                Snackbar.make(view, R.string.login_missi, Snackbar.LENGTH_LONG).show();
                return;
            }
            ParseUser.logInInBackground(name, pass, (user, e) -> {
                if (user != null) {
                    // NEW_TASK with CLEAR_TASK drops every activity in the task, so Back from the
                    // main screen does not return to login; finish() closes this one as well.
                    startActivity(new Intent(this, RapidLoveActivity.class)
                            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
                    finish();
                } else if (e.getCode() == ParseException.OBJECT_NOT_FOUND) {
                    Snackbar.make(view, R.string.login_wrong, Snackbar.LENGTH_LONG).show();
                } else {
                    Snackbar.make(view, R.string.login_cant, Snackbar.LENGTH_LONG).show();
                }
            });
        });
    }
}
