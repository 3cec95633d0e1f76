package sk.dorvaro.ccalcpluss;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Toast;

import com.flurry.android.FlurryAgent;

import java.math.BigDecimal;
import java.util.Date;

import sk.dorvaro.ccalcpluss.db.DB;
import sk.dorvaro.ccalcpluss.helper.Constants;
import sk.dorvaro.ccalcpluss.helper.SingletonFunctionality;
import sk.dorvaro.ccalcpluss.listener.EditTextWatcher;
import sk.dorvaro.ccalcpluss.listener.OnClickListener;
import sk.dorvaro.ccalcpluss.ojects.Currency;

/**
 * Screen for adding a currency or editing an existing one, with two linked rate fields whose
 * amounts are shown relative to the base currency.
 */
public class EditActivity extends Activity
{
	private SingletonFunctionality singletonFunctionality;
	private Uri uri;
	private OnClickListener clickListener = new OnClickListener(this);
	/**
	 * Each watcher is attached to only one rate field at a time, so typing in one field can update
	 * the other without the update echoing back.
	 */
	private TextWatcher firstFieldWatcher = new EditTextWatcher(this, R.id.be);
	private TextWatcher secondFieldWatcher = new EditTextWatcher(this, R.id.aR);
	private boolean editMode = false;
	private long cutoffTime = -1;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		singletonFunctionality = SingletonFunctionality.getInstance(this);
		setContentView(R.layout.k);
		if (getIntent().getStringExtra("CURR") == null) {
			//select the "visible" checkbox
			((CheckBox)findViewById(R.id.b)).toggle();
		} else {
			// Loaded once, so edits not saved yet survive leaving the screen and coming back.
			loadCurrency(getIntent().getStringExtra("CURR"));
		}
	}
	
	
	@Override
	protected void onStart() {
		super.onStart();
		FlurryAgent.onStartSession(this, Constants.FLURRY_API_KEY);
		
		// Ten days in milliseconds: 1000 * 3600 * 24 * 10 = 864,000,000, which still fits in an
		// int.
		cutoffTime = new Date().getTime() - (1000 * 3600 * 24 * 10);
		
		final EditText firstField = (EditText)findViewById(R.id.be);
		final EditText secondField = (EditText)findViewById(R.id.aR);
		
		firstField.setOnTouchListener(new View.OnTouchListener() {
			
			public boolean onTouch(View v, MotionEvent event) {
				// Swap the watchers on touch-up as well as on focus gain, because touching a field
				// that already has focus does not raise a focus event. A watcher is removed before
				// it is added, so a field never holds it twice.
				if (event.getAction() == MotionEvent.ACTION_UP) {
					((EditText)findViewById(R.id.aR)).removeTextChangedListener(secondFieldWatcher);
					((EditText)v).removeTextChangedListener(firstFieldWatcher);
					((EditText)v).addTextChangedListener(firstFieldWatcher);
				}
				
				// Returning false leaves the event unconsumed, so the field still places the
				// cursor and opens the keyboard.
				return false;
			}
		});
		
		secondField.setOnTouchListener(new View.OnTouchListener() {
			
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_UP) {
					((EditText)findViewById(R.id.be)).removeTextChangedListener(firstFieldWatcher);
					((EditText)v).removeTextChangedListener(secondFieldWatcher);
					((EditText)v).addTextChangedListener(secondFieldWatcher);
				}
				
				return false;
			}
		});
		
		firstField.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			
			public void onFocusChange(View v, boolean hasFocus) {
				// On focus loss both watchers are removed, so text set from code (loading,
				// clearing) does not trigger conversions.
				if (hasFocus == true) {
					((EditText)findViewById(R.id.aR)).removeTextChangedListener(secondFieldWatcher);
					((EditText)v).removeTextChangedListener(firstFieldWatcher);
					((EditText)v).addTextChangedListener(firstFieldWatcher);
				} else {
					((EditText)findViewById(R.id.aR)).removeTextChangedListener(secondFieldWatcher);
					((EditText)v).removeTextChangedListener(firstFieldWatcher);
				}
			}
		});
		
		secondField.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus == true) {
					((EditText)findViewById(R.id.be)).removeTextChangedListener(firstFieldWatcher);
					((EditText)v).removeTextChangedListener(secondFieldWatcher);
					((EditText)v).addTextChangedListener(secondFieldWatcher);
				} else {
					((EditText)findViewById(R.id.be)).removeTextChangedListener(firstFieldWatcher);
					((EditText)v).removeTextChangedListener(secondFieldWatcher);
				}
			}
		});
		
		//set tv with base currency code
		String baseCurrency = ListCurrenciesActivity.baseCurrencyOf(this, true);
		
		((EditText)findViewById(R.id.be)).setHint(getString(R.string.cG) + baseCurrency);
		((EditText)findViewById(R.id.aR)).setHint(getString(R.string.bd) + baseCurrency);
        
        //is this an edit operation?
        Intent intent = getIntent();
        
        // Edit mode is chosen only when the intent carries a "CURR" extra, and that extra is the
        // code of the currency to load.
        if( intent != null && intent.getStringExtra("CURR") != null )
        {
        	//true edit mode
        	editMode = true;
        	
        	//change the screen name
        	this.setTitle(R.string.aq);
			//and the delete button text
			((Button)findViewById(R.id.C)).setText(R.string.aF);
			//load the currency data
			//disable the name fields
			((EditText)findViewById(R.id.aO)).setEnabled(false);
			((EditText)findViewById(R.id.aO)).setClickable(false);
			((EditText)findViewById(R.id.aO)).setFocusable(false);
			// The data was loaded into the text fields in onCreate. The code field has been
			// disabled just above, so the loaded code stays fixed and saving updates this same
			// currency.
        } else {
        	this.setTitle(R.string.au);
			//and the clear button text
			((Button)findViewById(R.id.C)).setText(R.string.L);
			// This button is only useful when editing, so it is disabled and hidden for a new
			// currency.
			findViewById(R.id.u).setEnabled(false);
			findViewById(R.id.u).setVisibility(View.INVISIBLE);
        }
        
        //set on touch inside listener to the buttons
        ((Button)findViewById(R.id.u)).setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				String priceText = ((EditText)findViewById(R.id.aR)).getText().toString();
				String codeText = ((EditText)findViewById(R.id.aO)).getText().toString();
				
				// An empty rate defaults to "1.0" and an empty code to "EUR"; the separators of the
				// settings are undone and commas become dots, so decimal-comma input still parses.
				if (priceText == null || "".equals(priceText)) priceText = "1.0"; 
				else priceText = CalculatorActivity.normalizeNumber(EditActivity.this, priceText).replace(',', '.');
				// The field shows the price against the current base; the parity is stored in EUR.
				priceText = "" + Double.parseDouble(priceText) * Double.parseDouble(ListCurrenciesActivity.baseCurrencyOf(EditActivity.this, false).split(";")[1]);
				if (codeText == null || "".equals(codeText)) codeText = "EUR";
				else codeText = codeText.toUpperCase();
				
				ListCurrenciesActivity.saveBaseCurrency(EditActivity.this, codeText, priceText);
				
				// The activity closes straight after the new base currency is stored.
				finish();
			}
		});
        //delete/clear button
        ((Button)findViewById(R.id.C)).setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				//clear fields, or delete currency
				if( editMode == false )
				{
					//clear all fields
					((EditText)findViewById(R.id.aO)).setText("");
					((EditText)findViewById(R.id.aW)).setText("");
					((EditText)findViewById(R.id.be)).setText("");
					((EditText)findViewById(R.id.aR)).setText("");
					((CheckBox)findViewById(R.id.a)).setChecked(false);
					((CheckBox)findViewById(R.id.b)).setChecked(true);
				} else {
					//confirm and delete the currency
					confirmDelete(EditActivity.this, ((EditText)findViewById(R.id.aO)).getText().toString());
				}
			}
		});
        ((Button)findViewById(R.id.I)).setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				saveCurrency();
			}
		});
        ((Button)findViewById(R.id.s)).setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				finish();
			}
		});
	}
	
	/**
	 * Validates the form, converts the entered rate into storage terms and saves it. An empty code
	 * aborts silently, and so does a rate that fails to parse.
	 */
	public final void saveCurrency() {
		String code = ((EditText)findViewById(R.id.aO)).getText().toString().toUpperCase();
		String rateText = ((EditText)findViewById(R.id.be)).getText().toString();
		String inverseText = ((EditText)findViewById(R.id.aR)).getText().toString();
		
		//field validation
		//name is the crucial field
		if( code == null || "".equals(code) ) return;
		
		//multipliers will default to 1 if not filled
		if( rateText == null || "".equals(rateText) ) rateText = "1";
		if( inverseText == null || "".equals(inverseText) ) inverseText = "1";
		
		BigDecimal rate, inverseRate;
		try {
			rate = new BigDecimal(CalculatorActivity.normalizeNumber(this, rateText).replace(',', '.'));
			inverseRate = new BigDecimal(CalculatorActivity.normalizeNumber(this, inverseText).replace(',', '.'));
		} catch (Exception e) {
			//currency value not a number
			return;
		}
		// A zero rate, whether written "0" or "0.00", defaults to 1 as an empty one does.
		if (rate.signum() == 0) rate = BigDecimal.ONE;
		
		// Stored values appear to be relative to EUR, while the fields show amounts relative to
		// the current base. For a base other than EUR, the entered rate is multiplied by the
		// base's own value; for example 2 × 0.5 = 1.0.
		String base = ListCurrenciesActivity.baseCurrencyOf(this, true);
		if (!"EUR".equals(base)) {
			Currency baseCurrency = DB.getCurrency(this, base);
			
			//recalculate to base currency
			rate = rate.multiply(baseCurrency.getValue());
		}
		// The inverse is taken from the rate, not from the field that shows it rounded, so the
		// stored pair converts back exactly. It is computed in double precision, so it can lose
		// digits compared with the BigDecimal rate.
		inverseRate = BigDecimal.valueOf(1 / rate.doubleValue());
		
		//create a new Currency
		Currency currency = new Currency(code,
				 ((EditText)findViewById(R.id.aW)).getText().toString(),
				 rate,
				 inverseRate,
				 ((CheckBox)findViewById(R.id.a)).isChecked(),
				 ((CheckBox)findViewById(R.id.b)).isChecked(),
				 System.currentTimeMillis());
		int result = DB.saveCurrency(this, currency);
		
		// Only a result of 200 counts as success; any other value shows the failure message. The
		// screen closes in both cases.
		if (result == 200) {
			Toast.makeText(this, getString(R.string.ar), Toast.LENGTH_LONG).show();
		} else {
			Toast.makeText(this, getString(R.string.av), Toast.LENGTH_LONG).show();
		}
		
		finish();
	}
	
	private static void showConfirmDialog(String title, String message, String positive, EditActivity clicked) {
		new AlertDialog.Builder(clicked)
		.setTitle(title)
		.setMessage(message)
		.setPositiveButton(positive, clicked.clickListener)
		.show();
	}
	
	/**
	 * Fills the form for an existing currency, converting its stored value into an amount relative
	 * to the base currency.
	 */
	private void loadCurrency(final String code) {
		Currency cur = DB.getCurrency(this, code);
		BigDecimal bc = cur.getValue();
		cur.getIvalue();
		
		BigDecimal baseBc, baseIbc;
		final String base = ListCurrenciesActivity.baseCurrencyOf(this, true);
		Currency baseCurrency = DB.getCurrency(this, base);
		// The base currency is always 1:1 with itself, so its rate fields are locked and it cannot
		// be deleted.
		if (code.equals(base)) {
			baseBc = BigDecimal.valueOf(1.0);
			baseIbc = BigDecimal.valueOf(1.0);
			findViewById(R.id.be).setEnabled(false);
			findViewById(R.id.aR).setEnabled(false);
			//disable delete button for base currency
			findViewById(R.id.C).setEnabled(false);
			//hide delete button completely
			findViewById(R.id.C).setVisibility(View.INVISIBLE);
		} else {
			// This is the inverse of the conversion in saveCurrency: stored value × base inverse.
			// For example, 1.0 × 2 = 2, giving 1/2 = 0.5 for the second field.
			baseBc = bc.multiply(baseCurrency.getIvalue());
			baseIbc = BigDecimal.valueOf(1 / baseBc.doubleValue());
			findViewById(R.id.be).setEnabled(true);
			findViewById(R.id.aR).setEnabled(true);
		}
		
		((EditText)findViewById(R.id.aO)).setText(cur.getCode());
		((EditText)findViewById(R.id.aW)).setText(cur.getName());
		((EditText)findViewById(R.id.be)).setText(MainActivity.formatNumber(this, baseBc.toPlainString()));
		((EditText)findViewById(R.id.aR)).setText(MainActivity.formatNumber(this, baseIbc.toPlainString()));
		findViewById(R.id.a).setEnabled(true);
		
		// The custom checkbox is enabled before it is set, so the loaded state always matches the
		// stored flags.
		if (cur.isCustom()) ((CheckBox)findViewById(R.id.a)).setChecked(true);
		else ((CheckBox)findViewById(R.id.a)).setChecked(false);
		
		if (cur.isActive()) ((CheckBox)findViewById(R.id.b)).setChecked(true);
		else ((CheckBox)findViewById(R.id.b)).setChecked(false);	
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		FlurryAgent.onEndSession(this);
	}
	
	//confirm - alert view - delete
	public static void confirmDelete(final Context context, final String code) {
		// The dialog cannot be cancelled, so it ends only through OK or Cancel. OK always finishes
		// the calling activity, even when nothing was deleted.
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle(context.getString(R.string.aF));
		builder.setMessage(context.getString(R.string.aF) + " " + code + "?");
		builder.setCancelable(false);
		builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
			
			public final void onClick(final DialogInterface dialog, final int which) {
				dialog.dismiss();
				// The toast is shown only when at least one row was deleted.
				if (DB.deleteCurrency(context, code) > 0) {
					Toast.makeText(context, context.getString(R.string.ap), Toast.LENGTH_LONG).show();
				}
				
				((Activity)context).finish();
			}
		});
		builder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
			
			public final void onClick(final DialogInterface dialog, final int which) {
				dialog.dismiss();
			}
		});
		builder.create().show();
	}
}
