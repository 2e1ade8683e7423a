/*
 * Runs the launcher activity under Robolectric from a plain main method and prints its window
 * title and one line per list row. main starts a PromoServer, runs the firstScreen test through
 * JUnitCore, stops the server and exits with the failure count as the process status, so 0 means
 * the screen was read without error. firstScreen sets up MainActivity, drains the main looper,
 * then renders every adapter row to read its title, description, optional rate text, lock code and
 * visible lock icon.
 */
package com.zenretra.base;

import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.Map;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import promo.PromoServer;

/**
 * Starts the app under Robolectric, with the stand-ins in stubs/ and the promo server, and prints
 * what its first screen shows. Run: mvn -q test-compile exec:exec
 */
@RunWith(RobolectricTestRunner.class)
public class Start {
	/**
	 * Names for lock codes 0 to 5, indexed by a row's "lock" value; any code of 6 or above prints
	 * as "more apps".
	 */
	static final String[] LOCKS = { "free", "rate", "buy", "survey", "video", "promote" };

	public static void main(String[] args) throws Exception {
		PromoServer server = new PromoServer();
		int failures = JUnitCore.runClasses(Start.class).getFailureCount();
		server.stop();
		System.exit(failures);
	}

	@Test
	public void firstScreen() {
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		// Runs the work the activity posted to the main looper during setup, so the adapter holds
		// its rows before they are counted.
		ShadowLooper.idleMainLooper();
		ListView list = (ListView) activity.findViewById(R.id.list);
		System.out.println("Window title: " + activity.getTitle());
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			// A null convertView makes the adapter build a fresh row view each time, so rows are
			// read whether or not the list has laid them out.
			View row = list.getAdapter().getView(i, null, list);
			// Each item is a Map whose "lock" entry parses as an int; for example "2" prints "buy"
			// and "7" prints "more apps".
			int lock = Integer.parseInt(((Map<?, ?>) list.getAdapter().getItem(i)).get("lock").toString());
			ImageView lockIcon = (ImageView) row.findViewById(R.id.imgLock);
			TextView rate = (TextView) row.findViewById(R.id.txtRate);
			// Rows may lack txtRate or imgLock, so both are optional; newlines in the title print
			// as " / ", and the lock icon is named by the resource entry it was created from, only
			// while visible.
			System.out.println("- " + text(row, R.id.txtTitle).replace("\n", " / ") + " | " + text(row, R.id.txtDescr)
					+ (rate == null ? "" : " | " + rate.getText())
					+ " | " + (lock < LOCKS.length ? LOCKS[lock] : "more apps")
					+ ((lockIcon != null && lockIcon.getVisibility() == View.VISIBLE)
					? " (lock icon " + activity.getResources().getResourceEntryName(
							shadowOf(lockIcon.getDrawable()).getCreatedFromResId()) + ")" : ""));
		}
	}

	/**
	 * Assumes the row holds a TextView under this id.
	 */
	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}
}
