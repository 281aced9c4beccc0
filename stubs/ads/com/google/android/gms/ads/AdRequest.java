// Stand-in for Google Mobile Ads (not served by this project's registries): a request carries
// nothing. Its load answers on the main looper after the call returns: loaded where the device
// has a connection, ERROR_CODE_NETWORK_ERROR where it has none. Nothing is sent.
package com.google.android.gms.ads;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;

public final class AdRequest {

    public static final int ERROR_CODE_NETWORK_ERROR = 2;

    private AdRequest() {
    }

    void answer(Context context, final Runnable loaded, final Runnable failed) {
        NetworkInfo info = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        final boolean connected = info != null && info.isConnected();
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                (connected ? loaded : failed).run();
            }
        });
    }

    public static final class Builder {

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
