package ru.fenvaro.svc;

/**
 * Base of the SDK's JSON response handlers; the parsing and the callbacks are loopj's.
 */
public class JsonHttpResponseHandler extends com.loopj.android.http.JsonHttpResponseHandler {
}
