/*
 * Binds to Google Play services' advertising id service, waits for its binder on a one-slot queue
 * that the connection callback fills, then reads the id with a raw binder transaction.
 * getAdvertisingInfo blocks the calling thread for up to ten seconds while it polls. If it were
 * called on the main thread, it would block the thread that delivers onServiceConnected, and the
 * poll would time out. Once a bind succeeds, the connection is unbound whether the read returns,
 * times out or throws.
 */
package ru.fenvaro.internal;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.Parcel;

import java.io.IOException;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * Asks Google Play services' advertising id service over its binder. Blocks, so it runs off the
 * main thread; throws where Play services is absent or doesn't answer.
 */
final class AdvertisingInfoProvider {
    private static final String SERVICE_ACTION = "com.google.android.gms.ads.identifier.service.START";
    private static final String SERVICE_PACKAGE = "com.google.android.gms";
    private static final String SERVICE_DESCRIPTOR = "com.google.android.gms.ads.identifier.internal.IAdvertisingIdService";

    private AdvertisingInfoProvider() {
    }

    static AdvertisingInfo getAdvertisingInfo(Context context) throws Exception {
        // getPackageInfo throws NameNotFoundException when the Play services package is not
        // installed, so the method fails before any bind is tried.
        context.getPackageManager().getPackageInfo(SERVICE_PACKAGE, 0);
        // With capacity 1 only the first binder is kept; a later offer returns false at once
        // instead of blocking the callback.
        final LinkedBlockingQueue<IBinder> binders = new LinkedBlockingQueue<IBinder>(1);
        ServiceConnection connection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                binders.offer(service);
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
            }
        };
        Intent intent = new Intent(SERVICE_ACTION).setPackage(SERVICE_PACKAGE);
        // The try/finally that unbinds starts only after this check passes.
        if (!context.bindService(intent, connection, Context.BIND_AUTO_CREATE))
            throw new IOException("Google Play services can't be bound");
        try {
            // Null here means the ten seconds passed with no onServiceConnected.
            IBinder binder = binders.poll(10, TimeUnit.SECONDS);
            if (binder == null)
                throw new IOException("Google Play services didn't answer");
            return new AdvertisingInfo(readId(binder));
        } finally {
            context.unbindService(connection);
        }
    }

    private static String readId(IBinder binder) throws Exception {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            // The service checks this token against its descriptor before it reads the call.
            data.writeInterfaceToken(SERVICE_DESCRIPTOR);
            binder.transact(1, data, reply, 0);
            // Rethrows an exception that the remote side wrote into the reply; it must be read
            // before the string, because the reply starts with that header.
            reply.readException();
            return reply.readString();
        } finally {
            // Both parcels go back to the pool whether transact throws or not.
            reply.recycle();
            data.recycle();
        }
    }
}
