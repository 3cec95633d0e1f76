/*
 * Checks Parser.parse(page, format, map) against hand-built HTML. Format 1 reads "Name (CODE) =
 * rate<br />" lines that follow the <h1> heading; format 2 reads the two-line table rows that
 * tableRow builds. Both accept comma decimals and merge into the given map, or into a new one when
 * it is null. Any other format number gives null.
 */
package sk.dorvaro.ccalcpluss.helper;

import org.junit.Test;

import java.util.HashMap;

import static org.junit.Assert.*;

/** The rate pages' formats: 1 the ECB list page, 2 the x-rates table page. */
public class ParserTest {
	private static final String TD = "<td><font face=\"Verdana\" size=-1>&nbsp;&nbsp;";
	private static final String LINK = "<td align=\"right\"><font face=\"Verdana\" size=-1>&nbsp;<a href=\"/d/";

	private static String tableRow(String name, String code, String rate) {
		// One row is a name line followed by a line holding the code inside the link path and the
		// rate as the link text.
		return "<tr>\n" + TD + name + "&nbsp;&nbsp;</font></td>\n" + LINK + code
				+ "/EUR/graph120.html\" class=\"menu\">" + rate + "</a>&nbsp;</font></td>\n</tr>\n";
	}

	private static void assertRate(HashMap rates, String code, String name, double rate) {
		Currency c = (Currency) rates.get(code);
		assertEquals(name, c.name);
		// Delta 0: the stored inverse must equal 1 / rate computed in double.
		assertEquals(rate, c.rate, 0);
		assertEquals(1 / rate, c.inverseRate, 0);
	}

	@Test
	public void listFormatReadsTheLinesAfterTheHeadingUntilOneBreaksThePattern() {
		// The FAK line comes before the heading and is skipped, so only 2 entries result; "129,95"
		// is read as 129.95.
		String page = "<body>\nFake (FAK) = 9<br />\n<h1>Date: 02 Oct 2009</h1>\n"
				+ "US dollar (USD) = 1.4537<br />\nJapanese yen (JPY) = 129,95<br />\n</body></html>";
		HashMap rates = Parser.parse(page, 1, null);
		assertEquals(2, rates.size());
		assertRate(rates, "USD", "US dollar", 1.4537);
		assertRate(rates, "JPY", "Japanese yen", 129.95);
	}

	@Test
	public void parsedCodesMergeIntoTheGivenMap() {
		HashMap rates = new HashMap();
		rates.put("USD", new Currency("USD", "old", 1.0, 1.0));
		rates.put("XAU", new Currency("XAU", "Gold", 0.001, 1000.0));
		// The same map comes back, with USD overwritten, name included, and XAU left as it was.
		assertSame(rates, Parser.parse("<h1>x</h1>\nUS dollar (USD) = 2<br />", 1, rates));
		assertRate(rates, "USD", "US dollar", 2.0);
		assertEquals("Gold", ((Currency) rates.get("XAU")).name);
	}

	@Test
	public void tableFormatReadsTheNameLineThenTheCodeAndRateLineUntilARowBreaks() {
		// The third row has a name line but no link line, so reading stops there with 2 entries.
		String page = "<html>\n<table>\n" + tableRow("Swiss Franc", "CHF", "1.5107")
				+ tableRow("Indian Rupee", "INR", "69,41") + TD + "Broken&nbsp;&nbsp;</font></td>\n<td>no link</td>\n"
				+ "</table>\n</html>\n";
		HashMap rates = Parser.parse(page, 2, null);
		assertEquals(2, rates.size());
		assertRate(rates, "CHF", "Swiss Franc", 1.5107);
		assertRate(rates, "INR", "Indian Rupee", 69.41);
	}

	@Test
	public void unknownFormatGivesNull() {
		assertNull(Parser.parse("<h1>x</h1>\nUS dollar (USD) = 2<br />", 3, new HashMap()));
	}
}
