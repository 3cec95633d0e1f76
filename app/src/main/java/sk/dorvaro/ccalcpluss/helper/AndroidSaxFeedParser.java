/*
 * Downloads one feed of the euro rate for a currency code and reads the currency's name and rate
 * from it with the platform's SAX element listeners. setUrl sets the url field at the start of
 * each fetchCurrency, and openStream then reads it, so the two calls must happen in that order.
 * Any failure, from a bad address to an unreadable rate, surfaces as a RuntimeException rather
 * than a partial result.
 */
package sk.dorvaro.ccalcpluss.helper;

import android.sax.Element;
import android.sax.EndTextElementListener;
import android.sax.RootElement;
import android.util.Xml;

import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;

public class AndroidSaxFeedParser {

    private URL url;

    /**
     * The feed is named after EUR and the upper-cased code, e.g. usd gives EUR_USD.
     */
    public final Currency fetchCurrency(final String code) {
        String urlString = "http://coinmill.com/rss/EUR_" + code.toUpperCase() + ".xml";
        setUrl(urlString);

        if (this.url == null) throw new RuntimeException();

        final Currency c = new Currency();
        c.code = code;
        
        final RootElement root = new RootElement("rss");
        final Element channel = root.getChild("channel");
        final Element item = channel.getChild("item");

        // Strips the euro half of the pair title, e.g. Euro and US Dollar becomes US Dollar.
        item.getChild("title").setEndTextElementListener(new EndTextElementListener() {
            public void end(String body) {
            	c.name = body.replace("Euro and ", "");
            	c.name = c.name.replace(" and Euro", "");
            }
        });

        item.getChild("description").setEndTextElementListener(new EndTextElementListener() {
            public void end(String body) {
                String marker = "1.00 EUR = ";
                // Commas are removed so thousands separators parse, e.g. 1.00 EUR = 1,234.5
                // USD<br/> gives 1234.5. A rate of 1.25 gives an inverse of 0.8.
                body = body.replace(",", "");
                int pos = body.indexOf(marker);
                int pos2 = body.indexOf(" " + code.toUpperCase() + "<br/>");

                // If either marker is absent the substring throws and rate stays unset, which
                // fetchCurrency reports as a failure; a zero rate makes the inverse infinite.
                try {
                    c.rate = Double.parseDouble(body.substring(pos + marker.length(), pos2));
                    c.inverseRate = 1 / c.rate;
                } catch (Exception e) {
                }
            }
        });

        // The stream is closed even when parsing fails. Parser and I/O errors are both wrapped.
        try (InputStream in = this.openStream()) {
            Xml.parse(in, Xml.Encoding.UTF_8, root.getContentHandler());
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
        // A description without the markers or the number leaves the rate unset: a failed fetch.
        if (c.rate == null) throw new RuntimeException();

        return c;
    }

    private InputStream openStream() {
        InputStream in = null;
        try {
            in = url.openConnection().getInputStream();
        } catch (IOException e) {
            throw new RuntimeException(e);
        }

        return in;
    }

    /**
     * A malformed address leaves url null, which fetchCurrency turns into an exception.
     */
    private void setUrl(String urlString) {
        try {
            this.url = new URL(urlString);
        } catch (MalformedURLException e) {
            this.url = null;
        }
    }
}
