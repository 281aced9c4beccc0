/*
 * Handles replies to requests whose outcome only gets logged. A successful JSON reply is written
 * to the API log, and each failure overload shown has an empty body.
 */
package ru.fenvaro.internal;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

import ru.fenvaro.svc.JsonHttpResponseHandler;

final class LoggingResponseHandler extends JsonHttpResponseHandler {
    private final FenvaRoImpl impl;

    LoggingResponseHandler(FenvaRoImpl impl) {
        this.impl = impl;
    }

    /**
     * Because the body is empty, a failure of this shape causes no log entry, no state change and
     * no callback.
     */
    @Override
    public void onFailure(int statusCode, Header[] headers, String responseBody, Throwable error) {
    }

    @Override
    public void onFailure(int statusCode, Header[] headers, Throwable e, JSONArray errorResponse) {
    }

    @Override
    public void onFailure(int statusCode, Header[] headers, Throwable e, JSONObject errorResponse) {
    }

    @Override
    public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
        impl.logApi("Response data: " + response.toString());
    }
}
