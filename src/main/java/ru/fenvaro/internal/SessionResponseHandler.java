/*
 * Handles the reply to a session-open request. A "session" object inside "response" supplies the
 * session ID, moves the SDK to the opened state, reports success, sends any moment that waited for
 * the session and rebuilds the moment blacklist from moments_info. A missing piece, a network
 * failure or a parse error instead sets the opening-failed state, drops the pending moment and
 * reports a FenvaRoException through dispatchCallback. The "retrieving" system message, when
 * present, is stored as the reward text whether or not a session was found.
 */
package ru.fenvaro.internal;

import java.util.ArrayList;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

import ru.fenvaro.sdk.FenvaRo;
import ru.fenvaro.sdk.FenvaRoException;
import ru.fenvaro.sdk.Callback;
import ru.fenvaro.svc.JsonHttpResponseHandler;

final class SessionResponseHandler extends JsonHttpResponseHandler {
    private final FenvaRoImpl impl;
    private final Callback callback;

    SessionResponseHandler(FenvaRoImpl impl, Callback callback) {
        this.impl = impl;
        this.callback = callback;
    }

    /**
     * The empty body means calls to switch synchronous mode have no effect on this handler.
     */
    @Override
    public void setUseSynchronousMode(boolean flag) {
    }

    /**
     * Both failure overloads behave the same way: the error body is ignored and the message is
     * built from the status code and the throwable's text.
     */
    @Override
    public void onFailure(int statusCode, Header[] headers, Throwable e, JSONArray errorResponse) {
        impl.changeState(FenvaRo.AW_STATE_OPENING_SESSION_FAILED);
        FenvaRoImpl.dropPendingMoment(impl);
        impl.logApi("Failed with status code: " + statusCode + " " + e.getMessage());
        impl.dispatchCallback(callback, new FenvaRoException("Failed with status code: " + statusCode + " " + e.getMessage()));
    }

    @Override
    public void onFailure(int statusCode, Header[] headers, Throwable e, JSONObject errorResponse) {
        impl.changeState(FenvaRo.AW_STATE_OPENING_SESSION_FAILED);
        FenvaRoImpl.dropPendingMoment(impl);
        impl.logApi("Failed with status code: " + statusCode + " " + e.getMessage());
        impl.dispatchCallback(callback, new FenvaRoException("Failed with status code: " + statusCode + " " + e.getMessage()));
    }

    @Override
    public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
        impl.logApi("Response data: " + response.toString());
        try {
           // Without "response", as without a session, the state becomes 3 and the callback hears of
           // the failure.
           if (response.has("response")) {
              JSONObject responseContent = response.getJSONObject("response");
              if (responseContent.has("session")) {
                 JSONObject sessionObject = responseContent.getJSONObject("session");
                 // Once "session" exists, session_id is required; if it is missing, the catch
                 // below reports a parse failure before any state change.
                 impl.sessionId = sessionObject.getString("session_id");
                 impl.changeState(FenvaRo.AW_STATE_SESSION_OPENED);
                 impl.logDebug("got sessionId: " + impl.sessionId);
                 // The callback hears of success before the pending moment is sent and before the
                 // blacklist is rebuilt.
                 impl.dispatchCallback(callback, null);
                 // A moment that waited for the session (pendingFlag 1) is sent now.
                 if (impl.pendingFlag == 1) {
                    FenvaRoImpl.dropPendingMoment(impl);
                    FenvaRoImpl.sendPendingMoment(impl);
                 }
                 JSONObject moments;
                 JSONArray blacklistArr;
                 String moment;
                 // The blacklist is replaced with an empty list on each successful open, so names
                 // from an earlier session do not carry over. It stays empty when moments_info or
                 // black_list is absent.
                 impl.blacklist = new ArrayList<String>();
                 if (responseContent.has("moments_info")) {
                    moments = responseContent.getJSONObject("moments_info");
                    if (moments.has("black_list")) {
                       // An error inside the list, such as an entry that is not a JSON object,
                       // silently stops the loop and keeps the names added so far; the session
                       // still counts as opened.
                       try {
                          impl.logDebug("black list found");
                          blacklistArr = moments.getJSONArray("black_list");
                          for (int ndx = 0; ndx < blacklistArr.length(); ndx++) {
                             JSONObject item = (JSONObject) blacklistArr.get(ndx);
                             // Entries without moment_name are skipped; for example,
                             // [{"moment_name":"a"},{},{"moment_name":"b"}] gives ["a","b"].
                             if (item.has("moment_name")) {
                                moment = item.getString("moment_name");
                                impl.blacklist.add(moment);
                             }
                          }
                       } catch (Exception ignored) {
                       }
                    }
                 }
              } else {
                 // Without a session the state becomes 3 and the callback hears of the failure.
                 FenvaRoImpl.dropPendingMoment(impl);
                 impl.changeState(FenvaRo.AW_STATE_OPENING_SESSION_FAILED);
                 impl.dispatchCallback(callback, new FenvaRoException("No session in the response"));
              }
              // Read on both the session and the no-session paths.
              if (responseContent.has("system_messages")) {
                 JSONObject messages = responseContent.getJSONObject("system_messages");
                 if (messages.has("retrieving"))
                    impl.rewardText = messages.getString("retrieving");
              }
           } else {
              FenvaRoImpl.dropPendingMoment(impl);
              impl.changeState(FenvaRo.AW_STATE_OPENING_SESSION_FAILED);
              impl.dispatchCallback(callback, new FenvaRoException("No session in the response"));
           }
        }
        catch (Exception e) {
           // An exception raised after the success callback, for example a system_messages value
           // that is not an object, still sets the failed state and dispatches a second callback
           // with the parse error.
           impl.changeState(FenvaRo.AW_STATE_OPENING_SESSION_FAILED);
           FenvaRoImpl.dropPendingMoment(impl);
           impl.logApi("Failed to parse JSON: " + e.getMessage());
           impl.dispatchCallback(callback, new FenvaRoException("Failed to parse JSON: " + e.getMessage()));
        }
    }
}
