package br.com.brilerel.haven;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

/**
 * The device's profiling session store: values kept by key in the app's private preferences, the
 * last one stored, and the install's own identifier (made once, then kept).
 */
public class HavenHSE {
    private static final String LAST = "\u0000last";
    private static final String INSTALL = "\u0000install";
    private final SharedPreferences store;

    public HavenHSE(Context context) {
        this.store = context.getSharedPreferences(HavenHSE.class.getName(), Context.MODE_PRIVATE);
    }

    /** Stores {@code value} under {@code key}. */
    public void putValue(String value, String key) {
        store.edit().putString(key, value).putString(LAST, value).apply();
    }

    /** The value under {@code key}, or "" when there is none. */
    public String getValue(String key) {
        return store.getString(key, "");
    }

    /** The value stored last, or "" when nothing was stored. */
    public String getLastValue() {
        return store.getString(LAST, "");
    }

    /** This install's identifier. */
    public String getInstallId() {
        String id = store.getString(INSTALL, null);
        if (id == null) {
            id = UUID.randomUUID().toString();
            store.edit().putString(INSTALL, id).apply();
        }
        return id;
    }
}
