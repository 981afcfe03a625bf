package com.google.android.gms.ads.identifier;

import android.content.Context;

import java.io.IOException;
import java.util.UUID;

/** Stand-in for Google Play services' AdvertisingIdClient: a random id per process. */
public class AdvertisingIdClient {
    private static final String DEVICE_ID = UUID.randomUUID().toString();

    public static class Info {
        public String getId() {
            return DEVICE_ID;
        }
    }

    public static Info getAdvertisingIdInfo(Context context) throws IOException {
        return new Info();
    }
}
