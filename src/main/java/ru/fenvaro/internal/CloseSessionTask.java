/*
 * Ends the current session. It disables the SDK, moves to the closing state, builds the session
 * request, clears the session ID and posts the request with one event to the cache endpoint.
 * CloseSessionResponseHandler handles the reply. If buildSessionRequest returns null, nothing is
 * sent. An exception while preparing the request drops any pending moment and is logged.
 */
package ru.fenvaro.internal;

import java.util.Date;

import org.apache.http.entity.ByteArrayEntity;
import org.json.JSONArray;
import org.json.JSONObject;

import ru.fenvaro.sdk.Callback;
import ru.fenvaro.sdk.FenvaRo;
import ru.fenvaro.svc.RestClient;

final class CloseSessionTask implements Runnable {
    /**
     * Package-visible because CloseSessionResponseHandler reads it as task.impl.
     */
    final FenvaRoImpl impl;
    /**
     * Used only to fetch the close callback handed to the response handler.
     */
    private final FenvaRoImpl awImpl;

    CloseSessionTask(FenvaRoImpl impl, FenvaRoImpl awImpl) {
        this.impl = impl;
        this.awImpl = awImpl;
    }

    @Override
    public void run() {
        impl.enabled = false;

        impl.changeState(FenvaRo.AW_STATE_CLOSING_SESSION);

        // Built while sessionId is still set; sessionId is cleared right after.
        JSONObject sessionRequest = impl.buildSessionRequest();

        impl.sessionId = null;

        try {
            if (sessionRequest != null) {
                JSONObject eventObject = new JSONObject();
                // The single event has type 2 and the current time in milliseconds since the
                // epoch, and it is sent as the "events" array.
                eventObject.put("type", 2);
                eventObject.put("time", new Date().getTime());

                JSONArray events = new JSONArray();
                events.put(eventObject);
                sessionRequest.put("events", events);
                ByteArrayEntity ent = new ByteArrayEntity(sessionRequest.toString().getBytes("UTF-8"));
                impl.logApi("CloseSession requestUrl = " + FenvaRoImpl.buildUrl("/ads/applications/cache?"));
                impl.logApi("CloseSession requestJson = " + sessionRequest.toString());
                Callback callback = awImpl.getCloseCallback();
                // With no activity, a null context is passed to RestClient.post.
                RestClient.post(impl.getActivity() != null ? impl.getActivity().getApplicationContext() : null, FenvaRoImpl.buildUrl("/ads/applications/cache?"), ent, "application/json",
                        new CloseSessionResponseHandler(this, callback));
            }
        } catch (Exception e) {
            FenvaRoImpl.dropPendingMoment(impl);
            impl.logApi("CloseSessionFailed" + e.toString());
        }
    }
}
