package games.h365.sdk;

/** Called on the main thread, with null when the config could not be downloaded. */
public interface DownloadConfigCallback {
    void onCallback(String json);
}
