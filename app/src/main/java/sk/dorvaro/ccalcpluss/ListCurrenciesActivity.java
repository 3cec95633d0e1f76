/*
 * Shows the stored currencies in a filterable list and refreshes their rates from web sources or a
 * bundled sample page. startUpdate shows a progress dialog and runs updateCurrencies on a worker
 * thread. That thread merges the downloaded rates into the database, keeps custom entries
 * untouched and builds a summary message that becomes a notification. Background work reaches the
 * UI only through the handler, which reloads the list or shows a toast. The base currency is kept
 * in preferences as "CODE;parity" and rewritten after each update, so its parity follows the fresh
 * rate.
 */
package sk.dorvaro.ccalcpluss;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ListActivity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.flurry.android.FlurryAgent;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.math.BigDecimal;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import sk.dorvaro.ccalcpluss.adapter.ListCurrenciesAdapter;
import sk.dorvaro.ccalcpluss.db.DB;
import sk.dorvaro.ccalcpluss.helper.AndroidSaxFeedParser;
import sk.dorvaro.ccalcpluss.helper.Constants;
import sk.dorvaro.ccalcpluss.helper.CurrenciesGetter;
import sk.dorvaro.ccalcpluss.helper.Intents;
import sk.dorvaro.ccalcpluss.helper.Parser;
import sk.dorvaro.ccalcpluss.helper.Prefs;
import sk.dorvaro.ccalcpluss.helper.SingletonFunctionality;
import sk.dorvaro.ccalcpluss.listener.OnClickListener;
import sk.dorvaro.ccalcpluss.ojects.Currency;

public class ListCurrenciesActivity extends ListActivity implements View.OnKeyListener {
	private static final int MSG_REFRESH = 101;
	private static final int MSG_NETWORK_PROBLEM = 10;

	private static final String TAG = "ListCurrenciesActivity"; 

	private static final int DIALOG_PROGRESS = 1;
	private static final int MENU_EDIT = 0-1;
	private static final int MENU_SET_BASE = 0-2;
	private static final int MENU_DELETE = 0-3;

	private List currencies;
	private ListCurrenciesAdapter adapter;
	private OnClickListener clickListener = new OnClickListener(this);
	private SingletonFunctionality functionality;

	/**
	 * Dispatches on arg1 rather than what. It is created on the main thread when the activity is
	 * built, so messages posted from the update thread run here on the UI thread.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			CharSequence toastMsg = null;
			switch (msg.arg1) {
				case ListCurrenciesActivity.MSG_REFRESH:
					refreshList();
					break;
				case ListCurrenciesActivity.MSG_NETWORK_PROBLEM:
					toastMsg = getString(R.string.br);
					// The duration argument is passed as a raw 1000, not one of the Toast LENGTH
					// constants.
					Toast.makeText(ListCurrenciesActivity.this, toastMsg, 1000).show();
					break;
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.j);
		Intent intent = getIntent();
		// Each of the four update actions clears the activity's intent before starting the update.
		// The FAKE_INITIAL variant also finishes the activity at once, while the started worker
		// thread keeps running.
		if ( intent != null && Intents.ACTION_UPDATE.equals(intent.getAction()) ) {
			setIntent(null);
			startUpdate();
		} else if ( intent != null && intent.getAction().equals(Intents.ACTION_UPDATE_FAKE) ) {
			setIntent(null); // consume intent
			startUpdate();
		} else if ( intent != null && intent.getAction().equals(Intents.ACTION_UPDATE_INITIAL) ) {
			setIntent(null);
			startUpdate();
		} else if ( intent != null && intent.getAction().equals(Intents.ACTION_UPDATE_FAKE_INITIAL) ) {
			setIntent(null); // consume intent
			startUpdate();
			finish();
		}
		getListView().setOnKeyListener(this);
		functionality = SingletonFunctionality.getInstance(this);

		getListView().setBackgroundResource(R.drawable.h);
		getListView().setCacheColorHint(0);
		registerForContextMenu( getListView() );
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		Intent i = new Intent(
			Intents.ACTION_EDIT);
		// The edit screen receives only the currency code, under the "CURR" extra.
		i.putExtra("CURR", ((Currency)l.getItemAtPosition(position)).getCode());
		startActivity(i);
	}

	/**
	 * Refreshes database with new parsed currencies
	 *
	 * @return A HashMap containing message about the update and currencies that need to be reviewed in a dialog
	 */

	private HashMap updateCurrencies() {
		return updateCurrencies(false);
	}

	/**
	 * Returns null when nothing could be parsed, and an empty map when the update needs no report.
	 * Otherwise the map holds a "message" key and, if some downloaded codes are not yet in the
	 * database, a "web_currencies" key with those parsed currencies. When finish is true the
	 * activity is finished after the database work.
	 */
	private HashMap updateCurrencies(boolean finish) {
		HashMap allParsedCurrencies = new HashMap();
		HashMap errorParsedCurrencies = new HashMap();

		allParsedCurrencies = loadCurrencies(allParsedCurrencies);
		if ( allParsedCurrencies == null || allParsedCurrencies.size() == 0 ) {
			Log.e("sk.dorvaro.ccalcpluss", "There are no currencies parsed! Something must have gone wrong...");
			return null;
		}

		long lastUpdate = (new Date()).getTime();

		String baseCurrStr = ListCurrenciesActivity.baseCurrencyOf(this, false);
		// The stored base is "CODE;parity", so "USD;1.25" yields baseCurr "USD" and 1.25 as the
		// rate.
		String baseCurr = (baseCurrStr.split(";"))[0];
		Double baseRate = Double.valueOf((baseCurrStr.split(";"))[1]);

		functionality = SingletonFunctionality.getInstance(this);

        List dbCurrencies = DB.getCurrencies(this, false, true);

        if ( dbCurrencies != null && dbCurrencies.size() != 0 ) {
            List savedCurrencies = DB.getCurrencies(this, false, true);
            Vector unknownCurrencies = new Vector();
            // saved currencies which are missing from the downloaded data
            HashMap lackingCurrencies = new HashMap();
            Vector customCurrencies = new Vector();

            /*
             * go through all already saved currencies and save them in a db
             * if it is already in a db, it will be substituted
             */
            for ( Iterator dbit = savedCurrencies.iterator() ; dbit.hasNext() ; ) {
                Currency dbi = (Currency) dbit.next();
                String currCode = dbi.getCode();
                boolean custom = dbi.isCustom();
                boolean active = dbi.isActive();
                if ( ! custom ) {
                    sk.dorvaro.ccalcpluss.helper.Currency curr = (sk.dorvaro.ccalcpluss.helper.Currency) allParsedCurrencies.get(currCode);
                    if ( curr == null ) {
                        // The flags are kept as {custom, active} so that a rate fetched later can
                        // be stored without changing how the user marked the currency.
                        boolean[] status = new boolean[] { custom, active };
                        lackingCurrencies.put(currCode, status);
                    } else {
                        // Existing rows keep their custom and active flags; only the rate, inverse
                        // rate, name and time are replaced.
                        saveCurrencyState(curr, custom, active, lastUpdate);
                        allParsedCurrencies.remove(currCode);
                    }
                } else {
                    customCurrencies.add(currCode);
                    // Removing custom codes from the parsed map means a download never overwrites
                    // a user-defined currency.
                    allParsedCurrencies.remove(currCode);
                }
            }

            // EUR is not in the lackingCurrencies. never.
            lackingCurrencies.remove("EUR");

            String dialogMessage = "";
            int lacking = lackingCurrencies.size();
            if ( lacking > 0 ) {
                // When the feed is off, or when neither bulk source is on, lacking currencies are
                // only reported. Otherwise each one is fetched from the feed, and only those that
                // still fail are reported.
                if ( !Prefs.isRssWebUpdates(ListCurrenciesActivity.this) || ! ( Prefs.isEcbWebUpdates(ListCurrenciesActivity.this) || Prefs.isAdditionalWebUpdates(ListCurrenciesActivity.this) ) ) {
                    //
                    // add all currencies in lackingCurrencies
                    //
                    if ( lackingCurrencies.size() > 0 ) {
                        dialogMessage += describeCurrencies(lackingCurrencies.keySet().iterator(), lackingCurrencies.size(), getString(R.string.bL), false) + "\n";
                    }

                } else {
                    //
                    //  fetch rate for every lacking currency from the feed
                    //
                    Vector missingCurrencies = fetchMissingCurrencies(lackingCurrencies, lastUpdate);
                    if ( missingCurrencies.size() > 0 ) {
                        dialogMessage += describeCurrencies(missingCurrencies.iterator(), missingCurrencies.size(), getString(R.string.bL), false) + "\n";
                    }
                }
            }

            if ( unknownCurrencies.size() > 0 ) {
                if ( !dialogMessage.equals("") ) { dialogMessage += "\n"; }
                dialogMessage += describeCurrencies(unknownCurrencies.iterator(), unknownCurrencies.size(), getString(R.string.bO), false) + "\n";
            }
            if ( customCurrencies.size() > 0 ) {
                if ( !dialogMessage.equals("") ) { dialogMessage += "\n"; }
                dialogMessage += describeCurrencies(customCurrencies.iterator(), customCurrencies.size(), getString(R.string.bN), false) + "\n";
            }
            // Leftover downloaded codes are reported, and their parsed objects travel in the
            // result map for a later choice dialog.
            if ( allParsedCurrencies.size() > 0 ) {
                if ( !dialogMessage.equals("") ) { dialogMessage += "\n"; }
                String msgUnrec = getString(R.string.bM);
                dialogMessage += describeCurrencies(allParsedCurrencies.keySet().iterator(), allParsedCurrencies.size(), msgUnrec, true) + "\n";
            }

            if ( !"".equals(dialogMessage) ) {
                // Switches the shared click listener into update-notification mode before the
                // summary is shown.
                clickListener.setUpdateNotifyMode();
                if ( allParsedCurrencies.size() > 0 ) {
                    errorParsedCurrencies.put("message", dialogMessage);
                    errorParsedCurrencies.put("web_currencies", allParsedCurrencies);
                } else {
                    errorParsedCurrencies.put("message", dialogMessage);
                }
            }
        } else {
            // With an empty database this is a first run, so every parsed currency plus EUR at
            // rate 1.0 is inserted as non-custom and active. Each insert posts its own refresh
            // message.
            allParsedCurrencies.put("EUR", new sk.dorvaro.ccalcpluss.helper.Currency("EUR", "Euro", Double.valueOf(1.0), Double.valueOf(1.0)));
            Iterator allIt = allParsedCurrencies.keySet().iterator();
            while ( allIt.hasNext() ) {
                String curr = (String) allIt.next();
                sk.dorvaro.ccalcpluss.helper.Currency pc = (sk.dorvaro.ccalcpluss.helper.Currency) allParsedCurrencies.get(curr);
                saveCurrency(pc, lastUpdate);
            }
        }

		// A non-EUR base is saved again from its refreshed database row, so the parity stored in
		// preferences matches the new inverse value.
		if ( ! "EUR".equals(baseCurr) ) {
            Currency rbc = DB.getCurrency(this, baseCurr);
            saveBaseCurrency(this, rbc.getCode(), "" + rbc.getIvalue().doubleValue());
        }

		if( finish ) {
			finish();
		}

		return errorParsedCurrencies;
	}

	/**
	 * Returns the codes that could not be refreshed; the others are stored with their original
	 * flags. A RuntimeException or a null rate or inverse rate counts as missing.
	 */
	private Vector fetchMissingCurrencies(HashMap lackingCurrencies, long lastUpdate) {
		Vector missingCurrencies = new Vector();
		sk.dorvaro.ccalcpluss.helper.Currency wc = null;

		if ( functionality == null ) {
			functionality = SingletonFunctionality.getInstance(ListCurrenciesActivity.this);
		}

		// get recalculated currency from rss
		AndroidSaxFeedParser androidSaxFeedParser =  new AndroidSaxFeedParser();
		Iterator missIt = lackingCurrencies.keySet().iterator();
		while ( missIt.hasNext() ) {
			String missCurr = (String) missIt.next();
			try {
				if ( ! "EUR".equals(missCurr) ) {
					wc = androidSaxFeedParser.fetchCurrency(missCurr);
				}
			} catch ( RuntimeException e ) {
				missingCurrencies.add(missCurr);
				continue;
			}
			if ( wc.inverseRate == null || wc.rate == null ) {
				missingCurrencies.add(missCurr);
			} else {
				// rate is provided
				wc.rate = Double.valueOf(functionality.multiplyToString(wc.rate, Double.valueOf(1D), Double.valueOf(1D)));
				wc.inverseRate = 1D / wc.rate;
				saveCurrencyState(wc, ((boolean[]) lackingCurrencies.get(missCurr))[0], ((boolean[]) lackingCurrencies.get(missCurr))[1], lastUpdate);
			}
		}

		return missingCurrencies;
	}

	/**
	 * Without parent web updates, the bundled ECB sample page is parsed instead of any network
	 * source. With them, the additional source is read first and ECB second, so ECB values replace
	 * additional-source values for codes both supply.
	 */
	private HashMap loadCurrencies(HashMap parsedCurrencies) {
		CurrenciesGetter currenciesGetter = null;
		Parser parser = null;

		currenciesGetter = new CurrenciesGetter(this);
		parser = new Parser();

		if ( ! Prefs.isParentWebUpdates(this) ) {
			String res = "";
			res = CurrenciesGetter.getEcbSamplePage();

			if ( ! "".equals(res) ) {
				parsedCurrencies = parser.parse(res, CurrenciesGetter.SOURCE_ECB, parsedCurrencies);
			}
		} else {
			parsedCurrencies = new HashMap();
			if ( Prefs.isAdditionalWebUpdates(this) ) {
				String rateResp = currenciesGetter.fetchRates(CurrenciesGetter.SOURCE_XRATES);
				// "network.problems" is the getter's marker for a failed fetch. An
				// additional-source failure is skipped here, and ECB may still supply rates.
				if ( ! "".equals(rateResp) && ! "network.problems".equals(rateResp) ) {
					HashMap tmpParsedCurrencies = parser.parse(rateResp, CurrenciesGetter.SOURCE_XRATES, parsedCurrencies);
					Log.i("sk.dorvaro.ccalcpluss", "rates done: " + tmpParsedCurrencies.size() + " currencies");
					Iterator ecbit = tmpParsedCurrencies.keySet().iterator();
					while ( ecbit.hasNext() ) {
						String curr = (String) ecbit.next();
						parsedCurrencies.put(curr, tmpParsedCurrencies.get(curr));
					}
				}
			}
			if ( Prefs.isEcbWebUpdates(this) ) {
				String ecbResp = currenciesGetter.fetchRates(CurrenciesGetter.SOURCE_ECB);
				if ( ! "".equals(ecbResp) ) {
					// On an ECB network failure the method returns at once, without adding EUR. If
					// nothing was collected yet, a network-problem toast is posted after 50 ms and
					// an empty map is returned, which makes updateCurrencies return null.
					if ( "network.problems".equals(ecbResp) ) {
						if ( parsedCurrencies.size() == 0 ) {
							Message msg = Message.obtain();
							msg.arg1 = ListCurrenciesActivity.MSG_NETWORK_PROBLEM;
							handler.sendMessageDelayed(msg, 50);
							parsedCurrencies = new HashMap();
						}
						return parsedCurrencies;
					} else {
						HashMap tmpParsedCurrencies = parser.parse(ecbResp, CurrenciesGetter.SOURCE_ECB, parsedCurrencies);
						Log.i("sk.dorvaro.ccalcpluss", "ecb done: " + tmpParsedCurrencies.size() + " currencies");
						Iterator ecbit = tmpParsedCurrencies.keySet().iterator();
						while ( ecbit.hasNext() ) {
							String curr = (String) ecbit.next();
							parsedCurrencies.put(curr, tmpParsedCurrencies.get(curr));
						}
					}
				}
			}
			// When only the feed source is on, the parsed map is replaced by per-currency feed
			// fetches for the codes already in the database.
			if ( ! Prefs.isEcbWebUpdates(this) && ! Prefs.isAdditionalWebUpdates(this) && Prefs.isRssWebUpdates(this) ) {
				// rates of the currencies in the db are fetched from the feed
				parsedCurrencies = loadCurrenciesFromDb();
			}
			if ( parsedCurrencies != null && parsedCurrencies.size() > 0 ) {
				// EUR is added at rate 1.0 only when at least one other currency was obtained, so
				// an empty result stays empty.
				parsedCurrencies.put("EUR", new sk.dorvaro.ccalcpluss.helper.Currency("EUR", "Euro", Double.valueOf(1.0), Double.valueOf(1.0)));
			}
		}
		return parsedCurrencies;
	}

	/**
	 * Returns null when the database query gives no rows. Custom currencies and EUR are never
	 * fetched, and a code whose fetch throws is left out without any report.
	 */
	private HashMap loadCurrenciesFromDb() {
		sk.dorvaro.ccalcpluss.helper.Currency curr = null;
		HashMap rssCurrencies = null;

		List dbCurrencies = DB.getCurrencies(this, false, false);
		if ( dbCurrencies != null && dbCurrencies.size() != 0 ) {
			rssCurrencies = new HashMap();
			AndroidSaxFeedParser androidSaxFeedParser =  new AndroidSaxFeedParser();
			Iterator thisDbIt = dbCurrencies.iterator();
			while ( thisDbIt.hasNext() ) {
				Currency dbi = (Currency) thisDbIt.next();
				String currCode = dbi.getCode();
				if ( dbi.isCustom() || currCode.equals("EUR") ) {
					continue;
				}
				try {
					curr = androidSaxFeedParser.fetchCurrency(currCode);
					Log.i("sk.dorvaro.ccalcpluss", curr.code + "|" + curr.name + "|" + curr.rate + "|" + curr.inverseRate);
					rssCurrencies.put(currCode, curr);
				} catch ( RuntimeException e ) {
					continue;
				}
			}
		}
		return rssCurrencies;
	}

	/**
	 * Builds text such as "3 <plural word> (USD, GBP, CZK) <verb> <message>". The count picks one
	 * noun form for 1, another for 2 to 4, and a third for 0 or 5 and more. The do-while reads one
	 * element before checking, so callers pass only non-empty iterators; every caller checks the
	 * size first.
	 */
	private String describeCurrencies(Iterator precs, int numOfCurrencies, String message, boolean unrest) {
		String currWithName = "";
		String ncurrencies = numOfCurrencies == 1 ?
		                        getString(R.string.bJ) :
		                           (numOfCurrencies > 1 && numOfCurrencies < 5 ?
		                              getString(R.string.bI) :
		                              getString(R.string.bH));
		String shipnn = numOfCurrencies == 1 ?
		                        getString(R.string.bK) :
		                        getString(R.string.bG);
		if ( unrest ) {
			shipnn = numOfCurrencies == 1 ?
			            getString(R.string.bK) :
			            getString(R.string.bG);
		}
		do {
			String currCode = (String) precs.next();
			currWithName += currCode + ", ";
		} while ( precs.hasNext() );
		// The substring drops the final ", " left by the loop.
		return "" + numOfCurrencies + " " + ncurrencies + " (" + currWithName.substring(0, currWithName.length() - 2) + ") " + shipnn + " " + message;
	}

	/**
	 * Stores a newly downloaded currency as non-custom and active, and asks the UI thread to reload
	 * the shown list; the update thread must not change that list itself.
	 */
	public final void saveCurrency(sk.dorvaro.ccalcpluss.helper.Currency c, long lastUpdate) {
		// new BigDecimal(double) keeps the exact binary value of the double, not its shortest
		// decimal form.
		Currency saveThis = new Currency(c.code, lookupName(c.code, c.name),
		            new BigDecimal(c.rate.doubleValue()),
		            new BigDecimal(c.inverseRate.doubleValue()),
		            Boolean.valueOf(false), Boolean.valueOf(true),
		            lastUpdate);

		DB.saveCurrency(this, saveThis);
		Prefs.setLastUpdate(ListCurrenciesActivity.this, lastUpdate);

		Message msg = Message.obtain();
		msg.arg1 = ListCurrenciesActivity.MSG_REFRESH;
		handler.sendMessage(msg);
	}

	/**
	 * Always returns true. Database and preference writes are the same as in saveCurrency, but the
	 * caller's flags are kept and no refresh message is sent.
	 */
	private boolean saveCurrencyState(sk.dorvaro.ccalcpluss.helper.Currency c, boolean custom, boolean active, long lastUpdate) {

		DB.saveCurrency(this, new Currency(c.code, lookupName(c.code, c.name),
		                                            new BigDecimal(c.rate.doubleValue()),
		                                            new BigDecimal(c.inverseRate.doubleValue()),
		                                            custom, active,
		                                            lastUpdate));
		Prefs.setLastUpdate(ListCurrenciesActivity.this, lastUpdate);
		return true;
	}

	/**
	 * The name table from SingletonFunctionality takes precedence; the source's name is used only
	 * when that table has no entry for the code.
	 */
	private String lookupName(String code, String worldName) {
		String name = null;

		if ( functionality == null ) {
			functionality = SingletonFunctionality.getInstance(ListCurrenciesActivity.this);
		}
		name = (String) functionality.getCurrencyNames().get(code);

		return name == null ? worldName : name;
	}

	private static void showPositiveDialog(String titleText, String message,
	        String okText, ListCurrenciesActivity cca) {
		new AlertDialog.Builder(cca)
		.setTitle(titleText)
		.setMessage(message)
		.setPositiveButton(okText, cca.clickListener)
		.show();
	}

	/**
	 * The shared clickListener gets MODE_LIST_SAVE and the payload before the dialog appears, so
	 * any of its three buttons acts on that payload.
	 */
	private void showChoiceDialog(String titleText, String message,
	                                  String yesText, String noText, ListCurrenciesActivity cca, Object payload) {
		clickListener.setMode(OnClickListener.MODE_LIST_SAVE);
		clickListener.setPayload(payload);

		new AlertDialog.Builder(cca)
		.setTitle(titleText)
		.setMessage(message)
		.setPositiveButton(yesText, cca.clickListener)
		.setNegativeButton(noText, clickListener)
		.setNeutralButton(getString(R.string.aU), cca.clickListener)
		.show();
	}

	/**
	 * With oneOnly set, "USD;1.25" is returned as "USD"; otherwise the whole stored string is
	 * returned.
	 */
	public static String baseCurrencyOf(Context context, boolean oneOnly) {
		String base = null;

		base = Prefs.getBaseCurrency(context);
		if ( oneOnly ) {
			base = (base.split(";"))[0];
		}
		return base;
	}

	/**
	 * EUR is always stored with parity 1.0, whatever parity is passed in; other codes store the
	 * given text. Always returns true.
	 */
	public static boolean saveBaseCurrency(Context context, String curr,
	                                       String parity) {
		if ( curr.equals("EUR") ) {
			Prefs.setBaseCurrency(context, curr + ";1.0");
		} else {
			Prefs.setBaseCurrency(context, curr + ";" + parity);
		}
		return true;
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;

		switch(id) {
			case DIALOG_PROGRESS:
				// The progress dialog is cancelable, so the user can close it while the worker
				// thread keeps going.
				dialog = new ProgressDialog(this);
				((ProgressDialog)dialog).setMessage(getString(R.string.bC));
				((ProgressDialog)dialog).setIndeterminate(true);
				((ProgressDialog)dialog).setCancelable(true);
				break;
			default:
				dialog = null;
		}
		return dialog;
	}

	private View.OnClickListener buttonClickListener = new View.OnClickListener() {

		public void onClick(View v) {
			Intent launchAct;

			// The X button starts an update, the O button opens the edit screen without a code,
			// and the V button raises the soft keyboard for the list's text filter.
			switch ( v.getId() ) {
				case R.id.X:
					ListCurrenciesActivity.this.startUpdate();
					break;

				case R.id.O:
					launchAct = new Intent(Intents.ACTION_EDIT);
					ListCurrenciesActivity.this.startActivity(launchAct);
					break;

				case R.id.V:
					((InputMethodManager)(ListCurrenciesActivity.this.getSystemService(
					            Context.INPUT_METHOD_SERVICE))).showSoftInput(ListCurrenciesActivity.this.getListView(), 0);
					break;
			}
		}
	};


	public final void startUpdate() {
		ConnectivityManager connec = (ConnectivityManager)getSystemService(CONNECTIVITY_SERVICE);
		NetworkInfo ni = connec.getActiveNetworkInfo();
		// The update is refused only when there is no active network and parent web updates are
		// on. With web updates off, the bundled page is used and no connection is needed.
		if ( ni == null && Prefs.isParentWebUpdates(this))  {
			Toast.makeText(ListCurrenciesActivity.this, getString(R.string.bq), 1000).show();
		} else {
			functionality = SingletonFunctionality.getInstance(this);
			// The orientation is fixed while the worker thread runs and switched back to sensor
			// control when it ends.
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_NOSENSOR);
			showDialog(DIALOG_PROGRESS);
			new Thread(new Runnable() {
				public void run() {
					HashMap mapir = updateCurrencies();
					// The result map, even when null, is handed to the shared singleton for later
					// screens to read.
					functionality.setCurrencyValues(mapir);
					if ( mapir != null && mapir.containsKey("message")) {
						ListCurrenciesActivity.this.showNotification((String)mapir.get("message"));
					}
					try {
						// Dismissing can throw if the dialog is not showing, for example after the
						// user cancelled it; that case is ignored.
						dismissDialog(DIALOG_PROGRESS);
					} catch ( Exception e ) {}
					setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
					Message msg = Message.obtain();
					// A final refresh is posted so the list shows the saved rates even when no
					// currency was saved through saveCurrency.
					msg.arg1 = ListCurrenciesActivity.MSG_REFRESH;
					handler.sendMessage(msg);
				}
			}).start();
		}
	}

	protected final void showNotification(String message) {
		NotificationManager nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		Intent intent = new Intent(ListCurrenciesActivity.this, IncomingMessageView.class);

		// Tapping the notification opens IncomingMessageView.
		PendingIntent pendingIntent = PendingIntent.getActivity(ListCurrenciesActivity.this, 0, intent, 0);

		CharSequence from = ListCurrenciesActivity.this.getString(R.string.ba,
		            message);

		Notification notif = new Notification(R.drawable.dB, from,
		            System.currentTimeMillis());

		CharSequence contentTitle = ListCurrenciesActivity.this.getString(R.string.cD);

		notif.setLatestEventInfo(ListCurrenciesActivity.this, contentTitle, message, pendingIntent);
		if ( Prefs.isVibrateUpdate(ListCurrenciesActivity.this) ) {
			// This uses Android's vibrate pattern: wait 100 ms, vibrate 250 ms, pause 100 ms,
			// vibrate 500 ms.
			notif.vibrate = new long[] { 100, 250, 100, 500};
		}
		// The id is fixed at R.string.ba, so each new update notification replaces the previous
		// one.
		nm.notify(R.string.ba, notif);
	}

	@Override
	protected void onStop() {
		super.onStop();
        FlurryAgent.onEndSession(this);
	}

	@Override
	protected void onStart() {
		// Each visible period is paired with an analytics session that onStop closes.
		super.onStart();
        FlurryAgent.onStartSession(this, Constants.FLURRY_API_KEY);
		// The list, the button listeners and the title are rebuilt on every start, so changes made
		// on other screens show up when the user returns.
		refreshList();
		bindButtons();
		// add base currency to title
		setTitle(getResources().getString(R.string.as) + " " + baseCurrencyOf(this, true) + ")" );
	}

	@Override
	public boolean onKey(View v, int keyCode, KeyEvent event) {

		// Only the release of the search key is consumed. It raises the soft keyboard so the user
		// can type into the list's text filter.
		if ( keyCode == KeyEvent.KEYCODE_SEARCH &&
		            event.getAction() == KeyEvent.ACTION_UP ) {
			((InputMethodManager)(ListCurrenciesActivity.this.getSystemService(
			            Context.INPUT_METHOD_SERVICE))).showSoftInput(ListCurrenciesActivity.this.getListView(), 0);
			return true;
		}
		return false;
	}

	private void bindButtons() {
		findViewById(R.id.O).setOnClickListener(buttonClickListener);
		findViewById(R.id.X).setOnClickListener(buttonClickListener);
		findViewById(R.id.V).setOnClickListener(buttonClickListener);
	}

	private void refreshList() {
		// The first visible position is saved before the adapter is replaced and restored
		// afterwards, so a refresh does not jump back to the top.
		int viewCurr = getListView().getFirstVisiblePosition();
		currencies = DB.getCurrencies(this, false, true);
		adapter = new ListCurrenciesAdapter(this, currencies);
		adapter.notifyDataSetChanged();
		getListView().setTextFilterEnabled(true);
		setListAdapter(adapter);
		try {
			// Failures while restoring the scroll position are ignored.
			getListView().setSelectionFromTop(viewCurr, 0);
		} catch ( Exception e ) {}
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
	                                ContextMenu.ContextMenuInfo menuInfo) {
		// The three entries use the constants -1, -2 and -3 as ids, which onContextItemSelected
		// matches.
		menu.clear();
		menu.add(0, MENU_EDIT, 0, R.string.aN);
		menu.add(0, MENU_SET_BASE, 0, R.string.bU);
		menu.add(0, MENU_DELETE, 0, R.string.aF);
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		final Currency currency;
		AdapterView.AdapterContextMenuInfo acmi = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
		// The row's currency comes from the adapter, which holds the filtered list.
		currency = (Currency) getListAdapter().getItem(acmi.position);

		switch ( item.getItemId() ) {
			case MENU_EDIT:
				Intent launchAct = new Intent(
					Intents.ACTION_EDIT);
				launchAct.putExtra("CURR", currency.getCode());
				ListCurrenciesActivity.this.startActivity(launchAct);
				break;
			case MENU_SET_BASE:
				try {
					// The new base parity comes from the row's inverse value in plain notation, so
					// no exponent form reaches the stored "CODE;parity" string.
					saveBaseCurrency(this, currency.getCode(), currency.getIvalue().toPlainString());
					setTitle(getResources().getString(R.string.as) + " " + baseCurrencyOf(this, true) + ")");
					refreshList();
				} catch ( Exception e ) {
					Toast.makeText(this, R.string.aT, Toast.LENGTH_LONG).show();
					Log.e("sk.dorvaro.ccalcpluss", "unknown error during setting of base currency: ", e);
				}
				break;
			case MENU_DELETE:
				// Deleting the current base currency is refused silently.
				if ( baseCurrencyOf(this, true).equals(currency.getCode()) ) {
					break;
				}
				AlertDialog.Builder confirmDel = new AlertDialog.Builder(this);
				confirmDel.setTitle(getString(R.string.aF));
				confirmDel.setMessage(getString(R.string.aF) + " " + currency.getCode() + "?");
				// The confirmation cannot be dismissed by the back key; the user must press OK or
				// Cancel.
				confirmDel.setCancelable(false);
				confirmDel.setPositiveButton(
				    android.R.string.ok,
				    new DialogInterface.OnClickListener() {

					    public void onClick(DialogInterface dialog, int which) {
						    dialog.dismiss();
						    // The toast appears only when at least one row was deleted, but the
						    // list is reloaded either way.
						    if ( DB.deleteCurrency(ListCurrenciesActivity.this, currency.getCode()) > 0 ) {
							    Toast.makeText(ListCurrenciesActivity.this, ListCurrenciesActivity.this.getString(R.string.ap), Toast.LENGTH_LONG).show();
						    }
						    refreshList();
					    }
				    });
				confirmDel.setNegativeButton(android.R.string.cancel,
				                             new DialogInterface.OnClickListener() {

					                             public void onClick(DialogInterface dialog, int which) {
						                             dialog.dismiss();
					                             }
				                             });
				confirmDel.create()
				.show();
				break;
		}
		return true;
	}

	// reads a text file from the assets, returns an empty string on read errors
	private static String readAsset(String fileName, Activity activity) {
		BufferedReader reader = null;
		try {
			reader = new BufferedReader(new InputStreamReader(activity.getAssets().open(fileName)));
			StringBuilder content = new StringBuilder();
			String line;
			while ( (line = reader.readLine()) != null ) {
				content.append(line).append('\n');
			}
			return content.toString();
		} catch ( IOException e ) {
			return "";
		} finally {
			if ( reader != null ) {
				try {
					reader.close();
				} catch ( IOException e ) {
					e.printStackTrace();
				}
			}
		}
	}

}
