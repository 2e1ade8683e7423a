/*
 * Robolectric tests drive the lesson list through MainActivity and AmazonActivity and check what
 * the user sees and where each click leads. Before starting an activity, a test sets the store
 * number with store and the static switches of the ad, survey and video stubs. It then clicks rows
 * or menu items, answers the dialog that appears, and inspects the intent taken by started, the
 * stored settings and the lock icons. The promo tests run a local PromoServer for the feed and the
 * statistic hits, and awaitFeed waits until the activity has read the feed.
 */
package com.zenretra.base;

import static android.content.DialogInterface.BUTTON_NEGATIVE;
import static android.content.DialogInterface.BUTTON_NEUTRAL;
import static android.content.DialogInterface.BUTTON_POSITIVE;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;

import com.google.ads.InterstitialAd;
import com.pollfish.main.PollFish;
import com.vungle.sdk.VunglePub;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import promo.PromoServer;

public class ListActivityTest extends AppTest {
    /**
     * Store page expected whenever a rating request is accepted; tests compare it with the data of
     * the started intent.
     */
    static final String RATING_PAGE = "https://play.google.com/store/apps/details?id=com.zenretra.base";

    /**
     * Gives 0 for a hidden image, otherwise the resource id its drawable was created from;
     * Robolectric reports -1 for a drawable not loaded from a resource, as the asset icon checked
     * below shows.
     */
    static int icon(ImageView view) {
        return (view.getVisibility() == View.VISIBLE) ? shadowOf(view.getDrawable()).getCreatedFromResId() : 0;
    }

    /**
     * Finds the row by its title and reads its lock image, so 0 means no lock is shown.
     */
    static int lockIcon(ListActivity activity, String title) {
        return icon((ImageView) rowView(activity, row(activity, title)).findViewById(R.id.imgLock));
    }

    @Test
    public void listShowsLessonsSortedByOrderWithMoreAppsFirst() {
        ListActivity a = start(MainActivity.class);
        assertEquals("Drawing lessons: Animals", a.getTitle().toString());
        // More apps heads the list and the lessons follow in their order; the first title keeps
        // its line break, so tests look it up as Big\nDog.
        String[] titles = { "More apps", "Big\nDog", "Cat", "Fish", "Bird", "Owl", "Horse" };
        assertEquals(titles.length, a.lstMain.getAdapter().getCount());
        for (int i = 0; i < titles.length; i++) assertEquals(titles[i], rowText(a, i, R.id.txtTitle));
        // Row 2 is Cat, the easiest lesson, and row 6 is Horse, which gets the top rating image.
        assertEquals("4 steps", rowText(a, 2, R.id.txtDescr));
        assertEquals("Very easy", rowText(a, 2, R.id.txtRate));
        assertEquals(R.drawable.rate1, icon((ImageView) rowView(a, 2).findViewById(R.id.imgRate)));
        assertEquals(R.drawable.rate5, icon((ImageView) rowView(a, 6).findViewById(R.id.imgRate)));
        assertEquals(-1, icon((ImageView) rowView(a, 2).findViewById(R.id.imgIco))); // lesson01/icon.png
        assertEquals(R.drawable.icon_moreapps, icon((ImageView) rowView(a, 0).findViewById(R.id.imgIco)));
    }

    @Test
    public void moreAppsRowOnlyOutsideStore2AndAmazonBuild() {
        // Store 2 and the Amazon build both drop the More apps row, which leaves the six lessons.
        store(2);
        assertEquals(6, start(MainActivity.class).lstMain.getAdapter().getCount());
        store(0);
        assertEquals(6, start(AmazonActivity.class).lstMain.getAdapter().getCount());
    }

    @Test
    public void lockIconsFollowLockState() {
        store(2);
        ListActivity a = start(MainActivity.class);
        assertEquals(R.drawable.ico_lock_rate, lockIcon(a, "Big\nDog")); // rated items locked, store 2
        assertEquals(0, lockIcon(a, "Owl")); // buy icon only in the Amazon build
        assertEquals(R.drawable.ico_lock_poll, lockIcon(a, "Fish"));
        assertEquals(R.drawable.ico_lock_video, lockIcon(a, "Horse"));
        assertEquals(0, lockIcon(a, "Cat"));
        // With surveys and videos unavailable and store 1, the rate, survey and video locks all
        // hide, while the Amazon build shows the buy lock on Owl.
        PollFish.surveyAvailable = false;
        VunglePub.videoAvailable = false;
        store(1);
        a = restart();
        assertEquals(0, lockIcon(a, "Big\nDog"));
        assertEquals(0, lockIcon(a, "Fish"));
        assertEquals(0, lockIcon(a, "Horse"));
        assertEquals(R.drawable.ico_lock_buy, lockIcon(start(AmazonActivity.class), "Owl"));
    }

    @Test
    public void freeLessonOpensCanvasAfterFullScreenAd() {
        ListActivity a = start(MainActivity.class);
        // The counter is static, so the test compares against its value from before the click.
        int ads = InterstitialAd.shown;
        click(a, "Cat");
        assertOpens(a, "Cat", 1);
        assertEquals(ads + 1, InterstitialAd.shown);
        click(a, "Owl"); // buy lock outside the Amazon build
        assertOpens(a, "Owl", 3);
    }

    @Test
    public void rateLockYesUnlocksAndOpensRatingPageOnly() {
        store(1);
        ListActivity a = start(MainActivity.class);
        // The answer is set before the click that raises the lock dialog.
        answer(BUTTON_POSITIVE);
        click(a, "Big\nDog");
        assertEquals(RATING_PAGE, started(a).getDataString());
        // A second call gives null, so accepting started only the rating page and did not open the
        // lesson.
        assertNull(started(a));
        // Accepting also stores ItemsLock as false, so the next click opens the lesson at once.
        assertFalse(settings(a).getBoolean("ItemsLock", true));
        click(a, "Big\nDog");
        assertOpens(a, "Big\nDog", 2);
    }

    @Test
    public void rateLockNoOpensLessonExceptOnStore2() {
        store(1);
        ListActivity a = start(MainActivity.class);
        answer(BUTTON_NEGATIVE);
        click(a, "Big\nDog");
        assertOpens(a, "Big\nDog", 2);
        // On store 2, declining the rating leaves the lesson closed.
        store(2);
        a = restart();
        answer(BUTTON_NEGATIVE);
        click(a, "Big\nDog");
        assertNull(started(a));
    }

    @Test
    public void surveyLockUnlocksWhenSurveyCompleted() {
        ListActivity a = start(MainActivity.class);
        answer(BUTTON_POSITIVE);
        click(a, "Fish");
        assertNull(started(a));
        dialog().getButton(BUTTON_POSITIVE).performClick(); // the survey panel's Complete
        // idle lets the completion reach the activity, which stores the unlock under map_4 before
        // the next click.
        idle();
        assertEquals("0", settings(a).getString("map_4", null));
        click(a, "Fish");
        assertOpens(a, "Fish", 4);
        assertEquals(0, lockIcon(restart(), "Fish")); // the unlock survives a restart
    }

    @Test
    public void surveyLockOpensLessonWithoutSurveyOrWhenDeclined() {
        ListActivity a = start(MainActivity.class);
        answer(BUTTON_NEGATIVE);
        click(a, "Fish");
        assertOpens(a, "Fish", 4);
        PollFish.surveyAvailable = false;
        a = restart();
        click(a, "Fish");
        assertOpens(a, "Fish", 4);
    }

    @Test
    public void videoLockUnlocksAfterEightyPercentView() {
        // The video reports 0.7 of its 15 seconds, 10.5 seconds, which is under the 80% needed, so
        // the lesson stays locked.
        VunglePub.watchedShare = 0.7;
        ListActivity a = start(MainActivity.class);
        answer(BUTTON_POSITIVE);
        click(a, "Horse");
        assertNull(started(a));
        assertEquals(R.drawable.ico_lock_video, lockIcon(a, "Horse"));
        // At 0.8, 12 of 15 seconds, the view unlocks the lesson; the click that played the video
        // still opens nothing, and the next click opens it.
        VunglePub.watchedShare = 0.8;
        answer(BUTTON_POSITIVE);
        click(a, "Horse");
        assertNull(started(a));
        click(a, "Horse");
        assertOpens(a, "Horse", 5);
        assertEquals(0, lockIcon(restart(), "Horse"));
    }

    @Test
    public void videoLockOpensLessonWithoutVideo() {
        // Without a video the lock is skipped and the lesson opens on the first click.
        VunglePub.videoAvailable = false;
        ListActivity a = start(MainActivity.class);
        click(a, "Horse");
        assertOpens(a, "Horse", 5);
    }

    static ListActivity awaitFeed(ListActivity a) throws InterruptedException {
        // Polls up to 500 times with 10 ms sleeps, about five seconds, running the main looper
        // each time so the feed result can land; the assert fails if the feed never arrived.
        for (int i = 0; i < 500 && !a.promoteReady; i++) {
            Thread.sleep(10);
            idle();
        }
        assertTrue(a.promoteReady);
        return a;
    }

    @Test
    public void promoteLockOffersFirstAppNotInstalledAndSendsStatistic() throws Exception {
        PromoServer server = new PromoServer();
        // The server binds the fixed port 8765, so finally stops it; otherwise the next test's
        // PromoServer could not bind that port.
        try {
            ListActivity a = awaitFeed(start(MainActivity.class));
            answer(BUTTON_POSITIVE);
            click(a, "Bird");
            assertEquals("Learn to draw flowers! Get it now?", shadowOf(dialog()).getMessage().toString());
            assertEquals("https://play.google.com/store/apps/details?id=com.zenretra.flowers", started(a).getDataString());
            // The statistic arrives on the server's own thread, so the test polls the synchronized
            // hits list for up to about five seconds.
            for (int i = 0; i < 500 && server.hits.isEmpty(); i++) Thread.sleep(10);
            // The hit's raw query carries the package of the app that sent it.
            assertEquals("[app=com.zenretra.base]", server.hits.toString());
            click(a, "Bird"); // offered once per download
            assertOpens(a, "Bird", 6);

            // Once the flowers app is installed, the next launch offers the next feed app that is
            // not installed, cars, and declining still opens the lesson.
            PackageInfo flowers = new PackageInfo();
            flowers.packageName = "com.zenretra.flowers";
            shadowOf(a.getPackageManager()).installPackage(flowers);
            a = awaitFeed(restart());
            answer(BUTTON_NEGATIVE);
            click(a, "Bird");
            assertEquals("Learn to draw cars! Get it now?", shadowOf(dialog()).getMessage().toString());
            assertOpens(a, "Bird", 6);
        } finally {
            server.stop();
        }
    }

    /**
     * The German locale switches the offer text to German.
     */
    @Test
    @Config(qualifiers = "de-rDE")
    public void promoteTextFollowsCountry() throws Exception {
        PromoServer server = new PromoServer();
        try {
            ListActivity a = awaitFeed(start(MainActivity.class));
            answer(BUTTON_NEGATIVE);
            click(a, "Bird");
            assertEquals("Blumen zeichnen lernen! Jetzt holen?", shadowOf(dialog()).getMessage().toString());
        } finally {
            server.stop();
        }
    }

    @Test
    public void moreAppsPageOnlineMessageOfflineStorePageOnStore2() {
        ListActivity a = start(MainActivity.class);
        click(a, "More apps");
        Intent intent = started(a);
        assertEquals(MoreAppsActivity.class.getName(), intent.getComponent().getClassName());
        MoreAppsActivity page = Robolectric.buildActivity(MoreAppsActivity.class, intent).setup().get();
        assertEquals("http://localhost:8765/moreapps", shadowOf((WebView) page.findViewById(R.id.webView)).getLastLoadedUrl());
        // Offline, the More apps row shows the connection dialog instead of starting the page.
        setOnline(false);
        click(a, "More apps");
        assertNull(started(a));
        assertEquals(a.getString(R.string.dlg_inet_title), shadowOf(dialog()).getTitle().toString());
        // On store 2 the More apps menu item opens an Amazon store page instead of the in-app
        // page.
        store(2);
        a = restart();
        shadowOf(a).clickMenuItem(R.id.menu_more_apps);
        assertEquals("https://www.amazon.com/gp/mas/dl/android?s=Zenretra&ref=MyApps", started(a).getDataString());
    }

    @Test
    public void optionsMenuOnlyWithMarketUri() {
        ListActivity a = start(MainActivity.class);
        // Without store(1) the menu has no rate item; with it, More apps opens the in-app page,
        // and rating opens RATING_PAGE and clears ItemsLock.
        assertNull(shadowOf(a).getOptionsMenu().findItem(R.id.menu_rate_app));
        store(1);
        a = restart();
        assertNotNull(shadowOf(a).getOptionsMenu().findItem(R.id.menu_more_apps));
        shadowOf(a).clickMenuItem(R.id.menu_more_apps);
        assertEquals(MoreAppsActivity.class.getName(), started(a).getComponent().getClassName());
        shadowOf(a).clickMenuItem(R.id.menu_rate_app);
        assertEquals(RATING_PAGE, started(a).getDataString());
        assertFalse(settings(a).getBoolean("ItemsLock", true));
    }

    /**
     * Builds a back-key press whose down and event times are the given milliseconds, so the tests
     * set the gap between presses.
     */
    static KeyEvent back(long time) {
        return new KeyEvent(time, time, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK, 0);
    }

    @Test
    public void backWhileLockedOffersExitRateOrStay() {
        store(1);
        ListActivity a = start(MainActivity.class);
        // While lessons are locked, the first back press is consumed and opens a dialog: negative
        // stays, positive finishes after a full-screen ad, and neutral opens the rating page and
        // unlocks.
        assertTrue(a.onKeyDown(KeyEvent.KEYCODE_BACK, back(1000)));
        dialog().getButton(BUTTON_NEGATIVE).performClick();
        idle();
        assertFalse(a.isFinishing());
        int ads = InterstitialAd.shown;
        a.onKeyDown(KeyEvent.KEYCODE_BACK, back(2000));
        dialog().getButton(BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(a.isFinishing());
        assertEquals(ads + 1, InterstitialAd.shown);
        a = restart();
        a.onKeyDown(KeyEvent.KEYCODE_BACK, back(1000));
        dialog().getButton(BUTTON_NEUTRAL).performClick();
        idle();
        assertEquals(RATING_PAGE, started(a).getDataString());
        assertFalse(settings(a).getBoolean("ItemsLock", true));
    }

    @Test
    public void backWhenUnlockedExitsOnSecondPressWithinTwoSeconds() {
        ListActivity a = start(MainActivity.class);
        // Trace: the press at 10000 shows the back toast; 12000 is 2000 ms later and does not
        // finish, so the gap must be under two seconds, and it starts a new window; 13500 is 1500
        // ms after that and finishes.
        a.onKeyDown(KeyEvent.KEYCODE_BACK, back(10000));
        assertEquals(a.getString(R.string.back_text), ShadowToast.getTextOfLatestToast());
        a.onKeyDown(KeyEvent.KEYCODE_BACK, back(12000));
        assertFalse(a.isFinishing());
        a.onKeyDown(KeyEvent.KEYCODE_BACK, back(13500));
        assertTrue(a.isFinishing());
    }

    @Test
    public void thirdLaunchAsksForRatingAndYesUnlocksForGood() {
        store(1);
        // start and two restarts make three launches; the answer set before the third launch makes
        // it open the rating page and unlock.
        start(MainActivity.class);
        restart();
        answer(BUTTON_POSITIVE);
        ListActivity a = restart();
        assertEquals(RATING_PAGE, started(a).getDataString());
        assertFalse(settings(a).getBoolean("ItemsLock", true));
    }

    @Test
    public void rateRequestThatCannotShowIsNotCounted() {
        store(1);
        start(MainActivity.class);
        restart();
        // Offline on the third launch, the rating request cannot show, so LaunchCounter stays at
        // 2; back online, the next launch counts as the third, a further restart still reads 3,
        // and declining leaves ItemsLock true.
        setOnline(false);
        ListActivity a = restart();
        assertEquals(2, settings(a).getLong("LaunchCounter", 0));
        setOnline(true);
        answer(BUTTON_NEGATIVE);
        a = restart();
        assertEquals(3, settings(restart()).getLong("LaunchCounter", 0));
        assertTrue(settings(a).getBoolean("ItemsLock", false));
    }

    @Test
    public void settingsSurviveRestart() {
        store(1);
        ListActivity a = start(MainActivity.class);
        // Rating from the menu unlocks; started then takes the rating-page intent before the
        // lesson click.
        shadowOf(a).clickMenuItem(R.id.menu_rate_app);
        started(a);
        a = restart();
        click(a, "Big\nDog"); // the rate lock stays off
        assertOpens(a, "Big\nDog", 2);
        // A further launch reads the launch counter and the lesson value stored under map_6 back
        // from the settings.
        a = restart();
        assertEquals(2, settings(a).getLong("LaunchCounter", 0));
        assertEquals("5", settings(a).getString("map_6", null));
    }
}
