// Stand-in for the Parse LiveQuery Android client's SubscriptionHandling, a library no registry
// serves. One subscription made by ParseLiveQueryClient.subscribe: it keeps the query and the
// callbacks registered per event; the client, which keys it by requestId, calls
// them (on its OkHttp thread) with the object decoded from each event frame.
package com.parse;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

public class SubscriptionHandling<T extends ParseObject> {

    /** The LiveQuery event ops, named as the server sends them ("create", "update", ...). */
    public enum Event {
        CREATE, ENTER, UPDATE, LEAVE, DELETE;

        static Event fromOp(String op) {
            for (Event event : values()) {
                if (event.name().equalsIgnoreCase(op)) {
                    return event;
                }
            }
            return null;
        }
    }

    public interface HandleEventCallback<T extends ParseObject> {
        void onEvent(ParseQuery<T> query, T object);
    }

    private final ParseQuery<T> query;
    private final Map<Event, List<HandleEventCallback<T>>> callbacks = new EnumMap<>(Event.class);

    SubscriptionHandling(ParseQuery<T> query) {
        this.query = query;
    }

    public SubscriptionHandling<T> handleEvent(Event event, HandleEventCallback<T> callback) {
        synchronized (callbacks) {
            List<HandleEventCallback<T>> list = callbacks.get(event);
            if (list == null) {
                list = new ArrayList<>();
                callbacks.put(event, list);
            }
            list.add(callback);
        }
        return this;
    }

    ParseQuery<T> getQuery() {
        return query;
    }

    /** Called by the client with an object already decoded from the event frame. */
    @SuppressWarnings("unchecked")
    void dispatch(Event event, ParseObject object) {
        List<HandleEventCallback<T>> list;
        synchronized (callbacks) {
            List<HandleEventCallback<T>> registered = callbacks.get(event);
            if (registered == null || registered.isEmpty()) {
                return;
            }
            list = new ArrayList<>(registered);
        }
        for (HandleEventCallback<T> callback : list) {
            callback.onEvent(query, (T) object);
        }
    }
}
