/*
 * Handles the server's reply to the close-session request sent by CloseSessionTask. On success it
 * turns off the activity's progress spinner, logs the body and reports through dispatchCallback. A
 * network failure or a JSON error instead sets the closed state, drops any pending moment and
 * reports a FenvaRoException carrying the status or parse message.
 */
package ru.fenvaro.internal;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

import ru.fenvaro.sdk.FenvaRo;
import ru.fenvaro.sdk.FenvaRoException;
import ru.fenvaro.sdk.Callback;
import ru.fenvaro.svc.JsonHttpResponseHandler;

final class CloseSessionResponseHandler extends JsonHttpResponseHandler {
    private final CloseSessionTask task;
    private final Callback callback;

    CloseSessionResponseHandler(CloseSessionTask task, Callback callback) {
        this.task = task;
        this.callback = callback;
    }

    @Override
    public void onFailure(int statusCode, Header[] headers, Throwable e, JSONArray errorResponse) {
        // Only the JSON-array failure overload is overridden here; other failure shapes use
        // whatever the base class does.
        task.impl.changeState(FenvaRo.AW_STATE_SESSION_CLOSED);
        FenvaRoImpl.dropPendingMoment(task.impl);
        // getActivity is dereferenced without a check, so impl must still hold an activity when
        // the reply arrives.
        task.impl.getActivity().setProgressBarIndeterminateVisibility(false);
        task.impl.logApi("Failed with status code: " + statusCode + " " + e.getMessage());
        task.impl.dispatchCallback(callback, new FenvaRoException("Failed with status code: " + statusCode + " " + e.getMessage()));
    }

    @Override
    public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
        task.impl.getActivity().setProgressBarIndeterminateVisibility(false);
        task.impl.logApi("Reponse data: " + response.toString());
        // A reply with no "response" key still counts as success.
        try {
            if (response.has("response")) {
                JSONObject jdata = response.getJSONObject("response");
            }
            // On success the callback is told once, through dispatchCallback with currentUnit.
            task.impl.dispatchCallback(callback, null);
        } catch (Exception e) {
            // A JSON error resets state to 0 and reports a parse failure.
            task.impl.changeState(FenvaRo.AW_STATE_SESSION_CLOSED);
            FenvaRoImpl.dropPendingMoment(task.impl);
            task.impl.logApi("Exception occured: " + e.toString());
            task.impl.dispatchCallback(callback, new FenvaRoException("Failed to parse JSON: " + e.getMessage()));
        }
    }
}
