/*
 * Maps a Parse "posts" row: text, place, author pointer, image file, and hidden/edited flags
 * stored as strings. A rating column name is declared, and a hider pointer records who hid the
 * post. getHider and getPostImageUrl call fetchIfNeeded, a synchronous call that may contact the
 * server if the data is not loaded, so they can block the thread that calls them. The remaining
 * getters read only local data. getTime and getTimeShort rely on isToday for their format choice.
 */
package com.garmelia.rapidlove.Class;

import android.text.TextUtils;

import com.parse.ParseClassName;
import com.parse.ParseException;
import com.parse.ParseFile;
import com.parse.ParseObject;
import com.parse.ParseQuery;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

@ParseClassName("posts")
public class PostsClass extends ParseObject {

    public static ParseQuery<PostsClass> getQuery() {
        return ParseQuery.getQuery(PostsClass.class);
    }

    static public String COL_TEXT = "text";
    static public String COL_PLACE = "place";
    static public String COL_AUTHOR = "author";
    static public String COL_IMAGE = "image";
    /**
     * hidden and edited hold strings, not booleans, so readers must match the exact text that
     * writers store.
     */
    static public String COL_HIDDEN = "hidden";
    static public String COL_OBJECT_ID = "objectId";
    static public String COL_CREATED_AT = "createdAt";
    static public String COL_EDITED = "edited";
    static public String COL_HIDER = "hider";
    static public String COL_RATING = "rating";

    public String getText() { return getString(COL_TEXT); } //Descricao do post

    public void setText(String text) { put(COL_TEXT, text); } //Definir descricao do post

    public String getPlace() { return getString(COL_PLACE); } //lugar onde foi postado

    public void setPlace(String place) { put(COL_PLACE, place); } //lugar onde foi postado

    public User getAuthor() {
        return (User) getParseObject(COL_AUTHOR);
    }

    public void setAuthor(User author) { put(COL_AUTHOR, author);
    }//Definir quem postou

    public String getHidden() { return getString(COL_HIDDEN); } //Esconder o post

    public void setHidden(String value) { put(COL_HIDDEN, value); } //Fazer o post hidden


    public void setPostImage(ParseFile file) {
        put(COL_IMAGE, file);
    } //tirar img do post

    public ParseFile getPostPhotoFile() {

        return getParseFile(COL_IMAGE);
    }

    // Falls back to the current user when no hider is set or the fetch fails
    public User getHider() {

        // The current user is looked up before the fetch so that both the empty-field branch and
        // the exception branch can return it.
        User user = User.getUser();
        
        try {
            // fetchIfNeeded loads the post's fields first, so a post that arrived only as a
            // pointer still has its hider read correctly.
            if(this.fetchIfNeeded().getParseObject(COL_HIDER)!=null){
                return (User) getParseObject(COL_HIDER);
            }else {
                return user;
            }
        } catch (ParseException e) {
            return user;
        }

    }

    public void setHider(User author) {
        put(COL_HIDER, author);
    }


    /**
     * Fetches the post if needed and then returns the image URL. It returns an empty string both
     * when no image is attached and when the fetch throws a ParseException, so callers cannot tell
     * these cases apart.
     */
    public String getPostImageUrl() {

        try {

            return this.fetchIfNeeded().getParseFile(COL_IMAGE) != null?getParseFile(COL_IMAGE).getUrl():""; //tirar img do post

        } catch (ParseException e) {

            return "";
        }
    }

    public String getEdited() { return getString(COL_EDITED); }

    public void setEdited(String value) { put(COL_EDITED, value); }



    /**
     * Posts created today show only "HH:mm". Older posts show the day, the month name in the
     * device locale, the year and the time.
     */
    public String getTime() {
        String timeago= "";
        Date time = this.getCreatedAt();
        if ((isToday(time))){
            timeago = new SimpleDateFormat("HH:mm").format(time);
        }else {
            timeago = new SimpleDateFormat("dd MMMM yyyy, HH:mm").format(time);
        }

        return timeago;
    }

    /**
     * Short form for lists: the time for today's posts, otherwise only the day and month name.
     */
    public String getTimeShort() {
        String timeago= "";
        Date time = this.getCreatedAt();
        if ((isToday(time))){
            timeago = new SimpleDateFormat("HH:mm").format(time);
        }else {
            timeago = new SimpleDateFormat("dd MMMM").format(time);
        }

        return timeago;
    }

    /**
     * Same-day test done by comparing day/month/two-digit-year strings in the default time zone. A
     * post made at 23:59 yesterday counts as yesterday a minute later.
     */
    public boolean isToday(Date date) {

        Date today = Calendar.getInstance().getTime();
        SimpleDateFormat formatter = new SimpleDateFormat("dd/MM/yy");
        String todayString = formatter.format(today);
        String convertedDateString = formatter.format(date);

        return TextUtils.equals(todayString, convertedDateString);
    }

}
