/*
 * Callback interface whose single method takes no arguments and returns nothing.
 */
package games.h365.sdk;

public interface CloseCallback {
    void onCallback();
}
