package ru.fenvaro.internal;

import android.content.DialogInterface;

/**
 * The user dismissed the form's dialog (Back, or a tap outside): the unit is declined.
 */
final class DialogDismissListener implements DialogInterface.OnDismissListener {
    private final InterstitialForm form;

    DialogDismissListener(InterstitialForm form) {
        this.form = form;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        form.onClose(true);
    }
}
