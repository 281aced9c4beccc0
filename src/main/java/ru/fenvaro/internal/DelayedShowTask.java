package ru.fenvaro.internal;

import android.view.View;

/**
 * Posted by InterstitialForm.showDialog(): the page becomes visible once the dialog is up, and
 * the SDK's state tells that a form is showing (9).
 */
final class DelayedShowTask implements Runnable {
    private final InterstitialForm owner;
    private final InterstitialForm form;

    DelayedShowTask(InterstitialForm owner, InterstitialForm form) {
        this.owner = owner;
        this.form = form;
    }

    @Override
    public void run() {
        if (form.webView != null) {
            form.webView.setVisibility(View.VISIBLE);
            InterstitialForm.notifyState(9);
        }
    }
}
