/*
 * Wraps a Parse "comments" row as a typed object: the static column names feed getters and setters
 * that read and write through ParseObject get/put, and getQuery starts typed queries. The author
 * and post are stored as object pointers and the text as a string. getTime and getTimeShort format
 * the creation time, each calling isToday to choose between a clock-only form and a dated form.
 */
package com.garmelia.rapidlove.Class;

import android.text.TextUtils;

import com.parse.ParseClassName;
import com.parse.ParseObject;
import com.parse.ParseQuery;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

@ParseClassName("comments")
public class CommentClass extends ParseObject {

    public static ParseQuery<CommentClass> getQuery() {
        return ParseQuery.getQuery(CommentClass.class);
    }

    static public String COL_COMMENT = "text";
    static public String COL_CREATED_AT = "createdAt";
    static public String COL_AUTHOR = "author";
    static public String COL_POST = "post";

    public String getComment() { return getString(COL_COMMENT); } //texto do comentario
    public void setCommentt(String text) { put(COL_COMMENT, text); } //colocar texto do comentario

    public void setPost(PostsClass post) { put(COL_POST, post); }

    /**
     * The cast to User only holds if the author pointer was saved as a User.
     */
    public User getAuthor() {
        return (User) getParseObject(COL_AUTHOR);
    }

    public void setAuthor(User author) {
        put(COL_AUTHOR, author);
    }


    /**
     * For a comment made today, only the clock is shown, so one made at 14:30 reads "14:30". Older
     * comments add the day, the full month name in the device locale and the year.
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
     * Both dates are formatted as day/month/two-digit year in the default time zone and the
     * strings are compared. So a comment made at 23:59 yesterday is not "today", even one minute
     * later.
     */
    public boolean isToday(Date date) {

        Date today = Calendar.getInstance().getTime();
        SimpleDateFormat formatter = new SimpleDateFormat("dd/MM/yy");
        String todayString = formatter.format(today);
        String convertedDateString = formatter.format(date);

        return TextUtils.equals(todayString, convertedDateString);
    }
}
