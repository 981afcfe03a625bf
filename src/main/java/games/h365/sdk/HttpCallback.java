package games.h365.sdk;

/** May be called on the worker thread that made the request. */
public interface HttpCallback {
    void onCallback(HttpResult result);
}
