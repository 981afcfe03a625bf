/*
 * Login outcome: a service token and new-user flag, or an error text.
 */
package games.h365.sdk;

public interface LoginCallback {
    void onSuccess(String serviceToken, boolean isNewUser);

    void onFailure(String exception);
}
