package com.zenretra.base;

import android.widget.LinearLayout;

import com.google.ads.AdView;
import com.google.ads.InterstitialAd;

/**
 * The launcher: the lesson list with a banner ad and full-screen ads.
 */
public class MainActivity extends ListActivity {
	@Override
	public void setAdView(LinearLayout layout) {
		layout.addView(new AdView(layout.getContext(), getString(R.string.key_admob)));
	}

	@Override
	public void showAdFullscreen() {
		new InterstitialAd(this, getString(R.string.key_admob)).show();
	}
}
