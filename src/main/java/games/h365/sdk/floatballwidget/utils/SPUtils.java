package games.h365.sdk.floatballwidget.utils;

import android.content.Context;
import android.content.SharedPreferences;

/** The float ball's own preferences: how far it was dragged from its gravity corner. */
public class SPUtils {
    private static SharedPreferences preferences(Context context) {
        return context.getSharedPreferences("float_ball", Context.MODE_PRIVATE);
    }

    public static float getFloat(Context context, String key) {
        return preferences(context).getFloat(key, 0);
    }

    public static void putFloat(Context context, String key, float value) {
        preferences(context).edit().putFloat(key, value).apply();
    }

    public static void clear(Context context) {
        preferences(context).edit().clear().apply();
    }
}
