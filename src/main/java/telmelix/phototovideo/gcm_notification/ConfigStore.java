package telmelix.phototovideo.gcm_notification;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Key/value settings kept in SharedPreferences, so they last across restarts.
 */
public class ConfigStore {

    private final SharedPreferences prefs;

    private ConfigStore(Context context) {
        prefs = context.getSharedPreferences("config_store", Context.MODE_PRIVATE);
    }

    /**
     * Each call makes a new wrapper. All of them share one named preferences file, so a value
     * written through one is read by the others.
     */
    public static ConfigStore getInstance(Context context) {
        return new ConfigStore(context);
    }

    /**
     * Returns an empty string for a key that was never set.
     */
    public String getString(String key) {
        return prefs.getString(key, "");
    }

    public void putString(String key, String value) {
        // apply() updates the in-memory value at once and writes to disk in the background.
        prefs.edit().putString(key, value).apply();
    }
}
