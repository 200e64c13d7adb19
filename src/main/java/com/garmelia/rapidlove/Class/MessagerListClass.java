/*
 * Maps a "MessageList" row, the per-conversation entry with the same sender, recipient, text,
 * image and read fields as a single message. Its time comes from updatedAt, so the entry reflects
 * its last change rather than its creation.
 */
package com.garmelia.rapidlove.Class;

import com.garmelia.rapidlove.Utils.TimeAgo;
import com.parse.ParseClassName;
import com.parse.ParseFile;
import com.parse.ParseObject;
import com.parse.ParseQuery;

import java.util.Date;

@ParseClassName("MessageList")
public class MessagerListClass extends ParseObject {

    public static ParseQuery<MessagerListClass> getMessageQuery() {
        return new ParseQuery<>(MessagerListClass.class);
    }

    public static final String COL_USER_FROM = "fromUserId";
    public static final String COL_USER_TO = "toUserId";
    public static final String COL_TEXT = "text";
    public static final String COL_IMAGE = "image";
    public static final String COL_READ = "read";
    /**
     * Despite the name, this holds the "updatedAt" key. Queries that sort on it order
     * conversations by last update, which matches getTime.
     */
    public static final String COL_CREATED_AT = "updatedAt";


    public void setFrom(User author) { put(COL_USER_FROM, author); }//user relacionado

    /**
     * The sender pointer must be set, because its objectId is read directly.
     */
    public String getUserFromId() {
        User author = (User) get(COL_USER_FROM);
        return author.getObjectId();
    }

    /**
     * The recipient pointer must be set, because its objectId is read directly.
     */
    public String getUserToId() {
        User to = (User) get(COL_USER_TO);
        return to.getObjectId();
    }

    public void setTo(User author) { put(COL_USER_TO, author); }//user relacionado


    public String getText() { return getString(COL_TEXT); }
    public void setText(String text) { put(COL_TEXT, text); }

    /**
     * The read state is kept as a string, so checks must compare against the exact stored text.
     */
    public String getRead() { return getString(COL_READ); }
    public void setRead(String read) { put(COL_READ, read); }

    /**
     * Yields an empty string rather than null when the row has no image.
     */
    public String getMessageImageUrl() { return getParseFile(COL_IMAGE) != null?getParseFile(COL_IMAGE).getUrl():""; }

    public void setImage(ParseFile file) { put(COL_IMAGE, file); }

    /**
     * Uses updatedAt, not createdAt, so each new save of the row refreshes the relative label that
     * TimeAgo returns.
     */
    public String getTime() {
        String timeget = "";
        Date date = this.getUpdatedAt();
        TimeAgo time = new TimeAgo();
        timeget = time.getTimeAgo(date);
        return timeget;
    }

    public User getUserTo() { return (User) getParseObject(COL_USER_TO); }

    public User getUserFrom() { return (User) getParseObject(COL_USER_FROM); }
}
