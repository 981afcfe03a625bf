package games.h365.sdk.util;

import android.content.Context;
import android.util.Log;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.appset.AppSet;

/** Reads the device's advertising id and app set id off the main thread and keeps them for the events. */
public class SystemInfo {
    public static volatile String advertisingId = "";
    public static volatile String appSetId = "";

    public static void getAdvertisingIdInfo(Context context) {
        new Thread(() -> {
            try {
                advertisingId = AdvertisingIdClient.getAdvertisingIdInfo(context).getId();
            } catch (Exception e) {
                Log.w("SystemInfo", e);
            }
        }).start();
    }

    public static void getAppSetId(Context context) {
        AppSet.getClient(context).getAppSetIdInfo().addOnSuccessListener(info -> appSetId = info.getId());
    }
}
