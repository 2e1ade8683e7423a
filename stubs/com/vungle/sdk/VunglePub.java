// Stand-in for the Vungle video ad SDK (stubs/): no ad server and no player. While
// videoAvailable is true a video is ready; an incentivized advert "plays" at once and reports a
// view of watchedShare of its length (all of it, unless a test closes it early) to the listener.
package com.vungle.sdk;

import android.content.Context;

public class VunglePub {
    public static boolean videoAvailable = true;
    public static double watchedShare = 1.0;
    private static final double VIDEO_SECONDS = 15;
    private static EventListener listener;

    public interface EventListener {
        void onVungleAdEnd();

        void onVungleAdStart();

        void onVungleView(double watchedSeconds, double videoSeconds);
    }

    public static void init(Context context, String appId) {
    }

    public static void setEventListener(EventListener eventListener) {
        listener = eventListener;
    }

    public static void onPause() {
    }

    public static void onResume() {
    }

    public static boolean isVideoAvailable() {
        return videoAvailable;
    }

    public static boolean isVideoAvailable(boolean debug) {
        return videoAvailable;
    }

    public static void displayIncentivizedAdvert(boolean showClose) {
        if (!videoAvailable || listener == null) return;
        listener.onVungleAdStart();
        listener.onVungleView(VIDEO_SECONDS * watchedShare, VIDEO_SECONDS);
        listener.onVungleAdEnd();
    }
}
