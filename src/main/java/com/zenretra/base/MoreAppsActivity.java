/*
 * Shows, in a WebView filling the activity_moreapps layout, the page addressed by the url_moreapps
 * string resource, loaded once on creation.
 */
package com.zenretra.base;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;

/**
 * Shows the developer's other apps: the page at url_moreapps.
 */
public class MoreAppsActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_moreapps);
		WebView webView = (WebView) findViewById(R.id.webView);
		webView.loadUrl(getResources().getString(R.string.url_moreapps));
	}
}
