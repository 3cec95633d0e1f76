/*
 * Tests the currency list screen, opened with the LIST action over four stored currencies (EUR,
 * USD, GBP, JPY). The tests check its rows, title, search filter and the rate update, and the
 * screens and dialogs that taps, long presses and context menu choices open. rows reads the shown
 * text back out of the list's child views, filter runs the adapter's filter and waits for it, and
 * contextMenu drives the long-press dialog. Each test gets a fresh database and a fresh activity
 * from setUp.
 */
package sk.dorvaro.ccalcpluss;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.inputmethod.InputMethodManager;
import android.widget.Filter;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import sk.dorvaro.ccalcpluss.db.DB;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Job 2: the currency list (ListCurrenciesActivity, action LIST). */
@RunWith(RobolectricTestRunner.class)
public class CurrencyListTest {
	private final Context ctx = RuntimeEnvironment.getApplication();
	private ListCurrenciesActivity list;

	@Before
	public void setUp() {
		// The rows must be in the database before the activity is built, since the list is read
		// while it starts.
		Fixtures.storeFour(ctx);
		list = Robolectric.buildActivity(ListCurrenciesActivity.class,
				new Intent("sk.dorvaro.ccalcpluss.intent.action.LIST")).setup().get();
		// Runs the messages the activity posted while starting, so its list and title are final
		// before any test reads them.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Returns the text of the view with the given id in each child row, top to bottom, so one call
	 * gives a single column such as codes or values.
	 */
	private List<String> rows(int id) {
		ListView view = list.getListView();
		// The list view has no child views until they are laid out, and getChildAt would return
		// null without this.
		shadowOf(view).populateItems();
		List<String> out = new ArrayList<>();
		for (int i = 0; i < view.getChildCount(); i++) {
			out.add(((TextView) view.getChildAt(i).findViewById(id)).getText().toString());
		}
		return out;
	}

	/**
	 * Filtering runs off the main thread and reports back through the listener, so the rows are
	 * only read after the listener has fired.
	 */
	private void filter(String text) throws InterruptedException {
		AtomicBoolean done = new AtomicBoolean();
		((android.widget.Filterable) list.getListAdapter()).getFilter().filter(text,
				new Filter.FilterListener() {
					public void onFilterComplete(int count) {
						done.set(true);
					}
				});
		// Fixtures.await idles the main looper until the flag is set and returns false after about
		// 5 seconds, which fails the test instead of hanging it.
		assertTrue(Fixtures.await(done::get));
	}

	/** Long-presses the row at position and picks the context menu item (0 edit, 1 base, 2 delete). */
	private void contextMenu(int position, int item) {
		shadowOf(list.getListView()).populateItems();
		assertTrue(list.getListView().getChildAt(position).performLongClick());
		// The long press shows the menu as an alert dialog, so the latest dialog is that menu.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void listsRatesFiltersAndOpensEditor() throws Exception {
		assertEquals("Currencies (base: EUR)", list.getTitle().toString());
		// This order differs from the order the rows were stored in (EUR, USD, GBP, JPY), with the
		// inactive JPY last.
		assertEquals(Arrays.asList("EUR", "GBP", "USD", "JPY"), rows(R.id.currency_code));
		assertEquals(Arrays.asList("1.0", "0.8", "1.5", "130.0"), rows(R.id.currency_value));
		assertEquals("Pound sterling", rows(R.id.currency_name).get(1));

		// Position 2 in the order above is USD, hence the USD extra.
		shadowOf(list.getListView()).performItemClick(2);
		Intent edit = shadowOf(list).getNextStartedActivity();
		assertEquals("sk.dorvaro.ccalcpluss.intent.action.EDIT", edit.getAction());
		assertEquals("USD", edit.getStringExtra("CURR"));

		list.findViewById(R.id.O).performClick();
		Intent add = shadowOf(list).getNextStartedActivity();
		assertEquals("sk.dorvaro.ccalcpluss.intent.action.EDIT", add.getAction());
		assertNull(add.getStringExtra("CURR"));

		list.findViewById(R.id.V).performClick();
		assertTrue(shadowOf((InputMethodManager) ctx.getSystemService(Context.INPUT_METHOD_SERVICE)).isSoftInputVisible());

		filter("pound");
		assertEquals(Arrays.asList("GBP"), rows(R.id.currency_code));
		// An empty filter brings back all four rows, including the inactive JPY.
		filter("");
		assertEquals(4, rows(R.id.currency_code).size());
	}

	@Test
	public void updateButtonStoresTheSampleRates() throws Exception {
		Fixtures.webUpdatesOff(ctx);
		list.findViewById(R.id.X).performClick();
		// Row 2 is USD; the wait ends once it shows the sample rate 1.4537 in place of the stored
		// 1.5.
		assertTrue(Fixtures.await(() -> rows(R.id.currency_value).get(2).equals("1.4537")));
		assertEquals(1.4537, DB.getCurrency(ctx, "USD").getValue().doubleValue(), 0);
		assertEquals(0.9172, DB.getCurrency(ctx, "GBP").getValue().doubleValue(), 0);
		assertEquals(129.95, DB.getCurrency(ctx, "JPY").getValue().doubleValue(), 0);
		// The update changes JPY's rate but leaves it inactive.
		assertFalse(DB.getCurrency(ctx, "JPY").isActive());
	}

	/** A tapped row, or a row's context menu, acts on the currency that row shows. */
	@Test
	public void filteredRowOpensItsOwnCurrency() throws Exception {
		filter("pound");
		// After filtering, position 0 is GBP, while in the full list position 0 is EUR, so a wrong
		// currency here means the position was looked up in the unfiltered data.
		shadowOf(list.getListView()).performItemClick(0);
		assertEquals("GBP", shadowOf(list).getNextStartedActivity().getStringExtra("CURR"));
		contextMenu(0, 0);
		assertEquals("GBP", shadowOf(list).getNextStartedActivity().getStringExtra("CURR"));
	}

	@Test
	public void contextMenuEditOpensEditor() {
		contextMenu(1, 0);
		Intent edit = shadowOf(list).getNextStartedActivity();
		assertEquals("sk.dorvaro.ccalcpluss.intent.action.EDIT", edit.getAction());
		assertEquals("GBP", edit.getStringExtra("CURR"));
	}

	@Test
	public void contextMenuSetBaseChangesTitleAndRates() {
		contextMenu(2, 1);
		assertEquals("Currencies (base: USD)", list.getTitle().toString());
		assertEquals("USD", ListCurrenciesActivity.baseCurrencyOf(ctx, true));
		List<String> codes = rows(R.id.currency_code);
		List<String> values = rows(R.id.currency_value);
		assertEquals("1.0", values.get(codes.indexOf("USD")));
		// With USD as base, every value is divided by USD's 1.5: GBP shows 0.8 / 1.5 ≈ 0.5333 and
		// EUR shows 1 / 1.5 ≈ 0.6667.
		assertEquals(0.8 / 1.5, Double.parseDouble(values.get(codes.indexOf("GBP"))), 1e-9);
		assertEquals(1 / 1.5, Double.parseDouble(values.get(codes.indexOf("EUR"))), 1e-9);
	}

	@Test
	public void contextMenuDeleteAsksThenRemovesTheRow() {
		contextMenu(1, 2);
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Delete GBP?", shadowOf(confirm).getMessage().toString());
		confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(DB.getCurrency(ctx, "GBP"));
		assertEquals(Arrays.asList("EUR", "USD", "JPY"), rows(R.id.currency_code));
		assertEquals("Currency deleted.", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void contextMenuDeleteKeepsTheBase() {
		// Row 0 is the base EUR; picking delete on it leaves the currency stored and all four rows
		// shown.
		contextMenu(0, 2);
		assertNotNull(DB.getCurrency(ctx, "EUR"));
		assertEquals(4, rows(R.id.currency_code).size());
	}
}
