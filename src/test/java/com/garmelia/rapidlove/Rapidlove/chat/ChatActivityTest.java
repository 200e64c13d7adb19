/*
 * Robolectric tests of ChatActivity, which opens on the recipient id given in EXTRA_USER_TO_ID.
 * Messages from other users are written straight to the local Parse Server over REST with their
 * session tokens, so they arrive while the activity is open, as if sent from another device. The
 * helpers read the header, the rows (newest at position 0) and the row count, and query the
 * conversation entries kept in MessageList. The tests cover live sending and receiving, entries
 * kept one per pair, push records, read updates, empty and failed sends, an unknown user, the
 * emoji picker and the status line.
 */
package com.garmelia.rapidlove.Rapidlove.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.garmelia.rapidlove.Backend;
import com.garmelia.rapidlove.Class.MessagerClass;
import com.garmelia.rapidlove.Class.MessagerListClass;
import com.garmelia.rapidlove.Class.User;
import com.garmelia.rapidlove.R;
import com.parse.ParseQuery;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.stream.Collectors;

@RunWith(RobolectricTestRunner.class)
public class ChatActivityTest extends Backend {

    /**
     * Waits until the header name has text, which shows that the recipient has been loaded.
     */
    static ChatActivity open(User to) throws Exception {
        ChatActivity chat = Robolectric.buildActivity(ChatActivity.class, new Intent()
                .putExtra(ChatActivity.EXTRA_USER_TO_ID, to.getObjectId())).setup().get();
        await(() -> text(chat, R.id.textView3).length() > 0);
        return chat;
    }

    static String text(ChatActivity chat, int id) {
        return ((TextView) chat.findViewById(id)).getText().toString();
    }

    /** The shown row at pos: its text, and "mine" when it sits at the end. */
    static String row(ChatActivity chat, int pos) {
        RecyclerView.ViewHolder holder = ((RecyclerView) chat.findViewById(R.id.rvChat)).findViewHolderForAdapterPosition(pos);
        if (holder == null) return null;
        // Masking with RELATIVE_HORIZONTAL_GRAVITY_MASK keeps only the horizontal part, so a row
        // whose gravity is END combined with a vertical flag still counts as "mine".
        boolean mine = (((LinearLayout) holder.itemView).getGravity() & Gravity.RELATIVE_HORIZONTAL_GRAVITY_MASK) == Gravity.END;
        return ((TextView) holder.itemView.findViewById(R.id.chat_text)).getText() + (mine ? " mine" : "");
    }

    /** Saves a Message or MessageList row as the user whose session token is given, over REST. */
    static void post(String token, String className, User from, User to, String text) throws Exception {
        // Local Parse Server with app id rapidlove. A successful create answers 201, which is
        // asserted.
        HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:1337/parse/classes/" + className).openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        c.setRequestProperty("X-Parse-Application-Id", "rapidlove");
        c.setRequestProperty("X-Parse-Session-Token", token);
        c.setRequestProperty("Content-Type", "application/json");
        // "read" is sent as the string "false", the same form the queries and setRead() below use.
        String body = "{\"fromUserId\":" + pointer(from) + ",\"toUserId\":" + pointer(to)
                + ",\"text\":\"" + text + "\",\"read\":\"false\"}";
        try (OutputStream out = c.getOutputStream()) {
            out.write(body.getBytes("UTF-8"));
        }
        assertEquals(201, c.getResponseCode());
    }

    static String pointer(User u) {
        return "{\"__type\":\"Pointer\",\"className\":\"_User\",\"objectId\":\"" + u.getObjectId() + "\"}";
    }

    static int count(ChatActivity chat) {
        return ((RecyclerView) chat.findViewById(R.id.rvChat)).getAdapter().getItemCount();
    }

    static void send(ChatActivity chat, String text) {
        ((TextView) chat.findViewById(R.id.txt_msg)).setText(text);
        chat.findViewById(R.id.imageView2).performClick();
    }

    /**
     * The conversation entries between a and b in either direction. The tests expect exactly one
     * per pair.
     */
    static List<MessagerListClass> entries(User a, User b) throws Exception {
        ParseQuery<MessagerListClass> ab = MessagerListClass.getMessageQuery().whereEqualTo("fromUserId", a).whereEqualTo("toUserId", b);
        ParseQuery<MessagerListClass> ba = MessagerListClass.getMessageQuery().whereEqualTo("fromUserId", b).whereEqualTo("toUserId", a);
        return ParseQuery.or(Arrays.asList(ab, ba)).find();
    }

    @Test
    public void aSendsTwoTextsAndBRepliesLive() throws Exception {
        User b = signUp("Bea", "Bee");
        // B's token is kept so messages can later be posted as B, after other sign-ups and A's
        // log-in. The fresh online date is expected to show "Online".
        String bToken = b.getSessionToken();
        b.setStilOnline(new Date());
        saveInstallation(b);
        User c = signUp("Cal", "Cee");
        User a = signUp("Al", "Aa");
        // Writes both a message and a conversation entry from B, so the chat opens with "hi Al"
        // and an entry for the pair already exists.
        post(bToken, "Message", b, a, "hi Al");
        post(bToken, "MessageList", b, a, "hi Al");
        logIn(a);

        ChatActivity chat = open(b);
        assertEquals("Bea Bee", text(chat, R.id.textView3));
        assertEquals("Online", text(chat, R.id.textView5));
        await(() -> "hi Al".equals(row(chat, 0)));

        // The row is added at once, so the count is 2 with no wait, and the input is cleared.
        // Position 0 holds the newest message.
        send(chat, "hello");
        assertEquals(2, count(chat));
        assertEquals("", text(chat, R.id.txt_msg));
        await(() -> "hello mine".equals(row(chat, 0)) && "hi Al".equals(row(chat, 1)));
        // Sending is expected to reuse the existing entry for the pair, updating its text to the
        // last message and its sender to A, so there is still one entry afterwards.
        await(() -> "hello".equals(entries(a, b).get(0).getText()));
        send(chat, "again");
        // Also waits for two type-1 push records sent by A, one for each message; the second
        // carries A's full name as title and "again".
        await(() -> "again".equals(entries(a, b).get(0).getText()) && pushes(a.getObjectId(), 1).size() == 2);
        assertEquals(1, entries(a, b).size());
        assertEquals(a.getObjectId(), entries(a, b).get(0).getUserFromId());

        List<MessagerClass> sent = MessagerClass.getMessageQuery().whereEqualTo("fromUserId", a)
                .whereEqualTo("toUserId", b).whereEqualTo("read", "false").orderByAscending("createdAt").find();
        assertEquals(Arrays.asList("hello", "again"), sent.stream().map(MessagerClass::getText).collect(Collectors.toList()));
        JSONObject push = pushes(a.getObjectId(), 1).get(1);
        assertEquals("Al Aa", push.getString("title"));
        assertEquals("again", push.getString("message"));
        assertEquals(1, push.getInt("type"));
        assertEquals(a.getObjectId(), push.getString("senderId"));

        // C's message goes to A but belongs to another chat, so only B's "live" is expected to
        // appear. That makes four rows: hi Al, hello, again, live.
        post(c.getSessionToken(), "Message", c, a, "not in this chat");
        post(bToken, "Message", b, a, "live");
        await(() -> "live".equals(row(chat, 0)) && "again mine".equals(row(chat, 1)));
        assertEquals(4, count(chat));

        // "again" is marked read: the update reaches the shown list
        MessagerClass again = sent.get(1);
        // Marks "again" read on the server. Since "live" is at position 0, "again" is at index 1
        // of mMessages, where the update is expected.
        again.setRead("true");
        again.save();
        await(() -> "true".equals(chat.mMessages.get(1).getRead()));
    }

    @Test
    public void noMessagesEmptySendAndEmoji() throws Exception {
        User b = signUp("Cy", "Cee");
        User a = logIn(signUp("Al", "Aa"));
        ChatActivity chat = open(b);
        // Cy has no online date, so the status is expected to read "offline".
        assertEquals("offline", text(chat, R.id.textView5));
        await(() -> chat.findViewById(R.id.no_message_layout).getVisibility() == View.VISIBLE);

        // An empty text adds no row.
        send(chat, "");
        assertEquals(0, count(chat));
        // Cy has no installation: no push, the conversation entry all the same
        send(chat, "hey");
        await(() -> entries(a, b).size() == 1);

        // a chat whose user can't be found sends nothing
        ChatActivity lost = Robolectric.buildActivity(ChatActivity.class, new Intent()
                .putExtra(ChatActivity.EXTRA_USER_TO_ID, "nobody")).setup().get();
        // No user has the id "nobody", so loading the chat shows the error toast, and sending from
        // it afterwards adds no row.
        await(() -> "Error finding this User!".equals(ShadowToast.getTextOfLatestToast()));
        send(lost, "hi");
        assertEquals(0, count(lost));

        // the session has ended elsewhere: the message is not sent and leaves the list
        endSession();
        // The row for "lost" is expected to be removed when the save fails, leaving only "hey",
        // and the failure toast shows.
        send(chat, "lost");
        await(() -> count(chat) == 1 && "Message not sent!".equals(ShadowToast.getTextOfLatestToast()));

        // imageView4 opens the emoji popup. The first child of its first row is an emoji, and
        // tapping it puts that emoji's text into the input.
        chat.findViewById(R.id.imageView4).performClick();
        PopupWindow picker = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(picker.isShowing());
        TextView emoji = (TextView) ((ViewGroup) ((ViewGroup) picker.getContentView()).getChildAt(0)).getChildAt(0);
        emoji.performClick();
        assertEquals(emoji.getText().toString(), text(chat, R.id.txt_msg));
    }

    @Test
    public void statusLastSeenAndOnline() throws Exception {
        User b = signUp("Di", "Dee");
        // An online date two hours old is expected to read "last seen: 2 hours ago".
        b.setStilOnline(new Date(System.currentTimeMillis() - 2 * 3600 * 1000L));
        b.save();
        User c = signUp("Ed", "Eee");
        // With "online" set to "yes", the status reads lower-case "online", unlike the "Online"
        // shown for a fresh online date in the first test.
        c.put("online", "yes");
        c.save();
        logIn(signUp("Al", "Aa"));
        assertEquals("last seen: 2 hours ago", text(open(b), R.id.textView5));
        assertEquals("online", text(open(c), R.id.textView5));
    }
}
