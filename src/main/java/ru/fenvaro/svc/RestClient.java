/*
 * Holds one static loopj AsyncHttpClient shared by every SDK request: posts go through post(),
 * while AdLoader in the same package uses the field directly for GETs.
 */
package ru.fenvaro.svc;

import android.content.Context;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.ResponseHandlerInterface;

import org.apache.http.HttpEntity;

/**
 * The SDK's one HTTP client, shared by its requests.
 */
public final class RestClient {

    static final AsyncHttpClient client = new AsyncHttpClient();

    private RestClient() {
    }

    public static void post(Context context, String url, HttpEntity entity, String contentType, ResponseHandlerInterface handler) {
        client.post(context, url, entity, contentType, handler);
    }
}
