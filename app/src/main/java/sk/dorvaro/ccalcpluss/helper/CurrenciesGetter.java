/*
 * Downloads raw rate pages over HTTP for a chosen source and returns the body as a string, leaving
 * parsing to callers. fetchRates picks the address, either from a string resource or a fixed
 * address. postRequest then sends an empty form POST with a fresh client each time. Failures do
 * not throw: they come back as the sentinel text network.problems, or as an empty string for an
 * unknown source. A fixed sample page, one currency per line as name (code) = rate, is also
 * available.
 */
package sk.dorvaro.ccalcpluss.helper;

import android.content.Context;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.protocol.HTTP;

import sk.dorvaro.ccalcpluss.R;

public class CurrenciesGetter {
    public static final int SOURCE_ECB = 1;
    public static final int SOURCE_XRATES = 2;
    private Context context = null;

    public CurrenciesGetter(Context context) {
        this.context = context;
    }

    /**
     * Any source other than SOURCE_ECB and SOURCE_XRATES returns an empty string without making a
     * request.
     */
    public final String fetchRates(int source) {
        String result = "", urlString = "";
        switch (source) {
            case SOURCE_ECB:
                urlString = context.getString(R.string.rates_url);
                
                result = postRequest( urlString);
                break;
            case SOURCE_XRATES:
                urlString = "http://www.x-rates.com/d/EUR/table.html";
                result = postRequest( urlString);
                break;
        }

        return result;
    }
    
    
    /**
     * The body is read only when the response states a positive content length, into a buffer of
     * exactly that size. A length of zero, or -1 when unknown, yields the sentinel.
     */
    private static String postRequest(String address) {
        DefaultHttpClient httpclient = new DefaultHttpClient();
        HttpPost httpost = new HttpPost(address);
    
        List <NameValuePair> nvps = new ArrayList <NameValuePair>();
      
        String result = "network.problems";
        
        try {
          httpost.setEntity(new UrlEncodedFormEntity(nvps, HTTP.UTF_8));
          HttpResponse response = httpclient.execute(httpost);
          HttpEntity entity = response.getEntity();
          
          if (entity != null) {
            InputStream instream = entity.getContent();
            int l = (int) entity.getContentLength();
            
            if( l > 0 ) {
                int maxLength = l;
                byte[] bytes = new byte[maxLength];
                int count = 0;
                
                int total = 0;
                int remaining = maxLength;
                
                // read may return fewer bytes than asked for, so the loop continues at the next
                // offset until the stated length is reached or the stream ends. With a 100-byte
                // length, reads of 60 and 40 fill the buffer in two passes.
                while (total < maxLength) {
                    count = 0;
                    
                    if( instream != null )
                    	count = instream.read(bytes, total, remaining);
                    
                    if (-1 == count) {
                        break;
                    }
                    total += count;
                    remaining = maxLength - total;
                }
                // Decodes with the platform default charset. If the stream ended early, the unread
                // tail of the buffer stays zero bytes.
                return new String(bytes);
            } else {
            	return result;
            }
          } else return result;
        } catch (Exception e) {
        	// Any exception, including connection errors, returns the sentinel. The finally block
        	// still runs after each return.
        	return result;
        } finally {
            // Closes the response stream and the connection of this one-off client.
            httpclient.getConnectionManager().shutdown();
        }
    }

    /**
     * Fixed HTML page listing currencies as name (code) = rate lines, each ending with a line
     * break tag.
     */
    public static String getEcbSamplePage(){
        return  "<!DOCTYPE html PUBLIC \"-//W3C//DTD XHTML 1.0 Strict//EN\" \"http://www.w3.org/TR/xhtml1/DTD/xhtml1-strict.dtd\">\n" +
                "<html xmlns=\"http://www.w3.org/1999/xhtml\" lang=\"en\" xml:lang=\"en\">\n" +
                "<head>\n" +
                "<title>Euro Foreign Exchange Reference Rates</title>\n" +
                "<meta http-equiv=\"content-type\" content=\"text/html;charset=utf-8\" />\n" +
                "<meta name=\"AUTHOR\" content=\"European Central Bank\" />\n" +
                "<meta http-equiv=\"cache-control\" content=\"no-cache\" />\n" +
                "<meta http-equiv=\"pragma\" content=\"no-cache\" />\n" +
                "</head>\n" +
                "<body>\n" +
                "<p><img alt=\"European Central Bank\" src=\"/shared/img/ecblogo_enw.gif\" /></p>\n" +
                "\n" +
                "<h1>Date: 02 Oct 2009</h1>\n" +
                "US dollar (USD) = 1.4537<br />\n" +
                "Japanese yen (JPY) = 129.95<br />\n" +
                "Bulgarian lev (BGN) = 1.9558<br />\n" +
                "Czech koruna (CZK) = 25.454<br />\n" +
                "Danish krone (DKK) = 7.4449<br />\n" +
                "Estonian kroon (EEK) = 19.6466<br />\n" +
                "Pound sterling (GBP) = 0.9172<br />\n" +
                "Hungarian forint (HUF) = 268.65<br />\n" +
                "Lithuanian litas (LTL) = 3.4528<br />\n" +
                "Latvian lats (LVL) = 0.7083<br />\n" +
                "Polish zloty (PLN) = 4.2438<br />\n" +
                "New Romanian leu (RON) = 4.277<br />\n" +
                "Swedish krona (SEK) = 10.249<br />\n" +
                "Swiss franc (CHF) = 1.5107<br />\n" +
                "Norwegian krone (NOK) = 8.447<br />\n" +
                "Croatian kuna (HRK) = 7.258<br />\n" +
                "Russian rouble (RUB) = 43.9119<br />\n" +
                "Turkish lira (TRY) = 2.1806<br />\n" +
                "Australian dollar (AUD) = 1.99<br />\n" +
                "Brasilian real (BRL) = 2.6046<br />\n" +
                "Canadian dollar (CAD) = 1.5856<br />\n" +
                "Chinese yuan renminbi (CNY) = 9.9234<br />\n" +
                "Hong Kong dollar (HKD) = 11.2664<br />\n" +
                "Indonesian rupiah (IDR) = 14021.41<br />\n" +
                "Indian rupee (INR) = 69.41<br />\n" +
                "South Korean won (KRW) = 1707.07<br />\n" +
                "Mexican peso (MXN) = 20.0138<br />\n" +
                "Malaysian ringgit (MYR) = 5.0581<br />\n" +
                "New Zealand dollar (NZD) = 2.0358<br />\n" +
                "Philippine peso (PHP) = 68.368<br />\n" +
                "Singapore dollar (SGD) = 2.0583<br />\n" +
                "Thai baht (THB) = 48.655<br />\n" +
                "South African rand (ZAR) = 11.2356<br />\n" +
                "</body></html>";
    }
}
