package com.garmelia.rapidlove;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import com.garmelia.rapidlove.Auth.LoginActivity;
import com.garmelia.rapidlove.Rapidlove.RapidLoveActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartTest extends Backend {

    @Test
    public void loggedOutStartShowsLogIn() {
        RapidLoveActivity activity = Robolectric.buildActivity(RapidLoveActivity.class).setup().get();

        assertEquals(LoginActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
