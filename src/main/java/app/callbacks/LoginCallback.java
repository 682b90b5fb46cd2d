/*
 * Callback with separate methods for a failed and a successful login.
 */
package app.callbacks;

public interface LoginCallback {
    void onLoginFailure();
    void onLoginSuccess();
}
