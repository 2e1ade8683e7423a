// Stand-in for the Pollfish survey SDK (stubs/): no survey server. While surveyAvailable is true,
// init tells the activity that a survey was received; show_forced_slide opens a plain panel whose
// buttons complete or close the survey, as the SDK's listeners report it.
package com.pollfish.main;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Handler;
import android.os.Looper;

import com.pollfish.constants.Position;
import com.pollfish.interfaces.PollfishClosedListener;
import com.pollfish.interfaces.PollfishOpenedListener;
import com.pollfish.interfaces.PollfishSurveyCompletedListener;
import com.pollfish.interfaces.PollfishSurveyReceivedListener;

public class PollFish {
    public static boolean surveyAvailable = true;
    private static Activity activity;
    private static AlertDialog panel;

    /**
     * This stub ignores the key, position and padding and takes survey availability from the
     * static surveyAvailable flag, whereas the real SDK uses the key to fetch surveys from its
     * servers.
     */
    public static void init(final Activity activity, String apiKey, Position position, int padding) {
        PollFish.activity = activity;
        if (surveyAvailable && activity instanceof PollfishSurveyReceivedListener) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                public void run() {
                    ((PollfishSurveyReceivedListener) activity).onPollfishSurveyReceived();
                }
            });
        }
    }

    public static void hide() {
        if (panel != null) panel.dismiss();
        panel = null;
    }

    public static void show_forced_slide() {
        final Activity a = activity;
        if (a == null || !surveyAvailable) return;
        panel = new AlertDialog.Builder(a).setTitle("Survey").setMessage("Survey questions")
                .setCancelable(false)
                .setPositiveButton("Complete", (d, w) -> {
                    panel = null;
                    if (a instanceof PollfishSurveyCompletedListener)
                        ((PollfishSurveyCompletedListener) a).onPollfishSurveyCompleted();
                })
                .setNegativeButton("Close", (d, w) -> {
                    panel = null;
                    if (a instanceof PollfishClosedListener) ((PollfishClosedListener) a).onPollfishClosed();
                }).show();
        if (a instanceof PollfishOpenedListener) ((PollfishOpenedListener) a).onPollfishOpened();
    }
}
