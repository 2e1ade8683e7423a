/*
 * Builds an abstract Android lesson list from an XML asset and gates each row behind a lock type:
 * rate, buy, poll, video, promote or a fixed "more apps" entry. onCreate restores preferences and
 * may show the rate dialog. It then starts a background promotion lookup, parses the lessons,
 * merges their lock values into mapLocks, and binds SimplestAdapter and a click handler. The click
 * handler records which lesson is waiting on a survey or video. The survey and video callbacks
 * later reset that lesson to 0 in mapLocks, redraw the list and persist through SaveSettings.
 * Purchase callbacks flip isBuy the same way, and subclasses supply the ad views.
 */
package com.zenretra.base;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.amazon.inapp.purchasing.PurchasingManager;
import com.pollfish.constants.Position;
import com.pollfish.interfaces.PollfishClosedListener;
import com.pollfish.interfaces.PollfishOpenedListener;
import com.pollfish.interfaces.PollfishSurveyCompletedListener;
import com.pollfish.interfaces.PollfishSurveyReceivedListener;
import com.pollfish.main.PollFish;
import com.vungle.sdk.VunglePub;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Subclasses must implement setAdView and showAdFullscreen. The activity registers itself with the
 * survey SDK and the video SDK, and acts as the purchase observer's listener, so all those
 * callbacks land on the shared fields below.
 */
public abstract class ListActivity extends Activity implements PollfishSurveyCompletedListener,PollfishClosedListener,PollfishSurveyReceivedListener,PollfishOpenedListener, AppPurchasingObserverListener, VunglePub.EventListener
{

	// Номера параметров для ключа
	final int LOCK_NO = 0;
	final int LOCK_RATE = 1;
	final int LOCK_BUY = 2;
	final int LOCK_POLL = 3;
	final int LOCK_VIDEO = 4;
	final int LOCK_PROMOTE = 5;
	/**
	 * Never read from the XML; onCreate gives this value only to the synthetic "more apps" row,
	 * and the adapter switches to a separate layout for it.
	 */
	final int LOCK_MOREAPPS = 100;
	// Имена атрибутов для Map
	final String ATTRIBUTE_NAME_TEXT = "text";
	/**
	 * These keys name the row map entries. The click handler and the adapter read lock, id and
	 * order back by parsing their toString, so those three entries must hold integers.
	 */
	final String ATTRIBUTE_NAME_TEXT2 = "text2";
	final String ATTRIBUTE_NAME_IMAGE = "image";
	final String ATTRIBUTE_NAME_RATE = "rate";
	final String ATTRIBUTE_NAME_RATE2 = "ratedescr";
	final String ATTRIBUTE_NAME_LOCK = "lock";
	final String ATTRIBUTE_NAME_ORDER = "order";
	final String ATTRIBUTE_NAME_ID = "id";
	/**
	 * Overwritten with the newest instance on every onCreate.
	 */
	static ListActivity activity;

	/**
	 * The package name, which PromoteAsyncTask compares against each packageid element.
	 */
	String appID;
	/**
	 * Comes from mtools.getAppStoreID(). The code branches on 0, 1 and 2: 0 or 1 opens the in-app
	 * more-apps screen, 2 opens mtools.openMoreApps and shows the rate-lock icon, and the purchase
	 * path needs a value other than 1.
	 */
	int appStoreID;
	ListView lstMain;
    // Строка для использования в Log
    final String LOG_TAG = "myLogs";

	private mTools mtools;

	/**
	 * The parallel arrays below are indexed by the position of the lesson element in the XML,
	 * before sorting.
	 */
	int[] arID;
	String[] arTitle;
	int[] arSteps;
	int[] arRate;
	int[] arLock;
	int[] arOrder;
	String[] arImg;
	/**
	 * Indexed by rate minus one, so lesson rates must be 1 to 5. Rate 3 picks rate3, and a rate of
	 * 0 or 6 throws ArrayIndexOutOfBoundsException in onCreate.
	 */
	int[] RateImage = { R.drawable.rate1,R.drawable.rate2,R.drawable.rate3,R.drawable.rate4,R.drawable.rate5};
	View ad;
	static int nViewLessons = 0;
	/**
	 * The rate dialog is offered only on the launch where LaunchCounter equals this value exactly.
	 */
	private int nMaxLaunchCounter = 3;
	/**
	 * Persisted as "LaunchCounter" and incremented once per onCreate.
	 */
	private long LaunchCounter = 0;
	/**
	 * Persisted as "ItemsLock" and true by default. Rating from the menu, the exit dialog or a
	 * LOCK_RATE row clears it, and LoadSettings forces it false whenever the market URI is empty.
	 * It drives the back-key dialog and LOCK_RATE.
	 */
	private boolean isLocked = true;
	/**
	 * Set by onPollfishSurveyReceived and cleared on completion. The adapter and the click handler
	 * both require it before treating a poll lesson as blocked.
	 */
	private boolean isSurveyAvailable = false;
	/**
	 * The lesson ID whose survey the user accepted; -1 means none is pending.
	 */
	private int nCurrentSurvey = -1;
	/**
	 * Maps lesson ID to its current lock type, seeded from listdata.xml and persisted as
	 * "map_<id>" string preferences. 0 means unlocked, and a stored LOCK_POLL or LOCK_VIDEO keeps
	 * its lesson locked.
	 */
	Map<Integer,Integer> mapLocks = new HashMap<Integer, Integer>();

	/**
	 * Created only in the purchase branch of onCreate. onResume and the purchase callbacks use it
	 * only on that same branch or through the observer registered there.
	 */
	public MySKU sku;
    /**
     * The window, in milliseconds, for the double back press that exits once isLocked is false.
     */
    private static final int PERIOD = 2000;
	private AppPurchasingObserver.PurchaseDataStorage purchaseDataStorage;
	/**
	 * Created on the UI thread in onCreate, so refreshList can post list invalidation back to that
	 * thread from the purchase callbacks.
	 */
	private Handler guiThreadHandler;
	/**
	 * Refreshed from VunglePub in onCreate and onResume and after each ad.
	 */
	boolean isVideoAvailable = false;
	/**
	 * The lesson ID waiting on a rewarded video; -1 means none.
	 */
	private int nCurrentVideo = -1;

	boolean isDebuggable = false;
	String promoteText; //if not null -> promote
	/**
	 * Set together with promoteText to the first listed app that is not installed.
	 */
	String promotePackage;
    /**
     * The event time of the last back press that only showed the toast.
     */
    private long lastPressedTime;

	/**
	 * Set on the UI thread once the promotion task ends, even if it found nothing. The click
	 * handler clears it after the user follows a promotion, and only a new task in a later
	 * onCreate sets it again.
	 */
	boolean promoteReady = false;

	/**
	 * False unless a subclass sets it. onCreate reads it for the more-apps row and the purchase
	 * setup, so it must hold its final value by then.
	 */
	protected boolean amazonVersion = false;
	/**
	 * Restored from "IsBuy". When true, onCreate skips both ads and LOCK_BUY rows open freely.
	 */
	protected boolean isBuy = false;

	/**
	 * Wraps one SKU string together with a set holding just that SKU, because the item data
	 * request takes a set.
	 */
	public class MySKU {
		private String sku;
		private Set<String> SKUS = new HashSet<String>();

		private MySKU(String sku) {
			this.sku = sku;
			this.SKUS.clear();
			SKUS.add(sku);
		}

		public String getSku() {
			return sku;
		}

		public Set<String> getAll() {
			return SKUS;
		}
	}

	/**
	 * Fetches the promotion XML off the UI thread and fills promoteText and promotePackage there.
	 * onPostExecute then sets promoteReady on the UI thread, and the click handler reads the two
	 * strings only after that flag is set.
	 */
	public class PromoteAsyncTask extends AsyncTask<String, String, Void> {
		NodeList Nodes;
		int promoteID = 0;

		@Override
		protected Void doInBackground(String... params) {
			// The URL argument is passed to mtools.getXMLDocument. A null document leaves the
			// promotion fields untouched, and the task still ends with promoteReady true.
			Document doc = mtools.getXMLDocument(params[0]);
			if (doc!=null) {
				doc.getDocumentElement().normalize();
				// полученный элемент
				Element root = doc.getDocumentElement();
				Locale current = getResources().getConfiguration().locale;
				// The lowercased country code picks a localized text element; a locale with
				// country "DE" looks for "text_de".
				String site = current.getCountry().toLowerCase();
				Log.w("Locale", site);
				// ищем текущее приложение
				Nodes = root.getElementsByTagName("ad");
				// Each ad whose packageid equals this app's package sets promoteID from its idapp,
				// so the last match wins. If nothing matches, promoteID stays 0.
				for (int i = 0; i < Nodes.getLength(); i++) {
					Node node = Nodes.item(i);
					if (node.getNodeType() == Node.ELEMENT_NODE) {
						Element eElement = (Element) node;
						String ID = eElement.getElementsByTagName("packageid")
								.item(0).getTextContent();
						if (ID.equals(appID)) {
							promoteID = Integer.parseInt(eElement
									.getElementsByTagName("idapp").item(0)
									.getTextContent());
						}
					}
				}
				// ищем данные о приложении
				Nodes = root.getElementsByTagName("app");
				// promoteID is used as a node index, not an ID. With promoteID 2 the scan skips
				// the first two app elements and takes the first later app that is not installed.
				for (int i = promoteID; i < Nodes.getLength(); i++) {
					Node node = Nodes.item(i);
					if (node.getNodeType() == Node.ELEMENT_NODE) {
						Element eElement = (Element) node;
						String ID = eElement.getElementsByTagName("packageid")
								.item(0).getTextContent();
						if (!isInstalled(ID)) {
							try {
								// If there is no localized element, item(0) is null and
								// getTextContent throws NullPointerException, which falls back to
								// the plain "text" element.
								promoteText = eElement
										.getElementsByTagName("text_" + site)
										.item(0).getTextContent();
							} catch (NullPointerException e) {
								promoteText = eElement
										.getElementsByTagName("text").item(0)
										.getTextContent();
							}
							promotePackage = ID;
							break;
						}
					}
				}
			}
			return null;
		}

		private boolean isInstalled(String ID) {
			PackageManager pm = getPackageManager();
			boolean isInstall;
			try {
				// getPackageInfo throws NameNotFoundException for a package that is not installed,
				// so the catch is the "not installed" result.
				pm.getPackageInfo(ID, PackageManager.GET_ACTIVITIES);
				isInstall = true;
			} catch (PackageManager.NameNotFoundException e) {
				isInstall = false;
			}
			return isInstall;
		}

		@Override
		protected void onPostExecute(Void unused) {
			promoteReady = true;
		}
	}

    /**
     * Runs after a survey finishes: it clears availability and sets the pending lesson's lock to 0
     * so it opens freely. It then redraws the rows and persists mapLocks, so the unlock survives
     * the next onCreate merge.
     */
    @Override
    public void onPollfishSurveyCompleted() {
        Log.d("Pollfish","onPollfishSurveyCompleted");
        Log.d("Pollfish","init(complete)");
        PollFish.init(this, getResources().getString(R.string.key_pollfish), Position.BOTTOM_LEFT, 0);
        PollFish.hide();
        isSurveyAvailable = false;
        // nCurrentSurvey is set by the click handler only when the user accepts a survey. A
        // completion without a pending lesson only updates the flags and the view.
        if (nCurrentSurvey>=0) {
            if (mapLocks.containsKey(nCurrentSurvey))
                mapLocks.remove(Integer.valueOf(nCurrentSurvey));
            mapLocks.put(nCurrentSurvey,0);
            nCurrentSurvey = -1;
        }
        lstMain.invalidateViews();
        SaveSettings();
    }

    @Override
    public void onPollfishClosed() {
        Log.d("Pollfish","onPollfishClosed");
        PollFish.init(this, getResources().getString(R.string.key_pollfish), Position.BOTTOM_LEFT, 0);
        PollFish.hide();
    }

    /**
     * Marking the survey as available makes LOCK_POLL rows show the poll lock icon and lets a
     * click offer the survey. hide keeps the panel off screen until the click handler calls
     * show_forced_slide.
     */
    @Override
    public void onPollfishSurveyReceived() {
        Log.d("Pollfish","onPollfishSurveyReceived");
        isSurveyAvailable = true;
        PollFish.hide();
        lstMain.invalidateViews();
    }

    @Override
    public void onPollfishOpened() {
        Log.d("Pollfish","onPollfishOpened()");
    }

    @Override
    protected void onPause() {
        super.onPause();
        VunglePub.onPause();
    }

    /**
     * Re-creates the survey panel hidden on each resume and refreshes video availability. In
     * purchase builds it also asks for the user ID and item data, using the SKU set built in
     * onCreate's same branch.
     */
    @Override
    public void onResume() {
        super.onResume();
        Log.d("Pollfish","init (resume)");
        PollFish.init(this, getResources().getString(R.string.key_pollfish), Position.BOTTOM_LEFT, 5);
        PollFish.hide();
        VunglePub.onResume();
        isVideoAvailable = VunglePub.isVideoAvailable(true);
		if ((appStoreID != 1) & (amazonVersion)) {
			PurchasingManager.initiateGetUserIdRequest();
			PurchasingManager.initiateItemDataRequest(sku.getAll());
			lstMain.invalidateViews();
		}
    }

    /**
     * Resolves a drawable by its name. getIdentifier returns 0 when no such resource exists.
     */
    public static int getImageId(Context context, String imageName) {
		return context.getResources().getIdentifier("drawable/" + imageName,
				null, context.getPackageName());
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Persists counters and locks each time the activity leaves the screen, including a
        // LaunchCounter rolled back in onCreate.
        SaveSettings();
    }

    /**
     * While isLocked, Back opens a dialog: Yes exits with a full-screen ad, Rate opens the rating
     * page and clears the lock, and No stays. Once unlocked, Back must be pressed twice within
     * PERIOD to exit.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                switch (event.getAction()) {
                    // Only ACTION_DOWN is consumed; other back actions fall through and return
                    // false.
                    case KeyEvent.ACTION_DOWN:
                        if (isLocked) {
                            AlertDialog.Builder alert = new AlertDialog.Builder(this);
                            alert.setTitle(getResources().getString(R.string.dlg_exit_title));
                            alert.setMessage(getResources().getString(R.string.dlg_exit_msg));
                            alert.setIcon(R.drawable.ic_launcher);
                            alert.setCancelable(false);
                            alert.setPositiveButton(getResources().getString(R.string.dlg_btn_yes),
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int whichButton) {
                                            dialog.dismiss();
                                            finish();
                                            showAdFullscreen();
                                        }
                                    });
                            alert.setNeutralButton(getResources().getString(R.string.dlg_btn_rate),
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int whichButton) {
                                            dialog.dismiss();
                                            mtools.openRateApp();
                                            isLocked = false;
                                            SaveSettings();
                                        }
                                    });
                            alert.setNegativeButton(getResources().getString(R.string.dlg_btn_no),
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int whichButton) {
                                            dialog.dismiss();
                                        }
                                    });
                            alert.show();
                            return true;
                        }
                        else {
                            // Compares this press's down time with the stored event time. With a
                            // first press at 10000 ms, a second at 11500 exits (1500 < 2000), but
                            // one at 12500 shows the toast again and restarts the window. Because
                            // lastPressedTime starts at 0, the first press normally shows the
                            // toast.
                            if ((event.getDownTime() - lastPressedTime) < PERIOD) {
                                finish();
                                showAdFullscreen();
                            } else {
                                Toast.makeText(getApplicationContext(), getResources().getText(R.string.back_text), Toast.LENGTH_SHORT).show();
                                lastPressedTime = event.getEventTime();
                            }
                            return true;
                        }
                }
                break;
            default:
                break;
        }
        return false;
    }

    /** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_list);
		//получаем ID приложения
		appID = getPackageName();
		//получаем указатель на активити приложение
		activity = this;
		// Must come before LoadSettings, which calls mtools.getMarketURI.
		mtools = new mTools(this);
		//получаем настройки
		LoadSettings();
		appStoreID = mtools.getAppStoreID();
		//увеличиваем счетчик старта на 1
		LaunchCounter ++;
		//если у нас равенство счетчика максимально и нет блокировок
		//для этого приложения, то покажем запросы на действие
		if ((LaunchCounter==nMaxLaunchCounter) && (isLocked))  {
			//покажем нужные диалоги, и получим их результат
			int retval = mtools.showRateDialog();
			//если бомбанули "других приложений" или "рейтинга", то
			//выключаем блокировку иконок
			if ((retval>0) && (isLocked)) {
				// Trace: stored counter 2 becomes 3 and the dialog runs. A positive result unlocks
				// and saves. A negative result rolls the count back to 2, so the next launch
				// reaches 3 again. A result of 0 keeps 3, so later launches count 4, 5 and never
				// reach 3 again.
				isLocked = false;
				SaveSettings();
			}
			//если не удалось показать - то не наращиваем счетчик
			if (retval<0) LaunchCounter--;
		}
		// Purchased builds get no ads; the subclass fills the bglist layout otherwise.
		if (!isBuy) {
			//покажем полноэкранную рекламу
			showAdFullscreen();
			//покажем рекламу
			LinearLayout list = (LinearLayout) findViewById(R.id.bglist);
			setAdView(list);
		}
        //если у нас есть доступ к инету
        if (mtools.isOnline()) {
            //запускаем загрузку promote информации
            PromoteAsyncTask promote = new PromoteAsyncTask();
            // The promotion download runs alongside the rest of onCreate, so early clicks on a
            // LOCK_PROMOTE row may find promoteReady still false and open the lesson directly.
            promote.execute(getResources().getString(R.string.url_promo_xml));
        }

		// получаем ссылку на список
		lstMain = (ListView) findViewById(R.id.list);
		// Registers this activity for onVungleView and onVungleAdEnd before reading the initial
		// availability.
		VunglePub.init(this, getResources().getString(R.string.key_vungle));
		VunglePub.setEventListener(this);
		isVideoAvailable = VunglePub.isVideoAvailable(true);

		Document doc = null;

		try {
			// Reads the lesson list from the asset named by GLOBAL.xmlListFile.
			InputStream istr = getAssets().open(GLOBAL.xmlListFile);
			doc = mtools.getXMLDocument(istr);
		} catch (IOException e) {
			e.printStackTrace();
			finish();
		}

		// полученный элемент
		Element root = doc.getDocumentElement();
		// Each lesson element needs numeric name-independent children steps, rate, lock and order,
		// plus a name. The ID comes from an id child or an id attribute.
		NodeList Nodes = root.getElementsByTagName("lesson");
        int cntList = Nodes.getLength();
		Log.v(LOG_TAG, "Tuts count: " + cntList);

		arID = new int[cntList];
		arTitle = new String[cntList];
		arSteps = new int[cntList];
		arLock = new int[cntList];
		arRate = new int[cntList];
		arOrder = new int[cntList];

		for (int i = 0; i < Nodes.getLength(); i++) {
			Node node = Nodes.item(i);
			if (node.getNodeType() == Node.ELEMENT_NODE) {
				Element eElement = (Element) node;
				// With no id child, item(0) is null and the NullPointerException falls back to the
				// id attribute.
				try {
					arID[i] = Integer.parseInt(eElement
							.getElementsByTagName("id").item(0)
							.getTextContent());
				} catch (NullPointerException e) {
					arID[i] = Integer.parseInt(eElement.getAttribute("id"));
				}
				arTitle[i] = eElement.getElementsByTagName("name").item(0)
						.getTextContent();
				// A literal backslash-n in the XML text becomes a real line break, so "Part\nTwo"
				// shows on two lines.
				arTitle[i] = arTitle[i]
						.replace("\\n", System.getProperty("line.separator"));
				arSteps[i] = Integer.parseInt(eElement
						.getElementsByTagName("steps").item(0).getTextContent());
				arRate[i] = Integer.parseInt(eElement
						.getElementsByTagName("rate").item(0).getTextContent());
				arLock[i] = Integer.parseInt(eElement
						.getElementsByTagName("lock").item(0).getTextContent());
				arOrder[i] = Integer.parseInt(eElement
						.getElementsByTagName("order").item(0).getTextContent());
			}
		}

		lstMain = (ListView) findViewById(R.id.list);
		String[] arImg = new String[cntList];
		for (int i = 0; i < cntList; i++) {
			// %02d pads the ID to two digits, so ID 7 gives namePxLesson + "07/" + imgIconFile,
			// while ID 123 stays "123".
			arImg[i] = String.format(GLOBAL.namePxLesson + "%02d/" + GLOBAL.imgIconFile, arID[i]);
		}

		String sSeries = getResources().getString(R.string.app_series);
		String sName = getResources().getString(R.string.app_category);
		// getElementsByTagName searches all descendants in document order, so the first name
		// element found sets the title, whatever lesson or header it belongs to.
		Nodes = root.getElementsByTagName("name");
		if (Nodes.getLength() > 0)
			sName = Nodes.item(0).getFirstChild().getNodeValue();
        setTitle(sSeries + ": " + sName);

		String[] RateDescr =  getResources().getStringArray(R.array.diflevels);
		String[] arRatesText = new String[cntList];
		for (int i = 0; i < cntList; i++) {
			// Rate 1 to 5 maps to index 0 to 4 of the difficulty texts, matching the RateImage
			// lookup below.
			arRatesText[i] = RateDescr[arRate[i]-1];
		}
		int[] arRatesImg = new int[cntList];
		for (int i = 0; i < cntList; i++) {
			arRatesImg[i] = RateImage[arRate[i] - 1];
		}

		// упаковываем данные в понятную для адаптера структуру
		ArrayList<Map<String, Object>> data = new ArrayList<Map<String, Object>>(cntList);
		Map<String, Object> m;
		for (int i = 0; i < cntList; i++) {
			m = new HashMap<String, Object>();
			m.put(ATTRIBUTE_NAME_TEXT, arTitle[i]);
			m.put(ATTRIBUTE_NAME_TEXT2, arSteps[i] + " "
					+ getResources().getString(R.string.steps));
			m.put(ATTRIBUTE_NAME_IMAGE, arImg[i]);
			m.put(ATTRIBUTE_NAME_RATE, arRatesImg[i]);
			m.put(ATTRIBUTE_NAME_RATE2, arRatesText[i]);
			m.put(ATTRIBUTE_NAME_LOCK, arLock[i]);
			m.put(ATTRIBUTE_NAME_ORDER, arOrder[i]);
			m.put(ATTRIBUTE_NAME_ID, arID[i]);

			data.add(m);
		}

		// Added unless appStoreID is 2 or this is a purchase build. Order 0 sorts it before
		// lessons with positive order. Its image entry is a resource ID rather than an asset path,
		// but the adapter returns before opening assets for this lock.
		if ((appStoreID!=2) & (!amazonVersion)) {
			m = new HashMap<String, Object>();
			m.put(ATTRIBUTE_NAME_TEXT, getResources().getString(R.string.list_moreapps));
			m.put(ATTRIBUTE_NAME_TEXT2, getResources().getString(R.string.list_moreapps_descr));
			m.put(ATTRIBUTE_NAME_IMAGE, R.drawable.icon_moreapps);
			m.put(ATTRIBUTE_NAME_RATE, R.drawable.rate0);
			m.put(ATTRIBUTE_NAME_RATE2, "");
			m.put(ATTRIBUTE_NAME_LOCK, LOCK_MOREAPPS);
			m.put(ATTRIBUTE_NAME_ORDER, 0);
            m.put(ATTRIBUTE_NAME_ID, 10000);

			data.add(m);
		}

		// Sorts ascending by order. Collections.sort is stable, so rows with equal order keep
		// their XML sequence. List positions in the adapter and the click handler refer to this
		// sorted order.
		Collections.sort(data, new Comparator<Map<String, Object>>() {
			public int compare(Map<String, Object> lhs,
					Map<String, Object> rhs) {
				return Integer.parseInt(lhs.get(ATTRIBUTE_NAME_ORDER)
						.toString())
						- Integer.parseInt(rhs.get(ATTRIBUTE_NAME_ORDER)
								.toString());
			}
		});

		// Examples: XML lock 3 with saved 0 keeps 0; XML 3 with saved 4 becomes 3; XML 0 with
		// saved 3 keeps 3; a new ID takes the XML value. The more-apps row also gets an entry,
		// 10000 mapped to 100.
		for (int i = 0; i < data.size(); i++) {
			int LockID = Integer.parseInt(data.get(i).get(ATTRIBUTE_NAME_LOCK)
					.toString());
			int ID = Integer.parseInt(data.get(i).get(ATTRIBUTE_NAME_ID)
					.toString());
			// Saved lock values take precedence, except that a saved nonzero lock is replaced by a
			// nonzero lock from listdata.xml. A lesson stored as 0 after a survey or a video stays
			// unlocked on the next onCreate.
			if (!mapLocks.containsKey(ID))
				mapLocks.put(ID, LockID);
			else if ((mapLocks.get(ID) != 0) && (LockID != 0)){
				mapLocks.remove(ID);
				mapLocks.put(ID, LockID);
			}
		}

		// SimplestAdapter overrides getView without calling the superclass, so from and to only
		// satisfy the SimpleAdapter constructor and bind nothing themselves.
		String[] from = new String[] { ATTRIBUTE_NAME_TEXT,
				ATTRIBUTE_NAME_TEXT2, ATTRIBUTE_NAME_IMAGE,
				ATTRIBUTE_NAME_RATE, ATTRIBUTE_NAME_RATE2,
				ATTRIBUTE_NAME_LOCK, ATTRIBUTE_NAME_ORDER,
				ATTRIBUTE_NAME_ID };

		// массив ID View для привязки данных
		int[] to = new int[] { R.id.txtTitle, R.id.txtDescr, R.id.imgIco,
				R.id.imgRate, R.id.txtRate };

		SimplestAdapter sAdapter = new SimplestAdapter(this, data,
				R.layout.li, from, to);

		// устанавливаем адаптер
		lstMain.setAdapter(sAdapter);

		// The lock type is read from the row map, which holds the XML value; mapLocks is consulted
		// only for poll and video lessons. bShowLesson decides at the end whether CanvasActivity
		// opens.
		lstMain.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
                boolean bShowLesson = false;
				nViewLessons++;
				int LockID = Integer.parseInt(data.get(position)
						.get(ATTRIBUTE_NAME_LOCK).toString());
				int ID = Integer.parseInt(data.get(position)
						.get(ATTRIBUTE_NAME_ID).toString());
				String Title = data.get(position).get(ATTRIBUTE_NAME_TEXT)
						.toString();
				switch (LockID) {
                    case LOCK_NO:
                        bShowLesson = true;
                        break;
					// While isLocked, a Yes answer clears the lock and opens the rating page
					// without opening the lesson. A No answer still opens the lesson unless
					// appStoreID is 2. Once unlocked, the lesson opens directly.
					case LOCK_RATE:
						if (isLocked) {
							String dlg_title = getApplicationContext().getResources().getString(R.string.dlg_unlock_title);
							String dlg_msg = getApplicationContext().getResources().getString(R.string.dlg_unlock_msg);
							bShowLesson = mtools.getYesNoWithExecutionStop(
									dlg_title, dlg_msg);
							if (bShowLesson) {
								if (isLocked) {
									isLocked = false;
									SaveSettings();
								}
								bShowLesson = false;
								mtools.openRateApp();
								lstMain.invalidateViews();
							} else {
								bShowLesson = (appStoreID != 2);
							}
						} else {
							bShowLesson = true;
						}
						break;

					case LOCK_BUY:
                        getApplicationContext().getResources().getString(R.string.dlg_buypro_title);
                        getApplicationContext().getResources().getString(R.string.dlg_buypro_msg);
						// Only a purchase build without a purchase starts a purchase instead of
						// opening the lesson; every other case opens it.
						if (!isBuy & amazonVersion) {
							bShowLesson = false;
							onBuyAccessToLevel2Click(view);
                            lstMain.invalidateViews();
                        }
						else {
							bShowLesson = true;
						}
						break;

					// The lesson stays closed only if it is still stored as LOCK_POLL, a survey is
					// available and the user accepts. Accepting records the ID for
					// onPollfishSurveyCompleted and slides the panel in. Declining, or having no
					// survey, opens the lesson anyway.
					case LOCK_POLL:
						if (mapLocks.containsKey(ID)){
							// The lesson is blocked only while its stored value is still LOCK_POLL. No
							// entry, or any other value, counts as unlocked.
							if (mapLocks.get(ID) != LOCK_POLL) {
								bShowLesson = true;
							}
							else {
                                bShowLesson = false;
							}
						}
						else {
							bShowLesson = true;
						}
						if ((isSurveyAvailable) && (!bShowLesson)) {
							String dlg_title = getApplicationContext().getResources().getString(R.string.dlg_poll_title);
							String dlg_msg = getApplicationContext().getResources().getString(R.string.dlg_poll_msg);
							bShowLesson = !mtools.getYesNoWithExecutionStop(dlg_title, dlg_msg);
							if (!bShowLesson) {
                                nCurrentSurvey = ID;
                                Log.d("Pollfish","Show panel");
								PollFish.show_forced_slide();
							}
                        }
                        else {
                            bShowLesson = true;
						}
						break;

					// Follows the same rule as the poll case. Accepting records nCurrentVideo and
					// starts the rewarded ad, whose progress onVungleView checks. Declining, or
					// having no video, opens the lesson.
					case LOCK_VIDEO:
                        if (mapLocks.containsKey(ID)){
							// The lesson is blocked only while its stored value is still LOCK_VIDEO.
							// Accepting the video records the ID for onVungleView.
							if (mapLocks.get(ID) != LOCK_VIDEO) {
								bShowLesson = true;
							}
							else {
                                bShowLesson = false;
							}
						}
						else {
							bShowLesson = true;
						}
                        if ((isVideoAvailable) && (!bShowLesson)) {
							String dlg_title = getApplicationContext().getResources().getString(R.string.dlg_video_title);
							String dlg_msg = getApplicationContext().getResources().getString(R.string.dlg_video_msg);
                            bShowLesson = !mtools.getYesNoWithExecutionStop(dlg_title, dlg_msg);
                            if (!bShowLesson) {
                                nCurrentVideo = ID;
								Log.v(LOG_TAG,"show vungle video: "+nCurrentVideo);
								VunglePub.displayIncentivizedAdvert(true);
                            }
                        }
                        else {
                            bShowLesson = true;
						}
						break;

					// Opens the lesson unless a promotion is ready, the device is online, a text
					// exists and the user accepts. In that case it reports statistics, opens the
					// store page for promotePackage and clears promoteReady so the offer is not
					// repeated.
					case LOCK_PROMOTE:
						Log.v(LOG_TAG, "LOCK_PROMOTE CLick");
						bShowLesson = true;
						boolean online = mtools.isOnline();
						boolean promote = promoteReady & online;
						//если нету текста - то пофиг
						if ((promoteText != null) & promote) {
							boolean result = mtools.getYesNoWithExecutionStop(
									"", promoteText);
							if (result) {
								mtools.sendStatistic(getPackageName());
								String url = "https://play.google.com/store/apps/details?id="
										+ promotePackage;
								startActivity(new Intent(
										Intent.ACTION_VIEW, Uri
										.parse(url)));
								promoteReady = false;
								bShowLesson = false;
							} else {
								bShowLesson = true;
							}
						}
						break;

					case LOCK_MOREAPPS:
						Log.v(LOG_TAG, "LOCK_MOREAPPS CLick");
						bShowLesson = false;
						showMoreApps();
						break;

					default:
						break;
				}

				// A full-screen ad is requested before CanvasActivity starts; the lesson is passed
				// as the title and lessonID extras.
				if (bShowLesson) {
					showAdFullscreen();
					Intent intent = new Intent(ListActivity.this, CanvasActivity.class);
					intent.putExtra("title",Title);
					intent.putExtra("lessonID", ID);
					startActivity(intent);
				}
			}
		});

		lstMain.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				Log.d(LOG_TAG, "itemSelect: position = " + position + ", id = "
						+ id);
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
				Log.d(LOG_TAG, "itemSelect: nothing");
			}
		});

		// Purchase setup runs last. onResume, which follows onCreate, is the first place that uses
		// sku and the observer.
		if ((appStoreID != 1) & (amazonVersion)) {
			//для покупок через amazon
			sku = new MySKU(getString(R.string.sku));
			guiThreadHandler = new Handler();
			setupIAPOnCreate();
		}
	}

    /**
     * Called only when isBuy is false, with the bglist layout as the container.
     */
    public abstract void setAdView(LinearLayout layout);
	public abstract void showAdFullscreen();

    /**
     * Reads the activity's private preferences. Every "map_" key becomes a mapLocks entry, so
     * "map_12" with stored string "3" restores 12 mapped to 3. An empty market URI forces isLocked
     * false on each load, whatever was saved.
     */
    private void LoadSettings() {
        //получаем ссылку на активити настроек
        SharedPreferences settings = getPreferences(MODE_PRIVATE);
        //устанавливаем из настроек счетчик запусков
        LaunchCounter = settings.getLong("LaunchCounter", 0);
        //устанавливаем из настроек блокировку иконок
        isLocked = settings.getBoolean("ItemsLock", true);
        isBuy = settings.getBoolean("IsBuy",false);
        mapLocks.clear();

        for(Map.Entry<String,?> entry: settings.getAll().entrySet()){
            if (entry.getKey()!=null) {
                String key = entry.getKey();
                if (key.startsWith("map_")) {
                    key = key.replace("map_", "");
                    Log.v(LOG_TAG,"LOAD key: "+Integer.parseInt(key)+" value: " + Integer.parseInt(entry.getValue().toString()));
                    mapLocks.put(Integer.parseInt(key), Integer.parseInt(entry.getValue().toString()));
                }
            }
        }

        String url = mtools.getMarketURI();
        if (url.length()==0) isLocked = false;
    }


    /**
     * Writes each mapLocks entry as a string under "map_<id>" and commits synchronously. Keys
     * missing from the map are not deleted from the stored preferences, only the present ones are
     * overwritten.
     */
    private void SaveSettings() {
        //получаем сслыку на активити настроек
        SharedPreferences settings = getPreferences(MODE_PRIVATE);
        //включается в редактор
        SharedPreferences.Editor editor = settings.edit();
        //из переменной счетчика запусков
        editor.putLong("LaunchCounter", LaunchCounter);
        editor.putBoolean("ItemsLock", isLocked);
        editor.putBoolean("IsBuy", isBuy);
        if (!mapLocks.isEmpty()) {
            Set<Integer> keys = mapLocks.keySet();
            for(int k : keys)
                editor.putString("map_"+k, mapLocks.get(k).toString());
        }
        //закомитились
        editor.commit();
    }

	private void refreshList() {
        // Posts invalidation to guiThreadHandler, so it may only run after the purchase branch of
        // onCreate has created it.
        guiThreadHandler.post(new Runnable() {
            @Override
            public void run() {
                lstMain.invalidateViews();
            }
        });
    }

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// The menu is inflated only when a market URI exists, the same condition under which
		// LoadSettings keeps isLocked.
		if (mtools.getMarketURI().length()>0)
			getMenuInflater().inflate(R.menu.menu, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int itemId = item.getItemId();
		if (itemId == R.id.menu_more_apps) {
            showMoreApps();
		}
		else
		if (itemId == R.id.menu_rate_app) {
            // Rating from the menu clears the lock first, just like the rate button in the exit
            // dialog.
            if (isLocked) {
                isLocked = false;
                SaveSettings();
            }
			mtools.openRateApp();
		}
		return super.onOptionsItemSelected(item);
	}

    /**
     * For appStoreID 0 or 1, it opens MoreAppsActivity when online and otherwise shows a message.
     * For 2 it delegates to mtools.openMoreApps. Any other value does nothing.
     */
    private void showMoreApps() {
        getResources().getString(R.string.dev_name);
        if ((appStoreID == 1) || (appStoreID == 0)) {
            //если есть возможность выхода в Интернет, то покажем в приложении список "Других приложений"
            if (mtools.isOnline()) {
                Intent intent = new Intent(this, MoreAppsActivity.class);
                startActivity(intent);
            }
            //иначе подскажем, что надо выйти в Инет
            else {
                String dlg_title = getResources().getString(R.string.dlg_inet_title);
                String dlg_msg = getApplicationContext().getResources().getString(R.string.dlg_inet_msg);
                mtools.msgbox(dlg_title, dlg_msg);
            }
        }
        else if (appStoreID == 2) {
            mtools.openMoreApps("MyApps");
        }
    }

    /**
     * Builds each row itself and inflates a fresh view on every call without reusing convertView.
     * It shows a lock badge and dims the icon using the same conditions the click handler uses to
     * block.
     */
    public class SimplestAdapter extends SimpleAdapter {
		private List<? extends Map<String, ?>> mData;
		public SimplestAdapter(Context context,
				List<? extends Map<String, ?>> data, int resource,
				String[] from, int[] to) {
			super(context, data, resource, from, to);
			mData = data;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View v = null;

			LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			v = inflater.inflate(R.layout.li, parent, false);
			// Icons default to GLOBAL.alfaOff and switch to GLOBAL.alfaOn only when a lock badge
			// is shown.
			int alfa = GLOBAL.alfaOff;

			int LockID = Integer.parseInt(mData.get(position)
					.get(ATTRIBUTE_NAME_LOCK).toString());
			int ID = Integer.parseInt(mData.get(position)
					.get(ATTRIBUTE_NAME_ID).toString());

			ImageView imageView = (ImageView) v.findViewById(R.id.imgIco);
			ImageView imageLock = (ImageView) v.findViewById(R.id.imgLock);
			imageLock.setVisibility(View.GONE);

			TextView txtTitle = (TextView) v.findViewById(R.id.txtTitle);
			txtTitle.setText(mData.get(position).get(ATTRIBUTE_NAME_TEXT)
					.toString());
			TextView txtDescr = (TextView) v.findViewById(R.id.txtDescr);
			txtDescr.setText(mData.get(position).get(ATTRIBUTE_NAME_TEXT2)
					.toString());

			ImageView imageRate = (ImageView) v.findViewById(R.id.imgRate);
			imageRate.setImageResource(Integer.parseInt(mData.get(position)
					.get(ATTRIBUTE_NAME_RATE).toString()));

			TextView txtRate = (TextView) v.findViewById(R.id.txtRate);
			txtRate.setText(mData.get(position).get(ATTRIBUTE_NAME_RATE2)
					.toString());

			switch (LockID) {
				case LOCK_RATE:
					// The rate lock icon shows only for store 2. Alpha alfaOn dims locked icons.
					if ((appStoreID == 2 & (isLocked))) {
							imageLock.setImageResource(R.drawable.ico_lock_rate);
							imageLock.setVisibility(View.VISIBLE);
							alfa = GLOBAL.alfaOn;
					}
					break;

				case LOCK_BUY:
					// The buy badge shows exactly when a click would start a purchase instead of
					// opening the lesson.
					if (!isBuy & amazonVersion) {
							imageLock.setImageResource(R.drawable.ico_lock_buy);
							imageLock.setVisibility(View.VISIBLE);
							alfa = GLOBAL.alfaOn;
					}
					break;

				case LOCK_POLL:
					// The badge needs an available survey and a stored value still equal to
					// LOCK_POLL. A lesson unlocked to 0 or a missing survey shows no badge. The
					// video case below follows the same rule.
					if ((isSurveyAvailable) && (mapLocks.containsKey(ID)) && (mapLocks.get(ID)==LOCK_POLL)) {
						imageLock.setImageResource(R.drawable.ico_lock_poll);
						imageLock.setVisibility(View.VISIBLE);
						alfa = GLOBAL.alfaOn;
					}
					break;

				case LOCK_VIDEO:
					if ((isVideoAvailable) && (mapLocks.containsKey(ID)) && (mapLocks.get(ID)==LOCK_VIDEO)) {
						imageLock.setImageResource(R.drawable.ico_lock_video);
						imageLock.setVisibility(View.VISIBLE);
						alfa = GLOBAL.alfaOn;
					}
					break;

				case LOCK_MOREAPPS:
                    // The more-apps row uses its own layout and a fixed drawable, then returns
                    // before the asset icon and alpha code, which expects a path.
                    v = inflater.inflate(R.layout.li_moreapps, parent, false);
                    imageView = (ImageView) v.findViewById(R.id.imgIco);
                    imageView.setImageResource(R.drawable.icon_moreapps);
                    txtTitle = (TextView) v.findViewById(R.id.txtTitle);
                    txtTitle.setText(mData.get(position).get(ATTRIBUTE_NAME_TEXT)
                            .toString());
                    txtDescr = (TextView) v.findViewById(R.id.txtDescr);
                    txtDescr.setText(mData.get(position).get(ATTRIBUTE_NAME_TEXT2)
                            .toString());

                    return v;

				default:
					break;
			}

			// The ATTRIBUTE_NAME_IMAGE entry is an asset path. Alpha is applied only when decoding
			// succeeds. A missing file falls back to icon_default at full opacity.
			try {
				// получаем входной поток
				InputStream istr = getAssets().open(mData.get(position).get(ATTRIBUTE_NAME_IMAGE).toString());
				// если поток успешно получен
				if (istr != null) {
					// создаем bitmap
					Bitmap bitmap = BitmapFactory.decodeStream(istr);
					istr.close();
					// устанавливаем для ImageView bitmap
					imageView.setImageBitmap(bitmap);
					// устанавливаем прозрачность
					imageView.setAlpha(alfa);
				}
			} catch (IOException ex) {
				ex.printStackTrace();
				Log.d(LOG_TAG,"File not found: "+mData.get(position).get(ATTRIBUTE_NAME_IMAGE).toString());
				imageView.setImageResource(R.drawable.icon_default);
			}
			return v;
		}
	}

	/**
	 * The storage is created before the observer that receives it, and this activity becomes the
	 * listener before the observer is registered.
	 */
	private void setupIAPOnCreate() {
		purchaseDataStorage = new AppPurchasingObserver.PurchaseDataStorage(this);
		AppPurchasingObserver purchasingObserver = new AppPurchasingObserver(this, purchaseDataStorage);
		purchasingObserver.setListener(this);
		PurchasingManager.registerObserver(purchasingObserver);
	}

	/**
	 * Starts a purchase for the single SKU and records the returned request ID, so
	 * onGetUserIdResponseSuccessful can later replay it.
	 */
	public void onBuyAccessToLevel2Click(View view) {
		String requestId = PurchasingManager.initiatePurchaseRequest(sku.getSku());
		purchaseDataStorage.newPurchaseData(requestId);
	}

	/**
	 * When the user changes, it first clears isBuy, then replays each stored request not yet sent.
	 * An unfulfilled token grants the SKU and is marked fulfilled. An already-fulfilled token
	 * re-grants it only when shouldFulfillSKU agrees.
	 */
	public void onGetUserIdResponseSuccessful(String userId, boolean userChanged) {
		if (userChanged) {
			disableLessonsInView();
			Set<String> requestIds = purchaseDataStorage.getAllRequestIds();
			for (String requestId : requestIds) {
				AppPurchasingObserver.PurchaseData purchaseData = purchaseDataStorage.getPurchaseData(requestId);

				if ((purchaseData != null) && !purchaseDataStorage.isRequestStateSent(requestId)) {
					String purchaseToken = purchaseData.getPurchaseToken();
					String sku = purchaseData.getSKU();

					if (!purchaseData.isPurchaseTokenFulfilled()) {
						onPurchaseResponseSuccess(purchaseToken, userId, sku);
						purchaseDataStorage.setPurchaseTokenFulfilled(purchaseToken);
						purchaseDataStorage.setRequestStateFulfilled(requestId);
					} else if (purchaseDataStorage.shouldFulfillSKU(sku)) {
						onPurchaseUpdatesResponseSuccess(requestId, userId, sku);
					}
				}
			}
		}
	}

	/**
	 * Each success path ends in enableEntitlementForSKU, which ignores every SKU other than this
	 * activity's single one.
	 */
	public void onPurchaseResponseSuccess(String purchaseToken, String userId, String sku) {
		enableEntitlementForSKU(sku);
	}

	public void onPurchaseResponseAlreadyEntitled(String sku, String requestId) {
		enableEntitlementForSKU(sku);
	}

	public void onPurchaseUpdatesResponseSuccess(String requestId, String userId, String sku) {
		enableEntitlementForSKU(sku);
		Log.v("12",sku);
	}

	/**
	 * Only a revocation of this activity's SKU clears isBuy.
	 */
	public void onPurchaseUpdatesResponseSuccessRevokedSku(String userId, String revokedSku) {
		if (this.sku.getSku().equals(revokedSku)) {
			disableLessonsInView();
		}
	}

	private void enableEntitlementForSKU(final String sku) {
		if (this.sku.getSku().equals(sku)) {
			enableLessonsInView();
		}
	}

	/**
	 * Sets the flag, redraws through the UI-thread handler and persists IsBuy.
	 * disableLessonsInView below is its mirror.
	 */
	private void enableLessonsInView() {
		isBuy = true;
		refreshList();
		SaveSettings();
	}

	private void disableLessonsInView() {
		isBuy = false;
		refreshList();
		SaveSettings();
	}

    @Override
    public void onVungleAdEnd() {
        Log.i(LOG_TAG, "onVungleAdEnd");
        // Refreshes availability after each ad, so the video lock badge and offer follow whether
        // another video can be shown.
        isVideoAvailable = VunglePub.isVideoAvailable();
    }

    @Override
    public void onVungleAdStart() {
    }

    /**
     * The first argument is divided by totalSec, and a ratio of 0.8 or more counts as watched. For
     * example, 24 / 30 = 0.8 unlocks the pending lesson, while 20 / 30 ≈ 0.67 does nothing. The
     * lock is set to 0 only if the ID already has an entry, which onCreate creates for every row.
     */
    @Override
    public void onVungleView(double percent,double totalSec) {
        // доля просмотренного видео
        percent = percent / totalSec;
        Log.i(LOG_TAG, "onVungleView, %: " + percent);
        if (percent>=0.8) {
            Log.i(LOG_TAG, "Vungle completed view, ID: " + nCurrentVideo);
            if (nCurrentVideo>=0) {
                if (mapLocks.containsKey(nCurrentVideo))
                    mapLocks.put(nCurrentVideo, 0);
				Log.v(LOG_TAG,"Vungle video ended: "+nCurrentVideo);
                nCurrentVideo = -1;
                isVideoAvailable = VunglePub.isVideoAvailable();
            }
            // Saves whenever the threshold is reached, even with no pending lesson, so this and
            // every other mapLocks change is persisted.
            SaveSettings();
        }

    }
}
