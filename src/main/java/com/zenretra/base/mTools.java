package com.zenretra.base;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Looper;
import android.os.Message;
import android.os.MessageQueue;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;

/**
 * Helpers shared by the list and the canvas: the store that installed the app and its pages,
 * network state, dialogs, asset counts and XML loading.
 */
public class mTools {
	final String LOG_TAG = "myLogs";
	/** Installer package of store 1 (Google Play) and store 2 (Amazon Appstore). */
	static final String INSTALLER_GOOGLE = "com.android.vending";
	static final String INSTALLER_AMAZON = "com.amazon.venezia";

	private final Activity activity;

	public mTools(Activity activity) {
		this.activity = activity;
	}

	/** 0 unknown, 1 Google Play, 2 Amazon Appstore: the store that installed the app. */
	public int getAppStoreID() {
		String installer = activity.getPackageManager().getInstallerPackageName(activity.getPackageName());
		if (INSTALLER_GOOGLE.equals(installer)) return 1;
		if (INSTALLER_AMAZON.equals(installer)) return 2;
		return 0;
	}

	/** This app's page in its store; empty when the store is unknown. */
	public String getMarketURI() {
		switch (getAppStoreID()) {
			case 1: return "https://play.google.com/store/apps/details?id=" + activity.getPackageName();
			case 2: return "https://www.amazon.com/gp/mas/dl/android?p=" + activity.getPackageName();
			default: return "";
		}
	}

	public void openRateApp() {
		String url = getMarketURI();
		if (url.length() > 0) activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
	}

	/** Opens the store's page of this developer's apps; ref names the place it was opened from. */
	public void openMoreApps(String ref) {
		String dev = Uri.encode(activity.getString(R.string.dev_name));
		String url = (getAppStoreID() == 2)
				? "https://www.amazon.com/gp/mas/dl/android?s=" + dev + "&ref=" + ref
				: "https://play.google.com/store/apps/developer?id=" + dev + "&ref=" + ref;
		activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
	}

	public boolean isOnline() {
		ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		return (info != null) && info.isConnected();
	}

	public void msgbox(String title, String msg) {
		new AlertDialog.Builder(activity).setTitle(title).setMessage(msg)
				.setPositiveButton(android.R.string.ok, null).show();
	}

	/** Counts the files in an assets folder whose names start with prefix and end with ext. */
	public int getAssetsFileCount(String folder, String ext, String prefix) {
		int count = 0;
		try {
			for (String name : activity.getAssets().list(folder))
				if (name.startsWith(prefix) && name.endsWith(ext)) count++;
		} catch (IOException e) {
			Log.d(LOG_TAG, "No assets in " + folder);
		}
		return count;
	}

	/** Parses XML; null when it can't be read. */
	public Document getXMLDocument(InputStream istr) {
		try {
			return DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(istr);
		} catch (Exception e) {
			Log.w(LOG_TAG, "XML not parsed: " + e);
			return null;
		}
	}

	/** Fetches and parses XML on the calling thread; null when it can't. */
	public Document getXMLDocument(String url) {
		try {
			HttpURLConnection con = (HttpURLConnection) new URL(url).openConnection();
			con.setConnectTimeout(5000);
			con.setReadTimeout(5000);
			try (InputStream istr = con.getInputStream()) {
				return getXMLDocument(istr);
			} finally {
				con.disconnect();
			}
		} catch (IOException e) {
			Log.w(LOG_TAG, "XML not loaded: " + url + " " + e);
			return null;
		}
	}

	/** Reports to url_promo_stat, off the main thread, the package the user was sent from. */
	public void sendStatistic(final String packageName) {
		final String url = activity.getString(R.string.url_promo_stat);
		new Thread(new Runnable() {
			public void run() {
				try {
					HttpURLConnection con = (HttpURLConnection) new URL(url + "?app="
							+ URLEncoder.encode(packageName, "UTF-8")).openConnection();
					con.getResponseCode();
					con.disconnect();
				} catch (IOException e) {
					Log.w(LOG_TAG, "Statistic not sent: " + e);
				}
			}
		}).start();
	}

	/**
	 * Asks the user to rate the app: above 0 when accepted (the rating page opens), 0 when declined,
	 * below 0 when it can't be asked (no store page, or offline).
	 */
	public int showRateDialog() {
		if ((getMarketURI().length() == 0) || !isOnline()) return -1;
		if (!getYesNoWithExecutionStop(activity.getString(R.string.dlg_unlock_title),
				activity.getString(R.string.dlg_unlock_msg))) return 0;
		openRateApp();
		return 1;
	}

	/**
	 * A modal yes/no dialog: runs the main thread's messages until the user answers, then returns
	 * the answer to the caller.
	 */
	public boolean getYesNoWithExecutionStop(String title, String msg) {
		final boolean[] answer = new boolean[2]; // answered, yes
		DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				answer[1] = (which == DialogInterface.BUTTON_POSITIVE);
				answer[0] = true;
			}
		};
		new AlertDialog.Builder(activity).setTitle(title).setMessage(msg).setCancelable(false)
				.setPositiveButton(activity.getString(R.string.dlg_btn_yes), listener)
				.setNegativeButton(activity.getString(R.string.dlg_btn_no), listener).show();
		try {
			MessageQueue queue = Looper.myQueue();
			Method next = MessageQueue.class.getDeclaredMethod("next");
			next.setAccessible(true);
			while (!answer[0]) {
				Message message = (Message) next.invoke(queue);
				if (message == null) break;
				message.getTarget().dispatchMessage(message);
			}
		} catch (Exception e) {
			Log.e(LOG_TAG, "Dialog loop stopped: " + e);
		}
		return answer[1];
	}
}
