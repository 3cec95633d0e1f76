/*
 * Stand-in for the Wear data layer of Google Play services, which only talks to the Play services
 * app that no machine here has. In-process: it carries messages and data items between the app's
 * own code. Only the members that the apps call.
 */
package com.google.android.gms.wearable;

import java.util.HashMap;
import java.util.Map;

public class DataMap {
    private final Map<String, Object> values = new HashMap<>();

    public void putAsset(String key, Asset value) {
        values.put(key, value);
    }

    public void putString(String key, String value) {
        values.put(key, value);
    }

    public void putDouble(String key, double value) {
        values.put(key, value);
    }

    public Asset getAsset(String key) {
        return (Asset) values.get(key);
    }

    public String getString(String key) {
        return (String) values.get(key);
    }

    /** 0.0 when the key is missing. */
    public double getDouble(String key) {
        // A value of another type throws here; the real DataMap returns 0.0.
        Object value = values.get(key);
        return value == null ? 0.0 : (Double) value;
    }
}
