package com.google.android.gms.appset;

import com.google.android.gms.tasks.Task;

import java.util.UUID;

/** Stand-in for Google Play services' AppSetIdClient: a random id per process. */
public class AppSetIdClient {
    private static final AppSetIdInfo INFO = new AppSetIdInfo(UUID.randomUUID().toString());

    public Task<AppSetIdInfo> getAppSetIdInfo() {
        return new Task<>(INFO);
    }
}
