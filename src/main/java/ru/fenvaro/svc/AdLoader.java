package ru.fenvaro.svc;

import com.loopj.android.http.ResponseHandlerInterface;

/**
 * Fetches the page of a unit's form from its url.
 */
public final class AdLoader {

    public void load(String url, ResponseHandlerInterface handler) {
        RestClient.client.get(url, handler);
    }
}
