package com.garmelia.rapidlove.Push;

import org.json.JSONObject;

/**
 * Told of every push RapidPushReceiver gets, with the push's JSON data.
 */
public interface RapidOnPushReceiveListener {
    void onPushReceive(JSONObject pushJSON);
}
