/*
 * Delivers the result of a session request. A non-null exception goes to callback.onFailed;
 * otherwise onFinished receives the unit. The session listener, if set, is then told through
 * onSessionOpened with a null second argument and the same exception, or null on success.
 */
package ru.fenvaro.internal;

import ru.fenvaro.sdk.FenvaRo;
import ru.fenvaro.sdk.FenvaRoException;
import ru.fenvaro.sdk.Callback;
import ru.fenvaro.sdk.Unit;

final class CallbackTask implements Runnable {
    private final FenvaRoImpl impl;
    private final Callback callback;
    private final FenvaRoException exception;
    private final FenvaRo fenvaRo;
    private final Unit unit;

    CallbackTask(FenvaRoImpl impl, Callback callback, FenvaRoException exception, FenvaRo fenvaRo, Unit unit) {
        this.impl = impl;
        this.callback = callback;
        this.exception = exception;
        this.fenvaRo = fenvaRo;
        this.unit = unit;
    }

    @Override
    public void run() {
        // A null callback skips only the first notification; the listener step below still runs.
        if (callback != null) {
            if (exception != null)
                callback.onFailed(fenvaRo, exception);
            else
                callback.onFinished(fenvaRo, unit);
        }
        if (impl.getSessionListener() != null) {
            impl.getSessionListener().onSessionOpened(fenvaRo, null, exception);
        }
    }
}
