package ru.ixviria.mnemotouristfree;

import android.content.Context;
import android.os.Looper;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * The host's part: Robolectric can't register the package monitor that ShareActionProvider's
 * chooser model starts on SDK 35 (IPackageManager.registerPackageMonitorCallback), so the
 * registration does nothing here.
 */
@Implements(className = "com.android.internal.content.PackageMonitor", isInAndroidSdk = false)
public class ShadowPackageMonitor {

    @Implementation
    protected void register(Context context, Looper thread, boolean externalStorage) {
    }
}
