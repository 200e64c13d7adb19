// Stand-in for the Parse LiveQuery Android client, a library no registry serves. A small client
// that speaks parse-server's LiveQuery WebSocket protocol over OkHttp 3: it connects with the
// Parse application id, the current user's session token and the installation id, sends one
// "subscribe" frame per subscribe(query) (queued until the server answers "connected"), and turns
// each create/enter/update/leave/delete frame into a ParseObject of the registered subclass, handed
// to that subscription's callbacks on the OkHttp thread. No reconnect; disconnect() closes the
// connection and ends every subscription.
package com.parse;

import android.util.Log;

import java.net.URI;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;

import org.json.JSONException;
import org.json.JSONObject;

public class ParseLiveQueryClient {

    private static final String TAG = "ParseLiveQueryClient";

    private static OkHttpClient sharedHttpClient;

    public static final class Factory {
        private Factory() {
        }

        /** A client for the LiveQuery server at uri (ws://, wss://, http:// or https://). */
        public static ParseLiveQueryClient getClient(URI uri) {
            ParsePlugins plugins = ParsePlugins.get();
            if (plugins == null) {
                throw new IllegalStateException("Parse.initialize must be called before LiveQuery");
            }
            return new ParseLiveQueryClient(uri, plugins.applicationId(), plugins.clientKey());
        }
    }

    private final String url;
    private final String applicationId;
    private final String clientKey;

    private final Object lock = new Object();
    // every subscription by requestId, and the "query" part of its subscribe frame
    private final Map<Integer, SubscriptionHandling<?>> subscriptions = new LinkedHashMap<>();
    private final Map<Integer, JSONObject> queries = new LinkedHashMap<>();
    // requestIds whose subscribe frame waits for "connected"
    private final List<Integer> pending = new ArrayList<>();
    private WebSocket webSocket;
    private boolean connected;
    private String sessionToken;
    private int nextRequestId = 1;

    ParseLiveQueryClient(URI uri, String applicationId, String clientKey) {
        this.url = toHttpUrl(uri);
        this.applicationId = applicationId;
        this.clientKey = clientKey;
    }

    public <T extends ParseObject> SubscriptionHandling<T> subscribe(ParseQuery<T> query) {
        JSONObject queryJson = encodeQuery(query);
        synchronized (lock) {
            int requestId = nextRequestId++;
            SubscriptionHandling<T> handling = new SubscriptionHandling<>(query);
            subscriptions.put(requestId, handling);
            queries.put(requestId, queryJson);
            if (connected) {
                webSocket.send(subscribeFrame(requestId, queryJson, sessionToken).toString());
            } else {
                pending.add(requestId);
                if (webSocket == null) {
                    webSocket = httpClient().newWebSocket(
                            new Request.Builder().url(url).build(), new Listener());
                }
            }
            return handling;
        }
    }

    /** Closes the connection and forgets every subscription: no callback runs after this. */
    public void disconnect() {
        WebSocket socket;
        synchronized (lock) {
            socket = webSocket;
            webSocket = null;
            connected = false;
            subscriptions.clear();
            queries.clear();
            pending.clear();
        }
        if (socket != null) {
            socket.close(1000, null);
        }
    }

    // ---- what the client sends -------------------------------------------------------------

    /** The current user's session token, or null when no one is logged in. */
    String currentSessionToken() {
        try {
            return ParseUser.getCurrentSessionToken();
        } catch (RuntimeException e) {
            return null;
        }
    }

    /** This device's installation id, or null when it can't be had. */
    String currentInstallationId() {
        try {
            return ParsePlugins.get().installationId().get();
        } catch (RuntimeException e) {
            return null;
        }
    }

    static JSONObject connectFrame(String applicationId, String clientKey, String sessionToken,
                                   String installationId) {
        try {
            JSONObject frame = new JSONObject();
            frame.put("op", "connect");
            frame.put("applicationId", applicationId);
            if (clientKey != null) {
                frame.put("clientKey", clientKey);
            }
            if (sessionToken != null) {
                frame.put("sessionToken", sessionToken);
            }
            if (installationId != null) {
                frame.put("installationId", installationId);
            }
            return frame;
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }
    }

    /** {"className":…,"where":…} of the query, pointers encoded as {"__type":"Pointer",…}. */
    static JSONObject encodeQuery(ParseQuery<?> query) {
        ParseQuery.State<?> state = query.getBuilder().build();
        try {
            JSONObject json = new JSONObject();
            json.put("className", state.className());
            json.put("where", PointerEncoder.get().encode(state.constraints()));
            return json;
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }
    }

    static JSONObject subscribeFrame(int requestId, JSONObject queryJson, String sessionToken) {
        try {
            JSONObject frame = new JSONObject();
            frame.put("op", "subscribe");
            frame.put("requestId", requestId);
            frame.put("query", queryJson);
            if (sessionToken != null) {
                frame.put("sessionToken", sessionToken);
            }
            return frame;
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }
    }

    // ---- what the server sends -------------------------------------------------------------

    private void onFrame(WebSocket socket, String text) throws JSONException {
        JSONObject frame = new JSONObject(text);
        String op = frame.optString("op");
        if ("connected".equals(op)) {
            synchronized (lock) {
                connected = true;
                for (Integer requestId : pending) {
                    socket.send(subscribeFrame(requestId, queries.get(requestId), sessionToken)
                            .toString());
                }
                pending.clear();
            }
        } else if ("error".equals(op)) {
            Log.w(TAG, "LiveQuery error " + frame.opt("code") + ": " + frame.opt("error")
                    + (frame.has("requestId") ? " (requestId " + frame.opt("requestId") + ")" : ""));
        } else {
            SubscriptionHandling.Event event = SubscriptionHandling.Event.fromOp(op);
            if (event == null) {
                return; // "subscribed", "unsubscribed" and anything newer
            }
            SubscriptionHandling<?> handling;
            synchronized (lock) {
                handling = subscriptions.get(frame.optInt("requestId", -1));
            }
            JSONObject objectJson = frame.optJSONObject("object");
            if (handling == null || objectJson == null) {
                return;
            }
            String className = objectJson.optString("className", handling.getQuery().getClassName());
            ParseObject object = ParseObject.fromJSON(objectJson, className, ParseDecoder.get());
            handling.dispatch(event, object);
        }
    }

    private class Listener extends WebSocketListener {
        @Override
        public void onOpen(WebSocket socket, Response response) {
            String token = currentSessionToken();
            synchronized (lock) {
                sessionToken = token;
            }
            socket.send(connectFrame(applicationId, clientKey, token, currentInstallationId())
                    .toString());
        }

        @Override
        public void onMessage(WebSocket socket, String text) {
            try {
                onFrame(socket, text);
            } catch (Exception e) {
                // a bad frame or a failing callback must not take the connection down
                Log.e(TAG, "LiveQuery frame not handled: " + text, e);
            }
        }

        @Override
        public void onClosing(WebSocket socket, int code, String reason) {
            socket.close(1000, null);
        }

        @Override
        public void onClosed(WebSocket socket, int code, String reason) {
            disconnected(socket);
        }

        @Override
        public void onFailure(WebSocket socket, Throwable t, Response response) {
            Log.w(TAG, "LiveQuery connection to " + url + " failed", t);
            disconnected(socket);
        }
    }

    /** Forget the socket; the next subscribe() connects again and resends every subscription. */
    private void disconnected(WebSocket socket) {
        synchronized (lock) {
            if (webSocket != socket) {
                return;
            }
            webSocket = null;
            connected = false;
            pending.clear();
            pending.addAll(subscriptions.keySet());
        }
    }

    // ---- plumbing --------------------------------------------------------------------------

    private static synchronized OkHttpClient httpClient() {
        if (sharedHttpClient == null) {
            // no read timeout: the socket is idle between the server's pings
            sharedHttpClient = new OkHttpClient.Builder()
                    .readTimeout(0, TimeUnit.MILLISECONDS)
                    .build();
        }
        return sharedHttpClient;
    }

    /** OkHttp opens WebSockets from http(s) URLs: ws → http, wss → https. */
    static String toHttpUrl(URI uri) {
        String scheme = uri.getScheme() == null ? "" : uri.getScheme().toLowerCase();
        String rest = uri.toString().substring(uri.getScheme() == null ? 0 : uri.getScheme().length());
        switch (scheme) {
            case "ws":
            case "http":
                return "http" + rest;
            case "wss":
            case "https":
                return "https" + rest;
            default:
                throw new IllegalArgumentException("Not a LiveQuery URL: " + uri);
        }
    }
}
