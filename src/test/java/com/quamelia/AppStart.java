/*
 * Runs the home screen once against a VendorServer and waits for its list and background to load.
 * It then prints the home titles and saves a screenshot of the window to target/home.png. The
 * quamelia.server property is set before the activity starts because the fetch reads it at that
 * point. waitFor from HomeActivityTest lets the worker threads post their results back.
 */
package com.quamelia;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.quamelia.entity.ScreenElement;
import com.quamelia.stub.VendorServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/** The app's start here, with Robolectric as its host: mvn test -Dtest=AppStart */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp")
public class AppStart {

    @Test
    public void start() throws Exception {
        VendorServer server = new VendorServer();
        System.setProperty("quamelia.server", server.url());
        HomeActivity activity = Robolectric.setupActivity(HomeActivity.class);
        ListView list = activity.findViewById(R.id.listView);
        ImageView background = activity.findViewById(R.id.bgImage);
        // Both loads finish on worker threads, so without this wait the adapter or the background
        // drawable could still be null.
        HomeActivityTest.waitFor(() -> list.getAdapter() != null && background.getDrawable() != null);
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            System.out.println("Home: " + ((ScreenElement) adapter.getItem(i)).getTitle());
        }
        View window = activity.getWindow().getDecorView();
        // Native graphics mode and the fixed width and height qualifiers give the window a real
        // size and real drawing, so the bitmap shows the screen as it is laid out.
        Bitmap bitmap = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
        window.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("target/home.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: target/home.png");
        server.stop();
    }
}
