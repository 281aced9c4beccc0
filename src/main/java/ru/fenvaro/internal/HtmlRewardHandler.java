package ru.fenvaro.internal;

import com.loopj.android.http.TextHttpResponseHandler;

import org.apache.http.Header;

import ru.fenvaro.sdk.FenvaRo;

/**
 * Takes the form's page from AdLoader: the SDK keeps it and the form's web view loads it. A page
 * that can't be had closes the form.
 */
final class HtmlRewardHandler extends TextHttpResponseHandler {
    private final InterstitialForm form;

    HtmlRewardHandler(InterstitialForm form) {
        this.form = form;
    }

    @Override
    public void onSuccess(int statusCode, Header[] headers, String html) {
        InterstitialForm.storeMessage(html);
        if (form.webView != null)
            form.webView.loadDataWithBaseURL("blarg://ignored", html, "text/html", "utf-8", "");
    }

    @Override
    public void onFailure(int statusCode, Header[] headers, String responseBody, Throwable error) {
        ((FenvaRoImpl) FenvaRo.getInstance()).logApi("Form page failed with status code: " + statusCode);
        form.onClose(false);
    }
}
