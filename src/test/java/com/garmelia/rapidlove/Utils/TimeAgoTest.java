/*
 * Pins the ranges of TimeAgo and OnlineAgo by passing dates a set time before now and checking the
 * words. Cases straddle each boundary, e.g. 60 minutes reads "1 hour ago" while one day minus a
 * second still reads "23 hours ago".
 */
package com.garmelia.rapidlove.Utils;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import java.util.Date;

public class TimeAgoTest {
    /**
     * Declared long so every product with it is computed in long.
     */
    static final long MIN = 60 * 1000L;

    /**
     * A negative argument gives a date in the future.
     */
    static Date ago(long millis) {
        return new Date(System.currentTimeMillis() - millis);
    }

    @Test
    public void timeAgoAcrossItsRanges() {
        TimeAgo t = new TimeAgo();
        // A null date gives an empty string.
        assertEquals("", t.getTimeAgo(null));
        assertEquals("just now", t.getTimeAgo(ago(30 * 1000L)));
        // A date five minutes in the future also reads "just now".
        assertEquals("just now", t.getTimeAgo(ago(-5 * MIN)));
        assertEquals("1 minute ago", t.getTimeAgo(ago(MIN + 1000)));
        assertEquals("59 minutes ago", t.getTimeAgo(ago(59 * MIN + 1000)));
        assertEquals("1 hour ago", t.getTimeAgo(ago(60 * MIN)));
        assertEquals("23 hours ago", t.getTimeAgo(ago(24 * 60 * MIN - 1000)));
        assertEquals("yesterday", t.getTimeAgo(ago(24 * 60 * MIN)));
        assertEquals("2 days ago", t.getTimeAgo(ago(48 * 60 * MIN)));
        assertEquals("6 days ago", t.getTimeAgo(ago(7 * 24 * 60 * MIN - 1000)));
        assertEquals("1 week ago", t.getTimeAgo(ago(7 * 24 * 60 * MIN)));
        assertEquals("3 weeks ago", t.getTimeAgo(ago(21 * 24 * 60 * MIN)));
    }

    @Test
    public void onlineWithinFiveMinutesElseTimeAgo() {
        OnlineAgo o = new OnlineAgo();
        // Under five minutes reads Online; five minutes and one second falls through to the
        // TimeAgo wording.
        assertEquals("Online", o.getOnlineLast(ago(4 * MIN)));
        assertEquals("5 minutes ago", o.getOnlineLast(ago(5 * MIN + 1000)));
        assertEquals("2 hours ago", o.getOnlineLast(ago(120 * MIN)));
    }
}
