/*
 * Parses the text of a rate page into a HashMap from currency code to Currency. Format 1 is a line
 * list that follows an "<h1>" line, format 2 is an HTML table, and any other format returns null.
 * The given map, or a new one when it is null, is filled and returned, so entries with the same
 * code are replaced and the others are kept. Parsing stops at the first line that fails, keeping
 * what was added so far.
 */
package sk.dorvaro.ccalcpluss.helper;

import java.io.BufferedReader;
import java.io.StringReader;
import java.util.HashMap;

public class Parser {
	public static HashMap parse(final String body, final int format,
			HashMap rates) {
		if (rates == null)
			rates = new HashMap();
		switch (format) {
		case 1:
			rates = parseListFormat(body, rates);
			break;
		case 2:
			rates = parseTableFormat(body, rates);
			break;
		default:
			rates = null;
			break;
		}
		return rates;
	}

	/**
	 * For example, the line "US Dollar (USD): 1,2345<br />" gives the name "US Dollar", the code
	 * "USD" and the rate 1.2345 once the comma becomes a dot, with an inverse near 0.81. Any later
	 * line without these markers makes substring or parseDouble throw, which ends the loop.
	 */
	private static HashMap parseListFormat(final String body,
			final HashMap rates) {
		BufferedReader reader = null;
		boolean bodyStarted = false;
		String line;
		// One scratch object is reused for each line, while a fresh Currency goes into the map, so
		// map entries never share it.
		Currency rate = new Currency();
		try {
			reader = new BufferedReader(new StringReader(body));
		} catch (Exception e) {
		}
		if (reader != null)
			try {
				while ((line = reader.readLine()) != null) {
					rate.code = null;
					rate.name = null;
					rate.rate = null;
					rate.inverseRate = null;
					if (line.contains("<h1>")) {
						bodyStarted = true;
						continue;
					}
					if (bodyStarted) {
						rate.name = line.substring(0, line.indexOf("(") - 1);
						rate.code = line
								.substring(line.indexOf("(") + 1, line.indexOf(")"));
						rate.rate = Double.parseDouble(line.substring(
								line.indexOf(")") + 3, line.indexOf("<br />"))
								.replace(',', '.'));
						rate.inverseRate = 1d / rate.rate;
						rates.put(rate.code,
								new Currency(rate.code, rate.name, rate.rate, rate.inverseRate));
					}
				}
				return rates;
			} catch (Exception e) {
				return rates;
			}
		return rates;
	}

	/**
	 * A line with the name cell is followed by a line holding the code, which is exactly three
	 * characters after the "/d/" link prefix, and the rate, which is the link text before
	 * "</a>&nbsp;".
	 */
	private static HashMap parseTableFormat(final String body,
			final HashMap rates) {
		BufferedReader reader = null;
		String line;
		Currency rate = new Currency();
		try {
			reader = new BufferedReader(new StringReader(body));
		} catch (Exception e) {
		}
		if (reader != null)
			try {
				while ((line = reader.readLine()) != null) {
					if (line.contains("<td><font face=\"Verdana\" size=-1>&nbsp;&nbsp;")) {
						rate.code = null;
						rate.name = null;
						rate.rate = null;
						rate.inverseRate = null;
						rate.name = line.substring(
								line.indexOf("<td><font face=\"Verdana\" size=-1>&nbsp;&nbsp;")
										+ "<td><font face=\"Verdana\" size=-1>&nbsp;&nbsp;".length(),
								line.indexOf("&nbsp;&nbsp;</font></td>"));
						// Reads the row's next line; if the text ends here, line is null and the
						// exception returns the map built so far.
						line = reader.readLine();
						rate.code = line
								.substring(
										line.indexOf("<td align=\"right\"><font face=\"Verdana\" size=-1>&nbsp;<a href=\"/d/")
												+ "<td align=\"right\"><font face=\"Verdana\" size=-1>&nbsp;<a href=\"/d/"
														.length(),
										line.indexOf("<td align=\"right\"><font face=\"Verdana\" size=-1>&nbsp;<a href=\"/d/")
												+ "<td align=\"right\"><font face=\"Verdana\" size=-1>&nbsp;<a href=\"/d/"
														.length() + 3);
						rate.rate = Double.parseDouble(line.substring(line
								.indexOf("/EUR/graph120.html\" class=\"menu\">")
								+ "/EUR/graph120.html\" class=\"menu\">"
										.length(), line.indexOf("</a>&nbsp;</font></td>"))
								.replace(',', '.'));
						rate.inverseRate = 1d / rate.rate;
						rates.put(rate.code,
								new Currency(rate.code, rate.name, rate.rate, rate.inverseRate));
					}
				}
				return rates;
			} catch (Exception e) {
				return rates;
			}
		return rates;
	}
}
