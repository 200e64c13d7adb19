/*
 * Runs a one-to-one chat screen on Parse. It loads the partner user by the id passed in the
 * intent, then fetches up to 50 recent messages sent in either direction and shows them newest
 * first in a reverse-laid-out list. setupMessagePosting builds the shared message list and adapter
 * that the fetch, the send button and two live-query subscriptions all change. New messages from
 * the partner are inserted at index 0, while updates to the current user's messages trigger a full
 * reload through UpdateMessages. Sending adds the message to the list at once, saves it, then asks
 * a cloud function for a push and updates or creates the conversation's MessageList entry.
 */
package com.garmelia.rapidlove.Rapidlove.chat;

import android.media.MediaPlayer;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.garmelia.rapidlove.Adapters.ChatAdapter;
import com.garmelia.rapidlove.Class.MessagerClass;
import com.garmelia.rapidlove.Class.MessagerListClass;
import com.garmelia.rapidlove.Class.User;
import com.garmelia.rapidlove.Push.RapidOnPushReceiveListener;
import com.garmelia.rapidlove.Push.RapidPushReceiver;
import com.garmelia.rapidlove.R;
import com.parse.FunctionCallback;
import com.parse.GetCallback;
import com.parse.ParseCloud;
import com.parse.ParseException;
import com.parse.ParseLiveQueryClient;
import com.parse.ParseQuery;
import com.parse.ParseUser;
import com.parse.SubscriptionHandling;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import hani.momanii.supernova_emoji_library.Actions.EmojIconActions;
import hani.momanii.supernova_emoji_library.Helper.EmojiconEditText;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

public class ChatActivity extends AppCompatActivity {
    /**
     * Intent extra key under which the caller passes the object id of the user to chat with.
     */
    public static String EXTRA_USER_TO_ID = "user_to_id";
    User CurrentUser;
    ImageView btSend, mback,emojiImageView;
    CircleImageView mProfile, otherProfile;
    /**
     * Set to true in setupMessagePosting but not read anywhere on this screen.
     */
    boolean mFirstLoad;
    /**
     * Written by the update subscription and read later inside UpdateMessages' callback to decide
     * whether to play the seen sound.
     */
    boolean myMessage;
    TextView mName, mStatus;
    RelativeLayout mLoading, mNomessages;
    EmojiconEditText etMessage;
    ImageView mMore;

    User mUser;
    /**
     * Newest message at index 0; the reverse layout puts index 0 at the bottom of the screen.
     */
    ArrayList<MessagerClass> mMessages;
    RecyclerView rvChat;
    ChatAdapter mAdapter;
    EmojIconActions emojIcon;
    View rootView;
    SwipeRefreshLayout swipeRefrsh;
    /**
     * With descending createdAt order, this keeps only the 50 most recent messages of the
     * conversation.
     */
    static final int MAX_CHAT_MESSAGES_TO_SHOW = 50;
    static final String TAG = "ChatActivity";
    String userToId;
    ParseLiveQueryClient parseLiveQueryClient;

    public ChatActivity() {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat);

        // The registered listener ignores every push, so incoming pushes leave this screen
        // unchanged.
        RapidPushReceiver.setOnPushReceiveListener(new OnPushReceiveListener());

        // This player uses the received sound and is played by the subscription below whenever a
        // new message arrives from the partner.
        final MediaPlayer sent = MediaPlayer.create(this, R.raw.received);
        rootView = findViewById(R.id.root_view);
        mName = (TextView) findViewById(R.id.textView3);
        mStatus = (TextView) findViewById(R.id.textView5);
        mProfile = (CircleImageView) findViewById(R.id.ivLogo);
        otherProfile = (CircleImageView) findViewById(R.id.imageView5);
        mMore = (ImageView) findViewById(R.id.send_private);
        mback = (ImageView) findViewById(R.id.new_post);

        emojiImageView = (ImageView)findViewById(R.id.imageView4);
        etMessage = (EmojiconEditText)findViewById(R.id.txt_msg);
        mLoading = (RelativeLayout)findViewById(R.id.prograss_layout);
        mNomessages = (RelativeLayout)findViewById(R.id.no_message_layout);
        // Give the topmost view of your activity layout hierarchy. This will be used to measure soft keyboard height
        emojIcon = new EmojIconActions(this,rootView,etMessage,emojiImageView);
        emojIcon.ShowEmojIcon();
        emojIcon.setIconsIds(R.drawable.ic_action_keyboard, R.drawable.smiley);
        mLoading.setVisibility(View.VISIBLE);
        mNomessages.setVisibility(View.GONE);

        //get the current user
        CurrentUser = (User)(User.getCurrentUser());

        mback.setOnClickListener(v -> {
            onBackPressed();
        });

        //get the id of the user to chat with, sent via the intent extra
        userToId = getIntent().getStringExtra(EXTRA_USER_TO_ID);

        ParseQuery<User> friendQuery = User.getUserQuery();
        friendQuery.setCachePolicy(ParseQuery.CachePolicy.CACHE_THEN_NETWORK);
        // With CACHE_THEN_NETWORK this callback can run twice, first with the cached user and then
        // with the fresh one, so the header and the message fetch below may each run twice.
        friendQuery.getInBackground(userToId, (object, e) -> {
            if (e == null) {
                mUser = object;
                mName.setText(mUser.getColFirstName()+" "+mUser.getColLastName());

                //profile photo
                // Show details
                if (mUser.getPhotoUrl().isEmpty()) {
                    //Database Will not have photo
                    mProfile.setImageResource(R.drawable.profile_default_photo);
                } else {

                    Picasso.with(getApplicationContext())
                            .load(mUser.getPhotoUrl())
                            .fit()
                            .placeholder(R.drawable.profile_default_photo)
                            .error(R.drawable.profile_default_photo)
                            .into(mProfile);
                }


                if (mUser.getPhotoUrl().isEmpty()) {
                    //Database Will not have photo
                    otherProfile.setImageResource(R.drawable.profile_default_photo);
                } else {

                    Picasso.with(getApplicationContext())
                            .load(mUser.getPhotoUrl())
                            .fit()
                            .placeholder(R.drawable.profile_default_photo)
                            .error(R.drawable.profile_default_photo)
                            .into(otherProfile);
                }

                //last activity
                if(mUser.getLastActive() != null) {
                    // When a last-active value exists, the text comes from getOnlineTime: "Online"
                    // is shown as is, and any other value is prefixed with "last seen: ".
                    if(mUser.getOnlineTime().equals("Online")){
                        mStatus.setText(mUser.getOnlineTime());
                    } else {
                        mStatus.setText("last seen: "+mUser.getOnlineTime());
                    }


                }
                else {
                    // Without a last-active value the screen falls back to the online status
                    // string, where any value other than "online" shows as offline.
                    if(mUser.getOnlineStatus().equals("online")){
                        mStatus.setText("online");
                    } else {
                        mStatus.setText("offline");
                    }
                }
                // Fetching messages needs mUser for both directions of the query, so it starts
                // only once the partner has loaded.
                refreshMessages();
            } else if (e.getCode() != ParseException.CACHE_MISS) {
                Toast.makeText(ChatActivity.this,"Error finding this User!", Toast.LENGTH_SHORT).show();

            }
        });

        // Must run before any subscription event or fetch result arrives, because it creates
        // mMessages, mAdapter and rvChat, which those callbacks use.
        setupMessagePosting();
        // Make sure the Live Query Server URL is provided
        try {
            // The live query server address comes from a string resource, and the client is needed
            // by both subscriptions below.
            parseLiveQueryClient = ParseLiveQueryClient.Factory.getClient(new URI(getString(R.string.parse_live_query_url)));
        } catch (URISyntaxException e) {
            e.printStackTrace();
        }
        ParseQuery<MessagerClass> parseQuery = ParseQuery.getQuery(MessagerClass.class);
        parseQuery.whereEqualTo("toUserId", CurrentUser);
        // The partner is referenced by a pointer built from the id alone, so this subscription
        // does not wait for the user fetch.
        parseQuery.whereEqualTo("fromUserId", User.createWithoutData(User.class, userToId));
        SubscriptionHandling<MessagerClass> subscriptionHandling = parseLiveQueryClient.subscribe(parseQuery);
        // Only creations are handled: each new message from the partner to the current user is
        // placed at index 0 and so appears at the bottom of the reversed list.
        subscriptionHandling.handleEvent(SubscriptionHandling.Event.CREATE, new SubscriptionHandling.HandleEventCallback<MessagerClass>() {
            @Override
            public void onEvent(ParseQuery<MessagerClass> query, final MessagerClass message) {
                // Live query events arrive off the main thread, so list and view changes are
                // posted to the UI thread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mMessages.add(0, message);
                        mAdapter.notifyDataSetChanged();
                        rvChat.scrollToPosition(0);
                        sent.start();
                        mNomessages.setVisibility(View.GONE);
                    }
                });
            }
        });

        // The second subscription matches every message sent by the current user, to any
        // recipient.
        parseQuery = ParseQuery.getQuery(MessagerClass.class);
        parseQuery.whereEqualTo("fromUserId", CurrentUser);
        subscriptionHandling = parseLiveQueryClient.subscribe(parseQuery);

        // On an update the whole conversation is reloaded instead of patching one item, so changed
        // fields such as the read flag come back from the server.
        subscriptionHandling.handleEvent(SubscriptionHandling.Event.UPDATE, new SubscriptionHandling.HandleEventCallback<MessagerClass>() {
            @Override
            public void onEvent(ParseQuery<MessagerClass> query, final MessagerClass message) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // UpdateMessages only starts a query here; its callback runs later and
                        // sees the myMessage value assigned on the next line.
                        UpdateMessages();
                        myMessage = !message.getUserFrom().getObjectId().equals(CurrentUser.getObjectId());
                        mAdapter.notifyDataSetChanged();
                        rvChat.scrollToPosition(0);
                    }
                });
            }

        });
    }

    @Override
    protected void onDestroy() {
        // ends both subscriptions, so no event reaches this screen once it is gone
        parseLiveQueryClient.disconnect();
        super.onDestroy();
    }

    private class OnPushReceiveListener implements RapidOnPushReceiveListener {
        @Override
        public void onPushReceive(JSONObject pushJSON) {
        }
    }

    // Setup button event handler which posts the entered message to Parse
    void setupMessagePosting() {
        // Separate player from the one in onCreate: this one plays the send sound after a
        // successful save.
        final MediaPlayer sent = MediaPlayer.create(this, R.raw.send);
        btSend = (ImageView) findViewById(R.id.imageView2);
        rvChat = (RecyclerView) findViewById(R.id.rvChat);
        mMessages = new ArrayList<>();
        mFirstLoad = true;
        // The adapter gets the current user's id, so it can tell own messages from the partner's.
        String userId = ParseUser.getCurrentUser().getObjectId();
        mAdapter = new ChatAdapter(ChatActivity.this, userId, mMessages);
        rvChat.setAdapter(mAdapter);

        // associate the LayoutManager with the RecylcerView
        final LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        rvChat.setLayoutManager(linearLayoutManager);
        // Reverse layout shows position 0 at the bottom, matching the newest-first order of
        // mMessages.
        linearLayoutManager.setReverseLayout(true);

        btSend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Get the text field
                String data = etMessage.getText().toString();
                // Empty text is ignored, and so is any send before the partner user has loaded,
                // since the message needs a recipient.
                if (etMessage.getText().toString().isEmpty() || mUser == null) {
                    return;
                }
                // Create a new message object
                final MessagerClass message = new MessagerClass();
                message.setText(data);
                message.setFrom(CurrentUser);
                message.setTo(mUser);
                // The read flag is stored as the string "false", not a boolean, here and in the
                // MessageList entries below.
                message.setRead("false");

                // Save the new message
                message.saveInBackground(e -> {
                    if (e == null) {
                        // no installation, no push; the conversation entry is updated all the same
                        if(mUser.getInstallation() != null) {
                            String installationId = mUser.getInstallation().getObjectId();
                            HashMap<String, Object> params = new HashMap<String, Object>();
                            // The cloud function takes the partner's installation id, a type of 1,
                            // the text, sender name, sender id and receiver id; the result of the
                            // call is ignored.
                            params.put("instalation", installationId);
                            params.put("type", 1);
                            params.put("message", data);
                            params.put("senderName", CurrentUser.getColFirstName()+" "+CurrentUser.getColLastName());
                            params.put("senderId", CurrentUser.getObjectId());
                            params.put("receiverId", mUser.getObjectId());
                            params.put("useMasterKey", true);
                            ParseCloud.callFunctionInBackground("sendPush", params, new FunctionCallback<String>() {
                                public void done(String success, ParseException e) {

                                }
                            });
                        }

                        // Update the conversation entry in the message list
                        ParseQuery<MessagerListClass> query = ParseQuery.getQuery("MessageList");
                        query.whereEqualTo("fromUserId", CurrentUser);
                        query.whereEqualTo("toUserId", mUser);
                        query.getFirstInBackground(new GetCallback<MessagerListClass>() {
                            public void done(MessagerListClass object, ParseException e) {
                                if (e == null) {
                                    // The query was successful.
                                    ParseQuery<MessagerListClass> query = ParseQuery.getQuery("MessageList");
                                    // Retrieve the object by id
                                    query.getInBackground(object.getObjectId(), new GetCallback<MessagerListClass>() {
                                        public void done(MessagerListClass message, ParseException e) {
                                            if (e == null) {
                                                // success
                                                message.setText(data);
                                                message.setFrom(CurrentUser);
                                                message.setTo(mUser);
                                                message.setRead("false");
                                                // Save
                                                message.saveInBackground();
                                            }
                                        }
                                    });
                                } else {

                                    // Look for the entry in the other direction
                                    ParseQuery<MessagerListClass> query = ParseQuery.getQuery("MessageList");
                                    // Reached when the first lookup failed, including when no
                                    // entry matched; the reverse direction is tried next.
                                    query.whereEqualTo("toUserId", CurrentUser);
                                    query.whereEqualTo("fromUserId", mUser);
                                    query.getFirstInBackground(new GetCallback<MessagerListClass>() {
                                        public void done(MessagerListClass object, ParseException e) {
                                            if (e == null) {
                                                ParseQuery<MessagerListClass> query = ParseQuery.getQuery("MessageList");
                                                // Retrieve the object by id
                                                query.getInBackground(object.getObjectId(), new GetCallback<MessagerListClass>() {
                                                    public void done(MessagerListClass message, ParseException e) {
                                                        if (e == null) {
                                                            // success
                                                            message.setText(data);
                                                            message.setFrom(CurrentUser);
                                                            message.setTo(mUser);
                                                            message.setRead("false");
                                                            // Save
                                                            message.saveInBackground();
                                                        }
                                                    }
                                                });
                                            } else {
                                                // No entry yet, create one
                                                MessagerListClass messageList = new MessagerListClass();
                                                // New entry for a conversation with no entry yet;
                                                // its sender and recipient follow this message.
                                                messageList.setText(data);
                                                messageList.setFrom(CurrentUser);
                                                messageList.setTo(mUser);
                                                messageList.setRead("false");

                                                // Save the new message
                                                messageList.saveInBackground();
                                            }
                                        }
                                    });
                                }
                            }
                        });

                        // The message is already in the list; on success the send sound plays and
                        // the list is redrawn.
                        sent.start();
                        mAdapter.notifyDataSetChanged();
                        rvChat.scrollToPosition(0);
                    } else {
                        // not sent: the message leaves the list
                        mMessages.remove(message);
                        mAdapter.notifyDataSetChanged();
                        Toast.makeText(ChatActivity.this, "Message not sent!", Toast.LENGTH_SHORT).show();
                    }
                });
                    mNomessages.setVisibility(View.GONE);
                // The message is shown at once, before the background save finishes; the save
                // callback then keeps or removes it.
                mMessages.add(0, message);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mAdapter.notifyDataSetChanged();
                        rvChat.scrollToPosition(0);
                    }
                });
                // The text was already copied into data, which the save callback still uses after
                // the field is cleared here.
                etMessage.setText(null);
            }

        });

    }

    // Query messages from Parse so we can load them into the chat adapter
    void refreshMessages() {
        // Construct query to execute
        ParseQuery<MessagerClass> query1 = MessagerClass.getMessageQuery();
        // The two queries cover both directions of the conversation, and the or query below merges
        // them.
        query1.whereEqualTo("fromUserId", CurrentUser);
        query1.whereEqualTo("toUserId", mUser);

        ParseQuery<MessagerClass> query2 = MessagerClass.getMessageQuery();
        query2.whereEqualTo("toUserId", CurrentUser);
        query2.whereEqualTo("fromUserId", mUser);

        List<ParseQuery<MessagerClass>> queries = new ArrayList<ParseQuery<MessagerClass>>();
        queries.add(query1);
        queries.add(query2);

        ParseQuery<MessagerClass> mainQuery = ParseQuery.or(queries);

        // Configure limit and sort order

        mainQuery.setCachePolicy(ParseQuery.CachePolicy.CACHE_THEN_NETWORK);
        mainQuery.orderByDescending("createdAt");
        mainQuery.setLimit(MAX_CHAT_MESSAGES_TO_SHOW);

        // Execute query to fetch all messages from Parse asynchronously
        // This is equivalent to a SELECT query with SQL
        mainQuery.findInBackground((messages, e) -> {
            if (e == null) {

                // An empty result swaps the loading view for the no-messages view; any non-empty
                // result hides both.
                if(messages.size() == 0) {
                    mLoading.setVisibility(View.GONE);
                    mNomessages.setVisibility(View.VISIBLE);
                }

                for (int i = 0; i < messages.size(); i++) {
                    // For a non-empty result the list ends up holding exactly the fetched
                    // messages, newest first.
                    mMessages.clear();
                    mMessages.addAll(messages);
                    mAdapter.notifyDataSetChanged();
                    rvChat.scrollToPosition(0);

                    mLoading.setVisibility(View.GONE);
                    mNomessages.setVisibility(View.GONE);

                }
            } else {
                // On error both overlays are hidden, leaving whatever the list already holds.
                mLoading.setVisibility(View.GONE);
                mNomessages.setVisibility(View.GONE);
            }
        });
    }

    // Query messages from Parse so we can load them into the chat adapter
     void UpdateMessages() {
        // Seen sound, played when a reload follows an update to a message whose sender is not the
        // current user.
        final MediaPlayer seen = MediaPlayer.create(this, R.raw.seen);
        // Construct query to execute
        ParseQuery<MessagerClass> query1 = MessagerClass.getMessageQuery();
        query1.whereEqualTo("fromUserId", CurrentUser);
        query1.whereEqualTo("toUserId", mUser);

        ParseQuery<MessagerClass> query2 = MessagerClass.getMessageQuery();
        query2.whereEqualTo("toUserId", CurrentUser);
        query2.whereEqualTo("fromUserId", mUser);

        List<ParseQuery<MessagerClass>> queries = new ArrayList<ParseQuery<MessagerClass>>();
        queries.add(query1);
        queries.add(query2);

        ParseQuery<MessagerClass> mainQuery = ParseQuery.or(queries);

        // Configure limit and sort order

        mainQuery.orderByDescending("createdAt");
        mainQuery.setLimit(MAX_CHAT_MESSAGES_TO_SHOW);

        // Execute query to fetch all messages from Parse asynchronously
        // This is equivalent to a SELECT query with SQL
        mainQuery.findInBackground((messages, e) -> {
            if (e == null) {
                // An empty result leaves the current list as it is.
                if (messages.size() > 0) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // myMessage is read when this runs, after the subscription handler has
                            // set it for the update that triggered the reload.
                            if(!myMessage) {
                                seen.start();
                            }
                            mMessages.clear();
                            mMessages.addAll(messages);
                            mAdapter.notifyDataSetChanged();
                            rvChat.scrollToPosition(0);

                        }
                    });
                }
            } else {
                // A failed reload is only logged; the list keeps its earlier contents.
                Log.e("message", "Error Loading Messages" + e);
            }
        });
    }
}
