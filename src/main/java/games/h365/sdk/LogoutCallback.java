/*
 * Logout outcome: success with no data, or the failure's error text.
 */
package games.h365.sdk;

public interface LogoutCallback {
    void onSuccess();

    void onFailure(String exception);
}
