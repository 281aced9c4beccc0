package ru.fenvaro.internal;

/**
 * The advertising id and the user's choice to limit ad tracking.
 */
final class AdvertisingInfo {
    private final String id;
    private final boolean limitAdTrackingEnabled;

    AdvertisingInfo(String id, boolean limitAdTrackingEnabled) {
        this.id = id;
        this.limitAdTrackingEnabled = limitAdTrackingEnabled;
    }

    String getId() {
        return id;
    }

    boolean isLimitAdTrackingEnabled() {
        return limitAdTrackingEnabled;
    }
}
