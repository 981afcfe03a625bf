package org.matomo.sdk;

import android.content.Context;

/** Stand-in for the Matomo SDK's entry point. */
public class Matomo {
    private static final Matomo INSTANCE = new Matomo();

    public static Matomo getInstance(Context context) {
        return INSTANCE;
    }
}
