package ru.fenvaro.internal;

import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Shows the form's dialog once its page has loaded; the page's close link closes the form.
 */
final class RewardWebViewClient extends WebViewClient {
    static final String CLOSE_URL = "fenvaro://close";
    private final InterstitialForm form;

    RewardWebViewClient(InterstitialForm form) {
        this.form = form;
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        form.hideOverlay();
        InterstitialForm.showDialog(form);
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        if (url.startsWith(CLOSE_URL)) {
            form.onClose(false);
            return true;
        }
        return false;
    }
}
