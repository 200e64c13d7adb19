/*
 * Turns each incoming Parse push into a notification built here, then hands the push's JSON to a
 * listener set from elsewhere. The payload under com.parse.Data gives the title, text, sender id
 * and a numeric type. The type picks what a tap opens: chat for messages, the main activity with a
 * follow, like or comment extra for those types, or the plain main activity otherwise. When no
 * user is logged in for one of those four types, the login screen opens at once instead of waiting
 * for a tap. getNotification returns null, so posting is left to onPushReceive.
 */
package com.garmelia.rapidlove.Push;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.ContextCompat;
import android.util.Log;

import com.garmelia.rapidlove.Auth.LoginActivity;
import com.garmelia.rapidlove.Class.User;
import com.garmelia.rapidlove.R;
import com.garmelia.rapidlove.Rapidlove.RapidLoveActivity;
import com.garmelia.rapidlove.Rapidlove.chat.ChatActivity;
import com.parse.ParsePushBroadcastReceiver;

import org.json.JSONException;
import org.json.JSONObject;

public class RapidPushReceiver extends ParsePushBroadcastReceiver {
    /**
     * Values of the payload's "type" field. A payload with no readable type counts as
     * PUSH_TYPE_DEFAULT.
     */
    public static final int PUSH_TYPE_DEFAULT = 0;
    public static final int PUSH_TYPE_MESSAGE = 1;
    public static final int PUSH_TYPE_LIKE = 2;
    public static final int PUSH_TYPE_COMMENT = 3;
    public static final int PUSH_TYPE_FOLLOW = 4;
    public static final String USER_ID_KEY = "senderId";
    /**
     * The payload's "title" is shown as the notification title, and "message" as its text.
     */
    public static final String SENDER_KEY = "title";
    public static final String MESSAGE_KEY = "message";
    public static final String TYPE_KEY = "type";
    public static final String PARSE_DATA_KEY = "com.parse.Data";

    /**
     * Static, so one listener is shared by every receiver instance; each call to the setter
     * replaces the previous listener.
     */
    private static RapidOnPushReceiveListener onPushReceiveListener;

    public static void setOnPushReceiveListener(RapidOnPushReceiveListener onPushReceiveListener) {
        RapidPushReceiver.onPushReceiveListener = onPushReceiveListener;
    }

    /**
     * Returns null when the data string is not valid JSON; onPushReceive then posts nothing and
     * does not call the listener.
     */
    private JSONObject getDataFromIntent(Intent intent){
        JSONObject jsonData = null;
        try{
            jsonData = new JSONObject(intent.getExtras().getString(PARSE_DATA_KEY));
        }catch (JSONException e){

        }
        return jsonData;
    }

    /**
     * Falls back to 0 when "type" is absent or not a number, which routes the push to the default
     * tap target.
     */
    private Integer getType(JSONObject jsonData){
        Integer type = PUSH_TYPE_DEFAULT;
        try{
            type = jsonData.getInt(TYPE_KEY);
        }catch (JSONException e){
            Log.d("myapp:jsonParse", "error: " + e.toString());
        }

        return type;
    }

    /**
     * Null when "senderId" is missing. In that case no type-specific branch matches, and the tap
     * opens the main activity.
     */
    private String getUserId(JSONObject jsonData){
        String userId = null;
        try {
            userId = jsonData.getString(USER_ID_KEY);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return userId;
    }

    private String getMessage(JSONObject jsonData){
        String message = null;
        try {
            message = jsonData.getString(MESSAGE_KEY);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return message;
    }

    private String getSenderName(JSONObject jsonData){
        String senderName = null;
        try {
            senderName = jsonData.getString(SENDER_KEY);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return senderName;
    }


    @Override
    protected void onPushReceive(Context context, Intent intent) {
        JSONObject jsonData = getDataFromIntent(intent);
        if (jsonData != null) {
            Log.d("myapp", "onPushReceive: pushObject");
                // A missing title or message leaves that part of the notification empty.
                String alert = getMessage(jsonData);
                String subject = getSenderName(jsonData);
                NotificationManager notificationManager =
                        (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

                NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
                User currentUser = (User) User.getCurrentUser();

                builder.setContentTitle(subject);
                builder.setContentText(alert);

                builder.setSmallIcon(R.drawable.rapid);
                builder.setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.mipmap.ic_launcher));

                builder.setColor(ContextCompat.getColor(context, R.color.full_transparent));

                String userId = getUserId(jsonData);
                Integer type = getType(jsonData);
                builder.setLights(Color.RED, 3000, 3000);
                builder.setSound(Uri.parse(ContentResolver.SCHEME_ANDROID_RESOURCE +
                        "://" + context.getPackageName() + "/" + R.raw.yoh));

                // Logged-in users get a tap target for the push type; otherwise the login screen is opened
                if (userId != null && type == PUSH_TYPE_MESSAGE) {
                    if (currentUser != null) {

                        Intent intentPush = new Intent(context, ChatActivity.class);
                        intentPush.putExtra(ChatActivity.EXTRA_USER_TO_ID, userId);
                        intentPush.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        // Every tap intent uses request code 0 with FLAG_UPDATE_CURRENT. A later
                        // push aimed at the same activity updates the extras of the earlier
                        // PendingIntent instead of making a new one.
                        PendingIntent pendingMessageIntent = PendingIntent.getActivity(context, 0, intentPush, PendingIntent.FLAG_UPDATE_CURRENT);

                        builder.setContentIntent(pendingMessageIntent);

                    } else {
                        Intent intentPush = new Intent(context, LoginActivity.class);
                        intentPush.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        // Starts the login screen right away from the receiver, which needs
                        // FLAG_ACTIVITY_NEW_TASK. The notification is still posted, but without a
                        // tap target.
                        context.startActivity(intentPush);
                    }
                } else if (userId != null && type == PUSH_TYPE_FOLLOW) {
                    if (currentUser != null) {

                        Intent intentPush = new Intent(context, RapidLoveActivity.class);
                        intentPush.putExtra(RapidLoveActivity.EXTRA_USER_TO_ID_FOLLOW, userId);
                        intentPush.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        PendingIntent pendingMessageIntent = PendingIntent.getActivity(context, 0, intentPush, PendingIntent.FLAG_UPDATE_CURRENT);

                        builder.setContentIntent(pendingMessageIntent);
                    } else {
                        Intent intentPush = new Intent(context, LoginActivity.class);
                        intentPush.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(intentPush);
                    }

                } else if (userId != null && type == PUSH_TYPE_LIKE) {
                    if (currentUser != null) {

                        Intent intentPush = new Intent(context, RapidLoveActivity.class);
                        intentPush.putExtra(RapidLoveActivity.EXTRA_USER_TO_ID_LIKE, userId);
                        intentPush.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        PendingIntent pendingMessageIntent = PendingIntent.getActivity(context, 0, intentPush, PendingIntent.FLAG_UPDATE_CURRENT);

                        builder.setContentIntent(pendingMessageIntent);
                    } else {
                        Intent intentPush = new Intent(context, LoginActivity.class);
                        intentPush.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(intentPush);
                    }

                } else if (userId != null && type == PUSH_TYPE_COMMENT) {
                    if (currentUser != null) {

                        Intent intentPush = new Intent(context, RapidLoveActivity.class);
                        intentPush.putExtra(RapidLoveActivity.EXTRA_USER_TO_ID_COMMENT, userId);
                        intentPush.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        PendingIntent pendingMessageIntent = PendingIntent.getActivity(context, 0, intentPush, PendingIntent.FLAG_UPDATE_CURRENT);

                        builder.setContentIntent(pendingMessageIntent);
                    } else {
                        Intent intentPush = new Intent(context, LoginActivity.class);
                        intentPush.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(intentPush);
                    }
                } else {
                    // Covers pushes with no sender id or with a type outside 1 to 4.
                    setContentIntentMyProfileActivity(context, builder);
                }

                builder.setAutoCancel(true);
                // Every push uses id 0, so each new notification replaces the one still showing.
                notificationManager.notify(0, builder.build());

            }

            if (onPushReceiveListener != null && jsonData != null) {
                Log.d("myapp", "onPushReceiveCall");
                // Gets the same JSON that built the notification, after it has been posted.
                onPushReceiveListener.onPushReceive(jsonData);
            }
        }

    /**
     * Tapping opens the main activity with no extras, whether or not a user is logged in.
     */
    protected void setContentIntentMyProfileActivity(Context context, NotificationCompat.Builder builder) {
        Intent intent = new Intent(context, RapidLoveActivity.class);
        PendingIntent pIntent = PendingIntent.getActivity(context, 0,intent, PendingIntent.FLAG_UPDATE_CURRENT);

        builder.setContentIntent(pIntent);
    }

    @Override
    protected Notification getNotification(Context context, Intent intent) {
        return null;
    }
}
