/*
 * Callback run when loading finishes, passing a boolean named show.
 */
package app.callbacks;

public interface LoadListener{
    void onLoadFinished(boolean show);
}
