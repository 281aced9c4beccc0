/*
 * Turns the server's reward reply into the SDK's current unit. On success it reads the achievement
 * ID and URL from "response", plus an optional title, message, display type and offer lifetime. It
 * builds an AdUnit with an InterstitialForm, adds an AdNotification for banner display types, and
 * reports success through dispatchCallback. Every failure path sets state 6, hides the progress
 * indicator and reports a FenvaRoException through dispatchErrorCallback. The string failure
 * overload delegates to the JSON-array one, which uses the status code and the throwable's
 * message. The JSON-object one reads the body instead.
 */
package ru.fenvaro.internal;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

import ru.fenvaro.sdk.FenvaRo;
import ru.fenvaro.sdk.FenvaRoException;
import ru.fenvaro.sdk.Callback;
import ru.fenvaro.svc.JsonHttpResponseHandler;

final class RewardResponseHandler extends JsonHttpResponseHandler {
    private final FenvaRoImpl impl;
    private final Callback callback;

    RewardResponseHandler(FenvaRoImpl impl, Callback callback) {
        this.impl = impl;
        this.callback = callback;
    }

    /**
     * A failure whose body is not JSON is reported as the JSON-array failure is.
     */
    @Override
    public void onFailure(int statusCode, Header[] headers, String responseBody, Throwable error) {
        // Casting null to JSONArray selects the array overload rather than the JSONObject one.
        onFailure(statusCode, headers, error, (JSONArray) null);
    }

    @Override
    public void onFailure(int statusCode, Header[] headers, Throwable e, JSONArray errorResponse) {
        impl.changeState(6);
        FenvaRoImpl.hideProgress();
        impl.logApi("Failed with code: " + statusCode + " " + e.getMessage());
        impl.dispatchErrorCallback(callback, new FenvaRoException("Failed with code: " + statusCode + " " + e.getMessage()));
    }

    /**
     * Reads error_code and error_message from the body. If either is missing or the body is null,
     * it falls back to the status code and exception message, or to "99" and "unknown error" when
     * there is no exception. Example: status 500, a body without error_code and an exception
     * saying "timeout" give "Failed with code: 500 timeout".
     */
    @Override
    public void onFailure(int statusCode, Header[] headers, Throwable e, JSONObject errorResponse) {
        impl.logDebug("onFailure(int, Header[], String, Throwable) was not overriden, but callback was received");
        String errorCode = "";
        String errorText = "";
        try {
            errorCode = errorResponse.getString("error_code");
            errorText = errorResponse.getString("error_message");
        }
        catch (Exception eg) {
            if (e != null) {
                errorText = e.getMessage();
                errorCode = Integer.toString(statusCode);
            } else {
                errorText = "unknown error";
                errorCode = "99";
            }
        }

        impl.changeState(6);
        FenvaRoImpl.hideProgress();
        impl.logApi("Failed with code: " + errorCode + " " + errorText);
        impl.dispatchErrorCallback(callback, new FenvaRoException("Failed with code: " + errorCode + " " + errorText));
    }

    @Override
    public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
        impl.logApi("Response data:" + response.toString());
        FenvaRoImpl.hideProgress();
        try {
            // A missing "response" sets state 6 and reports through the error callback; so does a
            // missing "url" below.
            if (!response.has("response")) {
                FenvaRoImpl.hideProgress();
                impl.logApi("invalid json received");
                impl.changeState(6);
                impl.dispatchErrorCallback(callback, new FenvaRoException("invalid json received"));
            } else {
                JSONObject rewardData = response.getJSONObject("response");
                // A reward requires "url", and once "url" is present "achievement_id" is required
                // too. If "achievement_id" is missing, the exception lands in the catch below and
                // is reported as a parse failure.
                if (rewardData.has("url")) {
                    // currentUnit is replaced before parsing finishes, so a later exception leaves
                    // a partly filled unit in impl.currentUnit.
                    impl.currentUnit = new AdUnit();
                    impl.currentUnit.setUnitId(rewardData.getString("achievement_id"));
                    String url = rewardData.getString("url");
                    impl.logDebug("got reward url: " + url);
                    String messageText = null;
                    String titleText = null;
                    if (rewardData.has("msg"))
                        messageText = rewardData.getString("msg");
                    if (rewardData.has("title"))
                        titleText = rewardData.getString("title");
                    // These defaults apply when the keys are missing or cannot be parsed: the form
                    // display type and an offer lifetime of 900.
                    int msgType = FenvaRo.AW_DISPLAY_TYPE_FORM;
                    int ttl = 900;
                    if (rewardData.has("display_type"))
                        try {
                            // display_type is read as a string and parsed. A non-number such as
                            // "abc", or any value other than the three known types, falls back to
                            // the form type.
                            msgType = Integer.parseInt(rewardData.getString("display_type"));
                            if ((msgType != FenvaRo.AW_DISPLAY_TYPE_FORM) && (msgType != FenvaRo.AW_DISPLAY_TYPE_NOTIFICATION_AT_BOTTOM)
                                    && (msgType != FenvaRo.AW_DISPLAY_TYPE_NOTIFICATION_AT_TOP))
                                msgType = FenvaRo.AW_DISPLAY_TYPE_FORM;
                        } catch (Exception ignored) {
                            msgType = FenvaRo.AW_DISPLAY_TYPE_FORM;
                        }
                    if (rewardData.has("offer_ttl"))
                        try {
                            // The value is clamped. Zero, negatives and anything 900 or above
                            // become 900, so "1200" becomes 900 while "300" stays 300. A
                            // non-number keeps the default of 900.
                            ttl = Integer.parseInt(rewardData.getString("offer_ttl"));
                            if ((ttl <= 0) || (ttl >= 900))
                                ttl = 900;
                        } catch (Exception ignored) {
                        }
                    impl.currentUnit.setDisplayType(msgType);
                    // Only the two banner types get an AdNotification. Its sticky value is the
                    // display type, which AdNotification uses to choose top or bottom.
                    if ((msgType == FenvaRo.AW_DISPLAY_TYPE_NOTIFICATION_AT_BOTTOM) || (msgType == FenvaRo.AW_DISPLAY_TYPE_NOTIFICATION_AT_TOP)) {
                        AdNotification notification = new AdNotification();
                        notification.setTitle(titleText);
                        notification.setMessage(messageText);
                        notification.setSticky(msgType);
                        impl.currentUnit.setNotification(notification);
                        notification.setUnit(impl.currentUnit);
                    }
                    // Every unit gets a form, banner units included, because AdUnit.show and a
                    // banner click both open the form.
                    InterstitialForm form = new InterstitialForm();
                    form.setTitle(titleText);
                    form.setMessage(messageText);
                    // The reward URL travels in the form's tag.
                    form.setTag(url);
                    form.setUnit(impl.currentUnit);
                    form.setOfferTtl(ttl);
                    impl.currentUnit.setForm(form);
                    FenvaRoImpl.hideProgress();
                    impl.dispatchCallback(callback, null);
                } else {
                    // A "response" with no "url" is reported as "No unit in the response".
                    FenvaRoImpl.hideProgress();
                    impl.changeState(6);
                    impl.dispatchErrorCallback(callback, new FenvaRoException("No unit in the response"));
                }
            }
        } catch (Exception e) {
            // JSON type errors, a missing achievement_id and similar problems end up here and are
            // reported as "Failed to parse json".
            impl.changeState(6);
            FenvaRoImpl.hideProgress();
            impl.logApi("Exception occured: " + e.toString());
            impl.dispatchErrorCallback(callback, new FenvaRoException("Failed to parse json: " + e.getMessage()));
        }
    }
}
