/*
 * Shows four currency amounts on the watch, each with an icon, and converts between them. Tapping
 * an icon opens NumberActivity for a result, using the icon's tag as the request code. The typed
 * amount returns as the result intent's action and is written into the matching field. The other
 * three fields are then recomputed from per-currency rates in the "converter.prefs" preferences,
 * which DataLayerListenerService fills along with the icon files. A data-layer change triggers a
 * delayed reload, and the displayed amounts are saved in onPause.
 */
package sk.dorvaro.ccalcpluss;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.wearable.view.WatchViewStub;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.wearable.DataApi;
import com.google.android.gms.wearable.DataEventBuffer;
import com.google.android.gms.wearable.Wearable;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.text.NumberFormat;

import sk.dorvaro.ccalcpluss.helper.DataLayerListenerService;
import sk.dorvaro.ccalcpluss.helper.ScreenTracker;

public class MainActivity extends BaseActivity implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener, DataApi.DataListener {

    // reloads the currencies after the phone has pushed new data
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Only code 1021, the one onDataChanged posts, triggers a reload.
            if (msg.what == 1021) {
                loadCurrencies();
            }
        }
    };

    /**
     * Multiplies the three factors, rounds to fractionDigits with HALF_EVEN, and formats in the
     * default locale with exactly that many decimals, so 10 × 0.5 × 3 with 2 digits gives 15.00.
     * If any argument is null, the fixed text "1.0" is returned.
     */
    public static String formatConversion(BigDecimal value, BigDecimal src, BigDecimal dest, int fractionDigits) {
        String converted = "1.0";
        if (value != null && src != null && dest != null) {
            DecimalFormat decimalFormat = (DecimalFormat) NumberFormat.getInstance();
            decimalFormat.setMinimumFractionDigits(fractionDigits);
            decimalFormat.setMaximumFractionDigits(fractionDigits);
            converted = decimalFormat.format(value.multiply(src).multiply(dest).setScale(fractionDigits, RoundingMode.HALF_EVEN));

        }
        return converted;
    }

    private void savePreferences() {
        SharedPreferences prefs = getApplicationContext().getSharedPreferences("converter.prefs", Context.MODE_MULTI_PROCESS);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("currency1", ((TextView) findViewById(R.id.t_curr1)).getText().toString());
        editor.putString("currency2", ((TextView) findViewById(R.id.t_curr2)).getText().toString());
        editor.putString("currency3", ((TextView) findViewById(R.id.t_curr3)).getText().toString());
        editor.putString("currency4", ((TextView) findViewById(R.id.t_curr4)).getText().toString());
        editor.commit();
    }

    /**
     * Writes a converted amount into every field except the source field; a zero amount writes "0"
     * directly and skips the rate division.
     */
    private void updateConvertedCurrencies(BigDecimal sampleNumber, int sourceResourceId, int[] resourceIds) {
        for (int currentResourceId : resourceIds) {
            if (sourceResourceId != currentResourceId) {
                if (sampleNumber.signum() == 0) {
                    ((TextView) findViewById(currentResourceId)).setText("0");
                } else {
                    // The source rate is inverted to 9 decimals, so the amount moves through the
                    // common base: with source rate 2, target rate 3 and amount 10, it is 10 ×
                    // 0.500000000 × 3 = 15.00. The float rate is widened to double first, so 1.1f
                    // enters as 1.100000023841858.
                    BigDecimal src = BigDecimal.ONE.divide(BigDecimal.valueOf(getCurrencyValue(sourceResourceId)), 9, RoundingMode.HALF_EVEN);
                    BigDecimal dest = BigDecimal.valueOf(getCurrencyValue(currentResourceId));
                    ((TextView) findViewById(currentResourceId)).setText(formatConversion(sampleNumber, src, dest, 2));
                }
            }
        }
    }

    /**
     * Any id other than the first three fields reads the fourth rate, and a rate that is not yet
     * stored reads as 1.
     */
    private Float getCurrencyValue(int resourceId) {
        SharedPreferences prefs = getApplicationContext().getSharedPreferences("converter.prefs", Context.MODE_MULTI_PROCESS);
        String valueKey;
        switch (resourceId) {
            case R.id.t_curr1:
                valueKey = "currency1_value";
                break;
            case R.id.t_curr2:
                valueKey = "currency2_value";
                break;
            case R.id.t_curr3:
                valueKey = "currency3_value";
                break;
            default:
                valueKey = "currency4_value";
                break;
        }
        return prefs.getFloat(valueKey, 1f);
    }

    /**
     * The text defaults first, run, phone and app appear only before anything is stored. Icons
     * come from files 100 to 103, the data-item ids the listener service saves under, and a
     * missing file yields the fallback drawable.
     */
    final void loadCurrencies() {
        SharedPreferences prefs = getApplicationContext().getSharedPreferences("converter.prefs", Context.MODE_MULTI_PROCESS);
        ((TextView) findViewById(R.id.t_curr1)).setText(prefs.getString("currency1", "first"));
        ((TextView) findViewById(R.id.t_curr2)).setText(prefs.getString("currency2", "run"));
        ((TextView) findViewById(R.id.t_curr3)).setText(prefs.getString("currency3", "phone"));
        ((TextView) findViewById(R.id.t_curr4)).setText(prefs.getString("currency4", "app"));

        ((ImageView) findViewById(R.id.i_curr1)).setImageBitmap(DataLayerListenerService.loadBitmap(MainActivity.this, "100"));
        ((ImageView) findViewById(R.id.i_curr2)).setImageBitmap(DataLayerListenerService.loadBitmap(MainActivity.this, "101"));
        ((ImageView) findViewById(R.id.i_curr3)).setImageBitmap(DataLayerListenerService.loadBitmap(MainActivity.this, "102"));
        ((ImageView) findViewById(R.id.i_curr4)).setImageBitmap(DataLayerListenerService.loadBitmap(MainActivity.this, "103"));
    }

    @Override
    public void onConnected(Bundle bundle) {
        Wearable.DataApi.addListener(googleApiClient, this);
        ScreenTracker.trackScreen(googleApiClient, "Main screen");
    }

    @Override
    public void onDataChanged(DataEventBuffer dataEventBuffer) {
        // The event buffer is not read. Instead, message 1021 goes to the main-thread handler
        // after one second, and its reload shows whatever the service has stored by then,
        // including amounts reset to "0".
        Message msg = Message.obtain();
        msg.what = 1021;
        handler.sendMessageDelayed(msg, 1000);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled picker, or OK with nothing typed, leaves every field unchanged.
        if (RESULT_OK == resultCode && !"".equals(data.getAction())) {
            int resourceId;
            // Request codes 0 to 3 come from the icon tags in clickListener and pick the field
            // that receives the typed amount.
            switch (requestCode) {
                case 0:
                    resourceId = R.id.t_curr1;
                    break;
                case 1:
                    resourceId = R.id.t_curr2;
                    break;
                case 2:
                    resourceId = R.id.t_curr3;
                    break;
                case 3:
                    resourceId = R.id.t_curr4;
                    break;
                default:
                    resourceId = -1;
            }
            // NumberActivity returns the typed number as the intent action; a trailing "." still
            // parses.
            String newText = data.getAction();
            ((TextView) findViewById(resourceId)).setText(newText);
            // All four ids are passed and the source is skipped inside; new BigDecimal reads "12."
            // as 12.
            updateConvertedCurrencies(new BigDecimal(newText), resourceId, new int[]{R.id.t_curr1, R.id.t_curr2, R.id.t_curr3, R.id.t_curr4});
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
    }

    @Override
    protected void onPause() {
        super.onPause();
        savePreferences();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Views inside the stub exist only after it inflates, so loading and click wiring wait for
        // this callback.
        WatchViewStub stub = (WatchViewStub) findViewById(R.id.watch_view_stub);
        stub.setOnLayoutInflatedListener(new WatchViewStub.OnLayoutInflatedListener() {
            @Override
            public void onLayoutInflated(WatchViewStub stub) {
                loadCurrencies();
                findViewById(R.id.i_curr1).setOnClickListener(clickListener);
                findViewById(R.id.i_curr2).setOnClickListener(clickListener);
                findViewById(R.id.i_curr3).setOnClickListener(clickListener);
                findViewById(R.id.i_curr4).setOnClickListener(clickListener);
            }
        });
    }

    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // The tag must be an integer string; it becomes the request code that onActivityResult
            // maps back to a field.
            startActivityForResult(new Intent(MainActivity.this, NumberActivity.class), Integer.valueOf((String) view.getTag()));
        }
    };
}
