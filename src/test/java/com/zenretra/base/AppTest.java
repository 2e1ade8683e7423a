/*
 * Base for Robolectric tests that launch the app's list activities and drive them as a user would.
 * Before each test, resetStandIns puts the survey, video, purchasing and ad classes' static fields
 * back to known values, and watchDialogs starts a daemon thread that ends a blocking yes/no dialog
 * left unanswered and fails the test. The static helpers set the installer and network state, find
 * and click list rows by title, read started intents and answer dialogs by posting a click to the
 * main looper. restart relaunches the class that the last start built, so start must run first.
 */
package com.zenretra.base;

import static android.content.DialogInterface.BUTTON_NEGATIVE;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.amazon.inapp.purchasing.PurchasingManager;
import com.google.ads.InterstitialAd;
import com.pollfish.main.PollFish;
import com.vungle.sdk.VunglePub;

import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;

/** Starts the app as its launcher does and drives it as a user would. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    ActivityController<? extends ListActivity> controller;
    Thread watcher;

    /**
     * These fields are static and outlive each test in the same JVM, so every test begins with a
     * survey and a video available, full watched share, user "user", no paid, owned or revoked
     * SKUs and no interstitials shown.
     */
    @Before
    public void resetStandIns() {
        PollFish.surveyAvailable = true;
        VunglePub.videoAvailable = true;
        VunglePub.watchedShare = 1.0;
        PurchasingManager.userId = "user";
        PurchasingManager.paid.clear();
        PurchasingManager.owned.clear();
        PurchasingManager.revoked.clear();
        InterstitialAd.shown = 0;
    }

    /** Presses No on a yes/no dialog that holds the app unanswered for 5 s and fails the test. */
    @Before
    public void watchDialogs() {
        final Thread main = Thread.currentThread();
        final Handler handler = new Handler(Looper.getMainLooper());
        watcher = new Thread(() -> {
            AlertDialog seen = null;
            for (int seconds = 0;;) {
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    return;
                }
                // Only a main thread inside getYesNoWithExecutionStop is held, since that method
                // runs its own message loop until answered; other dialogs don't block and are
                // ignored.
                boolean held = Arrays.toString(main.getStackTrace()).contains("getYesNoWithExecutionStop");
                AlertDialog dialog = held ? dialog() : null;
                // Counts consecutive checks that find the same held dialog; any other dialog, or
                // no hold, resets it. A dialog seen at checks 1 to 6 reaches 5 at check 6, about
                // six seconds after it showed.
                seconds = (dialog != null && dialog == seen) ? seconds + 1 : 0;
                seen = dialog;
                // The No click ends the dialog's loop; the AssertionError escapes that loop, which
                // catches only Exception, and fails the test on the main thread.
                if (seconds == 5) handler.post(() -> {
                    dialog.getButton(BUTTON_NEGATIVE).performClick();
                    throw new AssertionError("unexpected dialog: " + shadowOf(dialog).getTitle() + " "
                            + shadowOf(dialog).getMessage());
                });
            }
        });
        // As a daemon the watcher can't keep the JVM alive; the interrupt in stopWatching ends it
        // at its next sleep.
        watcher.setDaemon(true);
        watcher.start();
    }

    @After
    public void stopWatching() {
        watcher.interrupt();
    }

    /** 0 no store, 1 Google Play, 2 Amazon Appstore: the installer the app reports. */
    static void store(int id) {
        // Index 0 reports no installer, so getAppStoreID gives 0; an id outside 0 to 2 throws.
        String[] installers = { null, mTools.INSTALLER_GOOGLE, mTools.INSTALLER_AMAZON };
        RuntimeEnvironment.getApplication().getPackageManager().setInstallerPackageName("com.zenretra.base", installers[id]);
    }

    ListActivity start(Class<? extends ListActivity> type) {
        // setup takes the activity through creation to resume; the idle that follows runs what it
        // posted, so rows and dialogs exist on return.
        controller = Robolectric.buildActivity(type).setup();
        idle();
        return controller.get();
    }

    ListActivity restart() {
        // Relaunching the same class reopens the same getPreferences file, so settings from the
        // first run are seen again.
        Class<? extends ListActivity> type = controller.get().getClass();
        controller.pause().stop().destroy();
        return start(type);
    }

    static void idle() {
        ShadowLooper.idleMainLooper();
    }

    static AlertDialog dialog() {
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    /** Presses a button of the modal dialog that the next step shows. */
    static void answer(final int button) {
        // Posted rather than clicked now, because the next step blocks the main thread in the
        // dialog's own loop; that loop dispatches this message, and dialog() is read then, finding
        // the dialog the step has shown.
        new Handler(Looper.getMainLooper()).post(() ->
                dialog().getButton(button).performClick());
    }

    static int row(ListActivity activity, String title) {
        ListView list = activity.lstMain;
        for (int i = 0; i < list.getAdapter().getCount(); i++)
            if (title.equals(rowText(activity, i, R.id.txtTitle))) return i;
        throw new AssertionError("no row " + title);
    }

    static View rowView(ListActivity activity, int position) {
        return activity.lstMain.getAdapter().getView(position, null, activity.lstMain);
    }

    static String rowText(ListActivity activity, int position, int id) {
        return ((TextView) rowView(activity, position).findViewById(id)).getText().toString();
    }

    static void click(ListActivity activity, String title) {
        int position = row(activity, title);
        // The position is also passed as the row id.
        activity.lstMain.performItemClick(rowView(activity, position), position, position);
        idle();
    }

    static Intent started(Activity activity) {
        return shadowOf(activity).getNextStartedActivity();
    }

    static void assertOpens(Activity activity, String title, int lessonID) {
        Intent intent = started(activity);
        assertEquals(CanvasActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(title, intent.getStringExtra("title"));
        // A missing lessonID extra reads as -1 and fails unless -1 is expected.
        assertEquals(lessonID, intent.getIntExtra("lessonID", -1));
    }

    static void setOnline(boolean online) {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network makes mTools.isOnline return false.
        shadowOf(cm).setActiveNetworkInfo(online ? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED) : null);
    }

    static SharedPreferences settings(Activity activity) {
        return activity.getPreferences(Activity.MODE_PRIVATE);
    }
}
