package com.google.android.gms.appset;

import android.content.Context;

/** Stand-in for Google Play services' AppSet. */
public class AppSet {
    public static AppSetIdClient getClient(Context context) {
        return new AppSetIdClient();
    }
}
