package com.garmelia.rapidlove.Utils;

import java.util.Date;

/**
 * "Online" for a user active within the last five minutes, else how long ago they were.
 */
public class OnlineAgo {
    private static final long ONLINE_WINDOW = 5 * 60 * 1000L;

    public String getOnlineLast(Date date) {
        if (date != null && System.currentTimeMillis() - date.getTime() < ONLINE_WINDOW) {
            return "Online";
        }
        return new TimeAgo().getTimeAgo(date);
    }
}
