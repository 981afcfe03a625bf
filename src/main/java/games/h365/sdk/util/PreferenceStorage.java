/*
 * Thin wrapper over one private SharedPreferences file per name, with false and "" as the defaults
 * for absent keys.
 */
package games.h365.sdk.util;

import android.content.Context;
import android.content.SharedPreferences;

public class PreferenceStorage {
    private final SharedPreferences preferences;

    public PreferenceStorage(Context context, String name) {
        preferences = context.getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    public boolean retrieveBoolean(String key) {
        return preferences.getBoolean(key, false);
    }

    public String retrieveString(String key) {
        return preferences.getString(key, "");
    }

    public void store(String key, boolean value) {
        preferences.edit().putBoolean(key, value).apply();
    }

    /**
     * apply updates the in-memory values at once and writes the file in the background, so a read
     * right after sees the new value.
     */
    public void store(String key, String value) {
        preferences.edit().putString(key, value).apply();
    }
}
