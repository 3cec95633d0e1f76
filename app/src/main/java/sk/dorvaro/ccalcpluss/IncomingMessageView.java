/*
 * Shows a message held in the shared currency values map and, when that map also holds downloaded
 * currencies, offers buttons to import or dismiss them. Importing walks the downloaded entries,
 * recomputes each inverse rate, and saves each one to the database through storeWebCurrency with a
 * single shared timestamp. Dismissing simply closes the screen. In both cases the related
 * notification is cancelled as soon as the screen is created.
 */
package sk.dorvaro.ccalcpluss;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import java.math.BigDecimal;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;

import sk.dorvaro.ccalcpluss.db.DB;
import sk.dorvaro.ccalcpluss.helper.Currency;
import sk.dorvaro.ccalcpluss.helper.Prefs;
import sk.dorvaro.ccalcpluss.helper.SingletonFunctionality;

public class IncomingMessageView extends Activity {
	/**
	 * Set only when the values map has a "web_currencies" entry, and read only by the import
	 * button's listener; its values are cast to the helper Currency type.
	 */
	private HashMap webCurrencies;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.u);
		setTitle(R.string.cD);

		final HashMap values = SingletonFunctionality.getInstance(this).getCurrencyValues();
		
		if (values!=null && values.containsKey("message") ) {
			((TextView)findViewById(R.id.az)).setText((String)values.get("message"));
		}
		
		if (values!=null && values.containsKey("web_currencies") ) {
			webCurrencies = (HashMap) values.get("web_currencies");
			
			findViewById(R.id.Q).setVisibility(View.VISIBLE);
			((Button)findViewById(R.id.Q)).setOnClickListener(new View.OnClickListener() {
				
				public void onClick(View v) {
					SingletonFunctionality.getInstance(IncomingMessageView.this);
					Iterator i = webCurrencies.keySet().iterator();
					// One timestamp is taken before the loop, so every currency saved in this
					// import shares it.
					long now = new Date().getTime();
					
					while (i.hasNext()) {
						Currency cur = (Currency) webCurrencies.get(i.next());
						// Stored rates are per 1 EUR, as the downloaded ones are, whatever the base;
						// the inverse is recomputed so the pair stays reciprocal.
						cur.inverseRate = 1.0 / cur.rate;
						
						storeWebCurrency(cur, now);
					}
					
					Toast.makeText(IncomingMessageView.this, R.string.cw, 500).show();
					finish();
				}
			});
			
			findViewById(R.id.P).setVisibility(View.VISIBLE);
			((Button)findViewById(R.id.P)).setOnClickListener(new View.OnClickListener() {
				
				public void onClick(View v) {
					finish();
				}
			});
		}
		
		((NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE)).cancel(R.string.ba);
	}
	
	//store currency to database
	public final void storeWebCurrency(Currency c, final long now) {
		// new BigDecimal(double) keeps the exact binary value of the double, so the stored rate
		// can carry many more digits than were downloaded.
		sk.dorvaro.ccalcpluss.ojects.Currency cur = new sk.dorvaro.ccalcpluss.ojects.Currency(c.code,
				 			c.name,
				 			new BigDecimal(c.rate),
				 			new BigDecimal(c.inverseRate),
				 			false,
				 			true,
				 			now);
		// The last-update preference is rewritten after each currency with the same now, so after
		// the loop it holds the import time.
		DB.saveCurrency(this, cur);
		
		//set last update value
		Prefs.setLastUpdate(this, now);
	}
}
