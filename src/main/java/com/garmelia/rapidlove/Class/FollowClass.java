/*
 * Maps a Parse "follow" row in which fromUser is the follower and toUser the followed user, both
 * stored as User pointers. A separate "following" column holds plain text.
 */
package com.garmelia.rapidlove.Class;

import com.parse.ParseClassName;
import com.parse.ParseObject;
import com.parse.ParseQuery;

@ParseClassName("follow")
public class FollowClass extends ParseObject {

    public static ParseQuery<FollowClass> getQuery() {
        return ParseQuery.getQuery(FollowClass.class);
    }

    static public String COL_FOLLOWING = "following";
    static public String COL_DATA = "createdAt";
    static public String COL_FROM_USER = "fromUser";
    static public String COL_TO_USER = "toUser";

    public String getText() { return getString(COL_FOLLOWING); }
    public void setText(String text) { put(COL_FOLLOWING, text); }


    /**
     * Reads toUser, the user being followed, not the "following" text column.
     */
    public User getColFollowing() {
        return (User) getParseObject(COL_TO_USER);
    }

    public void setColFollowing(User author) {
        put(COL_TO_USER, author);
    }

    /**
     * Reads fromUser, the user who does the following.
     */
    public User getColFollower() {
        return (User) getParseObject(COL_FROM_USER);
    }

    public void setColFollower(User author) {
        put(COL_FROM_USER, author);
    }
}
