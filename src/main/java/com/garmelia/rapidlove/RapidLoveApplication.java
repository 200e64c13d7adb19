/*
 * Runs once per process before any activity starts. Every Parse subclass is therefore registered,
 * and the SDK configured, before any query, login or save can happen.
 */
package com.garmelia.rapidlove;

import android.app.Application;

import com.garmelia.rapidlove.Class.CommentClass;
import com.garmelia.rapidlove.Class.FollowClass;
import com.garmelia.rapidlove.Class.LikesClass;
import com.garmelia.rapidlove.Class.MessagerClass;
import com.garmelia.rapidlove.Class.MessagerListClass;
import com.garmelia.rapidlove.Class.PostsClass;
import com.garmelia.rapidlove.Class.RepportClass;
import com.garmelia.rapidlove.Class.User;
import com.garmelia.rapidlove.Class.VisitorsClass;
import com.parse.Parse;
import com.parse.ParseObject;

/**
 * The app's start: registers every Parse subclass and connects to the server named in the
 * parse_* string settings.
 */
public class RapidLoveApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();

        // Subclasses must be registered before Parse.initialize. Otherwise queries on these
        // classes return plain ParseObject instances, and casts to the subclasses fail.
        ParseObject.registerSubclass(User.class);
        ParseObject.registerSubclass(PostsClass.class);
        ParseObject.registerSubclass(CommentClass.class);
        ParseObject.registerSubclass(FollowClass.class);
        ParseObject.registerSubclass(LikesClass.class);
        ParseObject.registerSubclass(MessagerClass.class);
        ParseObject.registerSubclass(MessagerListClass.class);
        ParseObject.registerSubclass(RepportClass.class);
        ParseObject.registerSubclass(VisitorsClass.class);

        // The application id and server URL come from string resources, so moving to another Parse
        // server means changing those values, not code.
        Parse.initialize(new Parse.Configuration.Builder(this)
                .applicationId(getString(R.string.parse_app_id))
                .server(getString(R.string.parse_server_url))
                .build());
    }
}
