/*
 * Receives currency data pushed from the phone over the Wearable data layer. onDataChanged
 * connects its own client, blocking for up to 30 seconds, freezes the event batch and hands it to
 * handleDataItems. For each changed item whose URI contains "currency", the icon asset is saved as
 * a PNG named by the item's numeric id, and the code and rate go into "converter.prefs".
 * MainActivity reads these back through loadBitmap and the same preferences.
 */
package sk.dorvaro.ccalcpluss.helper;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.util.Log;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.data.FreezableUtils;
import com.google.android.gms.wearable.Asset;
import com.google.android.gms.wearable.DataEvent;
import com.google.android.gms.wearable.DataEventBuffer;
import com.google.android.gms.wearable.DataMap;
import com.google.android.gms.wearable.DataMapItem;
import com.google.android.gms.wearable.Wearable;
import com.google.android.gms.wearable.WearableListenerService;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.concurrent.TimeUnit;

import sk.dorvaro.ccalcpluss.R;

public class DataLayerListenerService extends WearableListenerService {

    /**
     * Reads the file named key plus ".png" from app storage; on any failure it logs and returns
     * the bundled cnan drawable.
     */
    public static Bitmap loadBitmap(Context context, String key) {
        Bitmap res;
        try {
            FileInputStream stream = context.openFileInput(key + ".png");
            res = BitmapFactory.decodeStream(stream);
            stream.close();
        } catch (Exception e) {
            Log.e("ccalcpluss", "error by load: " + e.getMessage());
            res = BitmapFactory.decodeResource(context.getResources(), R.drawable.cnan);
        }
        return res;
    }


    /**
     * The await call blocks the calling thread, so this runs off the main thread, as it does from
     * onDataChanged.
     */
    public static Bitmap loadBitmapFromAsset(GoogleApiClient googleApiClient, Asset asset) {
        if (asset == null) {
            throw new IllegalArgumentException("Asset must be non-null");
        }
        // read the asset's data as a stream
        InputStream assetInputStream = Wearable.DataApi
                .getFdForAsset(googleApiClient, asset).await().getInputStream();

        if (assetInputStream == null) {
            Log.w("ccalcpluss", "Requested an unknown Asset.");
            return null;
        }
        // decode the stream into a bitmap, then close the stream
        Bitmap bitmap = BitmapFactory.decodeStream(assetInputStream);
        try {
            assetInputStream.close();
        } catch (IOException e) {
            // the bitmap is already decoded
        }
        return bitmap;

    }

    /**
     * Stores the code and rate under the prefix, for example currency2_code and currency2_value.
     * The rate is narrowed to float because MainActivity reads it with getFloat. All four
     * displayed amounts are set to "0", so the screen shows zeros instead of amounts from earlier
     * rates, and commit writes synchronously.
     */
    public static void saveCurrency(Context context, String prefix, String code, double value) {
        SharedPreferences prefs = context.getApplicationContext().getSharedPreferences("converter.prefs", Context.MODE_MULTI_PROCESS);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(prefix + "_code", code);
        editor.putFloat(prefix + "_value", (float) value);

        editor.putString("currency1", "0");
        editor.putString("currency2", "0");
        editor.putString("currency3", "0");
        editor.putString("currency4", "0");

        editor.commit();
    }

    public static void handleDataItems(GoogleApiClient googleApiClient, Context context, List<DataEvent> dataItems) {
        for (DataEvent event : dataItems) {
            Uri uri = event.getDataItem().getUri();
            if (uri.toString().contains("currency")) {
                DataMap dataMap = DataMapItem.fromDataItem(event.getDataItem()).getDataMap();
                // Only changed items are processed, so deletions are ignored.
                if (event.getType() == DataEvent.TYPE_CHANGED) {
                    // The last path segment must be an integer, such as 101 for a path ending in
                    // /101; otherwise parseInt throws NumberFormatException and the rest of the
                    // batch is skipped.
                    int id = Integer.parseInt(uri.getLastPathSegment());
                    // The icon is saved before the switch, so an id outside 100 to 103 still
                    // writes a file but changes no preference.
                    saveBitmap(context, loadBitmapFromAsset(googleApiClient, dataMap.getAsset("watch.icon")), id + "");
                    switch (id) {
                        case 100:
                            saveCurrency(context, "currency1", dataMap.getString("watch.currency.code"), dataMap.getDouble("watch.value"));
                            break;
                        case 101:
                            saveCurrency(context, "currency2", dataMap.getString("watch.currency.code"), dataMap.getDouble("watch.value"));
                            break;
                        case 102:
                            saveCurrency(context, "currency3", dataMap.getString("watch.currency.code"), dataMap.getDouble("watch.value"));
                            break;
                        case 103:
                            saveCurrency(context, "currency4", dataMap.getString("watch.currency.code"), dataMap.getDouble("watch.value"));
                            break;
                    }
                }
            }
        }
    }

    /**
     * Writes the bitmap as a PNG into private app storage; the quality value is ignored for PNG.
     * The result is true once compress returns without throwing.
     */
    public static boolean saveBitmap(Context context, Bitmap bitmap, String key) {
        boolean res = false;
        // The stream is closed even when compress throws, as it does for a null bitmap.
        try (FileOutputStream stream = context.openFileOutput(key + ".png", Context.MODE_PRIVATE)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
            res = true;
        } catch (Exception e) {
            Log.e("ccalcpluss", "error by save: " + e.getMessage());
        }
        return res;
    }

    @Override
    public void onDataChanged(DataEventBuffer eventBuffer) {
        final GoogleApiClient googleApiClient = new GoogleApiClient.Builder(this)
                .addApi(Wearable.API).build();

        ConnectionResult connectionResult =
                googleApiClient.blockingConnect(30, TimeUnit.SECONDS);

        // If no connection is made within 30 seconds, the whole batch is dropped.
        if (!connectionResult.isSuccess()) {
            Log.e("ccalcpluss", "Failed to connect to GoogleApiClient.");
            return;
        }
        // Freezing copies the events so they stay usable after the buffer is released when this
        // method returns.
        final List<DataEvent> events = FreezableUtils.freezeIterable(eventBuffer);
        handleDataItems(googleApiClient, getBaseContext(), events);
    }
}
