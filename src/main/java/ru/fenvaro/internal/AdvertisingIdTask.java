/*
 * Reads the device advertising ID through AdvertisingInfoProvider, clears impl's request flag and
 * posts the ID to the main thread wrapped in AdIdCallbackTask. If anything throws, a fixed ID
 * string is passed to setAdvertisingId directly, on the thread running this task.
 */
package ru.fenvaro.internal;

import android.os.Handler;
import android.os.Looper;

import ru.fenvaro.sdk.FenvaRo;

final class AdvertisingIdTask implements Runnable {
    private final FenvaRoImpl impl;

    AdvertisingIdTask(FenvaRoImpl impl) {
        this.impl = impl;
    }

    @Override
    public void run() {
        try {
            AdvertisingInfo info = AdvertisingInfoProvider.getAdvertisingInfo(impl.application);
            String id = info.getId();
            impl.logDebug("AdvertisingID got: " + id);
            impl.advertisingIdRequested = false;
            // On success, setAdvertisingId runs on the UI thread because the callback is posted to
            // the main looper.
            new Handler(Looper.getMainLooper()).post(new AdIdCallbackTask(this, id));
        }
        catch (Exception e) {
            ((FenvaRoImpl) FenvaRo.getInstance()).setAdvertisingId("1928328347619837192847329576");
        }
    }
}
