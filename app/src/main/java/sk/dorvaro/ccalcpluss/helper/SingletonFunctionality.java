/*
 * Holds one lazily created instance that shares a static Context, a static DecimalFormat and two
 * currency maps across the app. The first getInstance call stores its Context and builds the
 * code-to-name map from string resources. Every getInstance call then re-applies a decimal pattern
 * whose length comes from Prefs, so callers invoke getInstance before getFormatter to pick up the
 * current setting. The value map starts empty and is replaced wholesale through its setter.
 */
package sk.dorvaro.ccalcpluss.helper;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

import java.text.DecimalFormat;
import java.util.HashMap;

import sk.dorvaro.ccalcpluss.R;

public final class SingletonFunctionality
{
	/*
	 * no need for IDEA inspect. These fields ARE used, it just isn't clear by looking and searching for every mention of them
	 */
	@SuppressWarnings ({"UnusedDeclaration"})public static final int PORTRAIT_MEDIUM = 1;
	@SuppressWarnings ({"UnusedDeclaration"})public static final int LANDSCAPE_MEDIUM = 2;
	@SuppressWarnings ({"UnusedDeclaration"})public static final int PORTRAIT_SMALL = 3;
	@SuppressWarnings ({"UnusedDeclaration"})public static final int LANDSCAPE_SMALL = 4;
	@SuppressWarnings ({"UnusedDeclaration"})public static final int PORTRAIT_LARGE = 5;
	@SuppressWarnings ({"UnusedDeclaration"})public static final int LANDSCAPE_LARGE = 6;

	/**
	 * Starts empty; setCurrencyValues swaps in a new map and getCurrencyValues hands out this same
	 * map object, so changes made through it are seen by every holder of the instance.
	 */
	private HashMap currencyValues = new HashMap();
	private HashMap currencyNames = new HashMap();
	public boolean changed = false;

	private static DecimalFormat formatter;
	private static SingletonFunctionality instance = null;
	/**
	 * Set only when the constructor runs, so the Context passed to the first getInstance call is
	 * the one that every later resource, preference and system-service lookup here uses.
	 */
	private static Context context;

	private SingletonFunctionality(Context context)
	{
		formatter = new DecimalFormat();
		SingletonFunctionality.context = context;
		// Must follow the context assignment above, because buildCurrencyNameMap reads the static
		// context; the names are resolved once here and this class never rebuilds the map.
		currencyNames = buildCurrencyNameMap();
	}

	/**
	 * Maps currency codes to their localized names.
	 */
	private static HashMap buildCurrencyNameMap()
	{
		HashMap nm = new HashMap();
		nm.put("USD", context.getString(R.string.az));
		nm.put("JPY", context.getString(R.string.I));
		nm.put("BGN", context.getString(R.string.m));
		nm.put("CZK", context.getString(R.string.u));
		nm.put("DKK", context.getString(R.string.v));
		nm.put("EEK", context.getString(R.string.w));
		nm.put("GBP", context.getString(R.string.y));
		nm.put("HUF", context.getString(R.string.C));
		nm.put("LTL", context.getString(R.string.N));
		nm.put("LVL", context.getString(R.string.O));
		nm.put("PLN", context.getString(R.string.ac));
		nm.put("RON", context.getString(R.string.ag));
		nm.put("SEK", context.getString(R.string.aj));
		nm.put("CHF", context.getString(R.string.q));
		nm.put("NOK", context.getString(R.string.T));
		nm.put("HRK", context.getString(R.string.B));
		nm.put("RUB", context.getString(R.string.ah));
		nm.put("TRY", context.getString(R.string.am));
		nm.put("AUD", context.getString(R.string.l));
		nm.put("BRL", context.getString(R.string.o));
		nm.put("CAD", context.getString(R.string.p));
		nm.put("CNY", context.getString(R.string.s));
		nm.put("HKD", context.getString(R.string.A));
		nm.put("IDR", context.getString(R.string.D));
		nm.put("INR", context.getString(R.string.F));
		nm.put("KRW", context.getString(R.string.J));
		nm.put("MXN", context.getString(R.string.R));
		nm.put("MYR", context.getString(R.string.S));
		nm.put("NZD", context.getString(R.string.U));
		nm.put("PHP", context.getString(R.string.aa));
		nm.put("SGD", context.getString(R.string.ak));
		nm.put("THB", context.getString(R.string.al));
		nm.put("ZAR", context.getString(R.string.aC));
		nm.put("MTL", context.getString(R.string.Q));
		nm.put("ARS", context.getString(R.string.k));
		nm.put("BND", context.getString(R.string.n));
		nm.put("CLP", context.getString(R.string.r));
		nm.put("COP", context.getString(R.string.t));
		nm.put("ILS", context.getString(R.string.E));
		nm.put("ISK", context.getString(R.string.H));
		nm.put("IRR", context.getString(R.string.G));
		nm.put("KZT", context.getString(R.string.K));
		nm.put("LKR", context.getString(R.string.M));
		nm.put("LYD", context.getString(R.string.P));
		nm.put("OMR", context.getString(R.string.Z));
		nm.put("PKR", context.getString(R.string.ab));
		nm.put("QAR", context.getString(R.string.ad));
		nm.put("SAR", context.getString(R.string.ai));
		nm.put("TTD", context.getString(R.string.an));
		nm.put("TWD", context.getString(R.string.ao));
		nm.put("VEF", context.getString(R.string.aB));
		return nm;
	}

	public static SingletonFunctionality getInstance(Context context)
	{
		if (instance == null)
		{
			SingletonFunctionality.instance = new SingletonFunctionality(context);
		}
		if (formatter == null)
		{
			formatter = new DecimalFormat();
		}
		// Runs on every call, not just the first, so a change to the decimal-places preference
		// reaches the shared formatter the next time any caller fetches the instance.
		String pattern = buildDecimalPattern();
		formatter.applyPattern(pattern);
		return instance;
	}

	/**
	 * Builds a pattern with as many decimal places as set in the preferences.
	 */
	private static String buildDecimalPattern()
	{
		// With 2 decimal places the loop yields "0.00", so 3.14159 formats as 3.14, using the
		// default locale's symbols.
		String pattern = "0.";
		int dp = Prefs.getDecimalPlaces(context);
		for (int i = 0; i < dp; i++)
		{
			pattern += "0";
		}
		return pattern;
	}

	public static DecimalFormat getFormatter()
	{
		return formatter;
	}

	public final HashMap getCurrencyValues()
	{
		return currencyValues;
	}

	public final void setCurrencyValues(HashMap currencyValues)
	{
		this.currencyValues = currencyValues;
	}

	public static String multiplyToString(Double leftOpearand, Double fieldValue, Double nominal)
	{
		if (leftOpearand == null || fieldValue == null || nominal == null)
		{
			return "1.0";
		}
		else
		{
			// The product goes through Double.toString by concatenation, so 2.0 times 1.5 times
			// 100.0 gives "300.0", and magnitudes from 10^7 up come out in exponent form such as
			// "1.0E7".
			return "" + leftOpearand.doubleValue() * fieldValue.doubleValue() * nominal.doubleValue();
		}
	}

	public final HashMap getCurrencyNames()
	{
		return currencyNames;
	}

	private void setCurrencyNames(HashMap currencyNames)
	{
		this.currencyNames = currencyNames;
	}

	private static int getLayoutMode()
	{
		WindowManager wm = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();
		DisplayMetrics metrics = new DisplayMetrics();
		display.getMetrics(metrics);

		// Orientation 0 counts as portrait and is judged by width; any other value is landscape
		// and is judged by height. Pixels times density are compared with 320 and 450, and both
		// bounds fall in the medium band: a 240-pixel width at density 1.5 gives 360, so the
		// result is PORTRAIT_MEDIUM.
		if (display.getOrientation() == 0)
		{ // portrait
			if (display.getWidth() * metrics.density < 320)
			{
				return PORTRAIT_SMALL;
			}
			else if (display.getWidth() * metrics.density > 450)
			{
				return PORTRAIT_LARGE;
			}
			else
			{
				return PORTRAIT_MEDIUM;
			}
		}
		else
		{
			if (display.getHeight() * metrics.density < 320)
			{
				return LANDSCAPE_SMALL;
			}
			else if (display.getHeight() * metrics.density > 450)
			{
				return LANDSCAPE_LARGE;
			}
			else
			{
				return LANDSCAPE_MEDIUM;
			}
		}
	}
}
