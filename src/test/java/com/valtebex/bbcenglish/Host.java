package com.valtebex.bbcenglish;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.time.Duration;
import java.util.function.BooleanSupplier;

/** Starts the app as the launcher does and waits on its work, for the tests and the README's start command. */
public class Host {
    /** Opens the manifest's launcher activity, as tapping the app's icon does. */
    public static AppCompatActivity launch() throws Exception {
        // If the manifest declares no launcher activity, this intent is null and the next line
        // throws NullPointerException.
        Intent intent = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        Class<? extends AppCompatActivity> launcher =
                Class.forName(intent.getComponent().getClassName()).asSubclass(AppCompatActivity.class);
        // setup() takes the activity through create, start, resume and visible. The controller is
        // kept so a test can later pause it as the system would.
        opened = Robolectric.buildActivity(launcher, intent).setup();
        idle();
        return opened.get();
    }

    /** The home list of the main screen, once it shows its first page. */
    public static RecyclerView homeList(AppCompatActivity main) {
        RecyclerView home = main.findViewById(R.id.recyclerview);
        // Twenty rows is the first page. A page of any other size never meets this condition and
        // times out after 20 seconds.
        waitUntil("the home list", () -> home.getAdapter().getItemCount() == 20);
        return home;
    }

    /** Taps the home row of the lesson at this position and opens the lesson screen that it starts. */
    public static AppCompatActivity openLesson(AppCompatActivity main, RecyclerView home, int position) throws Exception {
        // The scroll and idle lay the row out first. findViewHolderForAdapterPosition returns null
        // for a position with no view, so the click would throw.
        home.scrollToPosition(position);
        idle();
        home.findViewHolderForAdapterPosition(position).itemView.performClick();
        return openNext(main);
    }

    /** Opens the activity that the given one started last, as the system does. */
    public static AppCompatActivity openNext(AppCompatActivity from) throws Exception {
        // Robolectric removes the intent it returns here, so each started activity is opened once.
        // If nothing was started this is null.
        Intent intent = shadowOf(from).getNextStartedActivity();
        Class<? extends AppCompatActivity> type =
                Class.forName(intent.getComponent().getClassName()).asSubclass(AppCompatActivity.class);
        opened = Robolectric.buildActivity(type, intent).setup();
        idle();
        return opened.get();
    }

    /** The lifecycle of the activity that launch or openNext opened last, for what the system does to it later. */
    public static ActivityController<? extends AppCompatActivity> opened;

    /** Runs the main thread's queue until the condition holds (background work such as Parse's answers goes on). */
    public static void waitUntil(String what, BooleanSupplier condition) {
        // The deadline is wall-clock time. Each round also moves the app's clock on 100 ms through
        // idle().
        long end = System.currentTimeMillis() + 20000;
        while (System.currentTimeMillis() < end) {
            idle();
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                // The pause lets real background threads, such as network answers, make progress
                // between rounds.
                Thread.sleep(20);
            } catch (InterruptedException e) {
                // The interrupt flag is kept and the loop goes on until the deadline.
                Thread.currentThread().interrupt();
            }
        }
        fail("timed out waiting for " + what);
    }

    /** Runs what is due on the main thread, and lets the app's clock run on a tenth of a second. */
    public static void idle() {
        // This needs the paused main looper. Tasks due within the next 100 ms of app time run, and
        // later ones wait.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    /** Taps a button of the dialog on screen: AlertDialog.BUTTON_POSITIVE or BUTTON_NEGATIVE. */
    public static void answerDialog(int button) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The app may show either the support or the framework AlertDialog. Any other dialog type
        // fails with ClassCastException.
        if (dialog instanceof android.support.v7.app.AlertDialog) {
            ((android.support.v7.app.AlertDialog) dialog).getButton(button).performClick();
        } else {
            ((android.app.AlertDialog) dialog).getButton(button).performClick();
        }
        idle();
    }

    /** Does the host's part of the latest DownloadManager download: fetches the file to its destination, marks it done. */
    public static void completeDownload() throws Exception {
        DownloadManager manager = (DownloadManager) RuntimeEnvironment.getApplication().getSystemService(Context.DOWNLOAD_SERVICE);
        // The shadow's request ids need not start at 0, so this finds the first one. The loop
        // never ends if no request was made.
        long id = 0;
        while (shadowOf(manager).getRequest(id) == null) {
            id++;
        }
        // This assumes the ids are consecutive. With a first id of 3 and 2 requests, the latest is
        // 3 + 2 - 1 = 4.
        DownloadManager.Request request = shadowOf(manager).getRequest(id + shadowOf(manager).getRequestCount() - 1);
        File destination = new File(shadowOf(request).getDestination().getPath());
        destination.getParentFile().mkdirs();
        try (InputStream in = new URL(shadowOf(request).getUri().toString()).openStream()) {
            // Files.copy throws FileAlreadyExistsException if the file is already there.
            Files.copy(in, destination.toPath());
        }
        // The status changes only after the file is complete, so the app finds the whole file when
        // it sees success.
        shadowOf(request).setStatus(DownloadManager.STATUS_SUCCESSFUL);
    }

    /**
     * Grants the app WRITE_EXTERNAL_STORAGE, as a user's yes to the runtime prompt does.
     */
    public static void grantStorage() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /** Selects a tab of the main screen, as a tap on it does. */
    public static void openTab(AppCompatActivity activity, int position) {
        ((TabLayout) activity.findViewById(R.id.tabs)).getTabAt(position).select();
        idle();
    }

    /**
     * The cast is checked by isInstance. This returns the first match among the top-level support
     * fragments, or null if there is none.
     */
    @SuppressWarnings("unchecked")
    public static <T extends Fragment> T fragment(AppCompatActivity activity, Class<T> type) {
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(fragment)) {
                return (T) fragment;
            }
        }
        return null;
    }
}
