package games.h365.sdk;

/** Called on the main thread; result tells whether the saved API domain answered. */
public interface CheckSavedDomainAvailableCallback {
    void onCallback(boolean result);
}
