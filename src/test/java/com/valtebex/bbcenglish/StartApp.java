package com.valtebex.bbcenglish;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.design.widget.TabLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.io.OutputStream;

/**
 * The README's start command: starts the app in its host (Robolectric) from the launcher, as a user would,
 * prints what the first screen shows and writes a screenshot of it to target/screenshot.png.
 * Not one of the tests: `mvn test` leaves it out; run it with -Dtest=StartApp.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
    @Test
    public void start() throws Exception {
        AppCompatActivity activity = Host.launch();
        RecyclerView list = activity.findViewById(R.id.recyclerview);
        // Waits until the adapter exists and holds lessons. Before that, the printout and the
        // screenshot would show an empty list.
        Host.waitUntil("the home list", () -> list.getAdapter() != null && list.getAdapter().getItemCount() > 0);
        // Runs pending work so the rows are laid out before their children are read.
        Host.idle();
        View screen = activity.getWindow().getDecorView();
        System.out.println("Screen: " + activity.getClass().getSimpleName() + " - " + activity.getSupportActionBar().getTitle());
        TabLayout tabs = activity.findViewById(R.id.tabs);
        StringBuilder names = new StringBuilder();
        for (int i = 0; i < tabs.getTabCount(); i++) {
            // The selected tab is bracketed, e.g. "[Home] Playlist Favorites Downloads Words".
            names.append(i == tabs.getSelectedTabPosition() ? "[" + tabs.getTabAt(i).getText() + "] " : tabs.getTabAt(i).getText() + " ");
        }
        System.out.println("Tabs: " + names);
        System.out.println("Lessons shown: " + list.getAdapter().getItemCount());
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            System.out.println("  " + ((TextView) row.findViewById(R.id.text_title)).getText()
                    + " | " + ((TextView) row.findViewById(R.id.filter_first)).getText()
                    + " | " + ((TextView) row.findViewById(R.id.text_date)).getText());
        }
        // Sized from the decor view, which must be laid out first, because createBitmap throws for
        // a width or height of zero.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        for (int frame = 0; frame < 10; frame++) { // frames over a second, as a device draws them: images load and fade in
            screen.draw(new Canvas(bitmap));
            Thread.sleep(100);
            Host.idle();
        }
        // One last draw after the final idle, so the file holds the settled screen.
        screen.draw(new Canvas(bitmap));
        // The target folder must exist, since FileOutputStream creates no folders.
        try (OutputStream out = new FileOutputStream("target/screenshot.png")) {
            // PNG is lossless, so the quality value of 100 is ignored.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: target/screenshot.png");
    }
}
