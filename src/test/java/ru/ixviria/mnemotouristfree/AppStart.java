/*
 * Starts MainActivity under Robolectric with native graphics against a local ad server, and waits
 * until the list adapter exists and the server has logged a request on the moments path. It then
 * prints the title, the subtitle and every visible row, draws the window's decor view into a
 * bitmap and saves it as a PNG.
 */
package ru.ixviria.mnemotouristfree;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import ru.fenvaro.server.FenvaRoServer;

/**
 * The app's start in its host (README): left out of the default test run. Prints what the screen
 * shows and writes target/screenshot.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    @Test
    public void start() throws Exception {
        Device.prepare(true);
        // The server is stopped in the finally block, so a failed wait or a failed write still
        // shuts it down.
        FenvaRoServer server = new FenvaRoServer(2);
        try {
            MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
            // The adapter being set shows the list was filled, and the logged request shows the ad
            // code reached the server before the server's requests are printed.
            Device.waitFor(() -> activity.adapter != null && !server.requests("/ads/moments").isEmpty());
            System.out.println("Title: " + activity.getTitle() + " — " + activity.getActionBar().getSubtitle());
            ListView list = (ListView) activity.findViewById(R.id.listView);
            for (int i = 0; i < list.getChildCount(); i++) {
                TextView row = (TextView) list.getChildAt(i).findViewById(R.id.textViewListItem);
                // Line breaks inside a row become " / " so each row prints on one line.
                System.out.println("  " + row.getText().toString().replace("\n", " / "));
            }
            View decor = activity.getWindow().getDecorView();
            // The bitmap takes the decor view's laid-out size, so the view must already be
            // measured when this runs.
            Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
            decor.draw(new Canvas(bitmap));
            // try-with-resources closes the stream; the target directory must already exist or the
            // stream constructor throws.
            try (FileOutputStream out = new FileOutputStream("target/screenshot.png")) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("Server saw: " + server.requests);
            System.out.println("Screenshot: target/screenshot.png");
        } finally {
            server.stop();
        }
    }
}
