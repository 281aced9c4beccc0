package ru.fenvaro.internal;

/**
 * The advertising id that Google Play services gives.
 */
final class AdvertisingInfo {
    private final String id;

    AdvertisingInfo(String id) {
        this.id = id;
    }

    String getId() {
        return id;
    }
}
