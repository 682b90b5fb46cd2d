/*
 * Callback with two outcomes, one for accepting and one for rejecting.
 */
package app.callbacks;

public interface AcceptRejectCallback {

    void onAccept();

    void onReject();

}
