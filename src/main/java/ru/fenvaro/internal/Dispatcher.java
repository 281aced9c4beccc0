package ru.fenvaro.internal;

import android.app.Activity;

/**
 * FenvaRoFragment's link to the SDK: its host becomes the SDK's top activity.
 */
public final class Dispatcher {
    private final Activity activity;

    public Dispatcher(Activity activity) {
        this.activity = activity;
    }

    public void create() {
        FenvaRoImpl.setStaticTopActivity(activity);
    }
}
