package ru.ixviria.mnemotouristfree;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.provider.Settings;
import android.view.MenuItem;
import android.widget.SearchView;

import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import org.robolectric.shadows.ShadowNetworkInfo;

import ru.fenvaro.sdk.FenvaRo;

/** The host's part: what a device has before the app starts, and waiting on the main looper. */
public final class Device {

    /** An ANDROID_ID and a connected network, or none; a new ad SDK instance. */
    public static void prepare(boolean connected) throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Settings.Secure.putString(context.getContentResolver(), Settings.Secure.ANDROID_ID, "4f3c2b1a0e9d8c7b");
        connect(connected);
        Field instance = FenvaRo.class.getDeclaredField("fenvaro");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    public static void connect(boolean connected) {
        Context context = RuntimeEnvironment.getApplication();
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(connected ? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED) : null);
    }

    /** Runs the main looper until the condition holds, for at most ten seconds. */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            Thread.sleep(20);
        }
        fail("condition not reached");
    }

    /** Expands the action bar's search view and gives it the focus, as a tap on it would. */
    public static SearchView openSearch(Activity activity) {
        MenuItem item = shadowOf(activity).getOptionsMenu().findItem(R.id.menu_search);
        item.expandActionView();
        SearchView searchView = (SearchView) item.getActionView();
        shadowOf(Looper.getMainLooper()).idle();
        searchView.requestFocus();
        // Robolectric's activity reports the focus that it is told.
        shadowOf(activity).setCurrentFocus(searchView.findFocus());
        return searchView;
    }
}
