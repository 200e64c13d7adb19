package com.garmelia.rapidlove.Utils;

import java.util.Date;

/**
 * How long ago a date was, in words: "just now", "5 minutes ago", "2 hours ago", "yesterday",
 * "3 days ago", "2 weeks ago". An unknown date gives "".
 */
public class TimeAgo {
    private static final long MINUTE = 60 * 1000L;
    private static final long HOUR = 60 * MINUTE;
    private static final long DAY = 24 * HOUR;

    public String getTimeAgo(Date date) {
        if (date == null) {
            return "";
        }
        long diff = Math.max(0, System.currentTimeMillis() - date.getTime());
        if (diff < MINUTE) {
            return "just now";
        } else if (diff < HOUR) {
            return plural(diff / MINUTE, "minute");
        } else if (diff < DAY) {
            return plural(diff / HOUR, "hour");
        } else if (diff < 2 * DAY) {
            return "yesterday";
        } else if (diff < 7 * DAY) {
            return plural(diff / DAY, "day");
        }
        return plural(diff / (7 * DAY), "week");
    }

    private static String plural(long n, String unit) {
        return n + " " + unit + (n == 1 ? "" : "s") + " ago";
    }
}
