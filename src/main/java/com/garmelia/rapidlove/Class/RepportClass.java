/*
 * Maps a Parse "reports" row that links the reporting author, the reported post and its author
 * (toAuthor). The row also carries an optional image file and a report type string saved under
 * "repportType". The time helpers format createdAt, using isToday to choose between the clock-only
 * and the dated form.
 */
package com.garmelia.rapidlove.Class;

import android.text.TextUtils;

import com.parse.ParseClassName;
import com.parse.ParseFile;
import com.parse.ParseObject;
import com.parse.ParseQuery;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

@ParseClassName("reports")
public class RepportClass extends ParseObject {


    static public String COL_OBJECT_ID = "objectId";
    static public String COL_CREATED_AT = "createdAt";
    static public String COL_AUTHOR = "author";
    static public String COL_TO_AUTHOR = "toAuthor";
    static public String COL_MEDIA_VIDEO = "mediaVideo";
    static public String COL_MEDIA_IMAGE = "mediaImage";
    static public String COL_POST = "post";
    /**
     * The constant name says noti, but the key it holds is "repportType". getColType and
     * setColType use this key.
     */
    static public String COL_NOTI_TYPE = "repportType";

    public static ParseQuery<RepportClass> getQuery() {
        return ParseQuery.getQuery(RepportClass.class);
    }

    public PostsClass getPost() {
        return (PostsClass) getParseObject(COL_POST);
    }

    public void setPost(PostsClass post) {
        put(COL_POST, post);
    }

    /**
     * The report type is a free string, so writers and readers must agree on its values.
     */
    public String getColType() { return getString(COL_NOTI_TYPE); }
    public void setColType(String type) { put(COL_NOTI_TYPE, type); }

    public User getAuthor() {
        return (User) getParseObject(COL_AUTHOR);
    }
    public void setAuthor(User author) {
        put(COL_AUTHOR, author);
    }

    public User getToAuthor() {
        return (User) getParseObject(COL_TO_AUTHOR);
    }
    public void setToAuthor(User author) { put(COL_TO_AUTHOR, author);}




    public void setPostImage(ParseFile file) {
        put(COL_MEDIA_IMAGE, file);
    } //tirar img do post

    public ParseFile getPostPhotoFile() {

        return getParseFile(COL_MEDIA_IMAGE);
    }

    /**
     * Reads the mediaImage file twice and returns its URL, or an empty string when none is
     * attached.
     */
    public String getPostImageUrl() { return getParseFile(COL_MEDIA_IMAGE) != null?getParseFile(COL_MEDIA_IMAGE).getUrl():""; } //tirar img do post

    /**
     * Reports made today show only "HH:mm". Earlier ones show the day, the full month name, the
     * year and the time.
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
     * Shorter label: clock for today, otherwise only the day and month name.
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
     * True when the given date has the same day, month and two-digit year as now in the default
     * time zone, compared as formatted strings.
     */
    public boolean isToday(Date date) {

        Date today = Calendar.getInstance().getTime();
        SimpleDateFormat formatter = new SimpleDateFormat("dd/MM/yy");
        String todayString = formatter.format(today);
        String convertedDateString = formatter.format(date);

        return TextUtils.equals(todayString, convertedDateString);
    }

}
