/*
 * Callback with a single method, invoked when the user logs off.
 */
package app.callbacks;

public interface LogoffListener {

    void onLogoff();

}
