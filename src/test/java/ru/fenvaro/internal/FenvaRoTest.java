/*
 * Robolectric tests that run the SDK end to end. The server is either a FenvaRoServer or a
 * one-answer HttpServer, and both use the same port. MainActivity's lifecycle and direct calls
 * drive the session, moments, forms and notifications. The tests check the requests the server
 * received and the SDK state. They also check one list that collects the SessionListener method
 * names and the recorder's "finished: <unitId>" or "failed: <message>" entries. The host has no
 * web renderer, so pageLoaded calls onPageFinished by hand once the page has arrived.
 */
package ru.fenvaro.internal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.webkit.WebView;
import android.widget.FrameLayout;

import com.sun.net.httpserver.HttpServer;

import java.lang.reflect.Proxy;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import ru.fenvaro.sdk.Callback;
import ru.fenvaro.sdk.FenvaRo;
import ru.fenvaro.sdk.SessionListener;
import ru.fenvaro.sdk.Unit;
import ru.fenvaro.server.FenvaRoServer;
import ru.ixviria.mnemotouristfree.Device;
import ru.ixviria.mnemotouristfree.MainActivity;

@RunWith(RobolectricTestRunner.class)
public class FenvaRoTest {

    /**
     * Synchronized because Callback and listener calls need not run on the thread that reads the
     * list.
     */
    private final List<String> heard = Collections.synchronizedList(new ArrayList<String>());
    private FenvaRoServer server;
    private HttpServer brokenServer;
    private FenvaRoImpl impl;
    private ActivityController<MainActivity> controller;

    @Before
    public void setUp() throws Exception {
        Device.prepare(true);
        impl = (FenvaRoImpl) FenvaRo.getInstance();
        // The handler returns the boolean from List.add, which the proxy ignores for these void
        // methods.
        impl.setSessionListener((SessionListener) Proxy.newProxyInstance(SessionListener.class.getClassLoader(),
                new Class<?>[] {SessionListener.class}, (proxy, method, args) -> heard.add(method.getName())));
    }

    @After
    public void tearDown() {
        // Stopping whichever server ran frees the shared port for the next test.
        if (server != null) server.stop();
        if (brokenServer != null) brokenServer.stop(0);
    }

    private final Callback recorder = new Callback() {
        @Override
        public void onFailed(FenvaRo fenvaro, Exception e) {
            heard.add("failed: " + e.getMessage());
        }

        @Override
        public void onFinished(FenvaRo fenvaro, Unit unit) {
            heard.add("finished: " + (unit == null ? null : unit.getUnitId()));
        }
    };

    private MainActivity launch(int displayType) throws Exception {
        // The server is started before setup(), since the requests checked later are made while
        // the activity goes through its lifecycle.
        server = new FenvaRoServer(displayType);
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        return controller.get();
    }

    private static void idleFor(long millis) {
        // Moves the main looper's clock forward and runs the tasks that fall due, such as delayed
        // dismissals.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Waits for the form's page; the host has no renderer, so the test tells the page has finished. */
    private InterstitialForm pageLoaded(String unitId) throws Exception {
        Device.waitFor(() -> impl.currentUnit != null && unitId.equals(impl.currentUnit.getUnitId()) && impl.getMessage() != null);
        InterstitialForm form = impl.currentUnit.getAdForm();
        assertTrue(impl.getMessage().contains("<h1>" + unitId + "</h1>"));
        WebView webView = form.webView;
        // RewardWebViewClient then hides the overlay and calls showDialog. The idle that follows
        // runs what was posted, such as DelayedShowTask making the web view visible and setting
        // state 9.
        shadowOf(webView).getWebViewClient().onPageFinished(webView, "blarg://ignored");
        idleFor(250);
        return form;
    }

    @Test
    public void visitBringsFormThatClosesSearchBringsOneThatIsDeclinedAndStopClosesSession() throws Exception {
        MainActivity activity = launch(FenvaRo.AW_DISPLAY_TYPE_FORM);
        InterstitialForm form = pageLoaded("unit-1");
        assertTrue(form.dialog.isShowing());
        assertEquals(View.VISIBLE, form.webView.getVisibility());
        assertEquals(9, impl.getFenvaroState());
        assertFalse(server.requests("/ads/page/unit-1").isEmpty());
        // The launch itself saves the "visit" moment with category 1.
        assertTrue(server.requests("/ads/moments/save").get(0).contains("\"moment_name\":\"visit\",\"category\":1"));

        // The page's close link closes the form without a decline.
        String href = impl.getMessage().replaceAll("(?s).*href=\"([^\"]+)\".*", "$1");
        // The leading greedy .* makes the regex capture the last href in the page, and (?s) lets
        // it span lines. A true return means the client consumed the close link and called
        // onClose(false), which closes without a decline.
        assertTrue(shadowOf(form.webView).getWebViewClient().shouldOverrideUrlLoading(form.webView, href));
        assertNull(form.dialog);
        assertNull(impl.currentUnit);
        assertEquals(FenvaRo.AW_STATE_SESSION_OPENED, impl.getFenvaroState());

        Device.openSearch(activity).setQuery("sea", true);
        form = pageLoaded("unit-2");
        assertTrue(server.requests("/ads/moments/save").get(1).contains("\"moment_name\":\"query\",\"category\":1"));
        // Dismissing the dialog declines the unit.
        form.dialog.cancel();
        // cancel() dismisses the dialog, so DialogDismissListener calls onClose(true). The decline
        // request goes out asynchronously, hence the wait.
        Device.waitFor(() -> !server.requests("/ads/achievements/decline").isEmpty());
        assertTrue(server.requests("/ads/achievements/decline").get(0).contains("\"achievement_id\":\"unit-2\""));
        assertTrue(server.requests("/ads/achievements/decline").get(0).contains("\"session_id\":\"session-1\""));
        // Exactly one decline was sent.
        assertEquals(0, server.requests("/ads/achievements/decline").size() - 1);
        assertEquals("onSessionOpened", heard.get(0));
        // With every onSessionOpened taken out, what remains is the show and dismiss events of the
        // two units in order.
        heard.removeAll(Collections.singleton("onSessionOpened"));
        assertEquals(Arrays.asList("onUnitShow", "onFormShow", "onFormDismiss", "onUnitDismiss",
                "onUnitShow", "onFormShow", "onFormDismiss", "onUnitDismiss"), heard);

        controller.pause().stop();
        assertNull(impl.sessionId);
        // These checks hold right after stop() because closeSession runs CloseSessionTask
        // synchronously.
        assertEquals(FenvaRo.AW_STATE_CLOSING_SESSION, impl.getFenvaroState());
        Device.waitFor(() -> server.requests("/ads/applications/cache").size() == 2);
        // The close goes to the same cache path as the open, with event type 2 where openSession
        // sends type 1.
        assertTrue(server.requests("/ads/applications/cache").get(1).contains("\"events\":[{\"type\":2"));
    }

    @Test
    public void unitWithNotificationShowsItDismissesItAfterFiveSecondsAndATapOpensTheForm() throws Exception {
        MainActivity activity = launch(FenvaRo.AW_DISPLAY_TYPE_NOTIFICATION_AT_TOP);
        Device.waitFor(() -> impl.getFenvaroState() == 8);
        FrameLayout content = (FrameLayout) activity.findViewById(android.R.id.content);
        // The banner is the last child added to the content frame.
        NotificationView view = (NotificationView) content.getChildAt(content.getChildCount() - 1);
        assertEquals("Предложение 1", view.titleView.getText().toString());
        // Masking keeps only the vertical gravity bits, so horizontal flags don't affect the
        // check.
        assertEquals(Gravity.TOP, view.getGravity() & Gravity.VERTICAL_GRAVITY_MASK);
        // Shown again while it is up: it stays where it is.
        int children = content.getChildCount();
        impl.currentUnit.show(activity);
        // Showing the unit again while its banner is up adds no second view.
        assertEquals(children, content.getChildCount());
        idleFor(5000);
        assertEquals(FenvaRo.AW_STATE_SESSION_OPENED, impl.getFenvaroState());
        assertTrue(heard.contains("onNotificationDismiss"));
        idleFor(600);
        // The view leaves its parent a further 600 ms after the dismiss event.
        assertNull(view.getParent());

        Device.openSearch(activity).setQuery("sea", true);
        Device.waitFor(() -> impl.getFenvaroState() == 8 && "unit-2".equals(impl.currentUnit.getUnitId()));
        ((NotificationView) content.getChildAt(content.getChildCount() - 1)).getContentLayout().performClick();
        // The click dismisses the banner with a click and opens the form, whose page pageLoaded
        // then finishes.
        assertTrue(heard.contains("onNotificationDismissWithClick"));
        assertTrue(pageLoaded("unit-2").dialog.isShowing());
    }

    @Test
    public void formStillOpenWhenTheActivityIsRecreatedShowsAgainOnTheNewOne() throws Exception {
        launch(FenvaRo.AW_DISPLAY_TYPE_FORM);
        pageLoaded("unit-1");
        // The destroyed host takes the dialog with it (window state 4). The form must now point at
        // the new activity.
        controller.recreate();
        InterstitialForm form = impl.currentUnit.getAdForm();
        assertEquals(controller.get(), form.context);
        WebView webView = form.webView;
        shadowOf(webView).getWebViewClient().onPageFinished(webView, "blarg://ignored");
        assertTrue(form.dialog.isShowing());
        // Only one page request: the form reuses the page it already had.
        assertEquals(1, server.requests("/ads/page/").size());

        // A host that is finishing gets no dialog.
        form.dismiss();
        controller.get().finish();
        impl.showUnit();
        // showUnit on a finishing host leaves the form without a dialog.
        assertNull(form.dialog);
    }

    @Test
    public void closedSessionReportsOnce() throws Exception {
        launch(FenvaRo.AW_DISPLAY_TYPE_FORM);
        pageLoaded("unit-1");
        heard.clear();
        impl.closeSession(recorder);
        Device.waitFor(() -> heard.contains("onSessionOpened"));
        idleFor(100);
        // CallbackTask runs the callback before the listener. The unit is currentUnit as taken
        // when dispatchCallback built the task, still unit-1. The extra idle gives a second report
        // time to appear.
        assertEquals(Arrays.asList("finished: unit-1", "onSessionOpened"), heard);
    }

    @Test
    public void sessionOpensWithUserAttributesAndDropsBlackListedMoments() throws Exception {
        // The extra argument ends up as the session's blacklist, as checked below.
        server = new FenvaRoServer(FenvaRo.AW_DISPLAY_TYPE_FORM, "query");
        FenvaRo.init(RuntimeEnvironment.getApplication(), "app", "dev");
        impl.setUserEmail("reader@example.org");
        // Google Play services is absent: the fallback id is used.
        Device.waitFor(() -> impl.buildSessionRequest().has("advertising_id"));
        impl.openSession(recorder);
        assertEquals(FenvaRo.AW_STATE_OPENING_SESSION, impl.getFenvaroState());
        // Asked for while the session opens: sent once it has opened.
        impl.saveMoment("visit", recorder);
        // With no sessionId yet, saveMoment only stores the moment as pending, so no moment
        // request has gone out.
        assertTrue(server.requests("/ads/moments").isEmpty());
        Device.waitFor(() -> heard.contains("finished: unit-1"));
        assertEquals(FenvaRo.AW_STATE_SESSION_OPENED, impl.getFenvaroState());
        assertEquals("session-1", impl.sessionId);
        assertEquals(Arrays.asList("query"), impl.blacklist);
        assertEquals("Награда загружается", impl.getRewardText());
        String request = server.requests.get(0);
        assertTrue(request, request.contains("\"advertising_id\":\"1928328347619837192847329576\""));
        // Null user fields are left out for the same reason, leaving only email and gender.
        assertTrue(request, request.contains("\"user\":{\"email\":\"reader@example.org\",\"gender\":0}"));

        impl.saveMoment("query", 3, recorder);
        impl.saveMoment("visit", 4, recorder);
        Device.waitFor(() -> heard.contains("finished: unit-2"));
        assertEquals(2, server.requests("/ads/moments").size());
        // "query" is black-listed, so saveMoment returns before building any request. The two
        // moment requests are the pending "visit" with category 0, sent first, and "visit" with
        // category 4.
        assertFalse(server.requests.toString().contains("\"query\""));
        assertTrue(server.requests("/ads/moments").get(0).contains("\"moment_name\":\"visit\",\"category\":0"));
    }

    /** A server that gives every request the same answer. */
    private void serve(int status, String body) throws Exception {
        // Uses the port FenvaRoServer uses, so a test calls serve() instead of launching one, and
        // must stop it before serving again.
        brokenServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), FenvaRoServer.PORT), 0);
        brokenServer.createContext("/", exchange -> {
            // body.length() equals the byte count only for single-byte text such as these ASCII
            // bodies.
            exchange.sendResponseHeaders(status, body.length());
            exchange.getResponseBody().write(body.getBytes());
            exchange.close();
        });
        brokenServer.start();
    }

    @Test
    public void momentThatBringsNoUnitFails() throws Exception {
        FenvaRo.init(RuntimeEnvironment.getApplication(), "app", "dev");
        // A session id set by hand makes saveMoment send at once instead of waiting for a session.
        impl.sessionId = "session-1";
        serve(502, "Bad Gateway");
        impl.saveMoment("visit", recorder);
        Device.waitFor(() -> !heard.isEmpty());
        // The failure reaches the callback with the status code in its message.
        assertTrue(heard.get(0), heard.get(0).startsWith("failed: Failed with code: 502"));
        brokenServer.stop(0);

        heard.clear();
        serve(200, "{\"response\":{}}");
        impl.saveMoment("visit", recorder);
        Device.waitFor(() -> !heard.isEmpty());
        assertTrue(heard.get(0), heard.get(0).startsWith("failed: "));
        // A 200 answer whose response object is empty still fails and leaves no current unit.
        assertNull(impl.currentUnit);
    }

    @Test
    public void sessionThatTheServerRefusesFailsAndDropsTheWaitingMoment() throws Exception {
        serve(500, "{}");
        FenvaRo.init(RuntimeEnvironment.getApplication(), "app", "dev");
        impl.saveMoment("visit", recorder);
        // The moment waits for the session, which has not been opened.
        assertEquals(1, impl.pendingFlag);
        impl.openSession(recorder);
        Device.waitFor(() -> impl.getFenvaroState() == FenvaRo.AW_STATE_OPENING_SESSION_FAILED && !heard.isEmpty());
        assertTrue(heard.get(0), heard.get(0).startsWith("failed: Failed with status code: 500"));
        // The refused session drops the waiting moment, as dropPendingMoment does, and leaves no
        // session id.
        assertEquals(0, impl.pendingFlag);
        assertNull(impl.sessionId);
    }
}
