/*
 * Runs on whatever thread it is posted to (the main looper, when AdvertisingIdTask posts it) and
 * passes the fetched advertising ID to the SDK singleton's setAdvertisingId.
 */
package ru.fenvaro.internal;

import ru.fenvaro.sdk.FenvaRo;

final class AdIdCallbackTask implements Runnable {
    private final AdvertisingIdTask task;
    private final String adId;

    AdIdCallbackTask(AdvertisingIdTask task, String adId) {
        this.task = task;
        this.adId = adId;
    }

    @Override
    public void run() {
        ((FenvaRoImpl)FenvaRo.getInstance()).setAdvertisingId(adId);
    }
}
